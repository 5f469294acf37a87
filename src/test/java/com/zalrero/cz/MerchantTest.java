/*
 * Drives the merchant list and merchant detail screens through host and checks them against the
 * shared fake BACKEND. Most tests start with openList, which signs in with the fixed account and
 * waits until MerchListActivity is on top. openDetail builds on openList: it taps one row and
 * waits for the detail name to be filled. Lists load in pages, which waitForRows and pull drive;
 * the seeded data gives five rows on the first page and seven after one more page. A test that
 * edits BACKEND.data restores it in a finally block, because every test reads the same data.
 */
package com.zalrero.cz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalrero.cz.activity.HomeActivity;
import com.zalrero.cz.activity.MapLocatActivity;
import com.zalrero.cz.activity.MerchDetailActivity;
import com.zalrero.cz.activity.MerchListActivity;
import com.zalrero.cz.activity.PreviewPhotoActivity;
import com.zalrero.cz.database.MerchData;
import com.zalrero.cz.utils.CommUtils;

import org.junit.Test;

public class MerchantTest extends AppTest {

    /**
     * Returns as soon as the list activity is on top, so callers must still wait for rows, which
     * arrive later.
     */
    private void openList() {
        signIn("13800000000", "123456");
        host.tap(R.id.merch_union_rl);
        host.waitFor(MerchListActivity.class);
    }



    /**
     * Reads the name from the adapter's data item rather than from a row view, so the row need not
     * be laid out on screen.
     */
    private String name(int row) {
        return ((MerchData) host.list(R.id.union_shop_list_lv).getItemAtPosition(row)).getSpname();
    }


    @Test
    public void merchantsOfTheCityNearestFirstWithTheCardsEndDate() {
        // A fresh number means the valid card belongs only to this user, and the card's "created"
        // millis give the expected end date below.
        String phone = newPhone();
        registerUser(phone, "vip123");
        long created = giveValidCard(phone).getLongValue("created");
        signIn(phone, "vip123");
        host.tap(R.id.merch_union_rl);
        host.waitFor(MerchListActivity.class);
        // Expected text is the creation time plus 365 days of 86,400,000 ms, formatted with the
        // same CommUtils.getFormatDate; the L suffix matters because 365 * 86400000 =
        // 31,536,000,000 would overflow int.
        assertEquals(host.string(R.string.service_end_time, CommUtils.getFormatDate(created + 365 * 86400000L)),
                host.text(R.id.vip_times_tv));
        waitForRows(R.id.union_shop_list_lv, 5);
        // These three names pin the order in which the list serves the signed-in city's merchants,
        // nearest first.
        assertEquals("和平洗车中心", name(0));
        assertEquals("太原街车吧", name(1));
        assertEquals("沈河精洗坊", name(2));
        View row = row(R.id.union_shop_list_lv, 0);
        assertEquals("0.2km", ((TextView) row.findViewById(R.id.item_merch_distance_tv)).getText().toString());
        assertEquals("和平区南京北街88号", ((TextView) row.findViewById(R.id.item_merch_address_tv)).getText().toString());
        // Pictures load after the rows, so the test polls until the first child's image view has a
        // drawable.
        host.waitUntil("picture", () -> ((ImageView) host.list(R.id.union_shop_list_lv).getChildAt(0)
                .findViewById(R.id.item_merch_photo_iv)).getDrawable() != null);

        // Picks the first city in the chooser grid, then reopens the list and expects it to be
        // empty: the empty layout shows and the list view is hidden.
        host.back();
        host.tap(R.id.location_complete_tv);
        host.item(R.id.select_city_gv, 0);
        host.waitFor(HomeActivity.class);
        host.tap(R.id.merch_union_rl);
        host.waitFor(MerchListActivity.class);
        host.waitUntil("empty view", () -> host.view(R.id.list_empty_ll).isShown());
        assertFalse(host.view(R.id.union_shop_list_lv).isShown());
    }

    @Test
    public void pullUpAppendsTheNextPageUntilTheEndAndPullDownReloads() {
        openList();
        waitForRows(R.id.union_shop_list_lv, 5);
        // Passing false pulls up and appends the next page (5 rows become 7); passing true, used
        // below, pulls down and reloads.
        pull(R.id.union_shop_list_lv, false);
        waitForRows(R.id.union_shop_list_lv, 7);
        assertEquals("大东快洗", name(6));
        pull(R.id.union_shop_list_lv, false);
        // A pull past the last page adds no rows and switches the list hint to the no-more-data
        // text.
        host.waitUntil("no more data", () -> hintShown(R.id.union_shop_list_lv, R.string.load_nodata_msg));
        // A reload drops the appended page, so seven rows fall back to the first five.
        pull(R.id.union_shop_list_lv, true);
        waitForRows(R.id.union_shop_list_lv, 5);
    }


    @Test
    public void chosenDistrictFiltersAndIsRememberedAndAllGoesBackToTheCity() {
        openList();
        waitForRows(R.id.union_shop_list_lv, 5);
        // Dragging the area wheel by fixed offsets before confirming selects a district; the label
        // assertion below pins which one it lands on.
        host.tap(R.id.union_area_tv);
        View wheel = host.view(R.id.region_area);
        host.drag(wheel, 50, 120, 80);
        host.tap(R.id.positive_button);
        assertEquals("和平区", host.text(R.id.union_area_tv));
        waitForRows(R.id.union_shop_list_lv, 2);

        // Leaving and reopening the list checks that the district survives into a new activity
        // instance and still filters the list to two rows.
        host.back();
        host.tap(R.id.merch_union_rl);
        host.waitFor(MerchListActivity.class);
        assertEquals("和平区", host.text(R.id.union_area_tv));
        waitForRows(R.id.union_shop_list_lv, 2);

        // Dragging back selects the all-areas entry, which restores the city's five rows; after a
        // reopen the label must read all_area.
        host.tap(R.id.union_area_tv);
        host.drag(host.view(R.id.region_area), 50, 80, 100);
        host.tap(R.id.positive_button);
        waitForRows(R.id.union_shop_list_lv, 5);
        host.back();
        host.tap(R.id.merch_union_rl);
        host.waitFor(MerchListActivity.class);
        assertEquals(host.string(R.string.all_area), host.text(R.id.union_area_tv));

        // Confirming without moving the wheel must keep the all-areas choice, again across a
        // reopen.
        host.tap(R.id.union_area_tv);
        host.tap(R.id.positive_button);
        host.back();
        host.tap(R.id.merch_union_rl);
        host.waitFor(MerchListActivity.class);
        assertEquals(host.string(R.string.all_area), host.text(R.id.union_area_tv));
    }

    @Test
    public void areaWithoutMerchantsShowsTheEmptyViewAndAllAreasPageAgain() {
        // Moves the fifth seeded merchant into area "0" so that the district picked below has no
        // merchants; the finally block puts the original area id back.
        JSONObject tiexi = BACKEND.data.getJSONArray("merchants").getJSONObject(4);
        tiexi.put("areaid", "0");
        try {
            // Pages to the end first, so the test can check that a later change of area clears the
            // no-more-data state.
            openList();
            waitForRows(R.id.union_shop_list_lv, 5);
            pull(R.id.union_shop_list_lv, false);
            waitForRows(R.id.union_shop_list_lv, 7);
            pull(R.id.union_shop_list_lv, false);
            host.waitUntil("no more data", () -> hintShown(R.id.union_shop_list_lv, R.string.load_nodata_msg));

            host.tap(R.id.union_area_tv);
            host.drag(host.view(R.id.region_area), 50, 300, 100);
            host.tap(R.id.positive_button);
            assertEquals("铁西区", host.text(R.id.union_area_tv));
            host.waitUntil("empty view", () -> host.view(R.id.list_empty_ll).isShown());
            assertFalse(host.view(R.id.union_shop_list_lv).isShown());

            host.tap(R.id.union_area_tv);
            host.drag(host.view(R.id.region_area), 50, 100, 300);
            host.tap(R.id.positive_button);
            waitForRows(R.id.union_shop_list_lv, 5);
            // After returning to all areas the old end-of-list hint must be gone and paging must
            // work again from page one.
            assertFalse(hintShown(R.id.union_shop_list_lv, R.string.load_nodata_msg));
            pull(R.id.union_shop_list_lv, false);
            waitForRows(R.id.union_shop_list_lv, 7);
        } finally {
            tiexi.put("areaid", "210106");
        }
    }

    /**
     * A non-empty name is the signal that the detail request has finished and the screen is
     * filled.
     */
    private void openDetail(int row) {
        openList();
        waitForRows(R.id.union_shop_list_lv, 5);
        host.item(R.id.union_shop_list_lv, row);
        host.waitFor(MerchDetailActivity.class);
        host.waitUntil("detail", () -> !host.text(R.id.merch_detail_name_tv).isEmpty());
    }

    @Test
    public void detailShowsTheMerchantAndPagesItsComments() {
        openDetail(0);
        assertEquals("和平洗车中心", host.text(R.id.merch_detail_name_tv));
        assertEquals("和平区南京北街88号", host.text(R.id.merch_detail_address_tv));
        assertEquals("3", host.text(R.id.merch_image_size));
        host.waitUntil("picture", () -> ((ImageView) host.view(R.id.merch_detail_photo_iv)).getDrawable() != null);
        waitForRows(R.id.evaluate_detail_list_lv, 5);
        // The count label follows the comments loaded so far: 5 after the first page and 7 after
        // one pull up.
        assertEquals(host.string(R.string.evaluate_count, 5), host.text(R.id.merch_detail_evaluate_count_tv));
        View first = row(R.id.evaluate_detail_list_lv, 0);
        assertEquals("张先生", ((TextView) first.findViewById(R.id.item_evaluate_detail_list_user_tv)).getText().toString());
        assertEquals("2026-12-15", ((TextView) first.findViewById(R.id.item_evaluate_detail_list_date_tv)).getText().toString());
        assertEquals(5f, ((RatingBar) first.findViewById(R.id.item_evaluate_star_rb)).getRating(), 0);
        // The third comment has no text, so its row shows the evaluate_none string instead.
        assertEquals(host.string(R.string.evaluate_none),
                ((TextView) row(R.id.evaluate_detail_list_lv, 2).findViewById(R.id.item_evaluate_detail_list_content_tv)).getText().toString());
        pull(R.id.evaluate_detail_list_lv, false);
        waitForRows(R.id.evaluate_detail_list_lv, 7);
        assertEquals(host.string(R.string.evaluate_count, 7), host.text(R.id.merch_detail_evaluate_count_tv));
        // The sixth comment has no score and hides its stars. Passing that row back as convertView
        // for position 0 checks that the adapter makes the stars visible again instead of keeping
        // the recycled state.
        View unscored = row(R.id.evaluate_detail_list_lv, 5);
        assertFalse(unscored.findViewById(R.id.item_evaluate_star_rb).isShown());
        AdapterView<?> comments = host.list(R.id.evaluate_detail_list_lv);
        View reused = comments.getAdapter().getView(0, unscored, comments);
        assertEquals("scored comment in a reused row", View.VISIBLE, reused.findViewById(R.id.item_evaluate_star_rb).getVisibility());

        // The third merchant has no comments, so its detail shows the comment empty layout.
        host.back();
        host.item(R.id.union_shop_list_lv, 2);
        host.waitFor(MerchDetailActivity.class);
        host.waitUntil("empty view", () -> host.view(R.id.evaluate_detail_empty_ll).isShown());
    }

    @Test
    public void photoFrameOpensThePictureAndIndoorPhotos() {
        openDetail(0);
        host.tap(R.id.merch_detail_photo_fl);
        host.waitFor(PreviewPhotoActivity.class);
        assertEquals("1/3", host.text(R.id.title_des_text));
        HorizontalScrollView pager = (HorizontalScrollView) host.view(R.id.viewpager_photo);
        pager.setOnScrollChangeListener(null); // Android below 6.0 has no such listener: the counter must not need it
        // A scroll of 0.6 page widths already counts as page 2, and two full widths reach 3/3, so
        // the counter follows the scroll position itself.
        pager.scrollTo(pager.getWidth() * 6 / 10, 0);
        assertEquals("2/3", host.text(R.id.title_des_text));
        pager.scrollTo(pager.getWidth() * 2, 0);
        assertEquals("3/3", host.text(R.id.title_des_text));
        // The scroll view's single child holds one ImageView per photo; the third view's tag is
        // QINIU_URL joined with the expected suffix.
        android.view.ViewGroup photos = (android.view.ViewGroup) pager.getChildAt(0);
        assertEquals(3, photos.getChildCount());
        assertEquals(WashcarContant.QINIU_URL + "indoor2.png' 'merch", photos.getChildAt(2).getTag());
        host.waitUntil("photos", () -> ((ImageView) photos.getChildAt(2)).getDrawable() != null);
    }

    @Test
    public void mapIconShowsTheMerchantsPosition() {
        openDetail(0);
        host.tap(R.id.merch_detail_map);
        host.waitFor(MapLocatActivity.class);
        // The map view's content description carries the merchant's latitude and longitude with
        // six decimals, which is how the test reads the position shown.
        assertEquals("41.793500, 123.396800", host.view(R.id.map_location_mapview).getContentDescription());
    }

    @Test
    public void phoneIconCallsTheMerchant() {
        openDetail(0);
        host.tap(R.id.merch_detail_telephone_iv);
        // The last entry of host.outside is the intent that left the app; it must be a direct call
        // to the merchant's number.
        Intent call = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:024-23410001", call.getDataString());
    }
}
