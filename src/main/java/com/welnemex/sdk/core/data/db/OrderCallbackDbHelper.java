/*
 * Keeps one SQLite table that maps an order id to the time, in milliseconds, when it was first
 * checked, and uses that time to decide whether a stored pay result is resent or dropped.
 * getInterceptState records the order on first sight. Once the recorded time is older than
 * StorageConfig.DURATION_30_DAYS, it deletes the row and returns STATE_DROP; every other path
 * returns STATE_RESEND.
 */
package com.welnemex.sdk.core.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ixbevia.tools.io.StreamUtils;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.cache.StorageConfig;
import com.welnemex.sdk.core.data.entity.RechargeEntity;

/**
 * 记录补单时每个订单第一次被发现的时间，用来决定是否继续补发。
 */
public class OrderCallbackDbHelper extends SQLiteOpenHelper {

    /**
     * onCreate runs only when the database file is first created, and onUpgrade does no work. A
     * schema change here therefore needs matching upgrade code to reach existing installs.
     */
    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "unlock_order_callback_db";
    public static final String TABLE_NAME = "unlock_order_callbacks";

    public static final String COLUMN_ORDER_ID = "order_id";
    public static final String COLUMN_FIRST_TIME = "first_time";

    // 补发
    public static final int STATE_RESEND = 1;
    // 放弃并删除本地支付结果
    public static final int STATE_DROP = -1;

    public OrderCallbackDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        BlackLog.showLogD("order callback db onCreate() called");
        String createSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                COLUMN_ORDER_ID + " varchar(1024)," +
                COLUMN_FIRST_TIME + " int(11)" +
                ");";
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BlackLog.showLogD("order callback db onUpgrade() called");
    }

    /**
     * 1：补发；-1：订单超过30天仍未送达，放弃；首次启动时的第一轮总是补发
     */
    public int getInterceptState(RechargeEntity.IabPayResultRequest result, boolean appLaunchRequestFirst) {
        // An order without an id cannot be tracked, so it is resent and nothing is written.
        if (result == null || TextUtils.isEmpty(result.getOrderId())) {
            return STATE_RESEND;
        }
        String orderId = result.getOrderId();
        long now = System.currentTimeMillis();
        // Defaults to now, so an order seen for the first time has an age of 0 and is never
        // dropped on that call.
        long firstTime = now;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_FIRST_TIME}, COLUMN_ORDER_ID + "=?",
                new String[]{orderId}, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            firstTime = cursor.getLong(0);
        } else {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ORDER_ID, orderId);
            values.put(COLUMN_FIRST_TIME, now);
            db.insert(TABLE_NAME, null, values);
        }
        StreamUtils.closeStream(cursor);

        int state = STATE_RESEND;
        // Example: an order first seen at T and checked at T plus 31 days with
        // appLaunchRequestFirst false gives STATE_DROP and removes the row. The same check with
        // true returns STATE_RESEND and keeps the original time.
        if (!appLaunchRequestFirst && now - firstTime > StorageConfig.DURATION_30_DAYS) {
            db.delete(TABLE_NAME, COLUMN_ORDER_ID + "=?", new String[]{orderId});
            state = STATE_DROP;
        }
        StreamUtils.closeStream(db);
        BlackLog.showLogD("getInterceptState -> orderId:" + orderId + " state:" + state);
        return state;
    }
}
