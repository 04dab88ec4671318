/*
 * Holds one decoded parking record: a top-level code and content, plus a nested ResultBean with
 * the record itself. The fields have no setters, so they can only be set by reflection-based
 * decoding, such as Gson's.
 */
package bean;

/**
 * Answer of getParkRecordDetail: one parking record, type 1 when paid.
 */
public class GetParkRecordDetailBean {
    /**
     * The code is an int here, while the list and login answers keep code as a String and compare
     * it with "0".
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
        private String id;
        private String startTime;
        private String endTime;
        private String parkTime;
        private String carportID;
        private String plateNum;
        private String cash;
        private String streetName;
        /**
         * The type is an int in this bean, but a String in GetparklistBean. If the JSON omits it,
         * the field keeps Java's default of 0, which reads as unpaid.
         */
        private int type;

        public String getId() {
            return id;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getParkTime() {
            return parkTime;
        }

        public String getCarportID() {
            return carportID;
        }

        public String getPlateNum() {
            return plateNum;
        }

        public String getCash() {
            return cash;
        }

        public String getStreetName() {
            return streetName;
        }

        public int getType() {
            return type;
        }
    }
}
