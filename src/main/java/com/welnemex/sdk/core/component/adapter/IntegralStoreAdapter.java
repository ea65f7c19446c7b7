/*
 * Drives the points store list, where each IntegralStoreInfo row shows a name, content, a price
 * line, a deadline, remaining stock and an exchange button. The price line depends on whether the
 * current time falls inside the item's discount window. That current time is the server-supplied
 * time plus one minute for each tick of a main-thread timer, and every tick rebinds all rows.
 * Pressing exchange either posts an exchange request directly (exchange type 1) or opens
 * IntegralDialog, which is handed this adapter. A successful request marks limited items as
 * exchanged, shows the result dialog and broadcasts the points used. The timer keeps running until
 * onDestroy clears the handler.
 */
package com.welnemex.sdk.core.component.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.core.data.entity.IntegralEntity;
import com.welnemex.sdk.core.data.info.IntegralStoreInfo;
import com.welnemex.sdk.core.ui.dialog.IntegralDialog;
import com.welnemex.sdk.core.ui.widget.CenteredImageSpan;
import com.welnemex.sdk.core.util.DateUtil;
import com.welnemex.sdk.core.util.ReboundUtil;
import com.welnemex.sdk.core.util.ScreenUtil;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.util.BitmapUtil;

import java.util.ArrayList;

/**
 * 积分商城适配器
 */
public class IntegralStoreAdapter extends RecyclerView.Adapter<IntegralStoreAdapter.IntegralStoreViewHolder>
        implements View.OnTouchListener {
    private String TAG = "IntegralStoreAdapter";
    private Activity mAct;
    private ArrayList<IntegralStoreInfo> mList;
    /**
     * Number of timer ticks since the timer started; each tick adds 60 seconds to every row's
     * server time when discounts are checked.
     */
    private int mCount;

    private Handler mHandler;
    /**
     * Created together with mHandler on the first bind; it reposts itself, so this one runnable
     * keeps the whole list refreshing.
     */
    private Runnable mDownTimeRunnable;
    /**
     * Tick interval in milliseconds: 60 * 1000 = 60000, one minute, which matches the 60 seconds
     * added per mCount.
     */
    private static final int LOOP_DOWN_TIME = 60 * 1000;

    public IntegralStoreAdapter(Activity act, ArrayList<IntegralStoreInfo> list) {
        mAct = act;
        mList = list;
    }

    public void onDestroy() {
        if (mHandler != null) {
            // Removing all callbacks stops the self-reposting runnable, and nulling the handler
            // lets a later startDownTimer call create a fresh one.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    public ArrayList<IntegralStoreInfo> getData() {
        return mList;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setData(ArrayList<IntegralStoreInfo> list) {
        // Replaces the list by reference and redraws all rows; mCount is not reset, so the time
        // offset keeps growing.
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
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
        // Returns false so the button's click listener still runs after the press effect.
        return false;
    }

    @Override
    public void onBindViewHolder(IntegralStoreViewHolder holder, int position) {
        BlackLog.showLogD(TAG, " store onBindViewHolder");
        try {
            IntegralStoreInfo integralStoreInfo = mList.get(position);
            holder.desTv.setText(integralStoreInfo.getGiftContent());
            holder.nameTv.setText(integralStoreInfo.getGiftName());
            int redeemNum = integralStoreInfo.getRedeemNum();
            // A redeem number of 1 or 2 marks a limited item: it shows the redeem label here, and
            // requestExchange marks such items exchanged after a successful request.
            if (redeemNum == 1 || redeemNum == 2) {
                holder.redeemNumTv.setVisibility(View.VISIBLE);
            } else {
                holder.redeemNumTv.setVisibility(View.GONE);
            }

            int giftPoint = integralStoreInfo.getGiftPoint();
            int realPoint = integralStoreInfo.getRealPoint();
            String discountEndTime = integralStoreInfo.getDiscountEndTime();
            String discountStartTime = integralStoreInfo.getDiscountStartTime();
            // The server time is a string of seconds. For example, "1000" with mCount 3 gives
            // "1180". It is parsed as an int, so an out-of-range or non-numeric value throws and
            // the catch clears the row.
            String curUnix = String.valueOf(Integer.parseInt(integralStoreInfo.getCurTime()) + mCount * 60);
            String giftUseTime = integralStoreInfo.getGiftUseTime();

            boolean isDiscount = false;
            // Both bounds are inclusive: with start 1000 and end 1200, a curUnix of 1180 is inside
            // the window and 1201 is not.
            if (Long.parseLong(discountStartTime) <= Long.parseLong(curUnix) &&
                    Long.parseLong(curUnix) <= Long.parseLong(discountEndTime)) {
                isDiscount = true;
            }
            String time = DateUtil.getDataFormatToDay(Long.parseLong(giftUseTime) * 1000);
            // Free case: a real price of 0 inside the discount window shows the free label, a
            // clock icon and the countdown to the discount end.
            if (realPoint == 0 && isDiscount) {

                String discountDownTime = DateUtil.getGiftDiscountDownTime(curUnix, discountEndTime);

                BlackLog.showLogD(TAG, " store discountDownTime:" + discountDownTime);

                StringBuffer pointStr = new StringBuffer();
                pointStr.append("(");

                pointStr.append(mAct.getResources().getString(R.string.vsdk_integral_free_exchange));
                pointStr.append("  ");

                // The text is plain here, so the span covers exactly the three placeholder
                // characters "img" that the clock image is set over.
                int imgIndexStart = pointStr.toString().length();
                int imgIndexEnd = pointStr.toString().length() + 3;
                pointStr.append("img");
                pointStr.append("  ");
                pointStr.append(discountDownTime);
                pointStr.append(")");

                Bitmap bitmap = BitmapFactory.decodeResource(mAct.getResources(), R.drawable.vsdk_integral_store_clock);
                CenteredImageSpan imageSpan = new CenteredImageSpan(mAct, BitmapUtil.imageScale(bitmap,
                        ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(10)));
                // The clock bitmap is decoded and scaled to 10x10 dp on each bind before the span
                // is placed over the placeholder.
                SpannableString spannable = new SpannableString(pointStr.toString());
                spannable.setSpan(imageSpan, imgIndexStart, imgIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.priceTv.setText(spannable);
            } else if (realPoint > 0 && realPoint < giftPoint && isDiscount) {

                String discountDownTime = DateUtil.getGiftDiscountDownTime(curUnix, discountEndTime);

                BlackLog.showLogD(TAG, " store 2discountDownTime:" + discountDownTime);

                StringBuffer pointStr = new StringBuffer();
                pointStr.append("(");

                pointStr.append(mAct.getResources().getString(R.string.vsdk_integral_exchange_point));
                pointStr.append(":");
                // The <S> tag becomes strikethrough only after Html.fromHtml, and the tag
                // characters do not appear in the rendered text.
                pointStr.append("<S>" + giftPoint + "</S>");
                pointStr.append("  ");

                pointStr.append(mAct.getResources().getString(R.string.vsdk_integral_discount_exchange));
                pointStr.append(":");
                pointStr.append(realPoint);
                pointStr.append("  ");

                // Offsets are measured on the rendered Html text, not the raw buffer, because the
                // tags vanish on rendering; e.g. "<S>100</S>" counts 3 characters, not 10.
                int imgIndexStart = Html.fromHtml(pointStr.toString()).length();
                pointStr.append("img");
                int imgIndexEnd = Html.fromHtml(pointStr.toString()).length();
                pointStr.append("  ");
                pointStr.append(discountDownTime);
                pointStr.append(")");

                Bitmap bitmap = BitmapFactory.decodeResource(mAct.getResources(), R.drawable.vsdk_integral_store_clock);
                CenteredImageSpan imageSpan = new CenteredImageSpan(mAct, BitmapUtil.imageScale(bitmap,
                        ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(10)));
                // The span has to be set on the same rendered text in which the offsets were
                // measured.
                SpannableString spannable = new SpannableString(Html.fromHtml(pointStr.toString()));
                spannable.setSpan(imageSpan, imgIndexStart, imgIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.priceTv.setText(spannable);
            } else {
                // Reached when outside the window, or when the real price is not below the
                // original; only the original gift point is shown.
                StringBuffer pointStr = new StringBuffer();
                pointStr.append("(");
                pointStr.append(mAct.getResources().getString(R.string.vsdk_integral_exchange_point));
                pointStr.append(":");
                pointStr.append(giftPoint);
                pointStr.append(")");
                holder.priceTv.setText(pointStr.toString());
            }


            String hintStr = mAct.getResources().getString(R.string.vsdk_integral_exchange_deadline_time) + ":" + time;
            String numStr = mAct.getResources().getString(R.string.vsdk_integral_point_exchange_number) + ":" + integralStoreInfo.getRemainNumber();

            holder.timeTv.setText(hintStr);
            holder.numTv.setText(numStr);

            // An exchange value of 1 disables the button with the already-exchanged label. Other
            // values re-enable it, which recycled holders need after showing a disabled row.
            if (integralStoreInfo.getExchange() == 1) {
                holder.exchangeTv.setText(mAct.getResources().getString(R.string.vsdk_integral_point_has_exchange));
                holder.exchangeTv.setEnabled(false);
            } else {
                holder.exchangeTv.setText(mAct.getResources().getString(R.string.vsdk_integral_point_exchange));
                holder.exchangeTv.setEnabled(true);
                // Captures this bind's entry, position and redeem number for the click.
                holder.exchangeTv.setOnClickListener(view -> onExchangeClick(integralStoreInfo, position, redeemNum, view));
                holder.exchangeTv.setOnTouchListener(IntegralStoreAdapter.this);
            }
            // Called on every bind, but only the first call creates the timer, because it checks
            // for a null handler.
            startDownTimer();

        } catch (Exception e) {
            e.printStackTrace();
            BlackLog.showLogD(TAG, " store Exception:" + e.toString());
            holder.priceTv.setText("");
            holder.timeTv.setText("");
            holder.numTv.setText("");
            holder.exchangeTv.setOnClickListener(null);
            holder.exchangeTv.setEnabled(false);


        }
    }


    @Override
    public IntegralStoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mAct).inflate(R.layout.vsdk_layout_integral_store_item, parent, false);
        return new IntegralStoreViewHolder(v);
    }

    private void onExchangeClick(IntegralStoreInfo integralStoreInfo, int position, int redeemNum, View view) {
        // Type 1 exchanges immediately, passing the real (possibly discounted) price. Other types
        // go through IntegralDialog, which receives this adapter and the position.
        if (integralStoreInfo.getGiftExchangeType() == 1) {
            requestExchange(position, integralStoreInfo.getGiftId(), integralStoreInfo.getGiftExchangeType(), integralStoreInfo.getRealPoint(), redeemNum);
        } else {
            IntegralDialog.create(mAct).withStoreItem(integralStoreInfo.getGiftExchangeType(), integralStoreInfo, position, this).show();
        }
    }

    static class IntegralStoreViewHolder extends RecyclerView.ViewHolder {
        public String mDiscountEndTime;
        public TextView nameTv;
        public TextView redeemNumTv;
        public TextView priceTv;
        public TextView desTv;
        public TextView timeTv;
        public TextView numTv;
        public Button exchangeTv;


        public IntegralStoreViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.view_integral_store_item_name);
            priceTv = itemView.findViewById(R.id.view_integral_store_item_price);
            desTv = itemView.findViewById(R.id.view_integral_store_item_des);
            timeTv = itemView.findViewById(R.id.view_integral_store_item_time);
            numTv = itemView.findViewById(R.id.view_integral_store_item_num);
            exchangeTv = itemView.findViewById(R.id.view_integral_store_exchange_bt);
            redeemNumTv = itemView.findViewById(R.id.view_integral_store_item_redeem_num_tv);
        }
    }

    /**
     * 点击兑换
     */
    public void requestExchange(int position, String giftID, int exchangeType, int point, int redeemNum) {
        // 请求兑换
        IntegralEntity.IntegralExchangeRequest exchangeRequest = new IntegralEntity.IntegralExchangeRequest(mAct, giftID);
        // Posts an exchange request for the gift id; the callback decides the outcome from the
        // parsed response.
        RequestControl.getInstance().doPost(exchangeRequest, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String ret) {
                IntegralEntity.IntegralExchangeResponse exchangeResponse = new IntegralEntity.IntegralExchangeResponse(ret);
                if (exchangeResponse.isSuccess()) {
                    // Only limited items (redeem number 1 or 2) are marked exchanged and redrawn,
                    // and the item is looked up by the position captured at bind time.
                    if (redeemNum == 1 || redeemNum == 2) {
                        IntegralStoreInfo itemData = mList.get(position);
                        itemData.setExchange(1);
                        notifyDataSetChanged();
                    }
                    IntegralDialog.create(mAct).withItem(exchangeType, exchangeResponse.getGiftCode()).show();

                    // Broadcasts the action "com.integral.update", carrying the point value passed
                    // in under "update_point".
                    Intent intent = new Intent();
                    intent.setAction("com.integral.update");
                    intent.putExtra("update_point", point);
                    mAct.sendBroadcast(intent);
                } else {
                    // State 103 gets the not-enough-points message; any other failure state gets a
                    // generic exchange-failure message.
                    if (exchangeResponse.getState() == 103) {
                        Toast.makeText(mAct, mAct.getResources().getString(R.string.vsdk_integral_lack_of_integral), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mAct, mAct.getResources().getString(R.string.vsdk_integral_exchange_failure), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onCancel() {
                Toast.makeText(mAct, mAct.getResources().getString(R.string.vsdk_tips_btn_redeem_cancel), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // Shows the message from ErrorInfo as is.
                Toast.makeText(mAct, errorInfo.getMsg(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startDownTimer() {
        // The null check keeps one timer per adapter until onDestroy, and the first tick comes one
        // minute after the first bind.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
            mDownTimeRunnable = new Runnable() {
                @Override
                public void run() {
                    mCount++;
                    BlackLog.showLogD(TAG, " store mDownTimeRunnable");
                    // Each tick raises the offset and rebinds all rows, so discount windows and
                    // countdowns are recomputed against the advanced time.
                    notifyDataSetChanged();
                    mHandler.postDelayed(this, LOOP_DOWN_TIME);
                }
            };
            mHandler.postDelayed(mDownTimeRunnable, LOOP_DOWN_TIME);
        }
    }
}
