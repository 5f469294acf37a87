/*
 * Covers the product list and detail, the purchase flow with its payment choice, the card QR
 * dialog, service orders and their evaluation. Users are either the fixed seeded account or fresh
 * numbers from newPhone; those are registered and, when they need a card, given one through
 * giveValidCard before signIn. openVipOrder brings a new user to the order confirm screen, and
 * cardWithServices brings a card holder with generated service orders to the service order list.
 * Tests that change shared BACKEND collections put them back in finally blocks. drawableOf exposes
 * which drawable resource an ImageView was built from, because the pay-method check marks differ
 * only in that.
 */
package com.zalrero.cz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalrero.cz.activity.EvaluateActivity;
import com.zalrero.cz.activity.HomeActivity;
import com.zalrero.cz.activity.LoginActivity;
import com.zalrero.cz.activity.MerchListActivity;
import com.zalrero.cz.activity.OrderConfirmActivity;
import com.zalrero.cz.activity.ProductDetailActivity;
import com.zalrero.cz.activity.ProductListActivity;
import com.zalrero.cz.activity.ServiceOrderActivity;
import com.zalrero.cz.activity.ServiceOrderDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDrawable;

public class ProductTest extends AppTest {

    /**
     * Reads a TextView inside a list row as a plain String, for rows that are not on the
     * activity's top level.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void productListOfACategoryWithSoldOutAndEmptyOnes() {
        signIn("13800000000", "123456");
        host.tap(R.id.recomm_item2);
        host.waitFor(ProductListActivity.class);
        assertEquals("保养服务", host.text(R.id.bar_center_text));
        // The category behind this tile has two products: the first in stock, the second sold out.
        waitForRows(R.id.product_list, 2);
        View first = row(R.id.product_list, 0);
        assertEquals("小保养套餐", text(first, R.id.tv_find_coupon_item_name));
        assertEquals("199", text(first, R.id.tv_product_pay_value));
        TextView orig = first.findViewById(R.id.tv_product_market_price);
        assertEquals("259", orig.getText().toString());
        // The market price must be struck through, so the test checks the STRIKE_THRU bit in the
        // paint flags.
        assertTrue((orig.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        host.waitUntil("picture", () -> ((ImageView) host.list(R.id.product_list).getChildAt(0)
                .findViewById(R.id.icon_product)).getDrawable() != null);
        Button soldOut = row(R.id.product_list, 1).findViewById(R.id.btn_item_promat);
        assertEquals(host.string(R.string.stock_out), soldOut.getText().toString());
        // A sold-out row shows stock_out on its button, and the button is not clickable.
        assertFalse(soldOut.isClickable());
        AdapterView<?> list = host.list(R.id.product_list);
        // Reusing the sold-out row for position 0 must bring back the pay text, so the adapter
        // sets the button for each item rather than keeping the recycled state.
        Button reused = list.getAdapter().getView(0, row(R.id.product_list, 1), list).findViewById(R.id.btn_item_promat);
        assertEquals("a sold-out row reused for one in stock", host.string(R.string.pay), reused.getText().toString());
        host.back();

        // Removes every product whose category id starts with a fixed prefix, which leaves the
        // category behind recomm_item3 empty; the finally block adds them back for the other
        // tests.
        JSONArray products = BACKEND.data.getJSONArray("products");
        JSONArray beauty = new JSONArray();
        for (Object product : products) {
            if (((JSONObject) product).getString("category").startsWith("4d8c0cbe")) {
                beauty.add(product);
            }
        }
        products.removeAll(beauty);
        try {
            host.tap(R.id.recomm_item3);
            host.waitFor(ProductListActivity.class);
            assertEquals("美容服务", host.text(R.id.bar_center_text));
            host.waitUntil("empty view", () -> host.view(R.id.product_empty_ll).isShown());
        } finally {
            products.addAll(beauty);
        }
    }

    @Test
    public void vipProductDetailWithPricesPicturesAndItsMerchants() {
        signIn("13800000000", "123456");
        host.tap(R.id.recomm_item1);
        host.waitFor(ProductDetailActivity.class);
        // The detail loads later, so the test waits until the title becomes the product name
        // before reading prices.
        host.waitUntil("detail", () -> "洗车VIP年卡".equals(host.text(R.id.bar_center_text)));
        assertEquals("299", host.text(R.id.txt_now_price));
        assertEquals(host.string(R.string.product_orig_price, "399"), host.text(R.id.txt_orig_price));
        assertEquals("一年内在认证商家不限次洗车", host.text(R.id.txt_product_info));
        LinearLayout pictures = (LinearLayout) host.view(R.id.product_info_layout);
        assertEquals(2, pictures.getChildCount());
        host.waitUntil("pictures", () -> ((ImageView) pictures.getChildAt(1)).getDrawable() != null);
        // Each picture view is tagged with its address, built from PRODUCT_PIC and the expected
        // suffix.
        assertEquals(WashcarContant.PRODUCT_PIC + "product3.png' 'image", pictures.getChildAt(1).getTag());

        host.tap(R.id.product_details_more_tv);
        host.waitFor(MerchListActivity.class);
        // The merchant list opened from a product gets the extra type = 1, and in that mode its
        // header with the area filter is hidden.
        assertEquals(1, host.top().getIntent().getIntExtra("type", 0));
        assertFalse(host.view(R.id.merch_header_ll).isShown());
    }

    @Test
    public void buyingSignedOutAsksToSignIn() {
        // Backing out of the login screen leaves a signed-out session on the home screen.
        startAtLogin();
        host.tap(R.id.act_login_back_iv);
        HomeActivity home = host.waitFor(HomeActivity.class);
        host.tap(R.id.recomm_item1);
        host.waitFor(ProductDetailActivity.class);
        host.waitUntil("detail", () -> !host.text(R.id.txt_now_price).isEmpty());
        // Buying while signed out shows the not-signed-in toast, opens LoginActivity and finishes
        // the home activity, which isDestroyed confirms.
        host.tap(R.id.btn_pay_now);
        expectToast(R.string.user_no_login);
        host.waitFor(LoginActivity.class);
        assertTrue(home.isDestroyed());
    }

    /** A new user, signed in, on the VIP card's order screen. */
    private String openVipOrder() {
        String phone = newPhone();
        registerUser(phone, "buy123");
        signIn(phone, "buy123");
        host.tap(R.id.recomm_item1);
        host.waitFor(ProductDetailActivity.class);
        // The price must be filled before the buy tap, so the detail request is known to have
        // finished.
        host.waitUntil("detail", () -> !host.text(R.id.txt_now_price).isEmpty());
        host.tap(R.id.btn_pay_now);
        host.waitFor(OrderConfirmActivity.class);
        return phone;
    }

    @Test
    public void buyingSignedInGoesThroughThePaymentAndStaysUnpaid() {
        String phone = openVipOrder();
        assertEquals("洗车VIP年卡", host.text(R.id.order_title_tv));
        assertEquals("一年内在认证商家不限次洗车", host.text(R.id.txt_product_info));
        assertEquals("¥299", host.text(R.id.order_pay_text));
        // WeChat pay starts checked; tapping the Alipay row moves the check mark, which is
        // compared by the drawable resource ids.
        assertEquals(R.drawable.choose, drawableOf(R.id.pay_weixin_check_iv));
        host.tap(R.id.pay_alipay_pay_rl);
        assertEquals(R.drawable.choose, drawableOf(R.id.pay_alipay_check_iv));
        assertEquals(R.drawable.choose_empty, drawableOf(R.id.pay_weixin_check_iv));
        host.tap(R.id.order_commit_btn);
        // The flow ends on the failure text, yet the backend has recorded the order with payment
        // "alipay" and paid false.
        host.waitUntil("result", () -> "支付失败".equals(host.text(R.id.order_pay_text)));
        JSONObject order = BACKEND.orders.get(phone).getJSONObject(0);
        assertEquals(VIP, order.getString("productid"));
        assertEquals("alipay", order.getString("payment"));
        assertFalse(order.getBooleanValue("paid"));
        host.tap(R.id.btn_pay_success_home);
        host.waitFor(HomeActivity.class);
        // An unpaid order leaves the home card tile on the buy-VIP title.
        assertEquals(host.string(R.string.home_vip_title), host.text(R.id.qr_vip_title_tv));

        // After a full restart the card end date on the merchant list must stay empty, since the
        // order was never paid.
        host.closeAll();
        host.startApp();
        host.waitFor(HomeActivity.class);
        host.tap(R.id.merch_union_rl);
        host.waitFor(MerchListActivity.class);
        assertEquals("", host.text(R.id.vip_times_tv));
    }

    @Test
    public void orderConfirmIsSentAgainAfterTheQuietSignIn() {
        String phone = openVipOrder();
        // Replaces the stored session cookie with an expired one; the commit must sign in again
        // without the user and send the order once, so exactly one order exists.
        prefs().edit().putString("SP_SESSION_ID_FLAG", "JSESSIONID=expired").commit();
        host.tap(R.id.order_commit_btn);
        host.waitUntil("result", () -> "支付失败".equals(host.text(R.id.order_pay_text)));
        assertEquals(1, BACKEND.orders.get(phone).size());
    }

    private int drawableOf(int id) {
        Drawable drawable = ((ImageView) host.view(id)).getDrawable();
        // Robolectric's ShadowDrawable keeps the resource id a drawable was created from, and that
        // id is compared with R.drawable constants.
        return ((ShadowDrawable) org.robolectric.shadow.api.Shadow.extract(drawable)).getCreatedFromResId();
    }

    @Test
    public void validCardShowsItsServiceQrCodeAndCantBeBoughtAgain() {
        String phone = newPhone();
        registerUser(phone, "card12");
        JSONObject card = giveValidCard(phone);
        signIn(phone, "card12");
        // With a valid card, the home tile shows the QR title, and tapping it opens the service QR
        // dialog with an image.
        assertEquals(host.string(R.string.home_qrcode_title), host.text(R.id.qr_vip_title_tv));
        host.tap(R.id.qr_vip_rl);
        host.waitUntil("qr dialog", () -> host.dialog() != null);
        assertEquals(host.string(R.string.service_qrcode), host.text(R.id.dialog_title));
        assertNotNull(((ImageView) host.view(R.id.service_qrcode_iv)).getDrawable());
        host.tap(R.id.confirm_button);

        host.tap(R.id.recomm_item1);
        host.waitFor(ProductDetailActivity.class);
        // A card holder sees already_vip on the buy button, and the button is not clickable.
        assertEquals(host.string(R.string.already_vip), host.text(R.id.btn_pay_now));
        assertFalse(host.view(R.id.btn_pay_now).isClickable());
        host.back();

        // Marks the card as unpaid, after which the QR tile reports service_order_fail instead of
        // opening the dialog.
        card.put("paid", false);
        host.tap(R.id.qr_vip_rl);
        expectToast(R.string.service_order_fail);
    }

    /**
     * Creates count service orders for a new card holder by posting to /api/order/generate with
     * the app's own cookie, then opens the service order list; it returns the registered number.
     */
    private String cardWithServices(int count) {
        String phone = newPhone();
        registerUser(phone, "serv12");
        giveValidCard(phone);
        signIn(phone, "serv12");
        for (int i = 0; i < count; i++) {
            post("/api/order/generate", "serviceorderid=card-" + phone, appCookie());
        }
        host.tap(R.id.menu_order);
        host.waitFor(ServiceOrderActivity.class);
        return phone;
    }

    @Test
    public void serviceOrdersPageAndOpenTheirDetailOrShowTheEmptyView() {
        // Seven orders page like the merchant list: 5 rows, then 7, then the no-more-data hint,
        // and a pull down reloads back to 5.
        cardWithServices(7);
        waitForRows(R.id.service_order_lv, 5);
        pull(R.id.service_order_lv, false);
        waitForRows(R.id.service_order_lv, 7);
        pull(R.id.service_order_lv, false);
        host.waitUntil("no more data", () -> hintShown(R.id.service_order_lv, R.string.load_nodata_msg));
        pull(R.id.service_order_lv, true);
        waitForRows(R.id.service_order_lv, 5);

        // Fetches the first order's id from the detail endpoint and evaluates it with score 4
        // through the API; the refresh that follows lets the list pick up the change.
        String id = post("/api/order/detail", "productionid=card-" + cardPhone() + "&type=0&page=1", appCookie())
                .getJSONObject("data").getJSONArray("data").getJSONObject(0).getString("auto_increase_id");
        post("/api/order/evaluate", "orderid=" + id + "&score=4&comment=很好", appCookie());
        pull(R.id.service_order_lv, true);
        // Lets the refresh finish before row 0 is tapped, so the row holds the refreshed data.
        host.settle();
        host.item(R.id.service_order_lv, 0);
        host.waitFor(ServiceOrderDetailActivity.class);
        assertEquals("洗车VIP年卡", host.text(R.id.order_detail_project_name_tv));
        // The service time must be shown as yyyy-MM-dd HH:mm:ss.
        assertTrue(host.text(R.id.order_detail_service_time_tv).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(host.view(R.id.order_detail_service_evaluate_ll).isShown());
        assertEquals(4f, ((RatingBar) host.view(R.id.order_detail_evaluate_star_rb)).getRating(), 0);
        assertEquals("很好", host.text(R.id.order_detail_evaluate_content_tv));
        host.back();
        // The second order has no evaluation, so its evaluation block stays hidden.
        host.item(R.id.service_order_lv, 1);
        host.waitFor(ServiceOrderDetailActivity.class);
        assertFalse(host.view(R.id.order_detail_service_evaluate_ll).isShown());
        host.back();
        // Clears this card's services on the backend; the refresh must replace the stale rows with
        // the empty view.
        BACKEND.services.get("card-" + cardPhone()).clear();
        pull(R.id.service_order_lv, true);
        host.waitUntil("empty view after a refresh", () -> host.view(R.id.service_order_empty_ll).isShown());

        // Closing every activity and clearing prefs gives a clean start; the fixed account's
        // service order list is expected to be empty.
        host.closeAll();
        prefs().edit().clear().commit();
        signIn("13800000000", "123456");
        host.tap(R.id.menu_order);
        host.waitFor(ServiceOrderActivity.class);
        assertTrue(host.view(R.id.service_order_empty_ll).isShown());
    }

    private String cardPhone() {
        // Reads the signed-in user's number back from the UserData stored in prefs under
        // SP_USER_INFO_FLAG.
        return stored("SP_USER_INFO_FLAG", com.zalrero.cz.database.UserData.class).getMobicode();
    }

    @Test
    public void evaluationNeedsStarsAndMarksTheRowEvaluated() {
        String phone = cardWithServices(1);
        waitForRows(R.id.service_order_lv, 1);
        // A new service order starts as not evaluated, and its row button is clicked directly
        // because it is a view inside the row.
        assertEquals("未评价", text(host.list(R.id.service_order_lv).getChildAt(0), R.id.item_order_evaluate_btn));
        host.list(R.id.service_order_lv).getChildAt(0).findViewById(R.id.item_order_evaluate_btn).performClick();
        host.waitFor(EvaluateActivity.class);
        host.type(R.id.evaluate_content_edt, "洗得干净");
        // Committing with text but no stars must still leave EvaluateActivity on top after running
        // for 500 ms, so stars are required.
        host.tap(R.id.evaluate_commit_ll);
        host.run(500);
        assertTrue(host.top() instanceof EvaluateActivity);
        ((RatingBar) host.view(R.id.evaluate_ratingbar)).setRating(4);
        // With four stars the commit succeeds, shows the success toast and returns to the list,
        // whose row then reads evaluated.
        host.tap(R.id.evaluate_commit_ll);
        expectToast(R.string.evaluate_success);
        host.waitFor(ServiceOrderActivity.class);
        host.waitUntil("row evaluated", () -> "已评价".equals(
                text(host.list(R.id.service_order_lv).getChildAt(0), R.id.item_order_evaluate_btn)));
        // The backend keeps the score and text in server_level and server_commet, and both are
        // checked as strings.
        JSONObject service = post("/api/order/detail", "productionid=card-" + phone + "&type=0&page=1", appCookie())
                .getJSONObject("data").getJSONArray("data").getJSONObject(0);
        assertEquals("4", service.getString("server_level"));
        assertEquals("洗得干净", service.getString("server_commet"));
        host.item(R.id.service_order_lv, 0);
        host.waitFor(ServiceOrderDetailActivity.class);
        assertEquals(4f, ((RatingBar) host.view(R.id.order_detail_evaluate_star_rb)).getRating(), 0);
        assertEquals("洗得干净", host.text(R.id.order_detail_evaluate_content_tv));
    }
}
