package bean;

/**
 * Answer of getParkInfo: the unpaid count, whether the person is parked, and that record's id.
 */
public class GetParkInfoBean {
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
         * Every field stays a string as sent, so a count or flag needs parsing before arithmetic
         * or boolean use.
         */
        private String qfCount;
        private String isPark;
        private String id;

        public String getQfCount() {
            return qfCount;
        }

        public String getIsPark() {
            return isPark;
        }

        public String getId() {
            return id;
        }
    }
}
