/*
 * Tests the account screen end to end through a test host that drives activities and a fake
 * backend whose users and cars maps the tests seed and read. Each test registers and signs in a
 * fresh phone number, opens the account screen from the home menu and acts on views by id. It then
 * checks up to three places: text on screen, the user record in stored preferences, and the
 * backend copy. Where the app writes to the server in the background, the test waits for that
 * write.
 */
package com.zalrero.cz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalrero.cz.activity.AccountActivity;
import com.zalrero.cz.activity.CarBrandActivity;
import com.zalrero.cz.activity.CarManageActivity;
import com.zalrero.cz.activity.HomeActivity;
import com.zalrero.cz.activity.LoginActivity;
import com.zalrero.cz.activity.ModifyPwdActivity;
import com.zalrero.cz.activity.PromoteBankActivity;
import com.zalrero.cz.database.OrderAuthData;
import com.zalrero.cz.database.UserData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountCenterTest extends AppTest {

    /**
     * Phone of the user that openAccount creates, used to look up that user's backend records.
     */
    private String phone;

    /**
     * A fresh number on each call keeps tests from seeing each other's users or cars.
     */
    private AccountActivity openAccount() {
        phone = newPhone();
        registerUser(phone, "acct12");
        signIn(phone, "acct12");
        host.tap(R.id.menu_account);
        return host.waitFor(AccountActivity.class);
    }

    /** Opens the account screen of a user with one car, and its car dialog. */
    private void openCarDialog(String model, String carno) {
        openAccount();
        JSONArray cars = new JSONArray();
        cars.add(new JSONObject().fluentPut("carid", "c-" + model).fluentPut("model", model).fluentPut("carno", carno));
        // The cars are seeded after the screen has opened, so the screen is left and reopened to
        // fetch them, and the wait for the dialog to close shows the list has loaded before the
        // tap.
        BACKEND.cars.put(phone, cars);
        host.back();
        host.tap(R.id.menu_account);
        host.waitFor(AccountActivity.class);
        host.waitUntil("car list", () -> host.dialog() == null);
        host.tap(R.id.user_car_rl);
    }

    @Test
    public void accountShowsTheStoredUserWhileItsCarsLoad() {
        openAccount();
        // The default name is built from the phone number from index 7 on, which is the last four
        // digits of an 11-digit number.
        String name = host.string(R.string.user_name, phone.substring(7));
        assertEquals(name, host.text(R.id.user_name_tv));
        assertEquals(name, host.text(R.id.user_nick_tv));
        // Before any choice the sex shows the same label as the third button in
        // sexIsStoredAsItsIndex.
        assertEquals("保密", host.text(R.id.user_sex_tv));
        assertEquals(host.string(R.string.none_car), host.text(R.id.user_edit_car_tv));
        host.waitUntil("avatar", () -> ((ImageView) host.view(R.id.user_header_iv)).getDrawable() != null);
        // The last dialog shown is the progress dialog for the car list, which closes when loading
        // ends.
        Dialog progress = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
        assertTrue(progress instanceof ProgressDialog);
        host.waitUntil("car list", () -> !progress.isShowing());
    }

    @Test
    public void nicknameChangesOnScreenInStoreAndOnServerButNotToBlank() {
        openAccount();
        host.tap(R.id.user_nick_rl);
        // A nickname of only spaces is refused with a toast, and the dialog stays open.
        host.type(R.id.change_nick_edt, "  ");
        host.tap(R.id.positive_button);
        expectToast(R.string.change_nick_null);
        assertTrue(host.dialog() != null);
        host.type(R.id.change_nick_edt, "车主小王");
        host.tap(R.id.positive_button);
        assertNull(host.dialog());
        assertEquals("车主小王", host.text(R.id.user_nick_tv));
        // The name row takes the new nickname as well.
        assertEquals("车主小王", host.text(R.id.user_name_tv));
        assertEquals("车主小王", stored("SP_USER_INFO_FLAG", UserData.class).getNick());
        host.waitUntil("server", () -> "车主小王".equals(BACKEND.users.get(phone).getString("nick")));
    }

    @Test
    public void sexIsStoredAsItsIndex() {
        openAccount();
        int[] buttons = { R.id.sex_male_btn, R.id.sex_female_btn, R.id.sex_secret_btn };
        String[] names = { "男", "女", "保密" };
        // The three buttons in order are stored as indices 0, 1 and 2; the server is checked only
        // for the last one.
        for (int i = 0; i < 3; i++) {
            host.tap(R.id.user_sex_rl);
            host.tap(buttons[i]);
            assertEquals(names[i], host.text(R.id.user_sex_tv));
            assertEquals(String.valueOf(i), stored("SP_USER_INFO_FLAG", UserData.class).getSex());
        }
        host.waitUntil("server", () -> "2".equals(BACKEND.users.get(phone).getString("sex")));
    }

    @Test
    public void carIsAddedFromBrandModelAndPlateWheels() {
        openAccount();
        host.tap(R.id.user_car_rl);
        host.tap(R.id.confirm_button);
        host.waitFor(CarManageActivity.class);
        // The plate field stays disabled until a car model is chosen.
        assertFalse(host.view(R.id.edit_car_number_edt).isEnabled());
        host.tap(R.id.edit_select_car_ll);
        host.waitFor(CarBrandActivity.class);

        ListView brands = (ListView) host.view(R.id.service_vehicle_brand_lv);
        assertEquals("奥迪", ((com.zalrero.cz.database.CarBrandData) brands.getItemAtPosition(0)).getName());
        assertEquals("别克", ((com.zalrero.cz.database.CarBrandData) brands.getItemAtPosition(2)).getName());
        View sideBar = host.view(R.id.service_vehicle_brand_sidrbar);
        // The side bar is split into 27 equal rows, and a touch at the middle of row index 5 (5.5
        // rows down) jumps the brand list to position 11.
        float row = sideBar.getHeight() / 27f;
        host.drag(sideBar, 10, row * 5.5f, row * 5.5f);
        assertEquals(11, brands.getFirstVisiblePosition());
        host.item(R.id.service_vehicle_brand_lv, 11);
        // Picking a brand opens its model panel in place of the side bar.
        assertTrue(host.view(R.id.service_car_model_fl).isShown());
        assertFalse(sideBar.isShown());
        host.item(R.id.service_vehicle_model_lv, 0);
        host.waitFor(CarManageActivity.class);
        assertEquals("丰田-卡罗拉", host.text(R.id.edit_select_car_brand_tv));

        host.tap(R.id.edit_car_number_ll);
        assertEquals(host.string(R.string.plate_number), host.text(R.id.dialog_title));
        // A 40 px upward drag passes half a wheel row when rows are 40 px (density 1), so the
        // letter wheel steps to its second entry, which the prefix then shows.
        host.drag(host.view(R.id.car_letter), 10, 100, 60);
        host.tap(R.id.positive_button);
        assertEquals("辽B", host.text(R.id.edit_car_number_prefix_tv));
        host.type(R.id.edit_car_number_edt, "12345");
        host.tap(R.id.edit_car_save_btn);
        host.waitFor(AccountActivity.class);
        JSONObject car = BACKEND.cars.get(phone).getJSONObject(0);
        // The car is saved with the chosen model's id and a plate made of the prefix followed by
        // the typed digits.
        assertEquals("1001201", car.getString("model"));
        assertEquals("辽B12345", car.getString("carno"));
        assertEquals(1, host.list(R.id.change_car_lv).getCount());

        host.tap(R.id.confirm_button); // a car saved before a plate prefix is chosen
        host.waitFor(CarManageActivity.class);
        host.tap(R.id.edit_select_car_ll);
        host.waitFor(CarBrandActivity.class);
        host.item(R.id.service_vehicle_brand_lv, 11);
        host.item(R.id.service_vehicle_model_lv, 0);
        host.waitFor(CarManageActivity.class);
        host.tap(R.id.edit_car_save_btn);
        host.waitFor(AccountActivity.class);
        // The second car reaches the server with an empty plate string.
        assertEquals("", BACKEND.cars.get(phone).getJSONObject(1).getString("carno"));
    }

    @Test
    public void carWhoseModelIsABrandShowsWithoutItsParent() {
        openCarDialog("10012", "辽A11111"); // 丰田 itself, which has no parent row
        // settle lets the list rows lay out before they are read.
        host.settle();
        assertEquals(1, host.list(R.id.change_car_lv).getCount());
        // The row label ends with a dash and the brand's own name, with no parent name before it.
        assertTrue(((TextView) host.view(R.id.brand_name)).getText().toString().endsWith("-丰田"));
    }

    @Test
    public void chosenCarBecomesTheCurrentOne() {
        openCarDialog("1000401", "辽A88888");
        // Choosing the first car sets it on both account rows, in the stored user and on the
        // server.
        host.item(R.id.change_car_lv, 0);
        assertEquals("本田-雅阁", host.text(R.id.user_edit_car_tv));
        assertEquals("本田-雅阁", host.text(R.id.user_car_tv));
        assertEquals("本田-雅阁", stored("SP_USER_INFO_FLAG", UserData.class).getVericle());
        host.waitUntil("server", () -> "本田-雅阁".equals(BACKEND.users.get(phone).getString("vericle")));
    }

    @Test
    public void deletedCarLeavesTheListAndTheServer() {
        openCarDialog("1000401", "辽A88888");
        host.settle();
        // Delete buttons appear only after edit mode is switched on.
        assertFalse(host.view(R.id.brand_del).isShown());
        host.tap(R.id.dialog_edit);
        host.settle();
        assertTrue(host.view(R.id.brand_del).isShown());
        host.tap(R.id.brand_del);
        expectToast(R.string.car_del_success);
        assertEquals(0, host.list(R.id.change_car_lv).getCount());
        // Deleting empties both the list on screen and the seeded backend array.
        assertTrue(BACKEND.cars.get(phone).isEmpty());
    }

    @Test
    public void bankDetailsNeedAllFieldsAndTheCodeThenStayLocked() {
        openAccount();
        host.tap(R.id.user_bank_rl);
        host.waitFor(PromoteBankActivity.class);
        // The commit button is shown only while no bank details are on file.
        assertTrue(host.view(R.id.apply_bank_commit_btn).isShown());
        host.tap(R.id.apply_detail_get_identify_code_btn);
        expectToast(R.string.captcha_success);
        String code = smsCode(phone);
        host.type(R.id.apply_detail_identify_edt, code);
        host.tap(R.id.apply_bank_commit_btn);
        // A correct code alone is refused while the other fields are empty.
        expectToast(R.string.perfect_bank_null_error);
        host.type(R.id.apply_detail_bank_card_num_edt, "6222000011112222");
        host.type(R.id.apply_detail_bank_name_edt, "工商银行");
        host.type(R.id.apply_detail_account_name_edt, "王明");
        // Chooses one of two fixed codes so that the typed code never matches the real one.
        host.type(R.id.apply_detail_identify_edt, code.equals("111111") ? "222222" : "111111");
        host.tap(R.id.apply_bank_commit_btn);
        expectToast(R.string.perfect_bank_captcha_error);
        host.type(R.id.apply_detail_identify_edt, code);
        host.tap(R.id.apply_bank_commit_btn);
        expectToast(R.string.perfect_bank_success);
        host.waitFor(AccountActivity.class);

        host.tap(R.id.user_bank_rl);
        host.waitFor(PromoteBankActivity.class);
        host.waitUntil("bank info", () -> "6222000011112222".equals(host.text(R.id.apply_detail_bank_card_num_edt)));
        assertEquals("工商银行", host.text(R.id.apply_detail_bank_name_edt));
        assertFalse(((EditText) host.view(R.id.apply_detail_account_name_edt)).isEnabled());
        // Once saved, the screen reopens filled and read-only, with no commit button or code row.
        assertFalse(host.view(R.id.apply_bank_commit_btn).isShown());
        assertFalse(host.view(R.id.apply_verify_ly).isShown());
    }

    @Test
    public void passwordEntryAndBackRefreshHomesMenuCard() {
        openAccount();
        host.tap(R.id.user_password_rl);
        host.waitFor(ModifyPwdActivity.class);
        // Returning from the password screen, then renaming and going back, checks that the home
        // menu shows the new name.
        host.back();
        host.waitFor(AccountActivity.class);
        host.tap(R.id.user_nick_rl);
        host.type(R.id.change_nick_edt, "新名字");
        host.tap(R.id.positive_button);
        host.back();
        host.waitFor(HomeActivity.class);
        assertEquals("新名字", host.text(R.id.user_name_tv));
    }

    @Test
    public void signOutEndsTheSessionClearsTheUserAndShowsLogin() {
        openAccount();
        // The cookie is read before sign-out so the same session can be tried on the server
        // afterwards: errorcode 0 before, 400 once it has ended.
        String cookie = appCookie();
        assertEquals(0, post("/api/client/vehicles", "", cookie).getIntValue("errorcode"));
        host.tap(R.id.user_logout_btn);
        host.waitFor(LoginActivity.class);
        // Login is the only activity left on the stack.
        assertEquals(1, host.stackSize());
        assertNull(stored("SP_USER_INFO_FLAG", UserData.class));
        assertNull(stored("SP_ORDER_AUTH_FLAG", OrderAuthData.class));
        host.waitUntil("session ended", () -> post("/api/client/vehicles", "", cookie).getIntValue("errorcode") == 400);
    }
}
