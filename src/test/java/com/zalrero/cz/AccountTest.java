/*
 * Drives registration, sign-in, password reset and password change through the test host and fake
 * backend. Each refusal is checked by its toast, and each success by the user record stored
 * afterwards. SMS codes are read from the backend with smsCode; a wrong code is picked from two
 * fixed values so it never equals the real one. Closing and restarting the app checks that stored
 * credentials sign in without showing the login screen.
 */
package com.zalrero.cz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalrero.cz.activity.ForgetPwdActivity;
import com.zalrero.cz.activity.HomeActivity;
import com.zalrero.cz.activity.LoginActivity;
import com.zalrero.cz.activity.ModifyPwdActivity;
import com.zalrero.cz.activity.RegistActivity;
import com.zalrero.cz.database.UserData;
import com.zalrero.cz.utils.CommUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends AppTest {

    @Test
    public void registerNeedsTheSmsCodeOfANewNumberThenSignsIn() {
        startAtLogin();
        host.tap(R.id.act_login_regist_btn);
        host.waitFor(RegistActivity.class);

        // A number the backend already knows is refused and leaves the code button disabled; after
        // 61 s of host time the button is enabled again.
        host.type(R.id.act_regist_cell_phone_edt, "13800000000");
        host.tap(R.id.act_regist_get_identify_code_btn);
        expectToast(R.string.user_already_regist);
        assertFalse(host.view(R.id.act_regist_get_identify_code_btn).isEnabled());
        host.run(61000);
        assertTrue(host.view(R.id.act_regist_get_identify_code_btn).isEnabled());

        String phone = newPhone();
        host.type(R.id.act_regist_cell_phone_edt, phone);
        host.tap(R.id.act_regist_get_identify_code_btn);
        expectToast(R.string.captcha_success);
        String code = smsCode(phone);
        host.type(R.id.act_regist_password_edt, "secret1");
        // Chooses whichever fixed value differs from the real code.
        host.type(R.id.act_regist_identify_edt, code.equals("111111") ? "222222" : "111111");
        host.tap(R.id.act_regist_regist_btn);
        expectToast(R.string.captcha_fillin_error);

        host.type(R.id.act_regist_identify_edt, code);
        host.tap(R.id.act_regist_regist_btn);
        host.waitFor(HomeActivity.class);
        UserData user = stored("SP_USER_INFO_FLAG", UserData.class);
        assertEquals(phone, user.getMobicode());
        // The password is stored as its MD5 hash, not as typed.
        assertEquals(CommUtils.md5Encode("secret1"), user.getPassword());
    }

    @Test
    public void signInChecksPhoneAndPasswordAndStaysSignedIn() {
        String phone = newPhone();
        registerUser(phone, "pass01");
        startAtLogin();
        // An empty phone number is checked first, before the password.
        host.tap(R.id.act_login_login_btn);
        expectToast(R.string.user_name_null);
        host.type(R.id.act_login_cell_phone_number_edt, phone);
        host.type(R.id.act_login_password_edt, "wrong");
        host.tap(R.id.act_login_login_btn);
        expectToast(R.string.user_password_error);

        signIn(phone, "pass01");
        assertEquals(CommUtils.md5Encode("pass01"), stored("SP_USER_INFO_FLAG", UserData.class).getPassword());

        // closeAll and startApp stand for a fresh launch; launched lists every activity started,
        // so LoginActivity never appearing means the stored user was signed in directly.
        host.closeAll();
        host.startApp();
        host.waitFor(HomeActivity.class);
        assertFalse(host.launched.contains(LoginActivity.class));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        String phone = newPhone();
        registerUser(phone, "old111");
        startAtLogin();
        host.tap(R.id.act_login_forget_password);
        host.waitFor(ForgetPwdActivity.class);
        host.type(R.id.act_forget_password_cell_phone_edt, phone);
        host.tap(R.id.act_forget_password_get_identify_code_btn);
        expectToast(R.string.captcha_success);
        host.type(R.id.act_forget_password_identify_edt, smsCode(phone));
        host.type(R.id.act_forget_password_password_edt, "new222");
        host.tap(R.id.act_forget_password_commit_btn);
        expectToast(R.string.reset_password_success);
        host.waitFor(LoginActivity.class);

        // Signing in with the new password at the login screen proves the reset reached the
        // server.
        host.type(R.id.act_login_cell_phone_number_edt, phone);
        host.type(R.id.act_login_password_edt, "new222");
        host.tap(R.id.act_login_login_btn);
        host.waitFor(HomeActivity.class);
    }

    @Test
    public void changedPasswordIsStoredAsMd5AndStillSignsInAtTheNextStart() {
        String phone = newPhone();
        registerUser(phone, "first1");
        signIn(phone, "first1");
        host.start(new Intent(RuntimeEnvironment.getApplication(), ModifyPwdActivity.class));
        host.type(R.id.act_modify_password_old_pass_edt, "first1");
        host.type(R.id.act_modify_password_new_edt, "second2");
        // A confirmation that does not match is refused with its toast.
        host.type(R.id.act_modify_password_confirm_edt, "other");
        host.tap(R.id.act_modify_password_commit_btn);
        expectToast(R.string.confirm_password);

        host.type(R.id.act_modify_password_confirm_edt, "second2");
        host.tap(R.id.act_modify_password_commit_btn);
        expectToast(R.string.modify_password_success);
        host.waitFor(HomeActivity.class);
        // The stored hash follows the new password, so the restart below signs in with it.
        assertEquals(CommUtils.md5Encode("second2"), stored("SP_USER_INFO_FLAG", UserData.class).getPassword());

        host.closeAll();
        host.startApp();
        host.waitFor(HomeActivity.class);
        assertFalse(host.launched.contains(LoginActivity.class));
    }

    @Test
    public void expiredSessionSignsInAgainAndTheRequestStillGetsItsReply() {
        String phone = newPhone();
        registerUser(phone, "keep11");
        signIn(phone, "keep11");
        // A stale session cookie is written straight into preferences so that the next request is
        // rejected by the server; the success toast shows the app signed in again and repeated the
        // request.
        prefs().edit()
                .putString("SP_SESSION_ID_FLAG", "JSESSIONID=expired").commit();
        host.start(new Intent(RuntimeEnvironment.getApplication(), ModifyPwdActivity.class));
        host.type(R.id.act_modify_password_old_pass_edt, "keep11");
        host.type(R.id.act_modify_password_new_edt, "next22");
        host.type(R.id.act_modify_password_confirm_edt, "next22");
        host.tap(R.id.act_modify_password_commit_btn);
        expectToast(R.string.modify_password_success);
        // The server now accepts the new password's hash, so the repeated change reached it.
        assertEquals(0, post("/api/login", "mobicode=" + phone + "&password=" + CommUtils.md5Encode("next22"))
                .getIntValue("errorcode"));
    }
}
