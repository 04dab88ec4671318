/*
 * Covers parking, WeChat pay results, the record tabs, notices and record detail, all against the
 * backend that AppTest starts. Most checks go through two helpers: tap() clicks a view and returns
 * the text of the first new toast, and list() polls until a ListView's adapter holds the expected
 * number of rows. Record ids follow the order of parking, starting at "1", so paidAndUnpaid gives
 * each test a known pair. Tests about errors use answering() to point Constants.url at a server
 * that gives a chosen status and body.
 */
package com.example.xgx.qzparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xgx.qzparking.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Parking, WeChat pay, records, notices, and the rules they rest on. */
public class ParkingTest extends AppTest {

    /**
     * The plate field is filled from the plate that logIn saved; a successful park finishes the
     * activity and marks 1001 as occupied on the backend.
     */
    @Test
    public void parkTakesTheCarportAndCloses() throws Exception {
        String person = logIn();
        ParkingActivity a = Robolectric.buildActivity(ParkingActivity.class).setup().get();
        assertEquals("桂N12345", text(a, R.id.edit_plateNum).getText().toString());
        text(a, R.id.edit_carportID).setText("1001");
        assertTrue(tap(a.findViewById(R.id.parking)).contains("停车成功"));
        assertTrue(a.isFinishing());
        assertEquals("有车", backend.carportStatus("1001"));
        assertEquals(person, backend.lastForm("park").get("parkPersonID"));
        assertEquals("桂N12345", backend.lastForm("park").get("plateNum"));
    }

    @Test
    public void parkRefusesEmptyPlateAndTakenCarport() throws Exception {
        logIn();
        ParkingActivity a = Robolectric.buildActivity(ParkingActivity.class).setup().get();
        // An empty plate is refused in the app before any request, so the backend never receives a
        // park form.
        text(a, R.id.edit_plateNum).setText("");
        text(a, R.id.edit_carportID).setText("1003");
        assertEquals("请输入车牌号", tap(a.findViewById(R.id.parking)));
        assertNull(backend.lastForm("park"));

        text(a, R.id.edit_plateNum).setText("桂N12345");
        // Carport 1002 is occupied in the seed data, so the server refuses it; nothing is recorded
        // and the screen stays open.
        text(a, R.id.edit_carportID).setText("1002");
        assertEquals("该车位已被占用", tap(a.findViewById(R.id.parking)));
        assertFalse(a.isFinishing());
        assertEquals(0, backend.recordCount());
    }

    @Test
    public void wechatPayShowsRecordPostsPayAndSaysOutcome() throws Exception {
        logIn();
        park("1001");
        // Opens pay for record "1"; the record's fields load asynchronously, so the test waits
        // until the plate field is filled.
        WXPayEntryActivity a = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(app, WXPayEntryActivity.class).putExtra("id", "1")).setup().get();
        await(() -> text(a, R.id.cph).length() > 0);
        assertEquals("未付款", text(a, R.id.text_pay).getText().toString());
        // The amount must be in yuan with two decimals, such as "¥5.00".
        assertTrue(text(a, R.id.ysje).getText().toString().matches("¥\\d+\\.\\d\\d"));
        assertEquals("桂N12345", text(a, R.id.cph).getText().toString());
        assertEquals("1001", text(a, R.id.cwh).getText().toString());

        // No WeChat app is installed here, so the tap toasts that, yet the pay request carrying
        // the record id has already been posted.
        assertEquals("未安装微信或微信版本过低", tap(a.findViewById(R.id.pay)));
        assertEquals("1", backend.lastForm("wechatPay").get("id"));

        // respond() calls onResp directly: -2 means cancelled, -1 failed, and 0 success; the
        // record is marked paid on the backend first, because the paid status shown after success
        // comes from the server.
        assertEquals("取消支付", respond(a, -2));
        assertEquals("支付失败", respond(a, -1));
        backend.markPaid("1");
        assertEquals("支付成功", respond(a, 0));
        await(() -> text(a, R.id.text_pay).getText().toString().equals("已付款"));
        assertEquals("已付款", text(a, R.id.text_pay).getText().toString());
    }

    @Test
    public void recordsTabsListByTypeAndOpenPayment() throws Exception {
        paidAndUnpaid();
        ParkingRecordActivity a = Robolectric.buildActivity(ParkingRecordActivity.class).setup().get();
        // The all-records tab puts unpaid record 2 (1003) first, with the amount in #20c811, then
        // paid record 1 (1001), with the amount in #ec7c18.
        ListView full = list(a, R.id.list_full, 2);
        assertRow(row(full, 0), "未付款", "#20c811", "1003");
        assertRow(row(full, 1), "已付款", "#ec7c18", "1001");

        // Tapping the unpaid row opens pay for record "2".
        full.performItemClick(row(full, 0), 0, 0);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("2", pay.getStringExtra("id"));

        // tv_list switches to the paid tab, which shows only record 1 and hides the all-records
        // list.
        a.findViewById(R.id.tv_list).performClick();
        ListView paid = list(a, R.id.list_alread, 1);
        assertRow(row(paid, 0), "已付款", "#ec7c18", "1001");
        assertTrue(paid.isShown());
        assertFalse(full.isShown());

        // Starting with flag 2 opens the unpaid tab directly, with the all-records list hidden.
        ParkingRecordActivity b = Robolectric.buildActivity(ParkingRecordActivity.class,
                new Intent(app, ParkingRecordActivity.class).putExtra("flag", 2)).setup().get();
        ListView unpaid = list(b, R.id.list_unpaid, 1);
        assertRow(row(unpaid, 0), "未付款", "#20c811", "1003");
        assertTrue(unpaid.isShown());
        assertFalse(b.findViewById(R.id.list_full).isShown());
    }

    @Test
    public void noticesListRecordsAndOpenDetail() throws Exception {
        paidAndUnpaid();
        NoticebulletinActivity a = Robolectric.buildActivity(NoticebulletinActivity.class).setup().get();
        // Notices list both records; row 1 is record "1", and tapping it opens the detail screen
        // with that id.
        ListView notices = list(a, R.id.list_notice, 2);
        notices.performItemClick(row(notices, 1), 1, 1);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ParkRecordDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("id"));

        ParkRecordDetailActivity d = Robolectric.buildActivity(ParkRecordDetailActivity.class, open).setup().get();
        await(() -> text(d, R.id.cph).length() > 0);
        assertEquals("桂N12345", text(d, R.id.cph).getText().toString());
        assertEquals("1001", text(d, R.id.cwh).getText().toString());
        assertEquals("已付款", text(d, R.id.text_pay).getText().toString());
        assertTrue(text(d, R.id.ysje).getText().toString().matches("¥\\d+\\.\\d\\d"));
    }

    @Test
    public void detailOfUnknownRecordShowsServerError() throws Exception {
        logIn();
        // Record 99 does not exist, and the server's own message is shown as the toast.
        assertEquals("记录不存在", openDetail("99"));
    }

    @Test
    public void errorPageOrEmptyAnswerIsToldAsNetworkError() throws Exception {
        logIn();
        // Every request now gets a 500 page; each screen shows 网络错误 instead of failing to parse
        // the page, and parking stays open.
        answering(500, "<html><body>Internal Server Error</body></html>");
        ParkingActivity parking = Robolectric.buildActivity(ParkingActivity.class).setup().get();
        text(parking, R.id.edit_carportID).setText("1001");
        assertEquals("网络错误", tap(parking.findViewById(R.id.parking)));
        assertFalse(parking.isFinishing());

        assertEquals("网络错误", openDetail("1"));

        // The records screen loads as it opens, so the toast count is taken before the activity is
        // built.
        int n = ShadowToast.shownToastCount();
        ParkingRecordActivity records = Robolectric.buildActivity(ParkingRecordActivity.class).setup().get();
        await(() -> ShadowToast.shownToastCount() > n);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        assertEquals("网络错误", tap(records.findViewById(R.id.tv_list)));
        assertEquals("网络错误", tap(records.findViewById(R.id.tv_maintain)));

        // A 200 answer with no body is sent without a response length and is also reported as a
        // network error.
        answering(200, "");
        assertEquals("网络错误", openDetail("1"));
    }

    @Test
    public void recordWithoutTypeShowsAsUnpaidAndOpensNoPayment() throws Exception {
        logIn();
        // A record without a payment type shows as unpaid in every tab and in notices, but tapping
        // it opens no payment.
        answering(200, "{\"code\":\"0\",\"result\":[{\"id\":\"7\",\"carportID\":\"1001\",\"plateNum\":\"桂N12345\"}]}");
        ParkingRecordActivity a = Robolectric.buildActivity(ParkingRecordActivity.class).setup().get();
        ListView full = list(a, R.id.list_full, 1);
        assertRow(row(full, 0), "未付款", "#20c811", "1001");
        full.performItemClick(row(full, 0), 0, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.tv_list).performClick();
        assertRow(row(list(a, R.id.list_alread, 1), 0), "未付款", "#20c811", "1001");
        a.findViewById(R.id.tv_maintain).performClick();
        assertRow(row(list(a, R.id.list_unpaid, 1), 0), "未付款", "#20c811", "1001");

        NoticebulletinActivity notices = Robolectric.buildActivity(NoticebulletinActivity.class).setup().get();
        assertRow(row(list(notices, R.id.list_notice, 1), 0), "未付款", "#20c811", "1001");
    }

    @Test
    public void recreatedRecordsKeepOneFragmentPerTab() throws Exception {
        logIn();
        // After a recreate and a switch to the paid tab, exactly two fragments must exist, the all
        // tab hidden and the paid tab visible; null entries that getFragments may return are
        // skipped.
        ActivityController<ParkingRecordActivity> c = Robolectric.buildActivity(ParkingRecordActivity.class).setup();
        list(c.get(), R.id.list_full, 0);
        c.recreate();
        ParkingRecordActivity a = c.get();
        a.findViewById(R.id.tv_list).performClick();
        list(a, R.id.list_alread, 0);
        List<Fragment> added = new ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f != null) added.add(f);
        }
        assertEquals(2, added.size());
        assertTrue(added.get(0).isHidden());
        assertFalse(added.get(1).isHidden());
    }

    // ---- helpers ----

    /** Opens the record's detail and returns the first toast it shows. */
    private String openDetail(String id) throws Exception {
        // Counting toasts first means a toast left over from an earlier step is not taken for this
        // one.
        int n = ShadowToast.shownToastCount();
        Robolectric.buildActivity(ParkRecordDetailActivity.class,
                new Intent(app, ParkRecordDetailActivity.class).putExtra("id", id)).setup();
        await(() -> ShadowToast.shownToastCount() > n);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Record "1" at 1001, paid; record "2" at 1003, unpaid. */
    private void paidAndUnpaid() throws Exception {
        logIn();
        park("1001");
        backend.markPaid("1");
        park("1003");
        assertEquals(2, backend.recordCount());
    }

    /**
     * If no new toast appears within about 5 s, this returns the previous latest toast, which the
     * caller's assertEquals then reports.
     */
    private String tap(View v) throws Exception {
        int n = ShadowToast.shownToastCount();
        v.performClick();
        await(() -> ShadowToast.shownToastCount() > n);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * onResp runs synchronously here, so its toast can be read at once without awaiting.
     */
    private String respond(WXPayEntryActivity a, int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        a.onResp(resp);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Polls until the view exists and its adapter holds exactly that many rows, then asserts the
     * count so that a timeout fails with the actual number.
     */
    private ListView list(Activity a, int id, int rows) throws Exception {
        await(() -> a.findViewById(id) != null
                && ((ListView) a.findViewById(id)).getAdapter().getCount() == rows);
        ListView lv = (ListView) a.findViewById(id);
        assertEquals(rows, lv.getAdapter().getCount());
        return lv;
    }

    /**
     * Builds a fresh row from the adapter instead of reading the ListView's children, so it works
     * even if the list was never laid out.
     */
    private static View row(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    /**
     * The plate is always the one that logIn registers; the colour is checked on the amount text.
     */
    private static void assertRow(View row, String state, String colour, String carport) {
        assertEquals(state, text(row, R.id.text_pay).getText().toString());
        assertEquals(Color.parseColor(colour), text(row, R.id.ysje).getCurrentTextColor());
        assertEquals(carport, text(row, R.id.cwh).getText().toString());
        assertEquals("桂N12345", text(row, R.id.cph).getText().toString());
    }

    private static TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    private static TextView text(View v, int id) {
        return (TextView) v.findViewById(id);
    }
}
