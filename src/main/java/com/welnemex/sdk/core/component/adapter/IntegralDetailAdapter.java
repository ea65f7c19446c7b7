/*
 * Shows a points history in a RecyclerView, turning each IntegralDetailInfo entry into one row
 * with its gift name and a signed point amount. The list is held by reference from the
 * constructor. Rows are inflated from a fixed item layout into holders that cache the two text
 * views.
 */
package com.welnemex.sdk.core.component.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.data.info.IntegralDetailInfo;

import java.util.ArrayList;

/**
 * 积分查询适配器
 */
public class IntegralDetailAdapter extends RecyclerView.Adapter<IntegralDetailAdapter.IntegralDetailViewHolder> {

    private Activity mAct;
    /**
     * Held by reference as passed in; getItemCount reads its size directly.
     */
    private ArrayList<IntegralDetailInfo> mList;


    public IntegralDetailAdapter(Activity act, ArrayList<IntegralDetailInfo> list) {
        mAct = act;
        mList = list;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(IntegralDetailViewHolder holder, int position) {
        try {
            IntegralDetailInfo integralDetailInfo = mList.get(position);
            holder.desTv.setText(integralDetailInfo.getGiftName());
            String point = "";
            // Gift type 1 marks an addition and any other type a deduction; for example, a point
            // value of 20 shows "+20" for type 1 and "-20" otherwise.
            if (integralDetailInfo.getGiftType() == 1) {
                point = "+" + integralDetailInfo.getGiftPoint();
            } else {
                point = "-" + integralDetailInfo.getGiftPoint();
            }
            holder.pointTv.setText(point);
        } catch (Exception e) {
            e.printStackTrace();
            BlackLog.showLogW("IntegralDetailAdapter", "解释数据出错");
        }
    }

    @Override
    public IntegralDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mAct).inflate(R.layout.vsdk_layout_integral_detail_item, parent, false);
        return new IntegralDetailViewHolder(v);
    }

    static class IntegralDetailViewHolder extends RecyclerView.ViewHolder {
        public TextView desTv;
        public TextView pointTv;

        public IntegralDetailViewHolder(View itemView) {
            super(itemView);
            desTv = itemView.findViewById(R.id.view_integral_detail_item_des);
            pointTv = itemView.findViewById(R.id.view_integral_detail_item_point);
        }
    }
}
