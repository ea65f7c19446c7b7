/*
 * Singleton store for bulletin settings: a flag for the close control shown with the maintenance
 * notice, the maintenance notice itself, and the list of ordinary bulletins. Setters replace each
 * value whole, and getters return the stored references as they are.
 */
package com.welnemex.sdk.core.data.info;

import java.util.List;

/**
 * 公告配置，由 BulletinControl 写入。
 */
public class BulletinInfo {
    private static BulletinInfo instance;

    private BulletinInfo() {}

    /**
     * Created on first use; the nested null checks keep later calls from taking the lock and stop
     * two racing callers from each building an instance.
     */
    public static BulletinInfo getInstance() {
        if (instance == null) {
            synchronized (BulletinInfo.class) {
                if (instance == null) {
                    instance = new BulletinInfo();
                }
            }
        }
        return instance;
    }

    /**
     * 公告项。bulletinType：1 新，2 热，3 活动；bulletinDesc 为HTML
     */
    public static class BulletinItem {
        public String bulletinUrl;
        public String bulletinDesc;
        public String bulletinTitle;
        public int bulletinType;
    }

    /**
     * False until setHideCloseViewWithBulletinCrash is called.
     */
    private boolean hideCloseViewWithBulletinCrash;
    private BulletinItem bulletinCrashItem;
    private List<BulletinItem> bulletinList;

    public boolean isHideCloseViewWithBulletinCrash() {
        return hideCloseViewWithBulletinCrash;
    }

    public void setHideCloseViewWithBulletinCrash(boolean hideCloseViewWithBulletinCrash) {
        this.hideCloseViewWithBulletinCrash = hideCloseViewWithBulletinCrash;
    }

    /**
     * 没有维护公告时为null
     */
    public BulletinItem getBulletinCrashItem() {
        return bulletinCrashItem;
    }

    public void setBulletinCrashItem(BulletinItem bulletinCrashItem) {
        this.bulletinCrashItem = bulletinCrashItem;
    }

    public List<BulletinItem> getBulletinList() {
        // Null until setBulletinList is called; the list is stored and returned without copying.
        return bulletinList;
    }

    public void setBulletinList(List<BulletinItem> bulletinList) {
        this.bulletinList = bulletinList;
    }
}
