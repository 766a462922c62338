// Stand-in for the Facebook SDK: a video post (the video and its description).
package com.facebook.share.model;

public final class ShareVideoContent {
    private final String contentDescription;
    private final ShareVideo video;

    private ShareVideoContent(String contentDescription, ShareVideo video) {
        this.contentDescription = contentDescription;
        this.video = video;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public ShareVideo getVideo() {
        return video;
    }

    public static class Builder {
        private String contentDescription;
        private ShareVideo video;

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(contentDescription, video);
        }
    }
}
