/*
 * Starts the app, waits for the login screen, then checks that the login button shows the login
 * string and that the database file exists and is non-empty, since a missing file has length 0.
 */
package com.zalrero.cz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrero.cz.activity.LoginActivity;
import com.zalrero.cz.database.utils.StorageOpenHelper;

import org.junit.Test;

import java.io.File;

public class StartTest extends AppTest {

    @Test
    public void freshInstallStartsAtSplashAndReachesLogin() {
        host.startApp();
        host.waitFor(LoginActivity.class);
        assertEquals(host.string(R.string.login), host.text(R.id.act_login_login_btn));
        assertTrue(new File(StorageOpenHelper.DB_PATH).length() > 0);
    }
}
