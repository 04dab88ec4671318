package com.example.xgx.qzparking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import application.MyApplication;
import server.Backend;
import util.Constants;
import util.PersistenceUtil;

/** Runs the app against the backend stand-in on 127.0.0.1, with the manifest's permissions granted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTest.GrantedApp.class)
public abstract class AppTest {
    /** The app as a user starts it once it holds the permissions that the manifest asks for. */
    public static class GrantedApp extends MyApplication {
        /**
         * Permissions are granted before super.onCreate(), so whatever MyApplication.onCreate()
         * checks already sees them as granted.
         */
        @Override
        public void onCreate() {
            try {
                // GET_PERMISSIONS is what fills requestedPermissions. Without that flag the array
                // would not hold the manifest's permissions.
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
                shadowOf(this).grantPermissions(info.requestedPermissions);
            } catch (PackageManager.NameNotFoundException e) {
                // The app's own package must be known, so this cannot happen in practice.
                // onCreate() cannot throw a checked exception, so it is rethrown unchecked.
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    protected Backend backend;
    protected Application app;
    private HttpServer broken;

    @Before
    public void startBackend() {
        backend = Backend.start();
        // Constants.url is static, so it must be set before any activity is built. answering()
        // overwrites it later in the same test.
        Constants.url = backend.url();
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs what the test left posted, such as Butter Knife re-enabling clicks after one. */
    @After
    public void stopBackend() {
        ShadowLooper.idleMainLooper();
        backend.stop();
        // The error server is stopped only if answering() started one in this test.
        stopBroken();
    }

    private void stopBroken() {
        if (broken != null) {
            broken.stop(0);
        }
    }

    /** Points the app at a server that answers every post with this status and body. */
    protected void answering(int status, String body) throws Exception {
        // Any previous error server is shut down first, so each call leaves at most one running.
        stopBroken();
        // Port 0 lets the OS pick a free port. A backlog of 0 means the system default.
        broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        broken.createContext("/", exchange -> {
            // For HttpServer, a length of -1 means no body, while 0 would mean chunked. An empty
            // body is therefore sent as -1.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        broken.start();
        // The real backend stays running and is still stopped in @After. Only the app's target URL
        // moves here.
        Constants.url = "http://127.0.0.1:" + broken.getAddress().getPort() + "/";
    }

    /** Lets the backend's answers reach the main looper until done holds (5 s at most). */
    protected void await(Callable<Boolean> done) throws Exception {
        // done is checked before every sleep, so a condition that already holds returns at once.
        // Timing out does not fail the test, so callers must assert afterwards.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // This last idle runs whatever the final answer posted after done became true.
        ShadowLooper.idleMainLooper();
    }

    /** A registered user, saved as logged in the way LoginActivity saves it; returns the person id. */
    protected String logIn() {
        // Tests compare against this plate number, so the saved plateNum below must match it.
        String id = backend.addUser("zhangsan", "123456", "13800000000", "桂N12345");
        PersistenceUtil pu = new PersistenceUtil(app);
        pu.savePersistence("userinfo", "username_tactics", Boolean.valueOf(true));
        pu.savePersistence("ala", "personid", id);
        pu.savePersistence("ala", "plateNum", "桂N12345");
        return id;
    }

    /** Parks the logged-in user's car in the carport through ParkingActivity, as the user does. */
    protected void park(String carportID) throws Exception {
        // The count is read before the click, so only a record added by this park satisfies the
        // wait.
        final int before = backend.recordCount();
        ParkingActivity parking = Robolectric.buildActivity(ParkingActivity.class).setup().get();
        ((EditText) parking.findViewById(R.id.edit_carportID)).setText(carportID);
        parking.findViewById(R.id.parking).performClick();
        await(() -> backend.recordCount() > before);
    }
}
