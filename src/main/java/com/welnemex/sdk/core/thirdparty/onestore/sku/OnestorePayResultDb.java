/*
 * Names the database file, version and table for stored ONE store pay results and passes them to
 * TableDbHelper. An upgrade only logs, so a version change leaves the stored table as it is.
 */
package com.welnemex.sdk.core.thirdparty.onestore.sku;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.data.db.TableDbHelper;

/**
 * SQLite helper for stored ONE store pay results, kept in its own database file.
 */
public class OnestorePayResultDb extends TableDbHelper {

    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "onestore_iap_result_db";
    public static final String TABLE_NAME = "onestore_iap_results";

    public OnestorePayResultDb(Context context) {
        super(context, DB_NAME, DB_VERSION, TABLE_NAME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BlackLog.showLogD("onestore pay result db onUpgrade() called");
    }
}
