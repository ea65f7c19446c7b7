/*
 * Lazily created singleton holding a list of event images, each item pairing a local image file
 * with a jump address.
 */
package com.welnemex.sdk.core.data.info;

import java.io.File;
import java.util.List;

/**
 * 活动公告图片列表。本版本没有写入方 (Core.bulletinEventDialogPopup 总是返回 false)。
 */
public class BulletinEventInfo {
    private static BulletinEventInfo instance;

    private BulletinEventInfo() {}

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops a second
     * thread that passed the first check from creating another instance.
     */
    public static BulletinEventInfo getInstance() {
        if (instance == null) {
            synchronized (BulletinEventInfo.class) {
                if (instance == null) {
                    instance = new BulletinEventInfo();
                }
            }
        }
        return instance;
    }

    public static class BulletinEvnetItem {
        private final File imageFile;
        private final String jumpUrl;

        public BulletinEvnetItem(File imageFile, String jumpUrl) {
            this.imageFile = imageFile;
            this.jumpUrl = jumpUrl;
        }

        public File getImageFile() {
            return imageFile;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }
    }

    private List<BulletinEvnetItem> eventList;

    /**
     * 可能为null
     */
    public List<BulletinEvnetItem> getEventList() {
        // The stored list is returned itself, not a copy, so every caller sees the same list.
        return eventList;
    }
}
