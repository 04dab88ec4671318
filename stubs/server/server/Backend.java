// Stand-in for the parking backend at Constants.url: the app's HTTP form-post API (users, SMS codes,
// carports, parking records, fees, app version, WeChat prepay signing), kept in memory and served by
// com.sun.net.httpserver on 127.0.0.1. The SMS gateway is stood in for by lastCode() (each sent code is
// also printed); WeChat's payment server is not rebuilt: only a test's markPaid() pays a record.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class Backend {
    public static final String WX_APPID = "YOUR_WX_APP_ID";      // as util.Constants.wx_appid
    public static final String WX_PARTNERID = "1900000109";       // test merchant number
    public static final String WX_MERCHANT_KEY = "qzparkingTestMerchantKey20240001"; // 32 chars
    private static final String PREFIX = "/parkapp/app/";
    private static final String MD5_OF_EMPTY = md5("");

    static class User { String id, usrName, passwd, phoneNum, plateNum, deviceToken = ""; }
    static class Carport { String id, streetName, latitude, longitude, status; }
    static class Record {
        String id, personId, carportID, plateNum, streetName;
        long start, end; // end == 0 while unpaid
        boolean paid;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final List<User> users = new ArrayList<User>();
    private final Map<String, String> codes = new HashMap<String, String>();   // valid code per phone
    private final Map<String, String> smsSent = new HashMap<String, String>(); // last code sent per phone
    private final Map<String, Carport> carports = new LinkedHashMap<String, Carport>();
    private final List<Record> records = new ArrayList<Record>();
    private final Map<String, Map<String, String>> lastForms = new HashMap<String, Map<String, String>>();
    private final Map<String, String> version = new LinkedHashMap<String, String>();
    private int nextUserId = 10001, nextRecordId = 1;
    private HttpServer server;

    public static Backend start() {
        Backend b = new Backend();
        try {
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind the backend", e);
        }
        b.server.createContext(PREFIX, b::handle);
        b.seed();
        b.server.start();
        return b;
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX; }

    public void stop() { server.stop(0); }

    private void seed() {
        addCarport("1001", "永福西大街", "21.9814", "108.6414", "无车");
        addCarport("1002", "永福西大街", "21.9819", "108.6421", "有车");
        addCarport("1003", "人民路", "21.9806", "108.6432", "无车");
        addCarport("1004", "人民路", "21.9801", "108.6405", "无车");
        addCarport("1005", "钦州湾大道", "21.9828", "108.6398", "无车");
        setAppVersion("1", "1.0", "N");
    }

    private void addCarport(String id, String street, String lat, String lng, String status) {
        Carport c = new Carport();
        c.id = id; c.streetName = street; c.latitude = lat; c.longitude = lng; c.status = status;
        carports.put(id, c);
    }

    // ---- access for tests ----

    public synchronized String addUser(String usrName, String passwordPlain, String phoneNum, String plateNum) {
        return newUser(usrName, md5(passwordPlain), phoneNum, plateNum).id;
    }

    public synchronized String lastCode(String phoneNum) { return smsSent.get(phoneNum); }

    public synchronized void markPaid(String recordId) {
        Record r = record(recordId);
        if (r == null) throw new IllegalArgumentException("no record " + recordId);
        if (r.paid) return;
        r.paid = true;
        r.end = System.currentTimeMillis();
        Carport c = carports.get(r.carportID);
        if (c != null) c.status = "无车";
    }

    public synchronized String carportStatus(String carportId) {
        Carport c = carports.get(carportId);
        return c == null ? null : c.status;
    }

    public synchronized Map<String, String> lastForm(String endpoint) { return lastForms.get(endpoint); }

    public synchronized int recordCount() { return records.size(); }

    public synchronized String deviceToken(String parkPersonID) {
        User u = userById(parkPersonID);
        return u == null ? null : u.deviceToken;
    }

    /** The latest app version that updateAppVersion answers (path stays this server's /app.apk). */
    public synchronized void setAppVersion(String versionCode, String visionname, String forceupdate) {
        version.put("version", versionCode);
        version.put("visionname", visionname);
        version.put("path", "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
        version.put("patchnote", "");
        version.put("forceupdate", forceupdate);
    }

    /** WeChat's app-pay signature: sorted non-empty key=value pairs, &key=merchant key, MD5, upper case. */
    private static String wechatSign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (e.getKey().equals("sign") || e.getValue() == null || e.getValue().isEmpty()) continue;
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return md5(sb.append("key=").append(WX_MERCHANT_KEY).toString()).toUpperCase();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String endpoint = ex.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, Object> answer;
        int status = 200;
        if (!"POST".equals(ex.getRequestMethod())) {
            status = 405;
            answer = fail("1", "请使用POST请求");
        } else {
            Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
            synchronized (this) {
                lastForms.put(endpoint, Collections.unmodifiableMap(form));
                answer = answer(endpoint, form);
            }
            if (answer == null) {
                status = 404;
                answer = fail("1", "接口不存在");
            }
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private Map<String, Object> answer(String endpoint, Map<String, String> f) {
        switch (endpoint) {
            case "login": return login(f);
            case "sendMessage": return sendMessage(f);
            case "register": return register(f);
            case "forgetPasswordSendMessage": return forgetPasswordSendMessage(f);
            case "resetParkPerson": return resetParkPerson(f);
            case "resetPassword": return resetPassword(f);
            case "park": return park(f);
            case "getParkInfo": return getParkInfo(f);
            case "getParkList": return getParkList(f.get("parkPersonID"), f.get("type"));
            case "getParkListSimple": return getParkList(f.get("parkPersonID"), "0");
            case "getParkRecordDetail": return getParkRecordDetail(f);
            case "getCarPortInfo": return getCarPortInfo(f);
            case "updateAppVersion": return ok("0", "获取成功", "result", new LinkedHashMap<String, String>(version));
            case "wechatPay": return wechatPay(f);
            default: return null;
        }
    }

    // ---- endpoints ----

    private Map<String, Object> login(Map<String, String> f) {
        User u = userByName(f.get("usrName"));
        if (u == null || !u.passwd.equalsIgnoreCase(str(f.get("passwd")))) return fail("1", "用户名或密码错误");
        u.deviceToken = str(f.get("deviceToken"));
        Map<String, String> result = new LinkedHashMap<String, String>();
        result.put("parkPersonID", u.id);
        result.put("plateNum", u.plateNum);
        return ok("0", "登录成功", "result", result);
    }

    private Map<String, Object> sendMessage(Map<String, String> f) {
        String phone = str(f.get("phoneNum"));
        if (phone.isEmpty()) return fail(1, "请输入手机号");
        if (userByPhone(phone) != null) return fail(1, "该手机号已注册");
        sendCode(phone);
        return ok(0, "验证码已发送", null, null);
    }

    private Map<String, Object> register(Map<String, String> f) {
        String phone = str(f.get("phoneNum")), name = str(f.get("usrName")), passwd = str(f.get("passwd"));
        if (!codeMatches(phone, f.get("registerCode"))) return fail(1, "验证码错误");
        if (name.isEmpty() || passwd.isEmpty() || passwd.equalsIgnoreCase(MD5_OF_EMPTY)) return fail(1, "用户名或密码不能为空");
        if (userByName(name) != null) return fail(1, "用户名已存在");
        if (userByPhone(phone) != null) return fail(1, "该手机号已注册");
        newUser(name, passwd, phone, str(f.get("plateNum")));
        codes.remove(phone);
        return ok(0, "注册成功", null, null);
    }

    private Map<String, Object> forgetPasswordSendMessage(Map<String, String> f) {
        User u = userByPhone(str(f.get("phoneNum")));
        if (u == null) return fail(1, "该手机号未注册");
        sendCode(u.phoneNum);
        return ok(0, "验证码已发送", "result", Collections.singletonMap("userName", u.usrName));
    }

    private Map<String, Object> resetParkPerson(Map<String, String> f) {
        String phone = str(f.get("phoneNum")), passwd = str(f.get("passwd"));
        if (!codeMatches(phone, f.get("registerCode"))) return fail(1, "验证码错误");
        User u = userByPhone(phone);
        if (u == null) return fail(1, "该手机号未注册");
        if (passwd.isEmpty() || passwd.equalsIgnoreCase(MD5_OF_EMPTY)) return fail(1, "密码不能为空");
        u.passwd = passwd.toLowerCase();
        codes.remove(phone);
        return ok(0, "密码重置成功", null, null);
    }

    private Map<String, Object> resetPassword(Map<String, String> f) {
        User u = userById(f.get("parkPersonID"));
        if (u == null) return fail(1, "请先登录");
        if (!codeMatches(u.phoneNum, f.get("registerCode"))) return fail(1, "验证码错误");
        if (!u.passwd.equalsIgnoreCase(str(f.get("passwd_old")))) return fail(1, "原密码错误");
        String passwd = str(f.get("passwd_new"));
        if (passwd.isEmpty() || passwd.equalsIgnoreCase(MD5_OF_EMPTY)) return fail(1, "密码不能为空");
        u.passwd = passwd.toLowerCase();
        codes.remove(u.phoneNum);
        return ok(0, "密码修改成功", null, null);
    }

    private Map<String, Object> park(Map<String, String> f) {
        User u = userById(f.get("parkPersonID"));
        if (u == null) return fail(1, "请先登录");
        Carport c = carports.get(str(f.get("carportID")).trim());
        if (c == null) return fail(1, "车位不存在");
        if (c.status.equals("有车")) return fail(1, "该车位已被占用");
        if (latestUnpaid(u.id) != null) return fail(1, "您已在停车中");
        Record r = new Record();
        r.id = String.valueOf(nextRecordId++);
        r.personId = u.id;
        r.carportID = c.id;
        String plate = str(f.get("plateNum")).trim();
        r.plateNum = plate.isEmpty() ? u.plateNum : plate;
        r.streetName = c.streetName;
        r.start = System.currentTimeMillis();
        records.add(r);
        c.status = "有车";
        return ok(0, "停车成功", null, null);
    }

    private Map<String, Object> getParkInfo(Map<String, String> f) {
        User u = userById(f.get("parkPersonID"));
        if (u == null) return fail("1", "请先登录");
        int unpaid = 0;
        for (Record r : records) if (r.personId.equals(u.id) && !r.paid) unpaid++;
        Record latest = latestUnpaid(u.id);
        Map<String, String> result = new LinkedHashMap<String, String>();
        result.put("qfCount", String.valueOf(unpaid));
        result.put("isPark", String.valueOf(latest != null));
        result.put("id", latest == null ? "" : latest.id);
        return ok("0", "获取成功", "result", result);
    }

    private Map<String, Object> getParkList(String personId, String type) {
        User u = userById(personId);
        if (u == null) return fail("1", "请先登录");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = records.size() - 1; i >= 0; i--) { // newest first
            Record r = records.get(i);
            boolean wanted = "1".equals(type) ? r.paid : "2".equals(type) ? !r.paid : true;
            if (r.personId.equals(u.id) && wanted) list.add(recordJson(r, false));
        }
        return ok("0", "获取成功", "result", list);
    }

    private Map<String, Object> getParkRecordDetail(Map<String, String> f) {
        Record r = record(f.get("id"));
        if (r == null) return fail(1, "记录不存在");
        return ok(0, "获取成功", "result", recordJson(r, true));
    }

    private Map<String, Object> getCarPortInfo(Map<String, String> f) {
        String name = str(f.get("name")).trim();
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Carport c : carports.values()) {
            if (!c.streetName.contains(name) && !c.id.contains(name)) continue;
            Map<String, String> m = new LinkedHashMap<String, String>();
            m.put("id", c.id);
            m.put("latitude", c.latitude);
            m.put("longitude", c.longitude);
            m.put("status", c.status);
            list.add(m);
        }
        if (list.isEmpty()) return fail("1", "未找到相关车位");
        return ok("0", "获取成功", "carport", list);
    }

    private Map<String, Object> wechatPay(Map<String, String> f) {
        Record r = record(f.get("id"));
        if (r == null || r.paid) return fail(1, "订单不存在或已支付");
        Map<String, String> p = new TreeMap<String, String>();
        p.put("appid", WX_APPID);
        p.put("partnerid", WX_PARTNERID);
        p.put("prepayid", "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + randomHex(10));
        p.put("package", "Sign=WXPay");
        p.put("noncestr", randomHex(16));
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        p.put("sign", wechatSign(p));
        return ok(0, "获取成功", "result", p);
    }

    // ---- rules and helpers ----

    private Map<String, Object> recordJson(Record r, boolean typeAsNumber) {
        long end = r.paid ? r.end : System.currentTimeMillis();
        long minutes = Math.max(0, end - r.start) / 60000;
        long hours = Math.max(1, (minutes + 59) / 60); // 2 yuan per started hour, at least one hour
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", r.id);
        m.put("startTime", time(r.start));
        m.put("endTime", r.paid ? time(r.end) : "");
        m.put("parkTime", (minutes / 60) + "小时" + (minutes % 60) + "分钟");
        m.put("carportID", r.carportID);
        m.put("plateNum", r.plateNum);
        m.put("cash", String.format(Locale.ROOT, "%.2f", hours * 2.0));
        m.put("streetName", r.streetName);
        m.put("type", typeAsNumber ? (Object) (r.paid ? 1 : 2) : (r.paid ? "1" : "2"));
        return m;
    }

    private void sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        smsSent.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
    }

    private boolean codeMatches(String phone, String code) {
        String kept = codes.get(phone);
        return kept != null && kept.equals(str(code).trim());
    }

    private User newUser(String usrName, String md5Passwd, String phoneNum, String plateNum) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.usrName = usrName; u.passwd = md5Passwd.toLowerCase(); u.phoneNum = phoneNum; u.plateNum = plateNum;
        users.add(u);
        return u;
    }

    private User userById(String id) { for (User u : users) if (u.id.equals(id)) return u; return null; }
    private User userByName(String n) { for (User u : users) if (u.usrName.equals(n)) return u; return null; }
    private User userByPhone(String p) { for (User u : users) if (u.phoneNum.equals(p)) return u; return null; }
    private Record record(String id) { for (Record r : records) if (r.id.equals(id)) return r; return null; }

    private Record latestUnpaid(String personId) {
        for (int i = records.size() - 1; i >= 0; i--) {
            Record r = records.get(i);
            if (r.personId.equals(personId) && !r.paid) return r;
        }
        return null;
    }

    private static Map<String, Object> ok(Object code, String content, String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", code);
        m.put("content", content);
        if (key != null) m.put(key, value);
        return m;
    }

    private static Map<String, Object> fail(Object code, String content) { return ok(code, content, null, null); }

    private static String str(String s) { return s == null ? "" : s; }

    private static String time(long millis) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis)); }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
