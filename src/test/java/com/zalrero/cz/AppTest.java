package com.zalrero.cz;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrero.cz.activity.HomeActivity;
import com.zalrero.cz.activity.LoginActivity;
import com.zalrero.cz.database.utils.StorageManager;
import com.zalrero.cz.database.utils.StorageOpenHelper;
import com.zalrero.cz.database.utils.StorageUtil;
import com.zalrero.cz.net.FileHttpEngine;
import com.zalrero.cz.net.MainHttpEngine;
import com.zalrero.cz.stub.Backend;
import com.zalrero.cz.utils.CommUtils;
import com.zalrero.cz.utils.SharedPrefUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each test starts as a fresh install: Robolectric gives it a new application, and the app's own
 * singletons that hold the previous one are dropped here. The backend replacement runs in this
 * JVM at a free port, which the app's setting points to; its log is kept to read SMS codes from.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 100000));
    protected static final Backend BACKEND;

    static {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("washcar.server", "http://127.0.0.1:" + socket.getLocalPort());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                synchronized (LOG) {
                    LOG.write(b);
                }
                console.write(b);
            }
        }, true));
        try {
            BACKEND = Backend.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected AppHost host;

    @Before
    public void freshApp() {
        FileHttpEngine.getInstance(null).destory();
        MainHttpEngine.getInstance(null).destory();
        StorageManager.instance = null;
        StorageUtil.instance = null;
        new File(StorageOpenHelper.DB_PATH).delete();
        host = new AppHost(null);
    }

    /** A phone number no test has used. */
    protected static String newPhone() {
        return String.valueOf(13900000000L + PHONES.incrementAndGet());
    }

    /** The last SMS code the backend sent to the phone. */
    protected static String smsCode(String phone) {
        String log;
        synchronized (LOG) {
            log = new String(LOG.toByteArray());
        }
        Matcher m = Pattern.compile("SMS " + phone + ": (\\d+)").matcher(log);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    protected static <T> T stored(String key, Class<T> cls) {
        return SharedPrefUtils.getObject(RuntimeEnvironment.getApplication(), key, cls);
    }

    /** Registers the phone through the backend's API, as the sign-up screen does. */
    protected static void registerUser(String phone, String password) {
        post("/api/checkcode", "mobicode=" + phone);
        post("/api/users", "mobicode=" + phone + "&password=" + CommUtils.md5Encode(password)
                + "&valdiatecode=" + smsCode(phone));
    }

    /** POSTs the form to the backend and returns its reply. */
    protected static JSONObject post(String path, String form) {
        return post(path, form, "0");
    }

    /** POSTs the form with the Cookie header and returns the reply. */
    protected static JSONObject post(String path, String form, String cookie) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(WashcarContant.SERVER_IP + path).openConnection();
            connection.setRequestProperty("Cookie", cookie);
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = connection.getInputStream()) {
                return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** The VIP card product. */
    protected static final String VIP = "38ef23ff-8093-4294-9e9a-716f41b949b8";

    /** Records a VIP card order for the user and sets it paid, as only a test may. */
    protected static JSONObject giveValidCard(String phone) {
        JSONObject order = new JSONObject().fluentPut("orderid", "card-" + phone).fluentPut("productid", VIP)
                .fluentPut("paid", true).fluentPut("created", System.currentTimeMillis());
        JSONArray orders = BACKEND.orders.get(phone);
        if (orders == null) {
            orders = new JSONArray();
            BACKEND.orders.put(phone, orders);
        }
        orders.add(order);
        return order;
    }

    /** The app's one SharedPreferences. */
    protected static SharedPreferences prefs() {
        return WashcarApplication.getInstance().getSharePref();
    }

    /** The session cookie the app keeps. */
    protected static String appCookie() {
        return prefs().getString("SP_SESSION_ID_FLAG", "0");
    }

    protected void expectToast(int resId) {
        String text = host.string(resId);
        host.waitUntil(text, () -> text.equals(host.toast()));
    }

    /** Waits until the list with the id shows with that many rows. */
    protected void waitForRows(int id, int rows) {
        host.waitUntil(rows + " rows", () -> host.view(id).isShown() && host.list(id).getCount() == rows);
    }

    /** The view the list's adapter makes for the row. */
    protected View row(int id, int position) {
        AdapterView<?> list = host.list(id);
        return list.getAdapter().getView(position, null, list);
    }

    /** Pulls the pull-to-refresh list with the id down at its top, or up at its end. */
    protected void pull(int id, boolean down) {
        ListView list = (ListView) host.list(id);
        list.setSelection(down ? 0 : list.getCount() - 1);
        host.settle();
        host.drag(host.view(id), 50, down ? 50 : 300, down ? 300 : 50);
    }

    /** Whether the pull-to-refresh list shows the text in its header or footer. */
    protected boolean hintShown(int id, int resId) {
        ViewGroup group = (ViewGroup) host.view(id);
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && child.isShown()
                    && host.string(resId).equals(((TextView) child).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** Starts a fresh install at Shenyang's Heping district; it shows the login screen. */
    protected void startAtLogin() {
        host.startApp();
        host.locate("沈阳", "210102", 41.794544, 123.395219);
        host.waitFor(LoginActivity.class);
    }

    /** Starts the app and signs in on the login screen. */
    protected HomeActivity signIn(String phone, String password) {
        startAtLogin();
        host.type(R.id.act_login_cell_phone_number_edt, phone);
        host.type(R.id.act_login_password_edt, password);
        host.tap(R.id.act_login_login_btn);
        return host.waitFor(HomeActivity.class);
    }
}
