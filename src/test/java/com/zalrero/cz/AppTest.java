package com.zalrero.cz;

import com.zalrero.cz.database.utils.StorageManager;
import com.zalrero.cz.database.utils.StorageUtil;
import com.zalrero.cz.net.FileHttpEngine;
import com.zalrero.cz.net.MainHttpEngine;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test starts as a fresh install: Robolectric gives it a new application, and the app's own
 * singletons that hold the previous one are dropped here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected AppHost host;

    @Before
    public void freshApp() {
        FileHttpEngine.getInstance(null).destory();
        MainHttpEngine.getInstance(null).destory();
        StorageManager.instance = null;
        StorageUtil.instance = null;
        host = new AppHost(null);
    }
}
