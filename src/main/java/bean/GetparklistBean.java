/*
 * Holds the decoded record list: a String code, content, and a list of ResultBean rows.
 * NoticebulletinActivity takes the list as the data its adapter reads. Every field is a String, so
 * callers compare text rather than numbers.
 */
package bean;

import java.util.List;

/**
 * Answer of getParkList and getParkListSimple: the person's parking records.
 */
public class GetparklistBean {
    private String code;
    private String content;
    /**
     * This may be null when the JSON has no result. The adapter's getCount treats null as zero
     * rows.
     */
    private List<ResultBean> result;

    public String getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String id;
        private String startTime;
        private String endTime;
        private String parkTime;
        private String carportID;
        private String plateNum;
        /**
         * The cash value is shown as given, with a "¥" prefix when it is non-null. For example,
         * "5.00" is shown as "¥5.00".
         */
        private String cash;
        private String streetName;
        /**
         * The type is compared with the string "1" to mark a paid row. Any other value, including
         * null, shows as unpaid.
         */
        private String type;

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

        public String getType() {
            return type;
        }
    }
}
