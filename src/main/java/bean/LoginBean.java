package bean;

/**
 * Answer of login: code "0" on success, with the person id and plate number.
 */
public class LoginBean {
    /**
     * A string, so success is tested with equals("0") rather than ==.
     */
    private String code;
    private String content;
    private ResultBean result;

    public String getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * Saved at login and sent back as parkPersonID by later requests.
         */
        private String parkPersonID;
        private String plateNum;

        public String getParkPersonID() {
            return parkPersonID;
        }

        public String getPlateNum() {
            return plateNum;
        }
    }
}
