/*
 * Local SQLite store, built on TableDbHelper, for Samsung payment results: one table in its own
 * database at version 1. getSamsungResults returns what queryPayResults gives for the "samsung"
 * key.
 */
package com.welnemex.sdk.core.thirdparty.samsung.iap;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.data.db.TableDbHelper;
import com.welnemex.sdk.core.data.entity.RechargeEntity;

import java.util.ArrayList;

public class SamsungPayResultDb extends TableDbHelper{

    public static final String DB_NAME = "samsung_iabs_result_db";

    public static final String TABLE_NAME = "samsung_iabs_results";

    public static final int DB_VERSION = 1;

    public SamsungPayResultDb(Context context) {
        super(context, DB_NAME , DB_VERSION, TABLE_NAME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        //数据库、表升级方法
        BlackLog.showLogD("samsung pay result db onUpgrade() called");
    }

    public ArrayList<RechargeEntity.IabPayResultRequest> getSamsungResults(){
        return queryPayResults("samsung");
    }

}
