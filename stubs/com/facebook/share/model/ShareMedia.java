// Stand-in for the Facebook SDK (com.facebook.share.model): a photo or a video.
package com.facebook.share.model;

public abstract class ShareMedia {
    ShareMedia() {
    }
}
