package com.example.xgx.qzparking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import server.Backend;
import util.Constants;
import util.PersistenceUtil;

/** Runs the app against the backend stand-in on 127.0.0.1, with the manifest's permissions granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        Constants.url = backend.url();
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Lets the backend's answers reach the main looper until done holds (5 s at most). */
    protected void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    /** A registered user, saved as logged in the way LoginActivity saves it; returns the person id. */
    protected String logIn() {
        String id = backend.addUser("zhangsan", "123456", "13800000000", "桂N12345");
        PersistenceUtil pu = new PersistenceUtil(app);
        pu.savePersistence("userinfo", "username_tactics", Boolean.valueOf(true));
        pu.savePersistence("ala", "personid", id);
        pu.savePersistence("ala", "plateNum", "桂N12345");
        return id;
    }
}
