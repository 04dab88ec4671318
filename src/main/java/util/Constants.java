/*
 * Holds the server base addresses and the endpoint names that callers append to url, as
 * UnpaidFragment does with url plus getParkList. Every field is public, static and not final, so
 * any code can reassign one at run time and later requests then use the new value.
 */
package util;

public class Constants {
    /**
     * 服务器地址
     */
    public static String url = "https://www.parking.example/parkapp/app/";//服务器地址
    /**
     * Same address as url without its trailing "app/" segment.
     */
    public static String yurl = "https://www.parking.example/parkapp/";//服务器地址

    public static String register = "register";//注册
    public static String resetParkPerson = "resetParkPerson";
    public static String login = "login";//登陆
    public static String park = "park";
    /**
     * UnpaidFragment posts parkPersonID and type form fields to this endpoint.
     */
    public static String getParkList = "getParkList";//获取停车记录
    public static String getParkListSimple = "getParkListSimple";
    public static String getParkRecordDetail = "getParkRecordDetail";//获取停车记录详情
    public static String toPay = "toPay";//支付接口
    public static String getParkInfo = "getParkInfo";
    public static String sendMessage = "sendMessage";
    public static String forgetPasswordSendMessage = "forgetPasswordSendMessage";
    public static String getStreetInfo = "getStreetInfo";
    public static String getCarportInfo = "getCarportInfo";
    public static String getCarportStatus = "getCarportInfo";
    public static String getCarPortInfo = "getCarPortInfo";
    public static String updateAppVersion = "updateAppVersion";
    public static String resetPassword = "resetPassword";
    public static String alipay = "alipay";
    public static String wechatPay = "wechatPay";

    public static String wx_appid = "YOUR_WX_APP_ID";//微信支付id

}
