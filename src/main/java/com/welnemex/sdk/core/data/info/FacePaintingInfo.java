/*
 * Holds the data for one pop-up image entry: its id, title, remote address, local image file,
 * optional jump file, and the jump type, page and link. FacePaintingInfo has no members of its own
 * besides the nested item type. Every item field is final and set once in the constructor, so an
 * item only changes if its File objects point at files that later appear or change on disk.
 */
package com.welnemex.sdk.core.data.info;

import java.io.File;

/**
 * 拍脸图数据，列表由 BulletinControl 生成。
 */
public class FacePaintingInfo {

    public static class FacePaintingItem {
        /**
         * All eight fields are final and only readable through getters.
         */
        private final String imageId;
        private final String imageTitle;
        private final String imageUrl;
        private final File imageFile;
        private final File jumpFile;
        // inside / outside / game
        private final String jumpType;
        private final String jumpPage;
        private final String jumpLink;

        /**
         * Arguments are stored without any check, so the non-null promise on getImageFile holds
         * only if the caller passes a file.
         */
        public FacePaintingItem(String imageId, String imageTitle, String imageUrl, File imageFile, File jumpFile,
                                String jumpType, String jumpPage, String jumpLink) {
            this.imageId = imageId;
            this.imageTitle = imageTitle;
            this.imageUrl = imageUrl;
            this.imageFile = imageFile;
            this.jumpFile = jumpFile;
            this.jumpType = jumpType;
            this.jumpPage = jumpPage;
            this.jumpLink = jumpLink;
        }

        public String getImageId() {
            return imageId;
        }

        public String getImageTitle() {
            return imageTitle;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        /**
         * 不为null，文件可能还不存在
         */
        public File getImageFile() {
            return imageFile;
        }

        /**
         * 可能为null
         */
        public File getJumpFile() {
            return jumpFile;
        }

        /**
         * Returned as given; nothing here checks it against the values listed on the field.
         */
        public String getJumpType() {
            return jumpType;
        }

        public String getJumpPage() {
            return jumpPage;
        }

        public String getJumpLink() {
            return jumpLink;
        }
    }
}
