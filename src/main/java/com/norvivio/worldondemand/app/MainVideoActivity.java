package com.norvivio.worldondemand.app;

/**
 * Holds the video item that VideoArrayAdapter lists; no screen of this name is started.
 */
public class MainVideoActivity {

    public static class YoutubeItem {
        private String title;
        private String thumbUrl;

        public YoutubeItem(String title, String thumbUrl) {
            this.title = title;
            this.thumbUrl = thumbUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        @Override
        public String toString() {
            return "YoutubeItem[" + title + ", " + thumbUrl + "]";
        }
    }
}
