/*
 * Builds one integral dialog's content and picks what to show from the type passed in. The type
 * selects showInspect, showWebRule, showDetail, showSubmit or showStore, and the setters must
 * supply the data those methods read before initView runs. Clicks on the OK, back and copy views
 * all go to onClick. OK either closes the dialog or, on the submit view, posts an exchange
 * request. A successful exchange marks the item in the caller's store adapter and broadcasts the
 * points spent.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbevia.tools.data.ClipBoardUtils;
import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.component.adapter.IntegralDetailAdapter;
import com.welnemex.sdk.core.component.adapter.IntegralInspectAdapter;
import com.welnemex.sdk.core.component.adapter.IntegralStoreAdapter;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.core.data.entity.IntegralEntity;
import com.welnemex.sdk.core.data.info.GameRoleInfo;
import com.welnemex.sdk.core.data.info.IntegralDetailInfo;
import com.welnemex.sdk.core.data.info.IntegralInspectInfo;
import com.welnemex.sdk.core.data.info.IntegralStoreInfo;
import com.welnemex.sdk.core.ui.dialog.IntegralDialog;
import com.welnemex.sdk.core.util.ScreenUtil;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.ArrayList;

/**
 * @Description: 积分弹窗视图
 */
public class IntegralHintLayout extends BaseLayout {
    private String TAG = "IntegralHintLayout";
    /**
     * Dialog that owns the content views; every view lookup and every dismiss goes through it.
     */
    private IntegralDialog dialog;
    private LinearLayout rootLayout;
    private FrameLayout contentFrame;
    /**
     * Chooses the content in initView: 0 inspect, 1 web rule, 2 detail, 3 submit, 4 store.
     * onConfirm also reads it to decide whether OK submits an exchange.
     */
    private int layoutType;
    private TextView titleText;
    private ImageView titleImage;
    private ImageView backImage;
    private RelativeLayout titleLayout;
    private RecyclerView contentRecycler;
    private LinearLayout helpLayout;
    private Button okButton;
    private WebView webView;
    private String htmlContent;
    private ArrayList<IntegralInspectInfo> inspectList;
    private ArrayList<IntegralDetailInfo> detailList;
    private ArrayList<IntegralStoreInfo> storeList;
    private RelativeLayout submitLayout;
    private TextView gameNameText;
    private TextView serverNameText;
    private TextView roleIdText;
    private TextView roleNameText;
    private IntegralStoreInfo selectedStoreInfo;
    private IntegralStoreAdapter storeAdapter;
    private String giftCode;
    private TextView descriptionOneText;
    private TextView descriptionTwoText;
    private LinearLayout submitContentLayout;
    private TextView submitHintText;
    private TextView giftCodeText;
    private TextView copyButton;
    /**
     * Used only by showSubmit, where 1 selects the gift-code view and any other value selects the
     * role-confirmation form; setGiftCode and setExchangeTarget both write it.
     */
    private int mode;
    /**
     * Adapter owned by the caller's store list, kept so a successful exchange can mark the
     * redeemed row in place.
     */
    private IntegralStoreAdapter exchangeAdapter;
    private int selectedPosition;
    /**
     * Stores the dialog and type only; no views exist yet, so the setters below can still be
     * called.
     */
    public IntegralHintLayout(IntegralDialog dialog, Activity context, int type) {
        super(context);
        this.layoutType = type;
        this.dialog = dialog;
    }

    @Override
    protected void initView() {
        // The layout file is chosen by current orientation, and both files must define every id
        // looked up below, since the results are used without null checks.
        if(mGameAct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            dialog.setContentView(R.layout.vsdk_layout_integral_hint_landscape);
        } else {
            dialog.setContentView(R.layout.vsdk_layout_integral_hint_portrait);
        }
        rootLayout = dialog.findViewById(R.id.view_integral_hint_rootview_ll);
        contentFrame = dialog.findViewById(R.id.view_integral_hint_content_fl);
        backImage = dialog.findViewById(R.id.view_integral_hint_back_iv);
        titleImage = dialog.findViewById(R.id.view_integral_hint_title_iv);
        titleText = dialog.findViewById(R.id.view_integral_hint_tilte_tv);
        titleLayout = dialog.findViewById(R.id.view_integral_hint_title_rl);
        contentRecycler = dialog.findViewById(R.id.view_integral_hint_content_rv);
        helpLayout = dialog.findViewById(R.id.view_integral_hint_help_ll);
        okButton = dialog.findViewById(R.id.view_integral_hint_ok_bt);
        // Touch listeners are set alongside click listeners on each clickable view; this class
        // receives both.
        backImage.setOnClickListener(this);
        backImage.setOnTouchListener(this);
        okButton.setOnClickListener(this);
        okButton.setOnTouchListener(this);
        // A type outside 0 to 4 falls through, leaving the inflated layout with no content set up.
        switch (layoutType){
            case 0:
                showInspect();
                break;
            case 1:
                showWebRule();
                break;
            case 2:
                showDetail();
                break;
            case 3:
                showSubmit();
                break;
            case 4:
                showStore();
                break;
        }
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void onLoadingDialogCancel() {

    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity, so copyButton only matches after showSubmit has assigned
        // it in gift-code mode; until then it is null and cannot equal a clicked view.
        if(view == okButton){
            onConfirm();
        } else if(view == backImage){
            dialog.dismiss();
        } else if(view == copyButton){
            CharSequence charSequence = giftCodeText.getText();
            // The dialog closes only when the clipboard write reports success, so the user can
            // retry after a failure toast.
            boolean isCopy = ClipBoardUtils.setSysClipboardText(mGameAct,charSequence.toString());
            if(isCopy){
                CustomLog.Toast(mGameAct, R.string.vsdk_copy_info_success);
                dialog.dismiss();
            }else{
                CustomLog.Toast(mGameAct, R.string.vsdk_copy_info_fail);
            }
        }
    }

    @Override
    protected void saveState() {

    }

    @Override
    protected void restoreState() {

    }

    @Override
    public void onDestroy() {
        BlackLog.showLogD(TAG,"onDestroy");
        // storeAdapter exists only when the store view was built, and webView only for the web
        // rule view, hence the null checks. Clearing webView keeps a second onDestroy from
        // destroying it twice.
        if(storeAdapter != null){
            storeAdapter.onDestroy();
        }
        if(webView != null){
            webView.destroy();
            webView = null;
        }
    }
    /**
     * 显示积分商城界面
     */
    private void showStore() {
        contentRecycler.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.GONE);
        titleImage.setBackgroundResource(R.drawable.vsdk_view_floatball_integral_store_white);
        titleText.setText(mGameAct.getResources().getString(R.string.vsdk_integral_point_store));
        // Casting to RelativeLayout.LayoutParams assumes the content frame's parent in both layout
        // files is a RelativeLayout. The frame is fixed at 220dp so the list scrolls inside it.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentFrame.getLayoutParams();
        layoutParams.height = ScreenUtil.dpToPx(220);
        contentFrame.setLayoutParams(layoutParams);
        contentRecycler.setLayoutManager(new LinearLayoutManager(mGameAct));
        // storeList comes from setStoreList and must be set before initView; this adapter is
        // released in onDestroy.
        storeAdapter = new IntegralStoreAdapter(mGameAct,storeList);
        contentRecycler.setAdapter(storeAdapter);
        contentRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * 显示兑换提交界面
     */
    private void showSubmit() {
        // setGiftCode(1, code) leads here. The dialog shrinks to a 50dp transparent strip with no
        // title or OK button, so only the copy link acts.
        if(mode == 1){//礼品码界面
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
            layoutParams.height = ScreenUtil.dpToPx(50);
            rootLayout.setLayoutParams(layoutParams);
            rootLayout.setBackground(null);
            // Gravity is only set on the root of the gift-code view, which centres the small
            // submit block in the strip.
            rootLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            titleLayout.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
            submitContentLayout = dialog.findViewById(R.id.view_integral_hint_content_submit_Ll);
            submitContentLayout.setVisibility(View.VISIBLE);
            submitHintText = dialog.findViewById(R.id.view_integral_hint_content_submit_tv);
            giftCodeText = dialog.findViewById(R.id.view_integral_hint_content_submit_gift_code_tv);
            copyButton = dialog.findViewById(R.id.view_integral_hint_content_submit_copy);
            String submitContent = mGameAct.getResources().getString(R.string.vsdk_integral_gift_code) + ":";
            submitHintText.setText(submitContent);
            giftCodeText.setText(giftCode);
            String string = mGameAct.getResources().getString(R.string.vsdk_ask_fivestar_btn_confirm_copy);
            // The copy label is wrapped in u tags, and Html.fromHtml turns that into an underlined
            // span so it reads as a link.
            copyButton.setText(Html.fromHtml("<u>" + string + "</u>"));
            copyButton.setOnClickListener(this);
            copyButton.setOnTouchListener(this);
        } else {
            // Role-confirmation form. Here OK becomes the submit button, and onConfirm sends the
            // exchange when layoutType is 3.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
            layoutParams.height = ScreenUtil.dpToPx(280);
            rootLayout.setLayoutParams(layoutParams);
            submitLayout = dialog.findViewById(R.id.view_integral_hint_content_submit_rl);
            submitLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            titleImage.setVisibility(View.GONE);
            titleText.setText(mGameAct.getResources().getString(R.string.vsdk_integral_exchange_role_title));
            titleText.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) okButton.getLayoutParams();
            params.bottomMargin = ScreenUtil.dpToPx(15);
            okButton.setLayoutParams(params);
            okButton.setText(mGameAct.getResources().getString(R.string.vsdk_btn_submit));
            gameNameText = dialog.findViewById(R.id.view_integral_hint_submit_game_tv);
            serverNameText = dialog.findViewById(R.id.view_integral_hint_submit_server_tv);
            roleIdText = dialog.findViewById(R.id.view_integral_hint_submit_roleId_tv);
            roleNameText = dialog.findViewById(R.id.view_integral_hint_submit_roleName_tv);
            descriptionOneText = dialog.findViewById(R.id.view_integral_hint_submit_des_first);
            descriptionTwoText = dialog.findViewById(R.id.view_integral_hint_submit_des_two);

            String gameText = mGameAct.getResources().getString(R.string.vsdk_integral_game_name) + ":" + GameRoleInfo.getInstance().getGameName();
            String serverText = mGameAct.getResources().getString(R.string.vsdk_integral_server_name) + ":" + GameRoleInfo.getInstance().getServerName();
            // These locals shadow the fields of the same name, so the fields are set through this.
            // below.
            String roleIdText = mGameAct.getResources().getString(R.string.vsdk_integral_role_id) + ":" + GameRoleInfo.getInstance().getRoleId();
            String roleNameText = mGameAct.getResources().getString(R.string.vsdk_integral_role_name) + ":" + GameRoleInfo.getInstance().getRoleName();
            gameNameText.setText(gameText);
            serverNameText.setText(serverText);
            this.roleIdText.setText(roleIdText);
            this.roleNameText.setText(roleNameText);
        }
    }

    /**
     * Sends the exchange for selectedStoreInfo. The caller disables okButton first, and every path
     * below enables it again, so only one request is in flight per press.
     */
    private void exchange(){
        // With no target set via setExchangeTarget there is nothing to send, so the button is
        // released and the dialog stays open.
        if(selectedStoreInfo == null){
            Toast.makeText(mGameAct,"info null",Toast.LENGTH_SHORT).show();
            okButton.setEnabled(true);
            return;
        }
        IntegralEntity.IntegralHandExchangeRequest request = new IntegralEntity.IntegralHandExchangeRequest(mGameAct, selectedStoreInfo.getGiftId());
        RequestControl.getInstance().doPost(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String data) {
                IntegralEntity.IntegralHandExchangeResponse rep = new IntegralEntity.IntegralHandExchangeResponse(data);
                // The dialog is dismissed after every parsed response: success, state 103 and any
                // other failure. Only onError and onCancel leave it open.
                if(rep.isSuccess()){
                    int redeemNum = selectedStoreInfo.getRedeemNum();
                    // Only items whose redeem count is 1 or 2 are marked exchanged. For example,
                    // redeemNum 1 with selectedPosition 3 sets row 3's exchange flag to 1 and
                    // hands the same list back to the adapter, which must still hold that row.
                    if(redeemNum == 1 || redeemNum == 2){
                        ArrayList<IntegralStoreInfo> list = exchangeAdapter.getData();
                        IntegralStoreInfo storeInfo = list.get(selectedPosition);
                        storeInfo.setExchange(1);
                        exchangeAdapter.setData(list);
                    }
                    Toast.makeText(mGameAct,mGameAct.getResources().getString(R.string.vsdk_integral_exchange_success),Toast.LENGTH_SHORT).show();
                    // Other components listening for this action receive the item's real point
                    // cost under update_point to refresh their balance.
                    Intent intent = new Intent();
                    intent.setAction("com.integral.update");
                    intent.putExtra("update_point",selectedStoreInfo.getRealPoint());
                    mGameAct.sendBroadcast(intent);
                } else if(rep.getState() == 103){//积分不足
                    Toast.makeText(mGameAct,mGameAct.getResources().getString(R.string.vsdk_integral_lack_of_integral),Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mGameAct,mGameAct.getResources().getString(R.string.vsdk_integral_exchange_failure),Toast.LENGTH_SHORT).show();
                }
                okButton.setEnabled(true);
                dialog.dismiss();
            }

            @Override
            public void onError(ErrorInfo data) {
                okButton.setEnabled(true);
                Toast.makeText(mGameAct,data.getMsg(),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                okButton.setEnabled(true);
                Toast.makeText(mGameAct,mGameAct.getResources().getString(R.string.vsdk_tips_btn_redeem_cancel),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Disabling before the call blocks repeat taps until a callback in exchange re-enables the
     * button. Every other type just closes the dialog.
     */
    private void onConfirm() {
        if(layoutType == 3){
            okButton.setEnabled(false);
            exchange();
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Read by showWebRule, so it must be set before initView.
     */
    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    /**
     * 显示web页面
     */
    private void showWebRule() {
        helpLayout.setVisibility(View.VISIBLE);
        // The WebView is created in code and added to helpLayout instead of being declared in the
        // layout. onDestroy destroys it.
        webView = new WebView(mGameAct);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setPadding(ScreenUtil.dpToPx(10),ScreenUtil.dpToPx(10),ScreenUtil.dpToPx(10),ScreenUtil.dpToPx(10));
        webView.setLayoutParams(layoutParams);
        helpLayout.addView(webView);
        // loadDataWithBaseURL takes the data as plain text, so '#' and '%' in the HTML stay intact.
        // A null htmlContent loads an empty page.
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
        String title = mGameAct.getResources().getString(R.string.vsdk_integral_point_activity_rule);
        titleText.setText(title);
        // The back arrow is hidden here, so OK, which dismisses for this type, is the on-screen
        // way out.
        titleImage.setVisibility(View.GONE);
        backImage.setVisibility(View.GONE);
    }

    /**
     * Read by showInspect; must be set before initView.
     */
    public void setInspectList(ArrayList<IntegralInspectInfo> inspectList) {
        this.inspectList = inspectList;
    }

    public void setStoreList(ArrayList<IntegralStoreInfo> storeList){
        this.storeList = storeList;
    }

    /**
     * 显示奖励查看
     */
    private void showInspect() {
        // Unlike the detail and store views, OK stays visible and the content frame keeps its
        // layout height.
        contentRecycler.setVisibility(View.VISIBLE);
        titleImage.setVisibility(View.VISIBLE);
        titleImage.setBackgroundResource(R.drawable.vsdk_view_floatball_integral_inspect_white);
        titleText.setText(mGameAct.getResources().getString(R.string.vsdk_integral_award_inspect));
        contentRecycler.setLayoutManager(new LinearLayoutManager(mGameAct));
        contentRecycler.setAdapter(new IntegralInspectAdapter(mGameAct,inspectList));
        contentRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Mode 1 makes showSubmit display this code for copying. Calling setExchangeTarget afterwards
     * overwrites mode.
     */
    public void setGiftCode(int mode,String giftCode) {
        this.mode = mode;
        this.giftCode = giftCode;
    }

    /**
     * Sets up the exchange that OK submits on the submit view. position indexes
     * integralStoreAdapter's data and is used when the exchange succeeds.
     */
    public void setExchangeTarget(int mode,IntegralStoreInfo integralStoreInfo, int position, IntegralStoreAdapter integralStoreAdapter) {
        this.mode = mode;
        this.selectedStoreInfo = integralStoreInfo;
        this.selectedPosition = position;
        this.exchangeAdapter = integralStoreAdapter;
    }

    /**
     * Read by showDetail; must be set before initView.
     */
    public void setDetailList(ArrayList<IntegralDetailInfo> detailList) {
        this.detailList = detailList;
    }

    /**
     * 显示积分明细
     */
    private void showDetail() {
        // Like the store view, it hides OK and fixes the content frame at 220dp, so the back arrow
        // is the visible close control.
        contentRecycler.setVisibility(View.VISIBLE);
        titleImage.setVisibility(View.VISIBLE);
        titleImage.setBackgroundResource(R.drawable.vsdk_view_floatball_integral_detail_white);
        titleText.setText(mGameAct.getResources().getString(R.string.vsdk_integral_point_detail));
        okButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentFrame.getLayoutParams();
        layoutParams.height = ScreenUtil.dpToPx(220);
        contentFrame.setLayoutParams(layoutParams);
        contentRecycler.setLayoutManager(new LinearLayoutManager(mGameAct));
        contentRecycler.setLayoutManager(new LinearLayoutManager(mGameAct));
        contentRecycler.setAdapter(new IntegralDetailAdapter(mGameAct,detailList));
        contentRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Both presenter callbacks are empty, since exchange handles its request result through its
     * own callback.
     */
    @Override
    public void onPresentSuccess(int requestCode, BaseEntity.Response response) {

    }

    @Override
    public void onPresentError(int requestCode, ErrorInfo data) {

    }

}
