/*
 * Shows a dialog page of stored log records that the user can browse by type and copy to the
 * clipboard. initView binds the views of the dialog's layout, tags each type's image and label
 * with a type constant, then calls restoreState, which opens the first type. A click on an image
 * or label goes through selectLogType, which marks the chosen image and records logType; only a
 * change of type reloads the content. Order records are read per login channel, sorted newest
 * first and rendered as HTML into contentText, with entryCount kept for copyVisibleText.
 * copyVisibleText copies the entries at the scroll position and reports them at most once per ten
 * seconds.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixbevia.tools.data.ClipBoardUtils;
import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.ixbevia.tools.res.DensityUtils;
import com.ixbevia.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.control.SdCardFileControl;
import com.welnemex.sdk.core.data.entity.RechargeEntity;
import com.welnemex.sdk.core.thirdparty.google.billing.IabResultDatabase;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.frame.info.VersionInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The dialog passed in owns the window; this layout only fills and wires its content view, and
 * close hands control back to the dialog's login page.
 */
public class LogInfoLayout extends BaseLayout {

    private static final String TAG = "LogInfoLayout";

    private final LoginDialog dialog;

    /** -------- Top Part UI --------------- **/
    private TextView titleText;
    private ImageView backImage;

    private ImageView iabOrderImage;
    private TextView iabOrderText;
    private ImageView networkStateImage;
    private TextView networkStateText;
    private ImageView abnormalErrorImage;
    private TextView abnormalErrorText;

    private ScrollView scrollView;
    private TextView contentText;

    private Button confirmCopyButton;

    /**
     * Type images in the order restoreState reads them, so element 0 is the type shown when the
     * page opens; selectLogType walks this array to mark one image and unmark the rest.
     */
    private ImageView[] typeImages = null;


    /**
     * Tag of the type currently shown. It starts empty so the first selectLogType call never
     * matches and always loads content; it is also sent as the type in copy reports.
     */
    private String logType = "";

    private final StringBuffer logBuffer = new StringBuffer();

    /**
     * Number of entries rendered for the current type; copyVisibleText divides the line count by
     * it to estimate lines per entry, and the placeholder types reset it to 0.
     */
    private int entryCount = 0;

    /**
     * Tag values shared by each type's image and its label, so a click on either view selects the
     * same type.
     */
    private interface LogInfoType{
        String IAB_ORDER = "IAB_ORDER";
        String NETWORK_STATE = "NETWORK_STATE";
        String ABNORMAL_ERROR = "ABNORMAL_ERROR";

    }

    /**
     * Keeps the dialog whose content view initView fills; the activity goes to BaseLayout.
     */
    public LogInfoLayout(LoginDialog dialog, Activity act) {
        super(act);
        this.dialog = dialog;
    }

    @Override
    protected void initView() {
        // Replaces the dialog's content view, so every findViewById below must run after this
        // call.
        dialog.setContentView(R.layout.vsdk_layout_loginfo);

        backImage = (ImageView) dialog.findViewById(R.id.layout_loginfo_back_iv);
        titleText = (TextView) dialog.findViewById(R.id.layout_loginfo_title_tv);

        iabOrderImage = (ImageView) dialog.findViewById(R.id.layout_loginfo_iab_order_iv);
        iabOrderText = (TextView) dialog.findViewById(R.id.layout_loginfo_iab_order_tv);
        networkStateImage = (ImageView) dialog.findViewById(R.id.layout_loginfo_network_state_iv);
        networkStateText = (TextView) dialog.findViewById(R.id.layout_loginfo_network_state_tv);
        abnormalErrorImage = (ImageView) dialog.findViewById(R.id.layout_loginfo_abnormal_error_iv);
        abnormalErrorText = (TextView) dialog.findViewById(R.id.layout_loginfo_abnormal_error_tv);

        scrollView = (ScrollView) dialog.findViewById(R.id.layout_loginfo_scrollview);
        contentText = (TextView) dialog.findViewById(R.id.layout_loginfo_content_tv);

        confirmCopyButton = (Button) dialog.findViewById(R.id.layout_loginfo_confirmcopy_btn);
        TextView tvVersionCode = (TextView) dialog.findViewById(R.id.layout_loginfo_version_code_tv);



        typeImages = new ImageView[]{iabOrderImage, networkStateImage, abnormalErrorImage};

        // Back, the type images, the type labels and the copy button use this class for both
        // clicks and touches; contentText gets a click listener only.
        backImage.setOnClickListener(this);
        backImage.setOnTouchListener(this);

        iabOrderImage.setOnClickListener(this);
        iabOrderImage.setOnTouchListener(this);
        iabOrderText.setOnClickListener(this);
        iabOrderText.setOnTouchListener(this);


        networkStateImage.setOnClickListener(this);
        networkStateImage.setOnTouchListener(this);
        networkStateText.setOnClickListener(this);
        networkStateText.setOnTouchListener(this);


        abnormalErrorImage.setOnClickListener(this);
        abnormalErrorImage.setOnTouchListener(this);
        abnormalErrorText.setOnClickListener(this);
        abnormalErrorText.setOnTouchListener(this);

        contentText.setOnClickListener(this);
        confirmCopyButton.setTextColor(SelectorUtils.getColorSelector(mGameAct, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        confirmCopyButton.setOnClickListener(this);
        confirmCopyButton.setOnTouchListener(this);


        // Image and label of a type carry the same constant; selectLogType compares these tags
        // with logType.
        iabOrderImage.setTag(LogInfoType.IAB_ORDER);
        iabOrderText.setTag(LogInfoType.IAB_ORDER);

        networkStateImage.setTag(LogInfoType.NETWORK_STATE);
        networkStateText.setTag(LogInfoType.NETWORK_STATE);

        abnormalErrorImage.setTag(LogInfoType.ABNORMAL_ERROR);
        abnormalErrorText.setTag(LogInfoType.ABNORMAL_ERROR);


        dialog.initTextViewText(R.id.layout_loginfo_title_tv, R.string.vsdk_loginfo_tv_title);

        iabOrderText.setText(R.string.vsdk_iab_order);
        networkStateText.setText(R.string.vsdk_network_state);
        abnormalErrorText.setText(R.string.vsdk_abnormal_error);



        confirmCopyButton.setText(R.string.vsdk_btn_confirmcopy);



        dialog.initTextViewText(R.id.layout_loginfo_version_name_tv, R.string.vsdk_version_name);
        tvVersionCode.setText(getVersionName());

        // Game id label built in code and appended to the version code's row, styled to match it.
        TextView tvGameId = new TextView(mCtx);
        tvGameId.setText("[ " + GameConfig.getGameId() + " ]");

        //match the text size of the version code
        float sp = DensityUtils.px2sp(mCtx, tvVersionCode.getTextSize());
        // getTextSize returns pixels while setTextSize takes sp, hence the px2sp conversion first.
        tvGameId.setTextSize(sp);

        //set text color
        int color = tvVersionCode.getCurrentTextColor();
        tvGameId.setTextColor(color);

        // Relies on the version code view sitting directly in a LinearLayout; the cast fails
        // otherwise.
        LinearLayout llParent = (LinearLayout) tvVersionCode.getParent();
        LinearLayout.LayoutParams mParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 5 dp gap converted to pixels for the current screen density.
        mParams.leftMargin = DensityUtils.dip2px(this.mCtx, 5.0F);
        llParent.addView(tvGameId, mParams);

        // Runs last because it needs typeImages and the content views bound above.
        restoreState();
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public void onClick(View v) {
        // Back returns to the login page instead of dismissing the dialog.
        if(backImage == v){
            close();
            return;
        }


        // Each type accepts clicks on both its image and its label; selectLogType maps a label to
        // its image.
        if(iabOrderImage == v || iabOrderText == v){
            showIabOrders(v);
            return;
        }
        if(networkStateImage == v || networkStateText == v){
            showNetworkState(v);
            return;
        }
        if(abnormalErrorImage == v || abnormalErrorText == v){
            showAbnormalErrors(v);
            return;
        }
        if(confirmCopyButton == v){
            copyVisibleText();
            return;
        }

    }

    @Override
    protected void onLoadingDialogCancel() {

    }

    @Override
    protected void saveState() {

    }

    @Override
    protected void restoreState() {
        // Guards against being called before initView has built the array.
        if(typeImages == null) return;
        if(typeImages.length < 1) return;
        //the first type is shown by default
        ImageView iv = typeImages[0];
        if(iabOrderImage == iv){
            showIabOrders(iv);
        }else if(networkStateImage == iv){
            showNetworkState(iv);
        }else if(abnormalErrorImage == iv){
            showAbnormalErrors(iv);
        }
    }

    @Override
    public void onPresentSuccess(int requestCode, BaseEntity.Response response) {
        BlackLog.showLogD("edit pwd successfully, so dismiss the dialog's content view");
    }

    @Override
    public void onPresentError(int requestCode, ErrorInfo err) {

    }

    /**
     * Touches on a type image are passed on as touches of its label, so the base class handles
     * them for the label instead; a touch on back is passed for the title text and then again for
     * the back image itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(iabOrderImage == v){
            v = iabOrderText;
        }else if(networkStateImage == v){
            v = networkStateText;
        }else if(abnormalErrorImage == v){
            v = abnormalErrorText;
        }else if(backImage == v){
            super.onTouch(this.titleText, event);
        }
        return super.onTouch(v, event);
    }

    /**
     * Returns true when v's type is already shown, telling callers to keep the content; otherwise
     * it marks the matching image, records its tag in logType and returns false so the caller
     * reloads. The loop only matches when v is an image; when v is a label every image is first
     * unmarked and the branch below then marks that label's image. The == test holds because tags
     * and logType hold the same constant strings.
     */
    private boolean selectLogType(View v){
        //already selected, nothing to do
        if(v.getTag() == logType){
            return true;
        }

        //mark the selected type, unmark the others
        for (ImageView iv : this.typeImages) {
            if(iv == v){
                iv.setImageResource(R.drawable.vsdk_termservice_clicked);
                logType = (String) iv.getTag();
            }else{
                iv.setImageResource(R.drawable.vsdk_termservice_unclicked);
            }
        }

        if(iabOrderText == v){
            iabOrderImage.setImageResource(R.drawable.vsdk_termservice_clicked);
            logType = iabOrderImage.getTag().toString();
        }else if(networkStateText == v){
            networkStateImage.setImageResource(R.drawable.vsdk_termservice_clicked);
            logType = networkStateImage.getTag().toString();
        }else if(abnormalErrorText == v){
            abnormalErrorImage.setImageResource(R.drawable.vsdk_termservice_clicked);
            logType = abnormalErrorImage.getTag().toString();
        }

        BlackLog.showLogD("LogInfo", "LogInfoType -> " + logType);
        return false;
    }

    private void showIabOrders(View v){
        if(selectLogType(v)){
            return;
        }
        // Clears the previous type's content before loading, so switching types never mixes
        // entries.
        logBuffer.setLength(0);
        contentText.setText("");
        entryCount = 0;

        // Only the google and onestore channels are read here; for any other channel the content
        // stays empty, without even the No info text.
        switch (TempState.defaultLoginChannel){
            case "google":
                showIabOrderInfo(SdCardFileControl.getAllIabOrder(mCtx, "google"));
                break;
            case "onestore":
                showIabOrderInfo(SdCardFileControl.getAllIabOrder(mCtx, "onestore"));
                break;
            default:
                break;
        }
    }

    private void showNetworkState(View v){
        if(selectLogType(v)){
            return;
        }
        // This type shows only a placeholder; entryCount 0 makes copyVisibleText assume 4 lines
        // per entry.
        logBuffer.setLength(0);
        contentText.setText("");
        contentText.append("No info");
        logBuffer.append("No info");
        entryCount = 0;
    }

    private void showAbnormalErrors(View v){
        if(selectLogType(v)){
            return;
        }
        logBuffer.setLength(0);
        // Same placeholder handling as the network state type.
        contentText.setText("");
        contentText.append("No info");
        logBuffer.append("No info");
        entryCount = 0;
    }

    /**
     * Expects keys that start with a yyyyMMddHHmmss timestamp and values holding the order info
     * shown beside them.
     */
    private void showIabOrderInfo(HashMap<String, String> iabOrderInfo){
        if(null != iabOrderInfo && iabOrderInfo.size() > 0){
            List<String> list = new ArrayList<>();
            for (String key : iabOrderInfo.keySet()) {
                // Empty keys are dropped, so entryCount can be smaller than the map size.
                if(!TextUtils.isEmpty(key)){
                    list.add(key);
                }
            }
            //newest orders first, by the timestamp prefix of the key
            Collections.sort(list, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    long lhs_time, rhs_time;

                    // A key shorter than 14 characters, or whose prefix does not parse, gets time
                    // 0 and so sorts after every key with a parsed time.
                    if(!TextUtils.isEmpty(lhs) && lhs.length() >= 14){
                        lhs = lhs.substring(0, 14);
                        try {
                            Date result = sdf.parse(lhs);
                            if(null != result){
                                lhs_time = result.getTime();
                            }else{
                                lhs_time = 0L;
                            }
                        } catch (ParseException | NullPointerException e) {
                            e.printStackTrace();
                            lhs_time = 0L;
                        }
                    }else{
                        lhs_time = 0L;
                    }

                    if(!TextUtils.isEmpty(rhs) && rhs.length() >= 14){
                        rhs = rhs.substring(0, 14);
                        try {
                            Date result = sdf.parse(rhs);
                            if(null != result){
                                rhs_time = result.getTime();
                            }else{
                                rhs_time = 0L;
                            }
                        } catch (ParseException | NullPointerException e) {
                            e.printStackTrace();
                            rhs_time = 0L;
                        }
                    }else{
                        rhs_time = 0L;
                    }

                    // Arguments reversed to give descending order, latest time first.
                    return Long.compare(rhs_time, lhs_time);
                }
            });
            // Counts from 1 and ends as the number of rendered entries, which becomes entryCount.
            int index = 0;
            for (String key : list) {
                BlackLog.showLogV(TAG,"list -> " + key);
                String iabOrderInfoItem = iabOrderInfo.get(key);
                StringBuilder sb = new StringBuilder();
                // Each entry is three br-terminated lines (number, order id, order info) before
                // any wrapping; copyVisibleText's lines-per-entry estimate depends on this shape.
                sb.append("<font color='#000000'><small>[Num.").append(++index).append("]<br></small></font>");
                sb.append("<font color='#000000'><small>Sdk_Order_Id -> </small></font>").append("<font><small>").append(key).append("<br></small></font>");
                sb.append("<font color='#000000'><small>Iab_Order_Info -> </small></font>").append("<font><small>").append(iabOrderInfoItem).append("<br></small></font>");

                //Html.fromHtml with flags needs Android N
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                    contentText.append(Html.fromHtml(sb.toString(), Html.FROM_HTML_MODE_COMPACT));
                    BlackLog.showLogI(TAG," API level >= 24 Html.FROM_HTML_MODE_COMPACT -> " + 63);
                } else {
                    contentText.append(Html.fromHtml(sb.toString()));
                }
                // logBuffer receives a plain-text copy of the same entry with newlines instead of
                // HTML.
                logBuffer.append("[Num.").append(index).append("]\n")
                        .append("Sdk_Order_id -> ").append(key).append("\n")
                        .append("Iab_Order_Info -> ").append(iabOrderInfoItem).append("\n");
            }
            entryCount = index;
        }else{
            // A null or empty map shows a placeholder and leaves entryCount at the 0 set by
            // showIabOrders.
            CustomLog.showLogI("doIabOrderInfo No info");
            contentText.append("No info");
            logBuffer.append("No info");
        }
        BlackLog.showLogD("doIabOrderInfo Over");
    }

    private void showFailedOrderInfo(View v){
        if(selectLogType(v)){
            return;
        }
        logBuffer.setLength(0);
        contentText.setText("");
        entryCount = 0;
        ArrayList<RechargeEntity.IabPayResultRequest> failedData;
        failedData = new IabResultDatabase(mCtx).getGoogleResults();

        if(failedData.size() > 0){
            int index = 0;
            for (RechargeEntity.IabPayResultRequest item: failedData) {
                String order_id = item.getOrderId();
                String original_json = item.getOriginalJson();
                String purchase_signature = item.getPurchaseSignature();
                String iabOrderInfoItem =
                        "<font color='#000000'><small>[Num." + ++index + "]<br></small></font>" +
                                "<font color='#000000'><small>Order_id -> <br></small></font>" +
                                "<font><small>" + order_id + "<br></small></font>" +
                                "<font color='#000000'><small>Original_json -> <br></small></font>" +
                                "<font><small>" + original_json + "<br></small></font>" +
                                "<font color='#000000'><small>Purchase_signature -> <br></small></font>" +
                                "<font><small>" + purchase_signature + "<br><br></small></font>";
                contentText.append(Html.fromHtml(iabOrderInfoItem));
                logBuffer.append("[Num.").append(index).append("]\n")
                        .append("Order_id -> ").append(order_id).append("\n")
                        .append("Original_json -> ").append(original_json).append("\n")
                        .append("Purchase_signature -> ").append(purchase_signature).append("\n");
            }
        }else{
            BlackLog.showLogI("doFailedOrderInfo No info");
            contentText.append("No info");
            logBuffer.append("No info");
        }
        BlackLog.showLogD("doFailedOrderInfo Over");
    }
    /**
     * Splits the integer version code: the thousands become the first part, the hundreds digit the
     * second and the last two digits the third, so 1234 gives 1.2.34 and 10305 gives 10.3.5.
     */
    private String getVersionName(){
        String versionCode = String.valueOf(VersionInfo.getCoreVersionCode());
        int one = Integer.parseInt(versionCode) / 1000;
        int two = Integer.parseInt(versionCode) % 1000;
        int three = two / 100;
        int four = two % 100;
        return one + "." + three + "." + four;
    }

    /**
     * Calls saveState, empty here, before handing the dialog back to the login page.
     */
    private void close() {
        saveState();
        dialog.showUserLoginPage();
    }

    /**
     * Uptime in milliseconds of the last copy that was reported; only canReportCopy updates it.
     */
    long lastCopyTime = 0;

    /**
     * Allows a report only when more than 10 s of uptime have passed since the last allowed one,
     * then restarts the window; denied attempts leave lastCopyTime unchanged, so rapid taps do not
     * extend the wait.
     */
    private boolean canReportCopy(){
        if((lastCopyTime + 10 * 1000) < SystemClock.uptimeMillis()){
            lastCopyTime = SystemClock.uptimeMillis();
            return true;
        }else{
            BlackLog.showLogE("LogInfoLayout isCopyReportClicks -> false");
            return false;
        }
    }

    private void copyVisibleText() {
        //copy the entries visible at the current scroll position of the content text

        int scrollY = scrollView.getScrollY();
        // Finds the text line at the top of the visible scroll area; contentText must already be
        // laid out, since getLayout returns null before layout.
        int line = contentText.getLayout().getLineForVertical(scrollY);

        String TextContent;
        int son_line_num;

        if(entryCount > 0){
            // Estimates lines per entry by dividing all lines but the last by the entry count, so
            // 3 entries over 10 lines give 3 lines each.
            son_line_num = (contentText.getLineCount() - 1) / entryCount;
        }else{
            // With no counted entries, blocks of 4 lines are assumed.
            son_line_num = 4;
        }

        if(line > 0){
            if(line % son_line_num == 0){
                //already at the first line of an entry
            }else{
                int skip_line = line % son_line_num;
                //move back to the first line of the entry
                line = line - skip_line;
            }
        }

        BlackLog.showLogD("LogInfo","son_line_num = " + son_line_num);
        int startOffset = contentText.getLayout().getOffsetForHorizontal(line, 0);
        //cover up to three entries
        int lastLine = line + (son_line_num * 3 - 1);
        if(lastLine >= contentText.getLineCount()){
            lastLine = contentText.getLineCount() - 1;
        }
        // Offset at the right edge of lastLine, so the copied text ends with that whole line.
        int stopOffset = contentText.getLayout().getOffsetForHorizontal(lastLine, contentText.getWidth());
        TextContent = contentText.getText().subSequence(startOffset, stopOffset).toString();

        BlackLog.showLogD("LogInfo", "Other TextContent -> " + TextContent);
        // The text goes to the clipboard every time, but the report through LogReportControl is
        // sent only when canReportCopy allows it.
        if(canReportCopy()){
            LogReportControl.reportLogInfo(this.mCtx, logType, TextContent);
        }
        // The toast text depends on whether setting the clipboard succeeded.
        CustomLog.Toast(this.mCtx, ClipBoardUtils.setSysClipboardText(mCtx, TextContent) ? R.string.vsdk_copy_info_success : R.string.vsdk_copy_info_fail);
    }
}
