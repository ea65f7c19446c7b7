/*
 * Opens the local table of saved pay results and exposes the Google entries through the inherited
 * queryPayResults filter.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.data.db.TableDbHelper;
import com.welnemex.sdk.core.data.entity.RechargeEntity;

import java.util.ArrayList;

public class IabResultDatabase extends TableDbHelper {

    public static final String DB_NAME = "unlock_iabs_result_db";
    //DB Version
    public static final int DB_VERSION = 1;
    public static final String TABLE_NAME = "unlock_iabs_results";


    public IabResultDatabase(Context context) {
        super(context, DB_NAME, DB_VERSION, TABLE_NAME);
    }

    /**
     * 获取本地存储的谷歌支付结果
     *
     * @return
     */
    public ArrayList<RechargeEntity.IabPayResultRequest> getGoogleResults() {
        // Passes "google" as the pay type filter; how rows become entities is decided by
        // TableDbHelper.
        return queryPayResults("google");
    }


    /**
     * Only logs, so no table is altered when DB_VERSION rises.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int i, int i1) {
        BlackLog.showLogD("google pay result db onUpgrade() called");
    }


}
