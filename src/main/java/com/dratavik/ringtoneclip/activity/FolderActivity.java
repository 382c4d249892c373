/*
 * Lists the folders on external storage that hold .mp3 files and opens LocalRingtoneActivity for a
 * tapped folder or a search term. LoadDataSourceTask reads the folder list from a JSON cache file
 * when one exists. Otherwise it scans storage recursively, writes the cache, and posts the folder
 * being visited and the running folder count to mHandler for display. The refresh button deletes
 * the cache and runs the task again, which forces a fresh scan.
 */
package com.dratavik.ringtoneclip.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.dratavik.ringtoneclip.R;
import com.dratavik.ringtoneclip.activity.base.BaseActivity;
import com.dratavik.ringtoneclip.biz.RingBiz;
import com.dratavik.ringtoneclip.config.Constants;
import com.dratavik.ringtoneclip.util.CacheFileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FolderActivity extends BaseActivity implements View.OnClickListener{
	ArrayList<HashMap<String, String>> list;
	SimpleAdapter adapter;
	ListView _gvFolder;
	private RingBiz mBiz;
	private RelativeLayout search_bar;
	private RelativeLayout proBar;
	private EditText etSearch;
	private ImageButton homeBtn;
	private ImageButton helpBtn;
	private TextView tvTitle;
	private TextView tvfolder;
	private ImageButton ibSearch;
	private TextView tvCount;
	private final int UPDATE_LOADING_TEXT = 0;
	private final int UPDATE_MP3COUNT_TEXT = 1;
	private Boolean IsSearch = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder_layout);
		initVariable();
		initViews();
	}

	private void initViews() {
		search_bar = (RelativeLayout) findViewById(R.id.search_bar);
		search_bar.setVisibility(View.GONE);
		homeBtn = (ImageButton) findViewById(R.id.btn_open_home);
		helpBtn = (ImageButton) findViewById(R.id.main_help_btn);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.folder_title));
		homeBtn.setOnClickListener(this);
		helpBtn.setOnClickListener(this);
		// The help button serves as a refresh button on this screen, handled under main_help_btn
		// in onClick.
		helpBtn.setImageResource(R.drawable.btn_refresh_bg);
		
		_gvFolder = (ListView) findViewById(R.id.listview_folder);
		_gvFolder.setOnItemClickListener(new GridViewItemSelected());
		etSearch = (EditText)findViewById(R.id.txtSearch);
		ibSearch = (ImageButton)findViewById(R.id.btnSearch);
		ibSearch.setOnClickListener(this);
		tvfolder = (TextView) findViewById(R.id.tvFilePath);
		tvCount = (TextView) findViewById(R.id.tvMp3Count);
		list = new ArrayList<HashMap<String, String>>();
		// SimpleAdapter keeps a reference to list, so the task refills this same object instead of
		// assigning a new one.
		adapter = new SimpleAdapter(this, list,
				R.layout.gridview_folder_item, new String[] { Constants.Folder_Hash_Key.NAME, Constants.Folder_Hash_Key.PATH},
				new int[] { R.id.gv_item_name, R.id.gv_item_path });
		_gvFolder.setAdapter(adapter);
		proBar = (RelativeLayout) findViewById(R.id.ProBar);
		new LoadDataSourceTask().execute();
	}


	public class GridViewItemSelected implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String path = ((HashMap<String, String>) parent.getItemAtPosition(position)).get(Constants.Folder_Hash_Key.PATH);
			backLocalRingtoneActivity(true,path,false,"");
		}
	}
	/**
	 * Each call starts a new LocalRingtoneActivity with the folder path, the search flag and the
	 * search name as extras; the isFolder extra is put as the constant true.
	 */
	public void backLocalRingtoneActivity(Boolean isFolder,String path,Boolean isSearch,String name){
		Intent intent = new Intent();
		intent.putExtra(Constants.Folder_Activity_config.isFolder, true);
		intent.putExtra(Constants.Folder_Activity_config.FolderPath, path);
		intent.putExtra(Constants.Folder_Activity_config.IsSearch, isSearch);
		intent.putExtra(Constants.Folder_Activity_config.Name, name);
		intent.setClass(FolderActivity.this, LocalRingtoneActivity.class);
		startActivity(intent);
	}

	private void initVariable() {
		mBiz = new RingBiz(FolderActivity.this);
	}

	private class LoadDataSourceTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>{
		List<String> mp3List;
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
			CacheFileManager cacheManager = new CacheFileManager();
			if(cacheManager.fileExists(FolderActivity.this)){
				try {
					// If reading fails, result stays the empty list created above, so this run
					// shows no folders.
					result = cacheManager.getFromCacheFile(FolderActivity.this);
				} catch (IOException e) {
					e.printStackTrace();
					// A cache that cannot be read is dropped, so the next start rescans.
					cacheManager.deleteFile(new File(getCacheDir(), Constants.CacheFile.CACHEFILENAME));
				} catch (JSONException e) {
					e.printStackTrace();
					cacheManager.deleteFile(new File(getCacheDir(), Constants.CacheFile.CACHEFILENAME));
				}
			}else{
				try {
					// On any exception the entries added so far are returned, and the cache file
					// is not written.
					getMp3FolderList();
					for(String str : mp3List){
						// The display name is the last path segment: "/sdcard/Music/Pop" becomes
						// "Pop".
						String arr[] = str.split("/");
						String arr1 = arr[arr.length-1];
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(Constants.Folder_Hash_Key.NAME, arr1);
						map.put(Constants.Folder_Hash_Key.PATH, str);
						result.add(map);
					}
					JSONObject json = cacheManager.getCacheJsonByFolder(result);
					String str = json.toString();
					cacheManager.createCacheFile(FolderActivity.this, str);
					return result;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return result;
		}
		/**
		 * 获取所有文文件夹
		 */
		public void getMp3FolderList(){
			mp3List = new ArrayList<String>();
			String SDPath = Environment.getExternalStorageDirectory().getPath();
			File file = new File(SDPath);
			getMp3List(file);
		}
		/**
		 * 递归取手机所有的MP3文件
		 */
		private void getMp3List(File file){
			// listFiles returns null for unreadable paths or non-directories, and the null check
			// skips those.
			File[] files = file.listFiles();
			if(files != null){
				for(File f : files){
					if(f.isDirectory()){
						getMp3List(f);
					}else{
						if(f.getName().endsWith(".mp3")){
							try {
								String fParent = f.getParent();
								// Each folder is recorded once, however many .mp3 files it holds;
								// contains is a linear search over the list so far.
								if(!mp3List.contains(fParent)){
									mp3List.add(fParent);
									Message msg = new Message();
									msg.what = UPDATE_MP3COUNT_TEXT;
									// The count message is sent only when a new folder is found,
									// while the visited-path message below is sent for every
									// entry.
									msg.obj = mp3List.size();
									// Runs on the background thread, so the view updates go
									// through the handler rather than touching the views directly.
									mHandler.sendMessage(msg);
								}
							} catch (Exception e) {
								Log.e("error", "获取mp3文件错误");
							}
						}
					}
					Message msg = new Message();
					msg.what = UPDATE_LOADING_TEXT;
					msg.obj = f.getAbsoluteFile();
					mHandler.sendMessage(msg);
				}
			}
		}
		@Override
		protected void onPreExecute() {
			proBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			// Copies items into the adapter's backing list, then notifies, because the adapter is
			// bound to that list object.
			list.clear();
			for(HashMap<String, String> item : result){
				list.add(item);
			}
			proBar.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_open_home:
			MobclickAgent.onEvent(getApplicationContext(), "sdCard", "btn_home");
			Intent intent = new Intent(this,RingtoneclipActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.main_help_btn:
			CacheFileManager _cache = new CacheFileManager();
			// Clears the shown list only when a cache existed; in every case the new task then
			// finds no cache and rescans.
			if(_cache.fileExists(FolderActivity.this)){
				File dir = getCacheDir();
				File file = new File(dir,Constants.CacheFile.CACHEFILENAME);
				_cache.deleteFile(file);
				list.clear();
				adapter.notifyDataSetChanged();
			}
			new LoadDataSourceTask().execute();
			break;
		case R.id.btnSearch:
			// Blank or whitespace-only input is ignored; otherwise an empty path and the search
			// flag are passed on.
			if(!etSearch.getText().toString().trim().equals("")){
				backLocalRingtoneActivity(true,"",true,etSearch.getText().toString());
			}
			break;
		}
	}
	/**
	 * Created with the activity on the main thread, so messages from the scan are handled there
	 * and may update the views.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case UPDATE_LOADING_TEXT:
				try {
					String path = msg.obj.toString();
					tvfolder.setText(path);				
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case UPDATE_MP3COUNT_TEXT:
				// obj holds the Integer set during the scan, read back through its string form.
				int count = Integer.parseInt(msg.obj.toString());
				tvCount.setText("正在扫描，已扫描出"+count+"个文件夹");
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
