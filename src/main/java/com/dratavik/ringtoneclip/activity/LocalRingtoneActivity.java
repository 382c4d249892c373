/*
 * Lists local mp3 files on top of BaseListActivity. Every onStart reads the folder and search
 * flags from the launching Intent and runs LoadSdcardResListTask. The task either asks RingBiz for
 * all or matching ringtones, or walks the file system itself while posting progress through
 * mHandler. The result is stored in mSdcardRingList and reload() is called; getDataList then pages
 * through that list. Tapping a row opens RingEditActivity for that file, and the search button
 * reruns the task with the typed text.
 */
package com.dratavik.ringtoneclip.activity;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.dratavik.ringtoneclip.R;
import com.dratavik.ringtoneclip.activity.base.BaseListActivity;
import com.dratavik.ringtoneclip.config.Constants;
import com.dratavik.ringtoneclip.model.ListWrapperModel;
import com.dratavik.ringtoneclip.model.LocalRingModel;
import com.dratavik.ringtoneclip.view.ExListView;
import com.dratavik.ringtoneclip.view.LiSdcardRing;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalRingtoneActivity extends BaseListActivity<LocalRingModel> {

	private List<LocalRingModel> mSdcardRingList ;
	private ImageButton homeBtn;
	private ImageButton helpBtn;
	private TextView tvTitle;
	private String path;
	private EditText etSearch;
	private ImageButton btnSearch;//搜索框中的搜索按钮
	Intent intent;
	private RelativeLayout loadbar;
	private TextView loadingfolder;
	private TextView loadingMp3Count;
	/**
	 * Message codes for mHandler: UPDATE_LOADING_TEXT carries the File being visited, and
	 * UPDATE_MP3COUNT_TEXT carries the number of matches found so far.
	 */
	private final int UPDATE_LOADING_TEXT = 0;
	private final int UPDATE_MP3COUNT_TEXT=1;
	/**
	 * True when the screen is launched for a folder. It hides the folder button and the search bar
	 * and makes the task walk the disk itself. It is reset after the first successful load, so
	 * later searches from the box go through RingBiz.
	 */
	boolean _IsFolder = false ;
	private RelativeLayout search_bar;
	private MediaScannerConnection.MediaScannerConnectionClient client;
	private MediaScannerConnection mediaConnection;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.update(this);
		MobclickAgent.onEvent(this, "sdCard", "open");
	} 
	
	@Override
	protected void initViews() {
		homeBtn = (ImageButton)findViewById(R.id.btn_open_home);
		helpBtn = (ImageButton)findViewById(R.id.main_help_btn);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.local_title));
		homeBtn.setOnClickListener(this);
		helpBtn.setOnClickListener(this);
		helpBtn.setImageResource(R.drawable.btn_folder_bg);
		btnSearch = (ImageButton)findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		etSearch = (EditText)findViewById(R.id.txtSearch);
		loadbar = (RelativeLayout)findViewById(R.id.ProBar);
		loadingfolder = (TextView)findViewById(R.id.tvFilePath);
		loadingMp3Count = (TextView)findViewById(R.id.tvMp3Count);
		super.initViews();
	}
	
    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs there. The background walk touches views only by sending messages to this handler.
     */
    Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_LOADING_TEXT:
			    // obj is a File here, and its toString is the path shown as the current scan
			    // location.
			    String temp = msg.obj.toString();
				loadingfolder.setText( temp);
				break;
			case UPDATE_MP3COUNT_TEXT:
				// obj is the list size, autoboxed to Integer by the sender.
				int count = (Integer) msg.obj;
				loadingMp3Count.setText("正在扫描，已扫描出" + count + "首");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * IsSearch selects a name search over a full listing. Both flags fall back to false after each
	 * successful load.
	 */
	private boolean IsSearch = false;
	private String searchName = "";
	
	@Override
	protected void onStart() {
		// onStart runs every time the screen becomes visible again, for example on returning from
		// the editor, so the list is rescanned each time.
		intent = getIntent();
		_IsFolder  = intent.getBooleanExtra(Constants.Folder_Activity_config.isFolder, false);
		if(_IsFolder){
			helpBtn.setVisibility(View.GONE);
			search_bar = (RelativeLayout)findViewById(R.id.search_bar);
			search_bar.setVisibility(View.GONE);
		}
		IsSearch = intent.getBooleanExtra(Constants.Folder_Activity_config.IsSearch, false);
		new LoadSdcardResListTask().execute();
		super.onStart();
	}
	
	@Override
	protected View getItemView(final LocalRingModel pData ,View pConvertView) {
		LiSdcardRing liSdcardRing = null;
		// Reuses the recycled row only when it is a LiSdcardRing and inflates a new one otherwise.
		if (pConvertView instanceof LiSdcardRing) {
			liSdcardRing = (LiSdcardRing) pConvertView;
		}
		if (liSdcardRing == null) {
			liSdcardRing = (LiSdcardRing) View.inflate(this,	R.layout.li_sdcard_ring, null);
		}
		liSdcardRing.bind(pData, mRingBiz,mPlayerUtil);
		// A fresh listener is set on every bind and replaces the old one, so a recycled row always
		// opens its current pData.
		liSdcardRing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getApplicationContext(), "sdCard", "btn_clip");
				// The save path is a plain file path, so the Uri has no scheme and its path is the
				// file path. The explicit class name means only this app's editor receives it.
				Intent tmpIntent = new Intent(Intent.ACTION_EDIT, Uri.parse(pData.getSavepath()));
				tmpIntent.setClassName("com.dratavik.ringtoneclip", "com.dratavik.ringtoneclip.activity.ringedit.RingEditActivity");
				startActivityForResult(tmpIntent, 0);
				
			}
		});
		return liSdcardRing;
	}

	//加载更多
	@Override
	protected ListWrapperModel<LocalRingModel> getDataList() {
		// Pages come out of mSdcardRingList, so getDataList only has data after the task has
		// stored a result and called reload.
		return mRingBiz.getLocalRingList(mNextPageIndex, mSdcardRingList);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.sdcard_ring;
	}
	
	@Override
	protected ExListView initListView() {
		return (ExListView)findViewById(R.id.list_view);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.main_help_btn:
			MobclickAgent.onEvent(getApplicationContext(), "sdCard", "btn_help");
			// This button shows the folder icon set in initViews and opens the folder browser
			// instead of help.
			openActivity(FolderActivity.class);
			break;
		case R.id.btn_open_home:
			MobclickAgent.onEvent(getApplicationContext(), "sdCard", "btn_home");
			Intent intent = new Intent(this, RingtoneclipActivity.class);
			// CLEAR_TOP brings an existing RingtoneclipActivity forward and drops the activities
			// above it rather than stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.btnSearch:
			// The flag is set before execute so doInBackground picks the search branch for the
			// text read on the next line.
			IsSearch=true;
			searchName =  etSearch.getText().toString();
			new LoadSdcardResListTask().execute();
			break;
		default:
			break;
		}
	}
	
	private final class LoadSdcardResListTask extends AsyncTask<Void, Void, List<LocalRingModel>>{
		
		@Override
		protected void onPreExecute() {
			// Only folder mode shows the progress bar, because only the file walk posts progress.
			// Without a search the title shows the folder path with its middle ellipsized. With a
			// search the name comes from the Intent's Name extra, not from the edit box.
			if(_IsFolder){
				if(!IsSearch){
					path = intent.getStringExtra(Constants.Folder_Activity_config.FolderPath);
					tvTitle.setText(path);
					tvTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				}else{
					searchName = getIntent().getStringExtra(Constants.Folder_Activity_config.Name);
				}
				loadbar.setVisibility(View.VISIBLE);
			}
			super.onPreExecute();
		}
		
		@Override
		protected List<LocalRingModel> doInBackground(Void... params) {
			// There are four cases: folder listing walks path; plain listing asks RingBiz for all
			// ringtones; folder search walks the whole external storage; plain search asks
			// RingBiz. For example, with folder mode, IsSearch true and Name "abc", every mp3 on
			// the card whose name contains "abc" is collected.
			return !IsSearch ? _IsFolder?getSdcardRingByFolder(path,"") : mRingBiz.getSdcardRingList() :_IsFolder ?getSdcardRingByFolder("",searchName):mRingBiz.searchSdcardRingList(searchName);
		}
		
		  /**
		   * The list is replaced on each getSdcardRingByFolder call and filled by the recursive
		   * getMp3List, which shares it.
		   */
		  List<LocalRingModel> mp3ModelList;
		
		public List<LocalRingModel> getSdcardRingByFolder(String path,String name)
		 {
			 
		        mp3ModelList = new ArrayList<LocalRingModel>();//用来保存找到的.mp3文件    
		        // A non-empty path wins over name. If both are null or empty, the result is an
		        // empty list.
		        if(path!=null && !path.equals("")){
		        File file = new File(path);  
		        getMp3List(file,2,"");
		        }
		        else if(name!=null && !name.equals("")){
		        	String SDPath = Environment.getExternalStorageDirectory().getPath();
		        	File file = new File(SDPath);  
			        getMp3List(file,1,name);
				}
		        return mp3ModelList;
		    }
		     
		    /**
		     * Walks depth first. Type 1 keeps mp3 files whose name contains tempName and posts a
		     * running count. Type 2 keeps every mp3. The suffix and substring checks are
		     * case-sensitive, so "a.MP3" is skipped.
		     */
		    private void getMp3List(File file,int type,String tempName)
		    {
		        File[] files = file.listFiles();
		        // listFiles returns null for an unreadable directory or a non-directory, and that
		        // branch is simply skipped.
		        if(files==null) return;
		        for (File f : files)
		        {
		            if (f.isDirectory())
		            {
		                getMp3List(f,type,tempName);
		            }
		            else
		            {
		               String name = f.getName();
		               
		               switch (type) {
		               case 1:
		            	   
		            	   
		            	   if(name.endsWith(".mp3")) //判断是不是mp3格式文件
		                   {
		            		   
		                       if(name.indexOf(tempName)>-1){
		                          
		                    	 try {
		                    		 LocalRingModel localModel = new LocalRingModel();
			                    	localModel.setSavepath(f.getPath());
			                    	localModel.setName(f.getName());
			                       	mp3ModelList.add(localModel);
			                       	Message msg = new Message();
				                	msg.what= UPDATE_MP3COUNT_TEXT;
				                	msg.obj = mp3ModelList.size();
				                	mHandler.sendMessage(msg);
								} catch (Exception e) {
									Log.e("error","获取mp3文件错误");
								}
		                       }
		                   }
		            	break;
		            	
		               case 2:
		            	   if(name.endsWith(".mp3")) //判断是不是mp3格式文件
			               {
			                   try {
			                	 
			                        LocalRingModel localModel = new LocalRingModel();
			                       	localModel.setSavepath(f.getPath());
			                       	localModel.setName(f.getName());
			                       	mp3ModelList.add(localModel);
								} catch (Exception e) {
									Log.e("error","获取mp3文件错误");
								}
			               }
		            	   break;
						}
		            }
                    // A progress message goes out for every entry, files and directories alike.
                    // For a directory it is sent after its whole subtree has been walked.
                    Message msg = new Message();
                	msg.what= UPDATE_LOADING_TEXT;
                	msg.obj = f.getAbsoluteFile();
                	mHandler.sendMessage(msg);
		        }
		    }
		
		@Override
		protected void onPostExecute(List<LocalRingModel> result) {
			loadbar.setVisibility(View.GONE);
			// A null result leaves the flags and the old list untouched. Otherwise the old list is
			// emptied before the field points at the new one.
			if(result!=null){
				IsSearch = false;
				if(mSdcardRingList!=null && mSdcardRingList.size()>0){
					mSdcardRingList.clear();
				}
				mSdcardRingList = result;
				reload();
				// Clearing folder mode here sends later searches typed into the box through
				// RingBiz rather than through the file walk.
				_IsFolder = false;
				super.onPostExecute(result);
			}
			
		}
		
		
		
	}

	class MusicScannerClient implements MediaScannerConnection.MediaScannerConnectionClient
	{
		@Override
		public void onMediaScannerConnected()
		{
			mediaConnection.connect();
		}

		@Override
		public void onScanCompleted(String path, Uri uri)
		{
			mediaConnection.disconnect();
		}
	}

}
