/*
 * Holds the decoded pay-order answer. WXPayEntryActivity copies the seven ResultBean fields one by
 * one into a PayReq when the code is 0.
 */
package bean;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of wechatPay: code 0 with the signed parameters of a WeChat pay request.
 */
public class WechatPayBean {
    /**
     * The code is an int, and WXPayEntryActivity tests it with == 0 rather than a string compare.
     */
    private int code;
    private String content;
    private ResultBean result;

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        /**
         * The JSON key "package" is a Java keyword, so Gson maps that key to packageValue through
         * this annotation.
         */
        @SerializedName("package")
        private String packageValue;
        private String noncestr;
        /**
         * The timestamp is kept as a String because it is assigned straight to PayReq.timeStamp.
         */
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
