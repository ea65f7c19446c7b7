/*
 * Lists redeemed points rewards in a RecyclerView. Each row is filled with the gift name, content,
 * cost, a formatted redemption date, a status icon and, when present, a gift code with a copy
 * link. Tapping the copy link puts the code on the system clipboard and shows a toast for success
 * or failure. The adapter also serves as the link's touch listener, giving it a press-and-release
 * effect through ReboundUtil. The row data list is kept by reference from the constructor.
 */
package com.welnemex.sdk.core.component.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbevia.tools.data.ClipBoardUtils;
import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.data.info.IntegralInspectInfo;
import com.welnemex.sdk.core.util.DateUtil;
import com.welnemex.sdk.core.util.ReboundUtil;
import com.welnemex.sdk.core.util.ScreenUtil;

import java.util.ArrayList;

/**
 * 兑换积分中查看适配器
 */
public class IntegralInspectAdapter extends RecyclerView.Adapter<IntegralInspectAdapter.IntegralInspectViewHolder>
        implements View.OnTouchListener {

    private Activity mAct;
    private ArrayList<IntegralInspectInfo> mList;

    public IntegralInspectAdapter(Activity act, ArrayList<IntegralInspectInfo> list) {
        mAct = act;
        mList = list;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Down starts the press effect; up and cancel both end it, so an aborted gesture does not
        // leave the view pressed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ReboundUtil.onTouchDownByView(v);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ReboundUtil.onTouchUpByView(v);
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the click listener set in
        // onBindViewHolder still fires.
        return false;
    }

    @Override
    public void onBindViewHolder(IntegralInspectViewHolder holder, int position) {
        try {
            IntegralInspectInfo integralInspectInfo = mList.get(position);
            holder.desTv.setText(integralInspectInfo.getGiftContent());
            holder.nameTv.setText(integralInspectInfo.getGiftName());
            String point = mAct.getResources().getString(R.string.vsdk_integral_exchange_point) + ":" + integralInspectInfo.getGiftPoint();
            holder.pointTv.setText(point);
            // The gift time is parsed as whole seconds and multiplied by 1000 into milliseconds
            // before formatting, e.g. "60" becomes 60000. A non-numeric value throws and lands in
            // the catch below.
            String time = DateUtil.getDataFormatToDay(Long.parseLong(integralInspectInfo.getGiftTime()) * 1000);
            String hintStr = mAct.getResources().getString(R.string.vsdk_integral_exchange_time) + ":" + time;
            holder.timeTv.setText(hintStr);
            String giftCode = integralInspectInfo.getGiftCode();
            // Holders are recycled, so both branches set visibility explicitly and a row without a
            // code never shows views left over from a row that had one.
            if (!TextUtils.isEmpty(giftCode)) {
                holder.rewardsGiftCodeTv.setVisibility(View.VISIBLE);
                holder.rewardsCopyTv.setVisibility(View.VISIBLE);
                holder.rewardsHintTv.setVisibility(View.VISIBLE);
                hintStr = mAct.getResources().getString(R.string.vsdk_integral_gift_code) + ":";
                holder.rewardsHintTv.setText(hintStr);
                holder.rewardsGiftCodeTv.setText(giftCode);
                String copyStr = mAct.getResources().getString(R.string.vsdk_ask_fivestar_btn_confirm_copy);
                // The copy label is wrapped in an underline tag and rendered through
                // Html.fromHtml.
                holder.rewardsCopyTv.setText(Html.fromHtml("<u>" + copyStr + "</u>"));

                // The lambda reads the code from the holder's text view at click time rather than
                // from the bound entry.
                holder.rewardsCopyTv.setOnClickListener(view -> copyGiftCode(holder, view));
                holder.rewardsCopyTv.setOnTouchListener(IntegralInspectAdapter.this);
            } else {
                holder.rewardsHintTv.setVisibility(View.GONE);
                holder.rewardsGiftCodeTv.setVisibility(View.GONE);
                holder.rewardsCopyTv.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.desTv.getLayoutParams();
                // With no code views below it, the description gets a 5 dp bottom margin,
                // converted to pixels.
                layoutParams.bottomMargin = ScreenUtil.dpToPx(5);
                holder.desTv.setLayoutParams(layoutParams);
            }
            // Status 1 shows the processing drawable; every other status shows the redeemed one.
            if (integralInspectInfo.getGiftStatus() == 1) {
                holder.stateIv.setBackgroundResource(R.drawable.vsdk_integral_processing);
            } else {
                holder.stateIv.setBackgroundResource(R.drawable.vsdk_integral_redeemed);
            }
        } catch (Exception e) {
            // A failed parse leaves the row only partly filled, holding whatever was set before
            // the exception.
            e.printStackTrace();
            BlackLog.showLogW("IntegralInspectAdapter", "解释数据出错");
        }
    }

    @Override
    public IntegralInspectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mAct).inflate(R.layout.vsdk_layout_integral_inspect_item, parent, false);
        return new IntegralInspectViewHolder(v);
    }

    /**
     * 复制激活码
     */
    private void copyGiftCode(IntegralInspectViewHolder holder, View v) {
        CharSequence copyContent = holder.rewardsGiftCodeTv.getText();
        // The toast wording follows the boolean result of the clipboard call.
        if (ClipBoardUtils.setSysClipboardText(mAct, copyContent.toString())) {
            CustomLog.Toast(mAct, R.string.vsdk_copy_info_success);
        } else
            CustomLog.Toast(mAct, R.string.vsdk_copy_info_fail);

    }

    static class IntegralInspectViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTv;
        public TextView desTv;
        public TextView pointTv;
        public TextView timeTv;
        public ImageView stateIv;

        /**
         * These views are private, yet the enclosing adapter can reach them because the holder is
         * nested inside it.
         */
        private TextView rewardsGiftCodeTv;
        private TextView rewardsCopyTv;
        private TextView rewardsHintTv;

        public IntegralInspectViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.view_integral_inspect_item_name);
            desTv = itemView.findViewById(R.id.view_integral_inspect_item_des);
            pointTv = itemView.findViewById(R.id.view_integral_inspect_item_point);
            timeTv = itemView.findViewById(R.id.view_integral_inspect_item_time);
            stateIv = itemView.findViewById(R.id.view_integral_inspect_item_state_iv);

            rewardsGiftCodeTv = itemView.findViewById(R.id.view_integral_inspect_item_code_tv);
            rewardsCopyTv = itemView.findViewById(R.id.view_integral_inspect_item_copy_code_tv);
            rewardsHintTv = itemView.findViewById(R.id.view_integral_inspect_item_hint_code_tv);
        }
    }
}
