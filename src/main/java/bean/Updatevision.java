/*
 * Holds the decoded version answer: a String code and a nested ResultBean with the version
 * details. There is no content field, unlike the other answers.
 */
package bean;

/**
 * Answer of updateAppVersion: the latest version on the server.
 */
public class Updatevision {
    private String code;
    private ResultBean result;

    public String getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * The version and forceupdate values are strings, so any comparison or flag test has to be
         * done on text.
         */
        private String version;
        private String visionname;
        private String path;
        private String patchnote;
        private String forceupdate;

        public String getVersion() {
            return version;
        }

        public String getVisionname() {
            return visionname;
        }

        public String getPath() {
            return path;
        }

        public String getPatchnote() {
            return patchnote;
        }

        public String getForceupdate() {
            return forceupdate;
        }
    }
}
