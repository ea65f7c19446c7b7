/*
 * Names the SQLite database and table for Amazon purchase results, leaving table setup and queries
 * to TableDbHelper.
 */
package com.welnemex.sdk.core.thirdparty.amazon.pay;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.data.db.TableDbHelper;
import com.welnemex.sdk.core.data.entity.RechargeEntity;

import java.util.ArrayList;

public class AmazonPayResultDb extends TableDbHelper {

    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "amazon_iap_result_db";
    public static final String TABLE_NAME = "amazon_iap_results";

    public AmazonPayResultDb(Context context) {
        super(context, DB_NAME, DB_VERSION, TABLE_NAME);
    }

    /**
     * Delegates to the inherited queryPayResults with the key "amazon".
     */
    public ArrayList<RechargeEntity.IabPayResultRequest> getPayResults() {
        return queryPayResults("amazon");
    }


    /**
     * Only logs, so no schema change runs when DB_VERSION is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BlackLog.showLogD("amazon pay result db onUpgrade() called");
    }
}
