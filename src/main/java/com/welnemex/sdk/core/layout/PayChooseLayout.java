/*
 * Shows a payment chooser with two options inside the given PayDialog: the store billing option,
 * whose icon is swapped to match TempState.defaultLoginChannel, and another option. Clicking
 * either one dismisses the dialog if it is showing, then reports the choice through the callback,
 * null for store billing and "web" for the other. After either choice the dialog's restoreOnReShow
 * flag is set. The state and presenter hooks of BaseLayout are left empty.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixbevia.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.ui.dialog.PayDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class PayChooseLayout extends BaseLayout {

    private final PayDialog dialog;
    /**
     * Receives the chosen payment route; when null, a choice only dismisses the dialog.
     */
    private final ISDK.Callback<String> callback;

    /** event handle */
    private RelativeLayout iabPayLayout;
    private LinearLayout otherPayLayout;

    public PayChooseLayout(PayDialog dialog, Activity act, ISDK.Callback<String> callback) {
        super(act);
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    protected void initView() {
        dialog.setContentView(R.layout.vsdk_layout_paychoose);

        iabPayLayout = (RelativeLayout) dialog.findViewById(R.id.layout_paychoose_sdk_iab_rl);
        otherPayLayout = (LinearLayout) dialog.findViewById(R.id.layout_paychoose_other_ll);

        // Both options get a touch background color through SelectorUtils and use this class as
        // click listener.
        SelectorUtils.setLayoutOnTouchBackgroundColorSelector(this.mCtx, this.iabPayLayout, R.color.vsdk_paychoose_title_bg_color);
        iabPayLayout.setOnClickListener(this);

        SelectorUtils.setLayoutOnTouchBackgroundColorSelector(this.mCtx, this.otherPayLayout, R.color.vsdk_paychoose_title_bg_color);
        otherPayLayout.setOnClickListener(this);

        String defaultLoginChannel = TempState.defaultLoginChannel;
        // The hms, amazon, samsung and onestore channels replace the store billing icon; google,
        // web and any other value keep the icon from the layout file.
        switch (defaultLoginChannel){
            case "hms":
                ImageView ivHmsPay = (ImageView) dialog.findViewById(R.id.layout_paychoose_sdk_iab_iv);
                ivHmsPay.setImageResource(R.drawable.vsdk_payoptionment_hmspay);
                break;
            case "amazon":
                ImageView ivAmazonPay = (ImageView) dialog.findViewById(R.id.layout_paychoose_sdk_iab_iv);
                ivAmazonPay.setImageResource(R.drawable.vsdk_payoptionment_amazonpay);
                break;
            case "samsung":
                ImageView ivSamsungPay = (ImageView) dialog.findViewById(R.id.layout_paychoose_sdk_iab_iv);
                ivSamsungPay.setImageResource(R.drawable.vsdk_payoptionment_samsungpay);
                break;
            case "onestore":
                ImageView ivOneStorePay = (ImageView) dialog.findViewById(R.id.layout_paychoose_sdk_iab_iv);
                ivOneStorePay.setImageResource(R.drawable.vsdk_onestore);
                break;
            case "google":
            case "web":
            default:
                break;
        }

        dialog.initTextViewText(R.id.layout_paychoose_title_tv, R.string.vsdk_pay_choose_title_text);
        dialog.initTextViewText(R.id.layout_paychoose_content_tv, R.string.vsdk_pay_choose_content_text);
        dialog.initTextViewText(R.id.layout_paychoose_other_tv, R.string.vsdk_paychoose_other_text);

    }

    @Override
    protected void initPresenter() {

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
    public void onPresentSuccess(int requestCode, BaseEntity.Response response) {

    }

    @Override
    public void onPresentError(int requestCode, ErrorInfo err) {

    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the callback runs.
        if(iabPayLayout == v){
            dismissDialog();
            notifyIabSelected();
        } else if (otherPayLayout == v) {
            dismissDialog();
            notifyWebSelected();
        }
        // Set after either choice, once the dialog has been dismissed and the callback has
        // returned.
        dialog.restoreOnReShow = true;
    }

    private void dismissDialog(){
        // Dismisses only a dialog that is showing, so a second click does not dismiss it again.
        if(null != dialog && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    private void notifyIabSelected(){
        if(null != callback){
            // A null result selects store billing; notifyWebSelected passes "web" instead.
            callback.onSuccess(null);
        }
    }

    private void notifyWebSelected(){
        if(null != callback){
            callback.onSuccess("web");
        }
    }
}
