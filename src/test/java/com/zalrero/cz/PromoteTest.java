/*
 * Covers promotion earnings, withdrawal to a bank account, the promote QR code and feedback. Each
 * test first calls userWith, which registers a fresh user, seeds that user's earnings and, when
 * asked, a bank account into BACKEND, then signs in. The phone field keeps that user's number, so
 * later assertions can look up the BACKEND maps keyed by it. openEarnings and box act on the
 * earnings list, where each row has a checkbox that feeds the chosen sum and the select-all box.
 * Each withdrawal is checked both on screen and in BACKEND.promote.
 */
package com.zalrero.cz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalrero.cz.activity.FeedBackActivity;
import com.zalrero.cz.activity.HomeActivity;
import com.zalrero.cz.activity.PromoteActivity;
import com.zalrero.cz.activity.PromoteBankActivity;
import com.zalrero.cz.activity.PromoteResultActivity;
import com.zalrero.cz.activity.PromoteWithdrawActivity;
import com.zalrero.cz.utils.CommUtils;

import org.junit.Test;

public class PromoteTest extends AppTest {

    /**
     * Set by userWith and read afterwards as the key into the BACKEND maps.
     */
    private String phone;

    /** A signed-in user with these earnings, and a bank account when asked. */
    private void userWith(boolean bank, String... amounts) {
        phone = newPhone();
        registerUser(phone, "prom12");
        JSONArray earnings = new JSONArray();
        // Each earning gets the trade code phone-index, a numbered title and the given amount
        // string, and its created time grows by 1 ms per row.
        for (int i = 0; i < amounts.length; i++) {
            earnings.add(new JSONObject().fluentPut("tradecode", phone + "-" + i).fluentPut("title", "推广收益" + i)
                    .fluentPut("account", amounts[i]).fluentPut("created", 1765000000000L + i));
        }
        BACKEND.promote.put(phone, earnings);
        // Only some tests seed an account, because the promote code and withdrawal behave
        // differently without one.
        if (bank) {
            BACKEND.banks.put(phone, new JSONObject().fluentPut("cardnumber", "6222000099998888")
                    .fluentPut("openbank", "建设银行").fluentPut("openname", "李华"));
        }
        signIn(phone, "prom12");
    }

    private void openEarnings() {
        host.tap(R.id.withdraw_layout);
        host.waitFor(PromoteActivity.class);
    }

    /**
     * Uses the child index, so it works only for rows that are currently laid out.
     */
    private CheckBox box(int row) {
        return host.list(R.id.finance_lv).getChildAt(row).findViewById(R.id.item_finance_cb);
    }

    @Test
    public void promoteCodeNeedsABankAccountAndShowsThePromoteAddress() throws Exception {
        // Without a bank account the promote tap shows promote_no_auth and opens
        // PromoteBankActivity instead of a code.
        userWith(false);
        host.tap(R.id.promote_layout);
        expectToast(R.string.promote_no_auth);
        host.waitFor(PromoteBankActivity.class);
        host.back();
        host.waitFor(HomeActivity.class);

        // Once an account exists the dialog opens; its QR bitmap is decoded with ZXing and must
        // read PROMOTE_URL followed by the user's backend id.
        BACKEND.banks.put(phone, new JSONObject().fluentPut("cardnumber", "6222").fluentPut("openbank", "银行").fluentPut("openname", "名"));
        host.tap(R.id.promote_layout);
        host.waitUntil("qr dialog", () -> host.dialog() != null);
        assertEquals(host.string(R.string.promote_qrcode), host.text(R.id.dialog_title));
        Bitmap qr = ((BitmapDrawable) ((ImageView) host.view(R.id.service_qrcode_iv)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(WashcarContant.PROMOTE_URL + BACKEND.users.get(phone).getString("id"), content);
    }

    @Test
    public void earningsListTheirTotalAndPages() {
        // The total is split into an integer label and a decimal label. The first page gives 5 +
        // 30 + 5 + 30 + 12.50 = 82.50, shown as "82" and "5"; the next page adds 5.00 and 8.25,
        // giving 95.75, shown as "95" and "75".
        userWith(false, "5.00", "30.00", "5.00", "30.00", "12.50", "5.00", "8.25");
        openEarnings();
        waitForRows(R.id.finance_lv, 5);
        assertEquals("82", host.text(R.id.finance_total_balance_tv));
        assertEquals(host.string(R.string.finance_dot, "5"), host.text(R.id.finance_total_balance_dot_tv));
        View first = row(R.id.finance_lv, 0);
        assertEquals("推广收益0", ((TextView) first.findViewById(R.id.item_finance_title_tv)).getText().toString());
        assertEquals("¥5.00", ((TextView) first.findViewById(R.id.item_finance_account_tv)).getText().toString());
        assertEquals(CommUtils.getMillisTimeData(1765000000000L),
                ((TextView) first.findViewById(R.id.item_finance_time_tv)).getText().toString());
        pull(R.id.finance_lv, false);
        waitForRows(R.id.finance_lv, 7);
        assertEquals("95", host.text(R.id.finance_total_balance_tv));
        assertEquals(host.string(R.string.finance_dot, "75"), host.text(R.id.finance_total_balance_dot_tv));
        pull(R.id.finance_lv, false);
        host.waitUntil("no more data", () -> hintShown(R.id.finance_lv, R.string.load_nodata_msg));
        // Select all and commit must open the withdraw screen.
        host.tap(R.id.finance_cbx);
        host.tap(R.id.finance_commit_btn);
        host.waitFor(PromoteWithdrawActivity.class);
    }

    @Test
    public void signedOutEarningsShowTheEmptyView() {
        startAtLogin();
        host.tap(R.id.act_login_back_iv);
        host.waitFor(HomeActivity.class);
        openEarnings();
        // A signed-out user gets the empty earnings view rather than an error.
        host.waitUntil("empty view", () -> host.view(R.id.finance_empty_ll).isShown());
    }

    @Test
    public void noEarningsShowTheEmptyView() {
        userWith(false);
        openEarnings();
        host.waitUntil("empty view", () -> host.view(R.id.finance_empty_ll).isShown());
        // With no earnings the commit button is hidden as well.
        assertFalse(host.view(R.id.finance_commit_btn).isShown());
    }

    @Test
    public void checkedEarningsAndSelectAllSumTheChosenAmount() {
        userWith(false, "5.00", "30.00", "2.50");
        openEarnings();
        waitForRows(R.id.finance_lv, 3);
        // Checking rows 0 and 2 sums 5.00 + 2.50 = 7.5; checking row 1 too sets select-all, and
        // unchecking it clears select-all again.
        box(0).performClick();
        box(2).performClick();
        assertEquals(host.string(R.string.finance_price, "7.5"), host.text(R.id.finance_account_tv));
        box(1).performClick();
        assertTrue(((CheckBox) host.view(R.id.finance_cbx)).isChecked());
        box(1).performClick();
        assertFalse(((CheckBox) host.view(R.id.finance_cbx)).isChecked());

        // Select all checks every row, giving 5 + 30 + 2.5 = 37.5; settle lets the rows redraw
        // before they are read.
        host.tap(R.id.finance_cbx);
        host.settle();
        for (int i = 0; i < 3; i++) {
            assertTrue(box(i).isChecked());
        }
        assertEquals(host.string(R.string.finance_price, "37.5"), host.text(R.id.finance_account_tv));
    }

    @Test
    public void withdrawingSendsTheChosenEarningsOnceToTheLockedAccount() {
        userWith(true, "5.00", "7.50", "1.00");
        openEarnings();
        waitForRows(R.id.finance_lv, 3);
        // With nothing chosen the withdraw screen still opens, but applying shows
        // apply_withdraw_error.
        host.tap(R.id.finance_commit_btn);
        host.waitFor(PromoteWithdrawActivity.class);
        host.tap(R.id.apply_detail_commit_btn);
        expectToast(R.string.apply_withdraw_error);
        host.back();
        host.waitFor(PromoteActivity.class);
        // Rows 1 and 2 give 7.50 + 1.00 = 8.5, shown as ¥8.5 on the withdraw screen.
        box(1).performClick();
        box(2).performClick();
        host.tap(R.id.finance_commit_btn);
        host.waitFor(PromoteWithdrawActivity.class);
        assertEquals("¥8.5", host.text(R.id.apply_enable_amount_tv));
        host.waitUntil("bank account", () -> "6222000099998888".equals(host.text(R.id.apply_bank_card_num_edt)));
        assertEquals("建设银行", host.text(R.id.apply_bank_name_edt));
        // The bank fields come from the stored account, and the name field cannot be edited.
        assertFalse(host.view(R.id.apply_account_name_edt).isEnabled());
        host.tap(R.id.apply_detail_commit_btn);
        host.waitFor(PromoteResultActivity.class);
        assertEquals("6222000099998888", host.text(R.id.bank_number_tv));
        assertEquals("¥8.5", host.text(R.id.bank_money_tv));
        // Only the chosen earnings are marked withdrawn on the backend; the first one stays
        // available.
        JSONArray earnings = BACKEND.promote.get(phone);
        assertFalse(earnings.getJSONObject(0).getBooleanValue("withdrawn"));
        assertTrue(earnings.getJSONObject(1).getBooleanValue("withdrawn"));
        assertTrue(earnings.getJSONObject(2).getBooleanValue("withdrawn"));

        // Going back from the result to the withdraw screen must not let the same earnings be sent
        // twice, so applying fails again.
        host.tap(R.id.apply_withdraw_complete);
        host.waitFor(PromoteWithdrawActivity.class);
        host.tap(R.id.apply_detail_commit_btn);
        expectToast(R.string.apply_withdraw_error);

        host.back();
        host.waitFor(PromoteActivity.class);
        // A reload leaves only the remaining row and resets the chosen sum to 0.0; withdrawing
        // that row then empties the list.
        pull(R.id.finance_lv, true);
        waitForRows(R.id.finance_lv, 1);
        assertEquals(host.string(R.string.finance_price, "0.0"), host.text(R.id.finance_account_tv));
        host.tap(R.id.finance_cbx);
        host.tap(R.id.finance_commit_btn);
        host.waitFor(PromoteWithdrawActivity.class);
        host.tap(R.id.apply_detail_commit_btn);
        host.waitFor(PromoteResultActivity.class);
        host.tap(R.id.apply_withdraw_complete);
        host.back();
        host.waitFor(PromoteActivity.class);
        pull(R.id.finance_lv, true);
        host.waitUntil("empty view", () -> host.view(R.id.finance_empty_ll).isShown());
        // The two total labels together must read 0 once every earning is withdrawn.
        assertEquals("0", host.text(R.id.finance_total_balance_tv) + host.text(R.id.finance_total_balance_dot_tv));
        assertEquals(host.string(R.string.finance_price, "0.0"), host.text(R.id.finance_account_tv));
        // Select-all must be unchecked once the list is empty.
        assertFalse(((CheckBox) host.view(R.id.finance_cbx)).isChecked());
    }

    @Test
    public void feedbackNeedsContentAndReachesTheServer() {
        userWith(false);
        host.tap(R.id.menu_feedback);
        host.waitFor(FeedBackActivity.class);
        // Empty content is refused with feedback_content_null; once filled, the content and
        // contact reach the backend as its last feedback record.
        host.tap(R.id.feedback_commit_btn);
        expectToast(R.string.feedback_content_null);
        host.type(R.id.feedback_content_edt, "希望增加夜间洗车");
        host.type(R.id.feedback_contact_edt, phone);
        host.tap(R.id.feedback_commit_btn);
        expectToast(R.string.feedback_success);
        host.waitFor(HomeActivity.class);
        JSONObject sent = BACKEND.feedback.getJSONObject(BACKEND.feedback.size() - 1);
        assertEquals("希望增加夜间洗车", sent.getString("content"));
        assertEquals(phone, sent.getString("contact"));
    }
}
