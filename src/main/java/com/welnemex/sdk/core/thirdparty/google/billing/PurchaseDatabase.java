/*
 * Keeps a local SQLite record of Google Play purchases, one row per order id, holding the save
 * time, the auto-renewing flag, the original JSON and the signature. All writes go through
 * saveOrUpdatePurchase, which savePurchase also reaches after rebuilding a Purchase from its JSON
 * and signature. isOrderSaved, needsUpdate and deleteOrder look rows up by the same order id. Each
 * public method opens the database itself and hands its cursor and database to
 * StreamUtils.closeStream before returning, so no connection is shared between calls.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.ixbevia.tools.io.StreamUtils;
import com.ixbevia.tools.log.BlackLog;

public class PurchaseDatabase extends SQLiteOpenHelper {
    /**
     * Only version 1 exists, and onUpgrade changes no schema, so raising this number would leave
     * the old table as it is.
     */
    public static final int DB_VERSION = 1;

    public static final String DB_NAME = "vsdk_subs_result_db";
    public static final String TABLE_NAME = "vsdk_subs_results";


    /**
     * Every lookup, update and delete matches on this column alone, and the table gives it no
     * unique constraint, so an update or delete touches every row with the same order id.
     */
    public static final String COLUMN_ORDER_ID = "google_order_id";//订单ID
    public static final String COLUMN_NOTIFY_TIME = "notify_time";

    public static final String COLUMN_AUTO_RENEWING = "auto_renewing";
    public static final String COLUMN_ORIGINAL_JSON = "pruchase_original_json";
    public static final String COLUMN_SIGNATURE = "pruchase_signature";


    public PurchaseDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

    }


    /**
     * Any exception from building the Purchase, such as malformed JSON, is printed and dropped, so
     * the caller gets no sign that nothing was stored.
     */
    public void savePurchase(String pruchageOriginalJson, String pruchageSignature) {
        try {
            Purchase purchase = new Purchase(pruchageOriginalJson, pruchageSignature);
            saveOrUpdatePurchase(purchase);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Purchases without an order id are skipped, because rows are found only by that id.
     */
    public void saveOrUpdatePurchase(Purchase purchase) {
        if (purchase == null) {
            return;
        }
        String orderId = purchase.getOrderId();
        if (TextUtils.isEmpty(orderId)) {
            return;
        }

        SQLiteDatabase db = this.getReadableDatabase();
        if (null != db) {
            Cursor cursor = db.query(TABLE_NAME, null, COLUMN_ORDER_ID + "=?",
                    new String[]{orderId}, null, null, null);
            ContentValues values = new ContentValues();
            values.put(COLUMN_ORDER_ID, orderId);
            values.put(COLUMN_NOTIFY_TIME, System.currentTimeMillis());
            values.put(COLUMN_AUTO_RENEWING, purchase.isAutoRenewing() ? 1 : 0);
            values.put(COLUMN_ORIGINAL_JSON, purchase.getOriginalJson());
            values.put(COLUMN_SIGNATURE, purchase.getSignature());

            long state;
            // Inserts when the query found no row (null cursor, zero rows or no first row) and
            // otherwise updates in place, so saving the same order again refreshes its time and
            // flags instead of adding a row.
            if (!(cursor != null && cursor.getCount() > 0 && cursor.moveToNext())) {
                state = db.insert(TABLE_NAME, null, values);
            } else {
                state = db.update(TABLE_NAME, values, COLUMN_ORDER_ID + "=?", new String[]{orderId});
            }
            // insert returns the new row id or -1, and update returns how many rows changed, so
            // any value above zero means a write happened; an update matching 2 rows gives 2.
            if (state > 0) {
                BlackLog.showLogD("A order is inserted or updated to db successfully");
            } else {
                BlackLog.showLogW("A order is inserted or updated to db unsuccessfully");
            }

            StreamUtils.closeStream(cursor);
            StreamUtils.closeStream(db);
        }

    }

    /**
     * Returns false for an acknowledged purchase even when its row exists, so only unacknowledged
     * purchases can report as saved.
     */
    public boolean isOrderSaved(Purchase purchase) {
        boolean isSaved = false;
        if (purchase == null) {
            return isSaved;
        }
        if (purchase.isAcknowledged()) {
            return isSaved;
        }
        String googleOrderId = purchase.getOrderId();
        if (TextUtils.isEmpty(googleOrderId)) {
            return isSaved;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) {
            return false;
        }
        Cursor query = db.query(TABLE_NAME, null, COLUMN_ORDER_ID + "=?", new String[]{googleOrderId}, null, null, null);
        if (query != null && query.getCount() > 0) {
            isSaved = true;
        }
        StreamUtils.closeStream(query);
        StreamUtils.closeStream(db);
        return isSaved;
    }

    /**
     * True when the order has no row or its stored flag differs: a stored 1 with isAutoRenewing()
     * false gives (1 > 0) != false, which is true, while a stored 0 with false gives false.
     */
    public boolean needsUpdate(Purchase purchase) {
        boolean needsUpdate = false;
        if (purchase == null) {
            return needsUpdate;
        }
        String googleOrderId = purchase.getOrderId();
        if (TextUtils.isEmpty(googleOrderId)) {
            return needsUpdate;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) {
            return false;
        }
        Cursor query = db.query(TABLE_NAME, null, COLUMN_ORDER_ID + "=?", new String[]{googleOrderId}, null, null, null);

        if (query != null && query.getCount() > 0 && query.moveToNext()) {
            int anInt = query.getInt(query.getColumnIndex(COLUMN_AUTO_RENEWING));
            BlackLog.showLogD("googleOrderId = " + googleOrderId + ", the pay is already in the db -> AUTO_RENEWING anInt:" + anInt);
            needsUpdate = (anInt > 0) != purchase.isAutoRenewing();
        } else {
            needsUpdate = true;
            BlackLog.showLogD("googleOrderId = " + googleOrderId + ", the pay is not in the db");
        }

        StreamUtils.closeStream(query);
        StreamUtils.closeStream(db);
        return needsUpdate;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        BlackLog.showLogD("google subs pay result db onCreate() called");
        // notify_time holds System.currentTimeMillis(); SQLite column types are affinities, so the
        // declared lengths do not cap what is stored.
        String createSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                COLUMN_ORDER_ID + " varchar(1024)," +
                COLUMN_NOTIFY_TIME + " int(11)," +
                COLUMN_AUTO_RENEWING + " int(1)," +
                COLUMN_ORIGINAL_JSON + " varchar(512)," +
                COLUMN_SIGNATURE + " varchar(512)" +
                ");";
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BlackLog.showLogD("google subs pay result db onUpgrade() called");
    }

    /**
     * Exceptions are printed and not rethrown, so callers cannot tell whether the rows were
     * removed.
     */
    public void deleteOrder(Purchase purchase) {
        if (purchase == null) {
            return;
        }
        String googleOrderId = purchase.getOrderId();
        if (TextUtils.isEmpty(googleOrderId)) {
            return;
        }
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            if (db != null) {
                long index = db.delete(TABLE_NAME, COLUMN_ORDER_ID + "=?", new String[]{googleOrderId});
                BlackLog.showLogD("sub deleteOrder index:" + index);
                StreamUtils.closeStream(db);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
