/*
 * Keeps the current game server and role in one shared instance, all as text that starts as empty
 * strings. The six-argument setRoleData fills the role without touching the server open time. The
 * four-argument one fills only the server part and keeps any role already stored. clearRoleData
 * puts every field back to empty text and the VIP flag back to false.
 */
package com.welnemex.sdk.core.data.info;

import android.text.TextUtils;

/**
 * 当前游戏角色信息，由上报角色的接口写入。等级以文本保存，使用方自行解析。
 */
public class GameRoleInfo {
    private static GameRoleInfo instance;

    private GameRoleInfo() {}

    public static GameRoleInfo getInstance() {
        if (instance == null) {
            synchronized (GameRoleInfo.class) {
                if (instance == null) {
                    instance = new GameRoleInfo();
                }
            }
        }
        return instance;
    }

    private String mGameName = "";
    private String mServerId = "";
    private String mServerName = "";
    private String mServerOpenTime = "";
    private String mRoleId = "";
    private String mRoleName = "";
    private String mRoleLevel = "";
    // 角色是否达到贵宾等级
    private boolean mRoleVipLevelCompliance = false;

    /**
     * Arguments are stored as given, so a null here makes the matching getter return null;
     * getAllDataNotEmpty treats null and empty text the same.
     */
    public void setRoleData(String gameName, String serverId, String serverName, String roleId, String roleName, String roleLevel) {
        mGameName = gameName;
        mServerId = serverId;
        mServerName = serverName;
        mRoleId = roleId;
        mRoleName = roleName;
        mRoleLevel = roleLevel;
    }

    /**
     * 选服时只有服务器信息
     */
    public void setRoleData(String gameName, String serverId, String serverName, String serverOpenTime) {
        mGameName = gameName;
        mServerId = serverId;
        mServerName = serverName;
        mServerOpenTime = serverOpenTime;
    }

    public void clearRoleData() {
        mGameName = "";
        mServerId = "";
        mServerName = "";
        mServerOpenTime = "";
        mRoleId = "";
        mRoleName = "";
        mRoleLevel = "";
        mRoleVipLevelCompliance = false;
    }

    public String getGameName() {
        return mGameName;
    }

    public String getServerId() {
        return mServerId;
    }

    public String getServerName() {
        return mServerName;
    }

    public String getServerOpenTime() {
        return mServerOpenTime;
    }

    public String getRoleId() {
        return mRoleId;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public String getRoleLevel() {
        return mRoleLevel;
    }

    /**
     * 六项角色数据都不为空
     */
    public boolean getAllDataNotEmpty() {
        // The server open time is not checked. Data set only through the four-argument overload
        // fails this test unless role data was set earlier and not cleared.
        return !TextUtils.isEmpty(mGameName)
                && !TextUtils.isEmpty(mServerId)
                && !TextUtils.isEmpty(mServerName)
                && !TextUtils.isEmpty(mRoleId)
                && !TextUtils.isEmpty(mRoleName)
                && !TextUtils.isEmpty(mRoleLevel);
    }

    public boolean getRoleVipLevelCompliance() {
        return mRoleVipLevelCompliance;
    }

    /**
     * Neither setRoleData overload touches this flag, so it keeps its value until it is set again
     * or cleared.
     */
    public void setRoleVipLevelCompliance(boolean roleVipLevelCompliance) {
        mRoleVipLevelCompliance = roleVipLevelCompliance;
    }
}
