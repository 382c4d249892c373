/*
 * Shows a swipeable pager of promoted apps, one page per app, with a navigator indicator that
 * tracks the current page. Each time the activity starts with a network connection,
 * LoadExploreAppsTask downloads the list through RingBiz off the main thread and then refills the
 * adapter. When a page is built, checkVersionCode compares the installed package with the listed
 * version. That result picks the page button: download, start, or update, where download and
 * update hand the model to DownLoadApkService. Screenshots and icons come through
 * AsyncImageLoader, which keeps a soft-reference cache that all pages share.
 */
package com.dratavik.ringtoneclip.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.dratavik.ringtoneclip.R;
import com.dratavik.ringtoneclip.activity.base.BaseActivity;
import com.dratavik.ringtoneclip.biz.RingBiz;
import com.dratavik.ringtoneclip.config.Constants;
import com.dratavik.ringtoneclip.exception.DataParseFailedError;
import com.dratavik.ringtoneclip.exception.HttpRequestFailedError;
import com.dratavik.ringtoneclip.model.ExploreAppModel;
import com.dratavik.ringtoneclip.service.DownLoadApkService;
import com.dratavik.ringtoneclip.util.CommonUtil;
import com.dratavik.ringtoneclip.view.Navigator;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ExploreActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{
	private LayoutInflater inflater;
	private ProgressDialog progressDialog;
	/**
	 * Starts as the same list object the adapter wraps; after a load it points at the downloaded
	 * result, while the adapter keeps filling its own original list, so both hold the same apps in
	 * the same order.
	 */
	private List<ExploreAppModel> mAppList  = new ArrayList<ExploreAppModel>();
	
	private MyPageAdapter mAdapter;
	private ViewPager mPager;
	private Navigator navigator;
	private RingBiz mRingBiz;
	private ImageButton btnHome;
	private ImageButton btnHelp;
	/**
	 * One loader lives for the whole activity, so pages rebuilt after a change reuse cached
	 * drawables as long as the garbage collector has not cleared them.
	 */
	private AsyncImageLoader imageLoader;
	private Handler mHandler;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_app);
		MobclickAgent.onEvent(ExploreActivity.this,"explore", "open");
		inflater = getLayoutInflater();
		imageLoader = new AsyncImageLoader();
		progressDialog = new ProgressDialog(this);
		initViews();
		mHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
			}
		};
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to this screen, so the list is fetched again each time and
		// the install state on the buttons is refreshed.
		if(CommonUtil.getNetworkStatus(ExploreActivity.this)){
			new LoadExploreAppsTask().execute("https://api.ringclip.example/ads/explore.json?package=com.dratavik.ringtone");
		}else{
			Toast.makeText(ExploreActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
		}
	}
	
	private void initViews(){
		mRingBiz = new RingBiz(ExploreActivity.this);
		btnHome = (ImageButton)findViewById(R.id.btn_open_home);
		btnHelp = (ImageButton)findViewById(R.id.main_help_btn);
		mPager = (ViewPager)findViewById(R.id.view_pager);
		mPager.setOnPageChangeListener(this);
		btnHome.setOnClickListener(this);
		btnHelp.setOnClickListener(this);
		navigator = (Navigator)findViewById(R.id.navigator);
		// The adapter receives the empty mAppList here and keeps that reference for good; later
		// loads copy into it rather than replacing it.
		mAdapter = new MyPageAdapter(mAppList);
		mPager.setAdapter(mAdapter);
	}
	
	
	/**
	 * Pages are plain views: instantiateItem returns the inflated layout itself as the page key,
	 * and isViewFromObject matches by identity.
	 */
	class MyPageAdapter extends PagerAdapter{
		List<ExploreAppModel> lists;
		public MyPageAdapter(List<ExploreAppModel> mList){
			this.lists = mList;
		}
		
		/**
		 * A null list is ignored; otherwise the items are appended and, because getItemPosition
		 * returns POSITION_NONE, every existing page is rebuilt.
		 */
		public void appendToList(List<ExploreAppModel> list) {
	        if(list != null) {
	        	lists.addAll(list);
	            notifyDataSetChanged();
	        }
	    }
		
		public void clear() {
	        lists.clear();
	        notifyDataSetChanged();
	        
	    }
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public void finishUpdate(View container) {
			
		}
		
		@Override
		public int getCount() {
			return lists.size();
		}
		
		/**
		 * Every page is built anew after a change, so a reload shows the fresh list and install state.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		
		@Override
		public Object instantiateItem(View container, int i) {
			// Inflated without a parent; it is attached to the pager at the end of this method and
			// detached in destroyItem.
			LinearLayout app_item = (LinearLayout)inflater.inflate(R.layout.more_app_item, null);
			final ExploreAppModel model = lists.get(i);
			final ImageView image1 = (ImageView)app_item.findViewById(R.id.image1);
			final ImageView image2 = (ImageView)app_item.findViewById(R.id.image2);
			final ImageView icon = (ImageView)app_item.findViewById(R.id.app_icon);
			Button downloadBtn = (Button) app_item.findViewById(R.id.btn_download);
			// Codes from checkVersionCode: 0 keeps the layout's download button, 1 relabels it to
			// launch the installed app, 2 relabels it to update; any other value would leave the
			// button without a listener.
			final int result = checkVersionCode(model);
			switch(result){
			case 0:
				downloadBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(ExploreActivity.this, "explore","btn_download_click " + model.getPackageName());
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.app_downloading) + model.getName(), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(ExploreActivity.this, DownLoadApkService.class);
						// The model travels as an intent extra, so ExploreAppModel has to be
						// parcelable or serializable for the service to read it.
						intent.putExtra(Constants.ExtraKey.DOWNLOADDATA, model);
						startService(intent);
					}
				});
				break;
			case 1:
				Drawable start_ic = getBaseContext().getResources().getDrawable(R.drawable.ic_start_btn);
				downloadBtn.setCompoundDrawablesWithIntrinsicBounds(start_ic, null, null, null);
				downloadBtn.setText(getResources().getString(R.string.app_start));
				downloadBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(ExploreActivity.this,"explore", "btn_start_click " + model.getPackageName());
						Intent intent = getPackageManager().getLaunchIntentForPackage(model.getPackageName());
						startActivity(intent);
					}
				});
				break;
			case 2:
				Drawable update_img = getBaseContext().getResources().getDrawable(R.drawable.ic_update_btn);
				downloadBtn.setCompoundDrawablesWithIntrinsicBounds(update_img, null, null, null);
				downloadBtn.setText(getResources().getString(R.string.app_update));
				downloadBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(ExploreActivity.this, "explore", "btn_update_click " + model.getPackageName());
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.app_downloading) + model.getName(), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(ExploreActivity.this, DownLoadApkService.class);
						intent.putExtra(Constants.ExtraKey.DOWNLOADDATA, model);
						startService(intent);
						
					}
				});
				break;
			}
			
			TextView appName = (TextView)app_item.findViewById(R.id.app_name);
			TextView appVersion = (TextView)app_item.findViewById(R.id.version_name);
			TextView appIntro = (TextView)app_item.findViewById(R.id.app_intro);
			TextView appSize = (TextView)app_item.findViewById(R.id.app_size);
			loadImage(model.getImageUrl1(), image1);
			loadImage(model.getImageUrl2(), image2);
			loadIconImage(model.getIconUrl(), icon);
			appName.setText(model.getName());
			appVersion.setText(model.getVersionName());
			Log.i("ssssssss",model.getVersionCode()+ "");
			appIntro.setText(model.getAppIntro());
			appSize.setText(model.getPackageSize());
			((ViewPager)container).addView(app_item, 0);
			return app_item;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {		
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

	}

	private class LoadExploreAppsTask extends AsyncTask<String, Void, List<ExploreAppModel>>{
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		progressDialog.setMessage(getResources().getString(R.string.loading_apps));
            progressDialog.show();
    	}
    	
    	
		@Override
		protected List<ExploreAppModel> doInBackground(String... params) {
			// Stays null when any of the three caught errors occurs, and onPostExecute treats null
			// as a failed load.
			List<ExploreAppModel> list = null;
			
			try {
				list = mRingBiz.getExploreApp(params[0], true, true);
			} catch (DataParseFailedError e) {
			} catch (HttpRequestFailedError e) {
			}  catch (JSONException e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<ExploreAppModel> result) {
			super.onPostExecute(result);

			// A null result shows the failure toast, while an empty non-null list is taken as
			// success and leaves zero pages.
			if(result == null){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.loading_apps_failed), Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}else{
				// mAppList is reassigned before mAdapter.clear(), so clear() empties only the
				// adapter's own list and not the result, which appendToList then copies in.
				mAppList = result;
				navigator.setSize(mAppList.size());
				navigator.setPosition(0);
				navigator.invalidate();
				mAdapter.clear();
				mAdapter.appendToList(mAppList);
				// Jumps back to the first page so the indicator position set above matches the
				// page shown.
				mPager.setCurrentItem(0);
				progressDialog.dismiss();
			}
			
		}
    }
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		navigator.setPosition(position);
		navigator.invalidate();
		// Reads from mAppList, which holds the same order as the adapter, so a position picked in
		// the pager names the same app.
		if(mAppList!=null && mAppList.size() > 0){
			ExploreAppModel model = mAppList.get(position);
			MobclickAgent.onEvent(ExploreActivity.this, "explore", "Selected  " + model.getPackageName());
		}
	
	}
	


	/**
	 * Handles both outcomes of loadDrawable: a cached drawable is applied at once, otherwise the
	 * callback applies it once the download finishes.
	 */
	public void loadImage(String url, final ImageView imageView) {  
        Drawable cacheImage = imageLoader.loadDrawable(url, new ImageCallback() {  
            public void imageLoaded(Drawable imageDrawable) {  
            	imageView.setBackgroundResource(R.drawable.app_intro_bg);  
                imageView.setImageDrawable(imageDrawable);  
            }  
        });  
        if (cacheImage != null) {  
        	imageView.setBackgroundResource(R.drawable.app_intro_bg);  
            imageView.setImageDrawable(cacheImage);  
        }  
    }  
	
	 public class AsyncImageLoader {  
	       
	     private Map<String,SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());  
	       
	     /**
	      * A live cache entry is returned at once and the callback is not called. On a miss or a
	      * cleared entry it returns null and calls the callback later on the main thread.
	      */
	     public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {  
	           
	         if (imageCache.containsKey(imageUrl)) {  
	             SoftReference<Drawable> softReference = imageCache.get(imageUrl);  
	             // A SoftReference holding null, left by a failed download, counts as a miss, so
	             // that URL is downloaded again next time.
	             if (softReference.get() != null) {  
	                 return softReference.get();  
	             }  
	         }  

	       
	         new AsyncTask<Object, Void, Object>() {  
	             protected Object doInBackground(Object... objects) {  
	                 Drawable drawable = loadImageFromUrl(imageUrl);
	                 // Runs on the background thread, which is why the map is synchronized; the
	                 // drawable is cached even when it is null.
	                 imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
	                 return drawable;  
	             }
	             protected void onPostExecute(Object result) {  
	                 callback.imageLoaded((Drawable) result);  
	             }
	         }.execute();  
	           
	         return null;  
	     }  
	       
	     protected Drawable loadImageFromUrl(String imageUrl){  
	         // A failed download leaves the image empty.
	         try (InputStream is = new URL(imageUrl).openStream()) {
				return Drawable.createFromStream(is, "image.png");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}  
	     }  
	       
	 }  
	 
	 public interface ImageCallback {  
	        public void imageLoaded(Drawable imageDrawable);  
	 }
	 
	 public void loadIconImage(String url, final ImageView icon) {  
		 Drawable cacheImage = imageLoader.loadDrawable(url, new ImageCallback() {  
			 public void imageLoaded(Drawable imageDrawable) {
				 icon.setImageDrawable(imageDrawable);
			 }  
		 });  
		 if (cacheImage != null) {  
			 icon.setImageDrawable(cacheImage);  
		 }  
	 }
	 
	 
	 /**
	  * 0: not installed, 1: installed and up to date, 2: an older version is installed
	  */
	 public int checkVersionCode(ExploreAppModel model){
		 // Defaults to 0, which is also returned when the package is not installed. Example:
		 // installed code 5 against a listed 7 gives 2, and 7 against 7, or 8 against 7, gives 1.
		 int versionCode = 0;
		 try {
		        PackageInfo info = getPackageManager().getPackageInfo(model.getPackageName(), 0);
		        if (info != null) {
		        	if(info.versionCode >= model.getVersionCode()){
		        		versionCode =1;
		        	}else if(info.versionCode < model.getVersionCode()){
		        		versionCode = 2;
		        	}
		        }
		    } catch (PackageManager.NameNotFoundException e) {
		        e.printStackTrace();
		    }
		 return versionCode;
	 }


	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.btn_open_home:
			Intent intent = new Intent(this,RingtoneclipActivity.class);
			// CLEAR_TOP finishes any activities above an existing home activity, so the home
			// screen is reused instead of stacked again.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.main_help_btn:
			startActivity(new Intent(this,SplashActivity.class));
			break;
		}
		
	}
	
}
