/*
 * Drives the carport map screen: start() builds the activity, feeds it a GPS fix through the
 * shadow LocationManager, and waits until the five seeded carports show up as marker views.
 * Markers are found as children of the map view that carry a Marker tag. Tapping one opens a
 * PopupWindow showing the carport's name, occupancy and distance, and the popup's button opens a
 * chooser of navigation apps. search() drives the search dialog fragment, which asks the backend
 * to narrow the markers down to one street, and answering() swaps in a server that fails. Every
 * helper reads the shared activity field, so each test must build the activity first.
 */
package com.example.xgx.qzparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The carport map, its marker popup, navigation chooser, distances and search. */
public class MapTest extends AppTest {
    /**
     * Set by start() or directly by a test; markers() and search() read it and would throw a
     * NullPointerException before it is set.
     */
    private ParkinglocationinquiryActivity activity;

    @Test
    public void carportsShowAsMarkersWithPopupAndNavigation() throws Exception {
        start(21.9755, 108.6350);
        Map<String, String> seeded = new HashMap<>();
        // Builds the expected name-to-status map: the entry "1001 无车" becomes the key "1001车位"
        // with the value "无车", matching how the popup shows names.
        for (String s : "1001 无车,1002 有车,1003 无车,1004 无车,1005 无车".split(",")) seeded.put(s.split(" ")[0] + "车位", s.split(" ")[1]);
        List<ImageView> markers = markers();
        assertEquals(5, markers.size());
        Map<String, String> shown = new HashMap<>();
        for (ImageView m : markers) {
            View pop = tap(m).getContentView();
            String status = text(pop, R.id.kyce);
            shown.put(text(pop, R.id.name), status);
            // The icon follows occupancy: 无车 must use nocar and any other status yecar; the status
            // string serves as the assertion message.
            int icon = shadowOf(m.getDrawable()).getCreatedFromResId();
            assertEquals(status, "无车".equals(status) ? R.mipmap.nocar : R.mipmap.yecar, icon);
            // Near carports show a distance in metres, such as "523米" or "523.4米".
            assertTrue(text(pop, R.id.jl), text(pop, R.id.jl).matches("\\d+(\\.\\d+)?米"));
            // Closed before the next marker is tapped, so only one popup is open at a time.
            shadowOf(app).getLatestPopupWindow().dismiss();
        }
        assertEquals(seeded, shown);

        // The navigation button on a marker's popup opens a second popup that lists the navigation
        // apps.
        tap(markers.get(1)).getContentView().findViewById(R.id.cometo).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_select);
        // The chooser offers exactly two apps, with Amap first and Baidu second.
        assertEquals(2, grid.getChildCount());
        assertEquals("高德地图", text(grid.getChildAt(0), R.id.tv_name));
        assertEquals("百度地图", text(grid.getChildAt(1), R.id.tv_name));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        // No map app is installed in this test, so choosing Amap only toasts that its client is
        // missing and starts nothing.
        assertEquals("未安装高德地图客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installedAmapGetsTheCarportInItsOwnCoordinates() throws Exception {
        // Registering a package under Amap's name with the shadow PackageManager makes the app
        // treat that client as installed.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(app.getPackageManager()).installPackage(amap);
        start(21.9755, 108.6350);
        tap(markers().get(0)).getContentView().findViewById(R.id.cometo).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_select);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("高德地图客户端已经安装", ShadowToast.getTextOfLatestToast());
        // The next started activity is the Amap navigation intent, whose data URI carries the
        // destination as lat and lon query parameters; only a 0.01° window is checked, so rounding
        // in the coordinate conversion does not break the test.
        Uri uri = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("0", uri.getQueryParameter("dev"));
        double lat = Double.parseDouble(uri.getQueryParameter("lat"));
        double lon = Double.parseDouble(uri.getQueryParameter("lon"));
        assertTrue(uri.toString(), lat > 21.97 && lat < 21.98 && lon > 108.63 && lon < 108.64); // Baidu's 21.98x, 108.64x less its offset
    }

    @Test
    public void distanceIsInMetresUnderOneKmAndInKmWithTwoDecimalsOver() throws Exception {
        start(21.9755, 108.6350);
        ImageView marker = markers().get(0);
        String near = text(tap(marker).getContentView(), R.id.jl);
        // The first fix is right beside the carports, so the first marker must be under 1000 m
        // away and shown in metres.
        assertTrue(near, near.matches("\\d+(\\.\\d+)?米") && Double.parseDouble(near.replace("米", "")) < 1000);
        shadowOf(app).getLatestPopupWindow().dismiss();

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the client asks for fixes 2 s apart
        fix(22.0255, 108.6350); // 0.05° north: about 5.6 km away
        // The same marker's popup now works from the newer fix: 0.05° × about 111 km per degree ≈
        // 5.56 km, inside the 5 to 6.5 window, and it is shown in km with exactly two decimals.
        String far = text(tap(marker).getContentView(), R.id.jl);
        assertTrue(far, far.matches("\\d+\\.\\d{2}km"));
        double km = Double.parseDouble(far.replace("km", ""));
        assertTrue(far, km > 5 && km < 6.5);
    }

    @Test
    public void searchShowsOnlyTheStreetsCarportsAndToastsNoMatch() throws Exception {
        start(21.9755, 108.6350);
        // Searching for 人民路 leaves only carports 1003 and 1004 on the map; the names are sorted so
        // the check does not depend on marker order.
        search("人民路");
        await(() -> markers().size() == 2);
        List<String> names = new ArrayList<>();
        for (ImageView m : markers()) {
            names.add(text(tap(m).getContentView(), R.id.name));
            shadowOf(app).getLatestPopupWindow().dismiss();
        }
        names.sort(null);
        assertEquals("[1003车位, 1004车位]", names.toString());

        // A street with no carports shows a no-match toast and keeps the previous results, so the
        // first marker is still 1003.
        search("解放路");
        await(() -> "未找到相关车位".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("未找到相关车位", ShadowToast.getTextOfLatestToast());
        assertEquals("1003车位", text(tap(markers().get(0)).getContentView(), R.id.name));
        shadowOf(app).getLatestPopupWindow().dismiss();

        // Every request now gets a 500 response with an HTML body; the search shows "网络错误4" and
        // leaves the two markers from the last good search.
        answering(500, "<html><body>Internal Server Error</body></html>");
        search("人民路");
        await(() -> "网络错误4".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("网络错误4", ShadowToast.getTextOfLatestToast());
        assertEquals(2, markers().size());
    }

    @Test
    public void searchWorksWithoutStoragePermission() throws Exception {
        // Storage is denied after GrantedApp granted every requested permission; no location fix
        // is fed here, so only the search puts markers on the map.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(ParkinglocationinquiryActivity.class).setup().get();
        search("人民路");
        await(() -> markers().size() == 2);
        assertEquals(2, markers().size());
    }

    /**
     * Idles once before the fix, so the work the activity posted during setup runs before the
     * location arrives, then waits until all five carports are shown.
     */
    private void start(double lat, double lon) throws Exception {
        activity = Robolectric.buildActivity(ParkinglocationinquiryActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        fix(lat, lon);
        await(() -> markers().size() == 5);
    }

    /**
     * A GPS fix with 5 m accuracy and current wall-clock and elapsed-realtime times, delivered
     * through the shadow LocationManager; idling afterwards lets the listeners run.
     */
    private void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Keeps only map children tagged with a Marker, in child order; any other child of the map
     * view is skipped.
     */
    private List<ImageView> markers() {
        ViewGroup map = (ViewGroup) activity.findViewById(R.id.map);
        List<ImageView> out = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i).getTag() instanceof Marker) out.add((ImageView) map.getChildAt(i));
        }
        return out;
    }

    /**
     * Clicks the marker, runs the main looper so its popup opens, and fails unless the newest
     * popup is showing.
     */
    private PopupWindow tap(View marker) {
        marker.performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop;
    }

    /**
     * Opens the search dialog, idles so the fragment transaction commits and can be found under
     * the tag "SearchFragment", then types the word and taps search; the result arrives later, so
     * callers must await it.
     */
    private void search(String word) {
        activity.findViewById(R.id.set).performClick();
        ShadowLooper.idleMainLooper();
        View box = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SearchFragment")).getView();
        ((TextView) box.findViewById(R.id.et_search)).setText(word);
        box.findViewById(R.id.tv_search).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
