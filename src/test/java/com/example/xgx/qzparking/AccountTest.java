/*
 * Drives the account screens under Robolectric against the inherited test backend. Each test types
 * into real views with fill, and takes the next screen from the intent the current one started.
 * Server answers arrive on another thread, so tests wait for a toast or a saved preference before
 * asserting. Since login waits for any toast, a test resets ShadowToast before each later login so
 * that an old toast cannot end the wait early.
 */
package com.example.xgx.qzparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import application.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import util.Constants;
import util.PersistenceUtil;

/** The account screens: register, log in, forgotten password, personal centre. */
public class AccountTest extends AppTest {

    /** Types each (view id, text) pair, then clicks the view with id click (0: none). */
    private static void fill(Activity a, int click, Object... idText) {
        // The arguments come in (id, text) pairs, so idText needs an even length. A non-Integer id
        // or non-String text throws a ClassCastException.
        for (int i = 0; i < idText.length; i += 2) {
            ((TextView) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
        }
        // With no pairs, fill only clicks. For example, fill(centre, R.id.exit) just presses exit.
        if (click != 0) {
            a.findViewById(click).performClick();
            ShadowLooper.idleMainLooper(); // Butter Knife's click debounce re-arms on the main looper
        }
    }

    /** The activity that from started, checked to be of class next and built with its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> next) {
        // Each call takes the next pending started intent, so two calls on the same activity check
        // two successive starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(next.getName(), intent.getComponent().getClassName());
        // The next activity is built from the started intent itself, so it receives the same
        // extras the real app would pass.
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    private void awaitToast(final String text) throws Exception {
        // After the wait, the equality check fails with both texts shown if a different toast, or
        // none, was the latest.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private String pref(String key) {
        // The "ala" file holds personid and plateNum, the values the record list and login code
        // read and write.
        return new PersistenceUtil(app).getPersistenceString("ala", key);
    }

    private boolean loggedIn() {
        // The logged-in flag is key username_tactics in the "userinfo" file, and reads false when
        // absent.
        return new PersistenceUtil(app).getPersistenceBoolean("userinfo", "username_tactics");
    }

    /** NextRegisterActivity as RegisterActivity opens it, submitted with user lisi, abc123 and the repeat given. */
    private void registerNext(String passwordAgain) {
        // These extras mirror what RegisterActivity passes on, so the screen can be tested without
        // sending an SMS code first.
        Intent intent = new Intent(app, NextRegisterActivity.class)
                .putExtra("phoneNum", "13911112222").putExtra("plateNum", "桂N54321").putExtra("registerCode", "123456");
        NextRegisterActivity nextRegister = Robolectric.buildActivity(NextRegisterActivity.class, intent).setup().get();
        fill(nextRegister, R.id.tv_zc, R.id.username, "lisi", R.id.password, "abc123", R.id.password_agin, passwordAgain);
    }

    /** Logs in through LoginActivity and waits for its answer. */
    private LoginActivity login(String name, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, R.id.login, R.id.name, name, R.id.password, password);
        // The wait ends on either outcome: a saved person id on success, or any toast on refusal
        // or error.
        await(() -> !pref("personid").isEmpty() || ShadowToast.getTextOfLatestToast() != null);
        return login;
    }

    @Test
    public void registerWithSmsCodeThenNameAndPassword() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(register, R.id.yzm, R.id.phone, "13911112222", R.id.cph, "桂N54321");
        awaitToast("验证码已发送");
        // The code typed is the one the backend recorded for this phone number, so the server's
        // check passes.
        fill(register, R.id.tv_zc, R.id.registerCode, backend.lastCode("13911112222"));

        NextRegisterActivity nextRegister = next(register, NextRegisterActivity.class);
        fill(nextRegister, R.id.tv_zc, R.id.username, "lisi", R.id.password, "abc123", R.id.password_agin, "abc123");
        awaitToast("注册成功");
        // A successful registration opens MainActivity.
        next(nextRegister, MainActivity.class);

        ShadowToast.reset();
        next(login("lisi", "abc123"), MainActivity.class);
        // The plate comes from the login answer, which proves the plate given at registration was
        // stored by the server.
        assertEquals("桂N54321", pref("plateNum"));
    }

    @Test
    public void logInSavesPersonPlateFlagAndDeviceToken() throws Exception {
        String id = backend.addUser("zhangsan", "123456", "13800000000", "桂N12345");
        LoginActivity login = login("zhangsan", "123456");

        assertEquals(id, pref("personid"));
        assertEquals("桂N12345", pref("plateNum"));
        assertTrue(loggedIn());
        assertNotNull(MyApplication.getDeviceT());
        assertEquals(MyApplication.getDeviceT(), backend.deviceToken(id));
        // This checks that no value in the "ala" file equals the password, so the password itself
        // is not kept on the device.
        assertFalse(app.getSharedPreferences("ala", 0).getAll().containsValue("123456"));
        next(login, MainActivity.class);
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCode() throws Exception {
        backend.addUser("zhangsan", "123456", "13800000000", "桂N12345");
        ForgetthepasswordActivity forget = Robolectric.buildActivity(ForgetthepasswordActivity.class).setup().get();
        fill(forget, R.id.yzm, R.id.phone, "13800000000");
        awaitToast("验证码已发送");
        fill(forget, R.id.tv_zc, R.id.registerCode, backend.lastCode("13800000000"));

        ForgetthepasswordnextActivity reset = next(forget, ForgetthepasswordnextActivity.class);
        fill(reset, R.id.tv_zc, R.id.password, "newpw1", R.id.password_agin, "newpw1");
        awaitToast("密码重置成功");

        ShadowToast.reset();
        next(login("zhangsan", "newpw1"), MainActivity.class);
    }

    @Test
    public void personalCentreShowsPlateChangesPasswordAndLogsOut() throws Exception {
        // The inherited logIn must leave plate 桂N12345 and phone 13800000000, which the assertions
        // and code request below rely on.
        logIn();
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals("桂N12345", ((TextView) centre.findViewById(R.id.car_num)).getText().toString());

        fill(centre, R.id.change_password);
        ChangepasswordActivity change = next(centre, ChangepasswordActivity.class);
        fill(change, R.id.yzm, R.id.phone, "13800000000");
        awaitToast("验证码已发送");
        fill(change, R.id.tv_zc, R.id.registerCode, backend.lastCode("13800000000"),
                R.id.username, "123456", R.id.password, "654321", R.id.password_agin, "654321");
        awaitToast("密码修改成功");

        // Exit must clear both the flag and the person id before MainActivity opens.
        fill(centre, R.id.exit);
        assertFalse(loggedIn());
        assertEquals("", pref("personid"));
        next(centre, MainActivity.class);

        ShadowToast.reset();
        // Logging in with the new password proves the change reached the server.
        login("zhangsan", "654321");
        assertFalse(pref("personid").isEmpty());
    }

    @Test
    public void emptyOrMismatchedFieldsAreRefusedWithTheirToasts() throws Exception {
        // These checks run before any request, so each toast is already present after the click,
        // with no await needed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, R.id.login, R.id.name, "zhangsan");
        assertEquals("请输入用户名或密码", ShadowToast.getTextOfLatestToast());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(register, R.id.yzm, R.id.phone, "13911112222");
        assertEquals("请输入车牌号和手机号！", ShadowToast.getTextOfLatestToast());
        fill(register, R.id.tv_zc, R.id.cph, "桂N54321");
        assertEquals("请输入车牌号、手机号和验证码！", ShadowToast.getTextOfLatestToast());
        // A refused form must not open the next screen.
        assertNull(shadowOf(register).getNextStartedActivity());

        ChangepasswordActivity change = Robolectric.buildActivity(ChangepasswordActivity.class).setup().get();
        fill(change, R.id.tv_zc, R.id.phone, "13800000000", R.id.registerCode, "123456",
                R.id.username, "123456", R.id.password, "654321");
        assertEquals("请将所有字段填入！", ShadowToast.getTextOfLatestToast());
        fill(change, R.id.tv_zc, R.id.password_agin, "654320");
        assertEquals("请新密码两次输入不一致！", ShadowToast.getTextOfLatestToast());

        Intent intent = new Intent(app, ForgetthepasswordnextActivity.class)
                .putExtra("phoneNum", "13800000000").putExtra("registerCode", "123456").putExtra("username", "zhangsan");
        ForgetthepasswordnextActivity reset = Robolectric.buildActivity(ForgetthepasswordnextActivity.class, intent).setup().get();
        fill(reset, R.id.tv_zc, R.id.password, "654321", R.id.password_agin, "654320");
        assertEquals("密码为空或两次密码输入不一致，请重新输入！", ShadowToast.getTextOfLatestToast());

        registerNext("abc124");
        assertEquals("两次密码输入不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
        // A null last register form shows that the mismatched repeat never reached the server.
        assertNull(backend.lastForm("register"));

        ForgetthepasswordActivity forget = Robolectric.buildActivity(ForgetthepasswordActivity.class).setup().get();
        fill(forget, R.id.tv_zc, R.id.phone, "13800000000", R.id.registerCode, "123456");
        // Typing a code without first requesting one is refused on the device.
        assertEquals("请先获取验证码！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(forget).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordAtLoginIsToldAndNothingSaved() throws Exception {
        backend.addUser("zhangsan", "123456", "13800000000", "桂N12345");
        LoginActivity login = login("zhangsan", "654321");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", pref("personid"));
        assertFalse(loggedIn());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongSmsCodeAtRegisterIsRefused() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(register, R.id.yzm, R.id.phone, "13911112222", R.id.cph, "桂N54321");
        awaitToast("验证码已发送");
        // This picks a code that is guaranteed to differ from the one the backend actually sent.
        String wrong = backend.lastCode("13911112222").equals("000000") ? "111111" : "000000";
        fill(register, R.id.tv_zc, R.id.registerCode, wrong);

        // RegisterActivity still moves on with a wrong code; the code is only checked when the
        // final registration is submitted.
        NextRegisterActivity nextRegister = next(register, NextRegisterActivity.class);
        fill(nextRegister, R.id.tv_zc, R.id.username, "lisi", R.id.password, "abc123", R.id.password_agin, "abc123");
        awaitToast("验证码错误");
        assertNull(shadowOf(nextRegister).getNextStartedActivity());
        ShadowToast.reset();
        login("lisi", "abc123");
        // A failed login afterwards shows that no account was created.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorPageOrEmptyAnswerIsToldAsNetworkError() throws Exception {
        // A 500 error page must be reported as a network error, not shown as the server's message.
        answering(500, "<html><body>Internal Server Error</body></html>");
        login("zhangsan", "123456");
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(register, R.id.yzm, R.id.phone, "13911112222", R.id.cph, "桂N54321");
        awaitToast("网络错误");

        ShadowToast.reset();
        registerNext("abc123");
        awaitToast("网络错误");

        ShadowToast.reset();
        // An empty 200 body must also give a network error, with no person id saved.
        answering(200, "");
        login("zhangsan", "123456");
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", pref("personid"));
    }

    @Test
    public void unreachableServerIsToldAsNetworkError() throws Exception {
        int port;
        // The port is bound and then released when the try block ends, so a connection to it
        // should be refused.
        try (ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        // Constants.url is a mutable static, so every request in this test goes to the closed
        // port.
        Constants.url = "http://127.0.0.1:" + port + "/parkapp/app/";
        login("zhangsan", "123456");
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", pref("personid"));
    }
}
