/*
 * Launches whichever activity the manifest marks as the launcher, lets its startup requests
 * finish, and draws its window to a PNG. After the update-check form arrives, a 500 ms sleep and
 * await(() -> false) let late answers come in; since that condition never holds, await runs all
 * 100 rounds of 50 ms, about 5 s more. The run fails if the latest toast is the network error.
 */
package com.example.xgx.qzparking;

import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import util.Constants;

/** The start command (README): the home screen against the backend stand-in, written to target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        // Resolving the launcher through the package manager makes the test follow the manifest
        // rather than naming a class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        await(() -> backend.lastForm(Constants.updateAppVersion) != null);
        Thread.sleep(500);
        await(() -> false);
        assertNotEquals("网络错误", ShadowToast.getTextOfLatestToast());
        View decor = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels; the bitmap takes the decor view's
        // laid-out size, and the file path is relative to the working directory.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen written to target/start.png");
    }
}
