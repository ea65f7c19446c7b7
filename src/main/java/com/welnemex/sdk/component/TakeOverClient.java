/*
 * Abstract contract for account take-over: linking and unlinking third-party logins by type,
 * reading the link state, fetching or importing a take-over account, and importing through a
 * third-party login. Every operation answers asynchronously through an ISDK.Callback, and
 * TakeOverConnectionState carries the state result.
 */
package com.welnemex.sdk.component;

import com.welnemex.sdk.frame.ISDK;

/**
 * 账号接管客户端 (实现见 core.component.client.TakeOverClient)
 */
public abstract class TakeOverClient {

    /**
     * loginType names the third-party channel; the same kind of value goes to disConnectOuter and
     * useOuterImport.
     */
    public abstract void connectOuter(String loginType, ISDK.Callback<String> callback);

    public abstract void disConnectOuter(String loginType, ISDK.Callback<String> callback);

    public abstract void getConnectionState(ISDK.Callback<TakeOverConnectionState> callback);

    public abstract void getTakeOverAccount(String password, ISDK.Callback<String> callback);

    public abstract void useAccountImport(String username, String password, ISDK.Callback<String> callback);

    public abstract void useOuterImport(String loginType, ISDK.Callback<String> callback);

    /**
     * 接管账号名与各第三方渠道的连接状态
     */
    public static class TakeOverConnectionState {
        /**
         * The user name of the take-over account; it is null until set.
         */
        private String takeOverUserName;
        /**
         * One flag per third-party channel; each is false until its setter is called, since
         * boolean fields default to false.
         */
        private boolean connectFacebook;
        private boolean connectGoogle;
        private boolean connectTwitter;
        private boolean connectNaver;

        public String getTakeOverUserName() {
            return takeOverUserName;
        }

        public void setTakeOverUserName(String takeOverUserName) {
            this.takeOverUserName = takeOverUserName;
        }

        public boolean isConnectFacebook() {
            return connectFacebook;
        }

        public void setConnectFacebook(boolean connectFacebook) {
            this.connectFacebook = connectFacebook;
        }

        public boolean isConnectGoogle() {
            return connectGoogle;
        }

        public void setConnectGoogle(boolean connectGoogle) {
            this.connectGoogle = connectGoogle;
        }

        public boolean isConnectTwitter() {
            return connectTwitter;
        }

        public void setConnectTwitter(boolean connectTwitter) {
            this.connectTwitter = connectTwitter;
        }

        public boolean isConnectNaver() {
            return connectNaver;
        }

        public void setConnectNaver(boolean connectNaver) {
            this.connectNaver = connectNaver;
        }
    }
}
