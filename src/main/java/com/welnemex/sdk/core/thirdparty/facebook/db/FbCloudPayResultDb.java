/*
 * Opens a separate SQLite file and table, through TableDbHelper, for stored cloud pay results.
 */
package com.welnemex.sdk.core.thirdparty.facebook.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.data.db.TableDbHelper;

/**
 * SQLite helper for stored Facebook cloud pay results, kept in its own database file.
 */
public class FbCloudPayResultDb extends TableDbHelper {

    /**
     * Raising this number reaches onUpgrade, which only logs and leaves the table and its rows as
     * they are.
     */
    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "fbcloud_iap_result_db";
    public static final String TABLE_NAME = "fbcloud_iap_results";

    public FbCloudPayResultDb(Context context) {
        super(context, DB_NAME, DB_VERSION, TABLE_NAME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BlackLog.showLogD("fbcloud pay result db onUpgrade() called");
    }
}
