/*
 * Fills a PromptDialog that asks whether to redeem a promotion. The message text depends on
 * whether the dialog's SKU ID ends in ".rew", and the SKU title is inserted in brackets. For the
 * two known promo types, the redeem button notifies the dialog's positive action and then
 * dismisses it; any other type, and the cancel button, only dismiss.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class ExchangeTipsLayout extends BaseLayout {

    //一、主要View视图及数据源

    private Button positiveButton;
    private Button negativeButton;

    private TextView contentText;
    private TextView titleText;

    private PromptDialog dialog;
    /**
     * Selects the confirm behaviour; only "ask_redeem_promo" and "ask_play_points_promo" are
     * matched.
     */
    private String promoType;

    public ExchangeTipsLayout(PromptDialog dialog, Activity activity, String promoType) {
        super(activity);
        this.dialog = dialog;
        this.promoType = promoType; // ask_redeem_promo、ask_play_points_promo
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
        dialog.setContentView(R.layout.vsdk_layout_exchange_tips);

        positiveButton = (Button) dialog.findViewById(R.id.layout_tips_positive_btn);
        negativeButton = (Button) dialog.findViewById(R.id.layout_tips_negative_btn);
        contentText = (TextView) dialog.findViewById(R.id.layout_tips_content_tv);
        titleText = (TextView) dialog.findViewById(R.id.layout_tips_title_tv);

        String promoName = dialog.getSkuTitle();
        String promoCode = dialog.getSkuId();

        String emptyStr = "";
        String customBrackets = emptyStr;
        // A title such as "Gold Pack" becomes "[Gold Pack]"; an empty or null title inserts
        // nothing into the message.
        if(!TextUtils.isEmpty(promoName)) customBrackets = "[" + promoName + "]";

        // IDs ending in ".rew" use the play points text, and every other ID uses the redeem text.
        if(promoCode.endsWith(".rew"))
        {
            contentText.setText(String.format(mCtx.getString(R.string.vsdk_tips_content_ask_play_points_promo),customBrackets));
        }
        else
        {
            contentText.setText(String.format(mCtx.getString(R.string.vsdk_tips_content_ask_redeem_promo),customBrackets));
        }

        positiveButton.setText(R.string.vsdk_tips_btn_redeem_now);
        positiveButton.setOnClickListener(this);
        positiveButton.setOnTouchListener(this);
        negativeButton.setText(R.string.vsdk_tips_btn_redeem_cancel);
        negativeButton.setOnClickListener(this);
        negativeButton.setOnTouchListener(this);

    }

    // 取消
    private void cancel()
    {
        switch (promoType)
        {
            case "ask_play_points_promo":
            case "ask_redeem_promo":
                dialog.dismissWithCancel();
                break;
            default:
                dialog.dismissWithCancel();
        }
    }

    // 确认
    private void confirm()
    {
        switch (promoType)
        {
            case "ask_play_points_promo":
            case "ask_redeem_promo":
                // notifyPositive runs before the dismiss, so the positive action is reported
                // first.
                dialog.notifyPositive();
                dialog.dismissWithCancel();
                break;
            default:
                // Unknown promo types close the dialog without notifying.
                dialog.dismissWithCancel();
        }
    }

    // BaseLayout interface -------------------------------------------------------------------------------------------------
    @Override
    public void onClick(View v)
    {
        if(v == positiveButton) confirm();
        else if(v == negativeButton) cancel();
    }

    @Override
    protected void onLoadingDialogCancel() {

    }

    @Override
    protected void saveState() {

    }

    @Override
    protected void restoreState() {

    }

    @Override
    public void onPresentError(int code, ErrorInfo errorInfo) {

    }

    @Override
    public void onPresentSuccess(int code, BaseEntity.Response response) {

    }
}
