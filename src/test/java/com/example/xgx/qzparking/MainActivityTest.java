/*
 * Exercises the home screen by building MainActivity, letting its startup requests reach the
 * backend, then tapping grid tiles and checking which activity each would start. The helper home()
 * is the sync point: it waits until the backend has received the version-check form, so the
 * startup answers have been handled before assertions run. Login state and records come from
 * AppTest.logIn and AppTest.park, so a test that needs them calls those before home(). Because the
 * unpaid count is read only when the screen opens, a test must build a new screen after parking to
 * see the count change.
 */
package com.example.xgx.qzparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import application.MyApplication;

import com.example.xgx.qzparking.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import util.Constants;

public class MainActivityTest extends AppTest {

    /**
     * Builds a fully set-up MainActivity, then idles the main looper until the backend has
     * recorded the update-check form, waiting at most about 5 s.
     */
    private MainActivity home() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> backend.lastForm(Constants.updateAppVersion) != null);
        return activity;
    }

    /**
     * Passes the tile index as both position and id, then returns the next intent the activity
     * started, or null if it started none; getNextStartedActivity consumes that intent, so each
     * tap sees only its own.
     */
    private Intent tap(MainActivity activity, int tile) {
        GridView grid = (GridView) activity.findViewById(R.id.lv_function);
        grid.performItemClick(null, tile, tile);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeShowsSixTilesAndGuardsThemByLogin() throws Exception {
        MainActivity activity = home();
        assertEquals(6, ((GridView) activity.findViewById(R.id.lv_function)).getAdapter().getCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rl_num).getVisibility());
        // With nothing saved, tiles 0, 2, 3 and 4 must each send the user to LoginActivity, while
        // tile 1, the map, stays open without a login.
        for (int tile : new int[]{0, 2, 3, 4}) {
            assertEquals(LoginActivity.class.getName(), tap(activity, tile).getComponent().getClassName());
        }
        assertEquals(ParkinglocationinquiryActivity.class.getName(), tap(activity, 1).getComponent().getClassName());
        // A first back press only shows the exit prompt rather than finishing the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedInHomeShowsUnpaidCountAndOpensThePayOrUnpaidTab() throws Exception {
        // logIn saves the person id before the activity is built, so the park-info request sent on
        // open carries it.
        final String person = logIn();
        MainActivity activity = home();
        await(() -> backend.lastForm(Constants.getParkInfo) != null);
        assertEquals(person, backend.lastForm(Constants.getParkInfo).get("parkPersonID"));
        // With no records the unpaid count reads 0, and tile 0 opens ParkingActivity so the user
        // can park.
        assertEquals("0", ((TextView) activity.findViewById(R.id.num)).getText().toString());
        assertEquals(ParkingActivity.class.getName(), tap(activity, 0).getComponent().getClassName());

        // Parking at 1001 creates one unpaid record with id "1"; the count comes back after the
        // version check, so it is awaited separately.
        park("1001");
        activity = home();
        final TextView num = (TextView) activity.findViewById(R.id.num);
        await(() -> "1".equals(num.getText().toString()));
        assertEquals("1", num.getText().toString());
        // With an unpaid record, tile 0 goes straight to WeChat pay for that record instead of
        // opening parking.
        Intent pay = tap(activity, 0);
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("1", pay.getStringExtra("id"));

        // The count area opens the records screen with flag 2, which is the value ParkingTest uses
        // to open the unpaid tab.
        activity.findViewById(R.id.rl_num).performClick();
        Intent unpaid = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParkingRecordActivity.class.getName(), unpaid.getComponent().getClassName());
        assertEquals(2, unpaid.getIntExtra("flag", 0));
    }

    @Test
    public void updateCheckPostsTheVersionAndShowsTheDialogOnlyWhenTheServersDiffers() throws Exception {
        home();
        // The app posts its own version as "1", and the backend's default answer matches it, so no
        // dialog is shown.
        assertEquals("1", backend.lastForm(Constants.updateAppVersion).get("version"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Once the server reports a different version, a new home screen shows the update dialog,
        // titled with the version name "2.0".
        backend.setAppVersion("2", "2.0", "Y");
        home();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本2.0", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void pushRegistrationKeepsADeviceToken() throws Exception {
        // The device token is stored by the application at startup, so this test builds no
        // activity and only waits for the token.
        await(() -> MyApplication.getDeviceT() != null);
        assertFalse(MyApplication.getDeviceT().isEmpty());
    }

    @Test
    public void guideTileOpensTheOperationGuide() throws Exception {
        // Tile 5 opens the guide; the started intent is then replayed into a real
        // OperationguideActivity to check that it renders.
        Intent guide = tap(home(), 5);
        assertEquals(OperationguideActivity.class.getName(), guide.getComponent().getClassName());
        OperationguideActivity activity = Robolectric.buildActivity(OperationguideActivity.class, guide).setup().get();
        assertTrue(activity.getWindow().getDecorView().isShown());
    }
}
