/*
 * Shows a short toast with white text on a rounded dark background, placed centered over a given
 * view.
 */
package com.welnemex.sdk.core.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welnemex.sdk.R;

public class ToastUtil {
    public static void maskShow(Activity activity, View v, String text,int size) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        Toast toast = new Toast(activity);
        toast.setDuration(Toast.LENGTH_SHORT);

        TextView txv = new TextView(activity);
        txv.setText(text);
        txv.setTextSize(ScreenUtil.px2sp(size)); //px2sp
        txv.setTextColor(Color.WHITE);
        txv.setMinLines(1);

        int maxwith=ScreenUtil.dpToPx(180);
        txv.setMaxWidth(maxwith);
        txv.setBackgroundResource(R.drawable.vsdk_bg_black_corners8all);
        txv.setAlpha(0.8f);
        int padding=ScreenUtil.dpToPx(10);
        txv.setPadding(padding, padding, padding, padding);


        Paint pt = new Paint();
        pt.setTextSize(txv.getTextSize()); // 获取字体大小
        float ntxv =pt.measureText(String.valueOf(txv.getText()));
        // The toast width is the measured text width plus both paddings, capped at the 180 dp
        // maximum. For v at x 200 and 100 px wide, a 160 px toast gets x 170 and spans 170 to 330
        // around v's center at 250. Its top sits a quarter of v's height above v's top.
        float ptltr=ntxv + padding*2 ;
        ptltr=(ptltr > maxwith)?(maxwith):ptltr;
        toast.setView(txv);
        toast.setGravity(Gravity.LEFT | Gravity.TOP, (int) (x-ptltr/2+v.getWidth()/2), y-v.getHeight()/4);
        toast.show();
    }
}
