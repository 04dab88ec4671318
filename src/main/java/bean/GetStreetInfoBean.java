/*
 * Holds the decoded carport answer as a top-level code and content, plus a list of CarportBean
 * entries. The fields have no setters and are only read through getters.
 */
package bean;

import java.util.List;

/**
 * Answer of getCarPortInfo: the carports with their coordinates and status.
 */
public class GetStreetInfoBean {
    private String code;
    private String content;
    /**
     * The carport list sits beside code, not under a result object. It stays null when the JSON
     * lacks it.
     */
    private List<CarportBean> carport;

    public String getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public List<CarportBean> getCarport() {
        return carport;
    }

    public static class CarportBean {
        private String id;
        /**
         * Latitude and longitude arrive as strings, so a caller must parse them before using them
         * as numbers.
         */
        private String latitude;
        private String longitude;
        private String status;

        public String getId() {
            return id;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getStatus() {
            return status;
        }
    }
}
