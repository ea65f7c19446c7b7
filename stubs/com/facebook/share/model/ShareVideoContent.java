// Stand-in for the Facebook SDK (com.facebook.share.model): a video to share, with its title, description, preview and hashtag.
package com.facebook.share.model;

public class ShareVideoContent extends ShareContent {
    private final ShareVideo video;
    private final String contentTitle;
    private final String contentDescription;
    private final SharePhoto previewPhoto;
    private final ShareHashtag shareHashtag;

    private ShareVideoContent(Builder builder) {
        this.video = builder.video;
        this.contentTitle = builder.contentTitle;
        this.contentDescription = builder.contentDescription;
        this.previewPhoto = builder.previewPhoto;
        this.shareHashtag = builder.shareHashtag;
    }

    public ShareVideo getVideo() {
        return video;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public SharePhoto getPreviewPhoto() {
        return previewPhoto;
    }

    public ShareHashtag getShareHashtag() {
        return shareHashtag;
    }

    /**
     * Only the video fields can be set here; the SDK's builder also inherits content URL, people,
     * place and ref setters from ShareContent.Builder.
     */
    public static class Builder {
        private ShareVideo video;
        private String contentTitle;
        private String contentDescription;
        private SharePhoto previewPhoto;
        private ShareHashtag shareHashtag;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setPreviewPhoto(SharePhoto previewPhoto) {
            this.previewPhoto = previewPhoto;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            this.shareHashtag = shareHashtag;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}
