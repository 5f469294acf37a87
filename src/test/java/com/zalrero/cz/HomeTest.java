/*
 * Checks the home screen and the screens it opens, driving the app through AppHost against the
 * backend that AppTest starts. Most tests sign in with an account they never register, so the
 * backend data must already hold that phone and password; the asserted weather, city lists and
 * notices come from that data too. Tests that change BACKEND.data do so inside try and undo the
 * change in finally, because one backend serves every test in the JVM. Reads wait through
 * waitUntil or waitFor, since replies arrive on other threads.
 */
package com.zalrero.cz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalrero.cz.activity.AboutActivity;
import com.zalrero.cz.activity.AccountActivity;
import com.zalrero.cz.activity.FeedBackActivity;
import com.zalrero.cz.activity.MerchListActivity;
import com.zalrero.cz.activity.ProductDetailActivity;
import com.zalrero.cz.activity.ProductListActivity;
import com.zalrero.cz.activity.ServiceOrderActivity;
import com.zalrero.cz.activity.HomeActivity;
import com.zalrero.cz.activity.LoginActivity;
import com.zalrero.cz.activity.SelectCityActivity;
import com.zalrero.cz.activity.TrafficQueryActivity;
import com.zalrero.cz.database.LocationData;
import com.zalrero.cz.utils.CommUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class HomeTest extends AppTest {

    @Test
    public void homeShowsTheUserTheCityAndItsWeather() {
        signIn("13800000000", "123456");
        // The city name and weather arrive after the home screen shows, so the test waits for them
        // before reading any field.
        host.waitUntil("weather", () -> "沈阳".equals(host.text(R.id.city)));
        assertEquals("沈阳", host.text(R.id.location_complete_tv));
        assertEquals("晴", host.text(R.id.climate));
        assertEquals("较适宜洗车，未来一天无雨", host.text(R.id.washcar_index));
        assertEquals("洗车达人", host.text(R.id.user_name_tv));
        assertEquals(host.string(R.string.none_car), host.text(R.id.user_car_tv));
        // the image store streams without a Content-Length: the whole 64x64 picture must still be read
        host.waitUntil("avatar", () -> {
            Bitmap avatar = ((BitmapDrawable) ((ImageView) host.view(R.id.user_icon_iv)).getDrawable()).getBitmap();
            return avatar != null && avatar.getWidth() == 64;
        });
        // With the versions list unchanged, no update dialog shows over home.
        assertNull(host.dialog());

        // The user panel starts hidden and the toggle shows it at once; the check after closing it
        // comes only after 500 ms of virtual time.
        assertFalse(host.view(R.id.user_info_rl).isShown());
        host.tap(R.id.menu_toggle_iv);
        assertTrue(host.view(R.id.user_info_rl).isShown());
        host.tap(R.id.menu_toggle_iv);
        host.run(500);
        assertFalse(host.view(R.id.user_info_rl).isShown());
    }

    @Test
    public void signedOutHomeSendsTheAccountEntryToLogin() {
        startAtLogin();
        // The back arrow on login goes to home without signing in, and home then shows
        // user_no_info as the name.
        host.tap(R.id.act_login_back_iv);
        host.waitFor(HomeActivity.class);
        assertEquals(host.string(R.string.user_no_info), host.text(R.id.user_name_tv));
        // When signed out, the account entry leads to login instead of the account screen.
        host.tap(R.id.menu_account);
        host.waitFor(LoginActivity.class);
    }

    @Test
    public void startStoresTheLocationFixOrShenyangAfterTwelveSeconds() {
        host.startApp();
        // The fix is stored right away, since locate settles the looper before this read.
        host.locate("大连", "210202", 38.91, 121.61);
        LocationData fix = stored("SP_LOCATION_INFO_FLAG", LocationData.class);
        assertEquals("大连", fix.getCityname());
        assertEquals("210200", fix.getCityid());
        assertEquals("210202", fix.getAreaid());
        assertEquals(38.91, fix.getLat(), 1e-9);
        // 13 s of virtual time passes the fallback's moment, and the real fix still stands.
        host.run(13000);
        assertEquals("大连", stored("SP_LOCATION_INFO_FLAG", LocationData.class).getCityname());

        // Closing every screen and clearing prefs leaves no stored fix, and without a locate call
        // there is no platform fix either.
        host.closeAll();
        prefs().edit().clear().commit();
        host.startApp();
        // startApp has already settled 300 ms, so nothing is stored at about 11.3 s and Shenyang
        // is stored by about 12.8 s; the fallback fires in between.
        host.run(11000);
        assertNull(stored("SP_LOCATION_INFO_FLAG", LocationData.class));
        host.run(1500);
        LocationData fallback = stored("SP_LOCATION_INFO_FLAG", LocationData.class);
        assertEquals("沈阳", fallback.getCityname());
        assertEquals("210100", fallback.getCityid());
        assertEquals("210102", fallback.getAreaid());
    }

    @Test
    public void selectedCityIsStoredAndHomeReloadsItsWeather() {
        signIn("13800000000", "123456");
        host.tap(R.id.location_complete_tv);
        host.waitFor(SelectCityActivity.class);
        // The picker shows the current city, Shenyang, above the grid of choices.
        assertEquals("沈阳", host.text(R.id.location_city_tv));
        assertEquals("北京", host.list(R.id.select_city_gv).getItemAtPosition(0));
        assertEquals("大连", host.list(R.id.select_city_gv).getItemAtPosition(3));
        // Picking position 3, Dalian, returns to home and stores its ids before its weather reply
        // arrives.
        host.item(R.id.select_city_gv, 3);
        host.waitFor(HomeActivity.class);
        LocationData city = stored("SP_LOCATION_INFO_FLAG", LocationData.class);
        assertEquals("210200", city.getCityid());
        assertEquals("210202", city.getAreaid());
        assertEquals("大连", host.text(R.id.location_complete_tv));
        host.waitUntil("weather", () -> "小雪".equals(host.text(R.id.climate)));

        host.tap(R.id.location_complete_tv);
        host.waitFor(SelectCityActivity.class);
        int cities = host.list(R.id.select_city_gv).getCount();
        // Each city in the grid is picked in turn, and each return must reload the weather for
        // that city. The list is read again on every pass because every pass opens a new picker.
        for (int i = 0; i < cities; i++) {
            String name = (String) host.list(R.id.select_city_gv).getItemAtPosition(i);
            host.item(R.id.select_city_gv, i);
            host.waitFor(HomeActivity.class);
            host.waitUntil(name + " weather", () -> name.equals(host.text(R.id.city)));
            host.tap(R.id.location_complete_tv);
            host.waitFor(SelectCityActivity.class);
        }
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() {
        // versions is shared backend data; the added entry is removed in finally whatever the
        // outcome.
        JSONArray versions = BACKEND.data.getJSONArray("versions");
        JSONObject newer = new JSONObject().fluentPut("appVersion", 2).fluentPut("updateForced", true)
                .fluentPut("updateDetail", "新功能").fluentPut("file", "washcar-2.apk").fluentPut("size", 400000);
        versions.add(newer);
        try {
            signIn("13800000000", "123456");
            host.waitUntil("update dialog", () -> host.dialog() != null);
            assertEquals(host.string(R.string.find_new_version), host.text(R.id.dialog_title));
            assertEquals("2\n新功能", host.text(R.id.dialog_content));
            // With updateForced set, declining leaves the dialog up.
            host.tap(R.id.negative_button);
            assertEquals("forced", true, host.dialog() != null);

            // Accepting downloads the 400000-byte file, and the install prompt appears when the
            // download finishes.
            host.tap(R.id.positive_button);
            host.waitUntil("install dialog", () -> host.string(R.string.download_finish).equals(host.text(R.id.dialog_content)));
            // Shown dialogs are kept in showing order, so the second to last is the progress
            // dialog beneath the install prompt.
            Dialog progress = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
            assertEquals(host.string(R.string.apk_download), ((TextView) progress.findViewById(R.id.dialog_title)).getText());
            assertTrue(((ProgressBar) progress.findViewById(R.id.update_progressbar)).getProgress() > 50);
            host.tap(R.id.positive_button);
            // The install intent names no component in the app, so the host records it in outside
            // instead of starting a screen.
            Intent install = host.outside.get(host.outside.size() - 1);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            File apk = new File(install.getData().getPath());
            assertEquals(new File(CommUtils.getDefaultSavePath()), apk.getParentFile());
            // The saved file reaches the size given in the version entry.
            host.waitUntil("apk saved", () -> apk.length() == 400000);

            // A fresh start offers the same update again.
            host.closeAll();
            host.startApp();
            host.waitUntil("update dialog", () -> host.dialog() != null);
            // performClick instead of tap: tap settles, which could let the whole download finish
            // before the progress dialog is seen.
            host.view(R.id.positive_button).performClick();
            long deadline = System.currentTimeMillis() + 10000;
            // Yields when the looper has nothing queued, so the download thread can post its
            // progress.
            while (host.dialog() == null || !host.dialog().findViewById(R.id.update_progressbar).isShown()) {
                assertTrue("progress dialog", System.currentTimeMillis() < deadline);
                if (shadowOf(Looper.getMainLooper()).isIdle()) {
                    Thread.yield();
                } else {
                    shadowOf(Looper.getMainLooper()).runOneTask(); // one message at a time: the download goes on
                }
            }
            Dialog downloading = host.dialog();
            // The ok button closes the progress dialog, but the download carries on and still ends
            // in the install prompt with the full file.
            host.view(R.id.ok_button).performClick();
            assertFalse("done closes the progress dialog", downloading.isShowing());
            host.waitUntil("install dialog", () -> host.dialog() != null && host.string(R.string.download_finish).equals(host.text(R.id.dialog_content)));
            host.run(1000);
            assertEquals(400000, apk.length());
        } finally {
            versions.remove(newer);
        }
    }

    @Test
    public void trafficNoticesOfTheStoredCityOrTheEmptyView() {
        signIn("13800000000", "123456");
        host.tap(R.id.added_item1);
        host.waitFor(TrafficQueryActivity.class);
        // With the stored Shenyang location, the list fills with two notices.
        host.waitUntil("notices", () -> host.list(R.id.traffic_list_lv).getCount() == 2);
        assertTrue(host.view(R.id.traffic_list_lv).isShown());
        host.back();
        host.waitFor(HomeActivity.class);

        host.tap(R.id.location_complete_tv);
        // Dalian, at position 3, has no notices, so the traffic screen shows its empty view
        // instead of the list.
        host.item(R.id.select_city_gv, 3);
        host.waitFor(HomeActivity.class);
        host.tap(R.id.added_item1);
        host.waitFor(TrafficQueryActivity.class);
        host.waitUntil("empty view", () -> host.view(R.id.list_empty_ll).isShown());
        assertFalse(host.view(R.id.traffic_list_lv).isShown());
    }

    @Test
    public void aboutShowsTheVersionAndBackCloses() {
        signIn("13800000000", "123456");
        host.tap(R.id.menu_about);
        host.waitFor(AboutActivity.class);
        assertEquals("1.0", host.text(R.id.version_name_tv));
        host.back();
        host.waitFor(HomeActivity.class);
    }

    @Test
    public void secondBackWithinTwoSecondsClosesTheApp() {
        signIn("13800000000", "123456");
        // The first back only shows exit_tip.
        host.back();
        assertEquals(host.string(R.string.exit_tip), host.toast());
        // 2.5 s lets the two-second window lapse, so the next back only warns again and home
        // stays.
        host.run(2500);
        host.back();
        assertTrue(host.top() instanceof HomeActivity);
        // Within the window a second back finishes home, which empties the host's stack.
        host.back();
        assertNull(host.top());
    }

    /**
     * waitFor already fails on timeout; the assert also checks the class of the screen it returns.
     */
    private void opens(int id, Class<? extends android.app.Activity> screen) {
        host.tap(id);
        assertTrue(screen.isInstance(host.waitFor(screen)));
    }

    @Test
    public void menuAndTilesOpenTheirScreens() {
        signIn("13800000000", "123456");
        // The menu is opened once, and the later menu taps run without reopening it.
        host.tap(R.id.menu_toggle_iv);
        opens(R.id.menu_order, ServiceOrderActivity.class);
        host.back();
        opens(R.id.menu_service, MerchListActivity.class);
        assertTrue(host.view(R.id.merch_header_ll).isShown());
        host.back();
        opens(R.id.menu_feedback, FeedBackActivity.class);
        host.back();
        opens(R.id.menu_account, AccountActivity.class);
        host.back();
        host.waitFor(HomeActivity.class);
        // On the tiles, the first recommendation opens the VIP product's detail, and the other two
        // open product lists with the asserted productclass extras.
        opens(R.id.merch_union_rl, MerchListActivity.class);
        host.back();
        opens(R.id.recomm_item1, ProductDetailActivity.class);
        assertEquals(VIP, host.top().getIntent().getStringExtra("productid"));
        host.back();
        opens(R.id.recomm_item2, ProductListActivity.class);
        assertEquals("47cee7f4-8ce0-4f37-950b-4065ab3da521", host.top().getIntent().getStringExtra("productclass"));
        host.back();
        opens(R.id.recomm_item3, ProductListActivity.class);
        assertEquals("4d8c0cbe-d2ae-4f19-84bd-4fd41305603d", host.top().getIntent().getStringExtra("productclass"));
        host.back();
        host.tap(R.id.added_item2);
        assertEquals(host.string(R.string.unfinished_function), host.toast());
        // Clearing the toasts means the next check can only pass on added_item3's toast.
        ShadowToast.reset();
        host.tap(R.id.added_item3);
        assertEquals(host.string(R.string.unfinished_function), host.toast());

        JSONArray products = BACKEND.data.getJSONArray("products");
        // The first product is taken out for this check and put back at index 0 in finally, so the
        // shared list keeps its order.
        Object card = products.remove(0);
        try {
            host.tap(R.id.recomm_item1); // a category with no product opens nothing
            // An extra settle gives any start the tap posted time to run before the top is
            // checked.
            host.settle();
            assertEquals(HomeActivity.class, host.top().getClass());
        } finally {
            products.add(0, card);
        }
    }
}
