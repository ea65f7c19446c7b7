/*
 * Finds a device UUID for SDK start-up and caches it in shared preferences under "Sdk_Real_Uuid",
 * so every later call is answered at once from that cache. On a first run it asks an OaidTask for
 * an OAID. If the OAID fails its check, the code either posts an init request to the server (when
 * an Android ID exists) or goes straight to the fallback chain. The server request races a
 * 6-second timer thread, and an AtomicBoolean lets only one of response, error, cancel or timeout
 * go on. The fallback tries the cache, then the Google advertising ID, then SoleIdInfo.getUuId,
 * and stores whichever wins.
 */
package com.welnemex.sdk.core.control;

import android.content.Context;
import android.text.TextUtils;

import com.ixbevia.tools.data.DeviceUtils;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.data.entity.GameEntity;
import com.welnemex.sdk.core.thirdparty.hms.oaid.OaidTask;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.SoleIdInfo;
import com.welnemex.sdk.frame.util.GoogleAdvertisingIdTask;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;

import org.json.JSONObject;

public class GameControl {

    /**
     * Time in milliseconds that the timer thread sleeps before it gives up on the server: 6000 ms
     * is 6 seconds.
     */
    private final static int TIEMOUT=6000;
    /**
     * Static, so it is shared by all requests; each request callback sets it to false, and the
     * timer acts only while it is still true.
     */
    private static boolean isTimeout =true;

    /**
     * Keys read from the init response, which is expected to look like
     * {"state":1,"message":...,"data":{"uuid":"..."}}.
     */
    protected static final String _STATE= "state";
    protected static final String _MSG = "message";
    protected static final String _DATA = "data";
    protected static final String _UUID = "uuid";
    public static void gameInit(Context ctx, final ISDK.Callback<String> cb) {
        // A cached UUID is returned on the caller's own thread, with no OAID lookup and no network
        // call.
        String uuid = SharedPreferencesControl.getString(ctx ,"Sdk_Real_Uuid", "");
        if (!TextUtils.isEmpty(uuid)) {
            if (cb != null) {
                cb.onSuccess(uuid);
            }

            BlackLog.showLogD("gameInit->uuid:" + uuid);
            return;
        }
        final ISDK.Callback<String> callback = cb;
        // The OaidTask runs on a new cached thread pool, and the lambda receives its result there,
        // so the callback below is never on the caller's thread.
        new OaidTask(ctx, oaid -> {
            BlackLog.showLogI("hmsoaid:" + oaid);
            // A valid OAID is saved twice: as the real UUID, and as "Sdk_Hms_Oaid", which
            // GuestUidControl reads in place of a missing GSF ID.
            if (CheckUtil.checkHmsOaid(oaid)) {
                SharedPreferencesControl.putString(ctx ,"Sdk_Real_Uuid", oaid);
                //huawei oaid
                SharedPreferencesControl.putString(ctx,"Sdk_Hms_Oaid", oaid);
                if (callback != null) {
                    callback.onSuccess(oaid);
                }
            } else {
                String androidId = DeviceUtils.getAndroidId(ctx);
                // An empty Android ID, or the literal text "null" in any case, skips the server
                // request and goes straight to the fallback chain.
                if (TextUtils.isEmpty(androidId) || androidId.equalsIgnoreCase("null")) {
                    GameControl.resolveFallbackUuid(ctx, null, callback);
                } else {
                    GameControl.requestDeviceUuid(ctx, callback);
                }
            }
        }).executeOnExecutor(Executors.newCachedThreadPool());
    }
    private static void requestDeviceUuid(Context ctx, final ISDK.Callback<String> cb) {
        BlackLog.showLogD("getDeviceUuid start:" + System.currentTimeMillis() / 1000);
        final Context context = ctx;
        final ISDK.Callback<String> callback = cb;
        GameEntity.InitRequest request = new GameEntity.InitRequest(context);
        // Set by whichever of the three callbacks or the timer gets there first; the others see
        // true and return, so resolveFallbackUuid or the success callback runs at most once per
        // request.
        final AtomicBoolean finished = new AtomicBoolean(false);
        final Call requestCall = RequestControl.getInstance().doPost(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String response) {
                if (!finished.compareAndSet(false, true)) return;
                BlackLog.showLogD("getDeviceUuid end:" + System.currentTimeMillis() / 1000);
                isTimeout =false;
                BlackLog.showLogD("gameInit->onSuccess:" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        int state = object.optInt(_STATE);
                        String msg = object.optString(_MSG);
                        // Only state 1 with a non-empty data.uuid is accepted. Any other state, an
                        // empty uuid or a JSON exception falls through to the fallback below.
                        if (state == 1) {
                            JSONObject dataObject = object.optJSONObject(_DATA);
                            String uuid = dataObject.optString(_UUID);
                            if (!TextUtils.isEmpty(uuid)) {
                                SharedPreferencesControl.putString(context ,"Sdk_Real_Uuid", uuid);
                                if (callback != null) {
                                    callback.onSuccess(uuid);
                                }
                                return;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                GameControl.resolveFallbackUuid(context, null, callback);
            }

            @Override
            public void onError(ErrorInfo response){
                if (!finished.compareAndSet(false, true)) return;
                BlackLog.showLogD("getDeviceUuid end:"+System.currentTimeMillis()/1000);
                isTimeout =false;
                BlackLog.showLogD("gameInit->onError:"+response.getMsg());
                GameControl.resolveFallbackUuid(context,null,callback);
            }

            @Override
            public void onCancel(){
                if (!finished.compareAndSet(false, true)) return;
                BlackLog.showLogD("getDeviceUuid end:"+System.currentTimeMillis()/1000);
                isTimeout =false;
                BlackLog.showLogD("gameInit->cancel:");
                GameControl.resolveFallbackUuid(context,null,callback);
            }
        });
        // Runs in parallel with the request. After 6000 ms it cancels the call and takes the
        // fallback if no callback has finished yet.
        Thread timoutThread=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(TIEMOUT);
                    // Only the first of the request and the timeout to finish calls
                    // resolveFallbackUuid.
                    if (isTimeout && finished.compareAndSet(false, true)) {
                        BlackLog.showLogD("gameInit->isTimeout:true");
                        // Any onCancel that this cancel triggers finds finished already true and
                        // returns, so the fallback does not run twice.
                        RequestControl.getInstance().cancelRequest(requestCall);
                        GameControl.resolveFallbackUuid(context, null, callback);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupted sleep is handled like a timeout, but without checking
                    // isTimeout.
                    if (finished.compareAndSet(false, true)) {
                        RequestControl.getInstance().cancelRequest(requestCall);
                        GameControl.resolveFallbackUuid(context, null, callback);
                    }
                }
            }
        });
        timoutThread.start();
    }
    /**
     * A non-empty uuid argument is passed on as it is. The shown callers all pass null, so the
     * cache is always checked first.
     */
    private static void resolveFallbackUuid(Context ctx, String uuid, final ISDK.Callback<String> cb) {
        final Context context = ctx;
        final ISDK.Callback<String> callback = cb;
        if (TextUtils.isEmpty(uuid)) {
            uuid = SharedPreferencesControl.getString(ctx,"Sdk_Real_Uuid", "");
            if (TextUtils.isEmpty(uuid)) {
                try {
                    GoogleAdvertisingIdTask task = new GoogleAdvertisingIdTask(context, new GoogleAdvertisingIdTask.GoogleADIdCallback() {
                        @Override
                        public void onResut(String uuid) {
                            // An advertising ID that fails CheckUtil.checkGoogleAdid is replaced
                            // by SoleIdInfo.getUuId. Either way, the result is cached and
                            // delivered from the task's callback.
                            if (!CheckUtil.checkGoogleAdid(uuid)) {
                                uuid = SoleIdInfo.getUuId(context);
                                BlackLog.showLogD("gameInit->onResut->newuuid:" + uuid);
                            } else {
                                BlackLog.showLogD("gameInit->onResut->uuid:" + uuid);
                            }
                            SharedPreferencesControl.putString(context,"Sdk_Real_Uuid", uuid);
                            if (callback != null) {
                                callback.onSuccess(uuid);
                            }

                        }
                    });
                    task.executeOnExecutor(Executors.newCachedThreadPool());
                } catch (Throwable ex) {
                    // If building or starting the task throws, the local ID is made, stored and
                    // delivered at once on the current thread.
                    uuid = SoleIdInfo.getUuId(context);
                    SharedPreferencesControl.putString(context,"Sdk_Real_Uuid",uuid);
                    if(callback!=null){
                        callback.onSuccess(uuid);
                    }
                }
            } else if (callback != null) {
                callback.onSuccess(uuid);
            }
        } else if (callback != null) {
            callback.onSuccess(uuid);
        }
    }

}
