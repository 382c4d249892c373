/*
 * Base for the app's screens. onCreate creates the WeChat SDK handle that every subclass shares
 * through api, the helpers show toasts and start activities by class, and the options menu offers
 * a settings entry and a recommend entry. A subclass that overrides onCreate must call super
 * first, or api stays null when the recommend item passes it to WXShareUtil.
 */
package com.dratavik.ringtoneclip.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dratavik.ringtoneclip.R;
import com.dratavik.ringtoneclip.activity.SettingsActivity2;
import com.dratavik.ringtoneclip.config.Constants;
import com.dratavik.ringtoneclip.util.WXShareUtil;

/**
 * 界面基类：微信接口，对话框，后台任务，提示与菜单
 */
public class BaseActivity extends Activity {

	protected IWXAPI api;
	protected AlertDialog mAlertDialog;
	protected AsyncTask<?, ?, ?> mRunningTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Constants.WXShareConfig.API_ID);
	}

	protected void showShortToast(String pMsg) {
		Toast.makeText(this, pMsg, Toast.LENGTH_SHORT).show();
	}

	protected void showLongToast(String pMsg) {
		Toast.makeText(this, pMsg, Toast.LENGTH_LONG).show();
	}

	protected void openActivity(Class<?> pClass) {
		startActivity(new Intent(this, pClass));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// String resource ids double as menu item ids, so onOptionsItemSelected can switch on the
		// same constants; the third argument puts settings before recommend.
		menu.add(0, R.string.menu_setting_about, 0, R.string.menu_setting_about).setIcon(R.drawable.ic_menu_setting);
		menu.add(0, R.string.menu_recommend, 1, R.string.menu_recommend).setIcon(R.drawable.ic_menu_share);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.string.menu_setting_about:
			openActivity(SettingsActivity2.class);
			return true;
		case R.string.menu_recommend:
			new WXShareUtil().SendWXbyApp(this, api);
			return true;
		}
		// Ids not handled above, including any a subclass adds, fall through to the framework.
		return super.onOptionsItemSelected(item);
	}
}
