/*
 * Base SQLiteOpenHelper for stored pay results. A subclass passes the database name, version and
 * table name, and every row holds one IabPayResultRequest as six text columns. Each public method
 * opens the database, runs one insert, delete or query, and closes the cursor and database before
 * returning, so each call stands alone. query rebuilds entities from rows using the stored
 * context, which is why the helper keeps it.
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
import com.welnemex.sdk.core.data.entity.RechargeEntity;

import java.util.ArrayList;

/**
 * 支付结果本地存储。每个渠道一个库一张表，子类只给出库名、表名和版本。
 */
public abstract class TableDbHelper extends SQLiteOpenHelper {

    public static final String COLUMN_ORDER_ID = "order_id";
    public static final String COLUMN_SUBS_TYPE = "subs_type";
    public static final String COLUMN_ORIGINAL_JSON = "original_json";
    public static final String COLUMN_SIGNATURE = "purchase_signature";
    public static final String COLUMN_PAY_TYPE = "pay_type";
    public static final String COLUMN_PRODUCT_ID = "product_id";

    protected final Context mContext;
    protected final String mTableName;

    public TableDbHelper(Context context, String dbName, int dbVersion, String tableName) {
        super(context, dbName, null, dbVersion);
        this.mContext = context;
        this.mTableName = tableName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        BlackLog.showLogD(mTableName + " db onCreate() called");
        // The table has no primary key or unique constraint, so the same order id can be inserted
        // more than once. Delete and containsOrder match every row with that id.
        String createSql = "CREATE TABLE IF NOT EXISTS " + mTableName + "(" +
                COLUMN_ORDER_ID + " varchar(1024)," +
                COLUMN_SUBS_TYPE + " varchar(1024)," +
                COLUMN_ORIGINAL_JSON + " text," +
                COLUMN_SIGNATURE + " text," +
                COLUMN_PAY_TYPE + " varchar(64)," +
                COLUMN_PRODUCT_ID + " varchar(256)" +
                ");";
        db.execSQL(createSql);
    }

    /**
     * 插入一条支付结果，失败时抛出异常由调用方处理
     */
    public void insertPayResult(RechargeEntity.IabPayResultRequest result) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ORDER_ID, result.getOrderId());
        values.put(COLUMN_SUBS_TYPE, result.getSubsType());
        values.put(COLUMN_ORIGINAL_JSON, result.getOriginalJson());
        values.put(COLUMN_SIGNATURE, result.getPurchaseSignature());
        values.put(COLUMN_PAY_TYPE, result.getPayType());
        values.put(COLUMN_PRODUCT_ID, result.getProductId());
        // insertOrThrow raises SQLException on failure instead of returning -1 as insert does.
        // rowId is the id of the new row.
        long rowId = db.insertOrThrow(mTableName, null, values);
        BlackLog.showLogD("insertPayResult -> table:" + mTableName + " rowId:" + rowId);
        StreamUtils.closeStream(db);
    }

    /**
     * 按订单号删除
     */
    public void deletePayResult(RechargeEntity.IabPayResultRequest result) {
        // Without an order id nothing can be matched, so the call returns before opening the
        // database.
        if (result == null || TextUtils.isEmpty(result.getOrderId())) {
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        // count is the number of rows removed, which can exceed 1 when duplicates were inserted.
        int count = db.delete(mTableName, COLUMN_ORDER_ID + "=?", new String[]{result.getOrderId()});
        BlackLog.showLogD("deletePayResult -> table:" + mTableName + " count:" + count);
        StreamUtils.closeStream(db);
    }

    public boolean containsOrder(String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return false;
        }
        boolean contains = false;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(mTableName, null, COLUMN_ORDER_ID + "=?", new String[]{orderId}, null, null, null);
        // Any matching row counts, so duplicate rows still give true.
        if (cursor != null && cursor.getCount() > 0) {
            contains = true;
        }
        StreamUtils.closeStream(cursor);
        StreamUtils.closeStream(db);
        return contains;
    }

    public ArrayList<RechargeEntity.IabPayResultRequest> queryAllPayResults() {
        // A null selection with null args selects every row of the table.
        return query(null, null);
    }

    /**
     * 按支付方式查询，不会返回null
     */
    public ArrayList<RechargeEntity.IabPayResultRequest> queryPayResults(String payType) {
        return query(COLUMN_PAY_TYPE + "=?", new String[]{payType});
    }

    private ArrayList<RechargeEntity.IabPayResultRequest> query(String selection, String[] selectionArgs) {
        ArrayList<RechargeEntity.IabPayResultRequest> results = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(mTableName, null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns are looked up by name, so their order in the table does not matter. The
                // constructor takes order id, subs type, JSON, signature and pay type in that
                // order. Product id is set afterwards because the constructor has no slot for it.
                RechargeEntity.IabPayResultRequest result = new RechargeEntity.IabPayResultRequest(mContext,
                        cursor.getString(cursor.getColumnIndex(COLUMN_ORDER_ID)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_SUBS_TYPE)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_ORIGINAL_JSON)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_SIGNATURE)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_PAY_TYPE)));
                result.setProductId(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ID)));
                results.add(result);
            }
        }
        // The cursor is closed before the database it reads from. An empty table gives an empty
        // list, never null.
        StreamUtils.closeStream(cursor);
        StreamUtils.closeStream(db);
        return results;
    }
}
