/*
 * Robolectric tests of ExploreActivity against the servers that Device provides. One test checks
 * each page's button label by installed version, the loaded images and the network error toast.
 * The other checks that paging keeps one page per app, and that an image the server lacks stays
 * empty but gets a background.
 */
package com.dratavik.ringtoneclip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratavik.ringtoneclip.R;

import device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** One pager page an app from the vendor server, with images and a button by installed version. */
@RunWith(RobolectricTestRunner.class)
public class ExploreActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Device.boot();
		Device.servers();
	}

	/** App name to its page, for the pages the pager holds. */
	public static Map<String, View> pages(Activity explore) {
		// Only the pages the pager currently holds as children are seen, not every app; pages with
		// the same name would overwrite each other.
		ViewPager pager = explore.findViewById(R.id.view_pager);
		Map<String, View> pages = new HashMap<String, View>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			pages.put(((TextView) page.findViewById(R.id.app_name)).getText().toString(), page);
		}
		return pages;
	}

	public static Activity explore() throws Exception {
		Activity explore = Robolectric.buildActivity(ExploreActivity.class).setup().get();
		// Returns only once two pages exist, so tests start with the first page and its neighbour
		// attached.
		Device.until(() -> pages(explore).size() == 2);
		return explore;
	}

	@Test
	public void showsAppsWithButtonByInstalledVersion() throws Exception {
		PackageInfo older = new PackageInfo();
		older.packageName = "com.dratavik.ringtone";
		older.versionCode = 2;
		// The installed package with versionCode 2 is what turns the ringtone page's button into
		// the update label.
		shadowOf(app.getPackageManager()).installPackage(older);
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// a wifi-only device, with no mobile radio
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		// Mobile info is null and Wi-Fi is active, so the network checks must not depend on a
		// mobile network being present.
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(network).setActiveNetworkInfo(wifi);
		Activity explore = explore();
		Map<String, View> pages = pages(explore);
		View ringtone = pages.get("铃声精选"), battery = pages.get("省电管家");
		assertEquals(app.getString(R.string.app_update), ((TextView) ringtone.findViewById(R.id.btn_download)).getText());
		assertEquals(app.getString(R.string.btn_download), ((TextView) battery.findViewById(R.id.btn_download)).getText());
		assertEquals("2.0", ((TextView) battery.findViewById(R.id.version_name)).getText());
		for (View page : pages.values()) {
			for (int id : new int[] { R.id.image1, R.id.image2, R.id.app_icon }) {
				// Images load in the background, so each page's two images and its icon are
				// awaited rather than checked at once.
				Device.until(() -> ((ImageView) page.findViewById(id)).getDrawable() != null);
			}
		}

		shadowOf(network).setActiveNetworkInfo(null);
		// With no active network, a new ExploreActivity must report network_error by toast at
		// setup.
		Robolectric.buildActivity(ExploreActivity.class).setup();
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void keepsOnePageAnAppAcrossSwipesAndLeavesMissingImagesEmpty() throws Exception {
		Activity explore = explore();
		ViewPager pager = explore.findViewById(R.id.view_pager);
		// Jumps to the third page without animation, so the pager swaps its children.
		pager.setCurrentItem(2, false);
		Device.until(() -> pages(explore).containsKey("闹钟助手"));
		ImageView missing = pages(explore).get("闹钟助手").findViewById(R.id.image1);
		// The missing image counts as handled once a background is set, and it must still have no
		// drawable.
		Device.until(() -> missing.getBackground() != null);
		assertNull(missing.getDrawable());
		pager.setCurrentItem(0, false);
		Device.until(() -> pager.getCurrentItem() == 0);
		// Back on page 0, the pager holds only that page and its neighbour, so pages left over
		// from the jump were removed.
		assertEquals(2, pager.getChildCount());
	}
}
