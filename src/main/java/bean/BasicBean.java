package bean;

/**
 * Plain answer: code 0 on success, a message, and the user name for a forgotten password.
 */
public class BasicBean {
    /**
     * Numeric here, unlike the string code of most other answers; 0 means success.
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
        private String userName;

        public String getUserName() {
            return userName;
        }
    }
}
