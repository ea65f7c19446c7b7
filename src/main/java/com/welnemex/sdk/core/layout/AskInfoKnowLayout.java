/*
 * Shows a titled message in a MessageDialog with optional text styling, and reports back through a
 * callback once the user closes it. The constructor captures the texts, the styling values and the
 * callback. initView inflates the layout into the dialog, applies each styling value only when one
 * was supplied, and routes the close icon to onClick. Closing dismisses the dialog and then calls
 * onSuccess with null, because the callback carries no data.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.ui.dialog.MessageDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * I・GET提示界面
 */
public class AskInfoKnowLayout extends BaseLayout {
    private static final String TAG = "AskInfoKnowLayout";

    /**
     * Sentinel callers can pass for textSize, gravity or textColor to keep the layout's default;
     * initView applies a value only when it is greater than -1.
     */
    public static final int NO_VALUE = -1;

    private final String title;
    private final String content;
    private final float textSize;   // 字体大小
    private final int gravity;      // 字体 gravity
    /**
     * Holds a color resource id rather than a color value; it is resolved through the activity's
     * resources before use.
     */
    private final int textColor;    // 字体颜色

    private ImageView closeIv;

    private final MessageDialog dialog;    // 该 layout 所在的 dialog

    /**
     * May be null; onClick checks it before calling.
     */
    private final ISDK.Callback<Void> callback;

    public AskInfoKnowLayout(MessageDialog dialog, Activity context, String title, String content, float textSize, int gravity, int textColor, ISDK.Callback<Void> callback) {
        super(context);
        this.dialog = dialog;
        this.title = title;
        this.content = content;
        this.textSize = textSize;
        this.gravity = gravity;
        this.textColor = textColor;
        this.callback = callback;
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initView() {
        dialog.setContentView(R.layout.vsdk_layout_ask_infoknow);
        TextView titleTv = dialog.findViewById(R.id.layout_ask_infoknow_title_tv);
        // The title and content views are null-checked, so a layout without them still opens; the
        // close icon below is not checked.
        if (titleTv != null) {
            titleTv.setText(title);
        }
        TextView infoTv = dialog.findViewById(R.id.layout_ask_infoknow_content_tv);
        if (infoTv != null) {
            // Example: a textSize of -1 (NO_VALUE) keeps the size from the XML, while 0 is greater
            // than -1 and would be applied.
            if (textSize > -1) {
                infoTv.setTextSize(textSize);
            }
            if (gravity > -1) {
                infoTv.setGravity(gravity);
            }
            if (textColor > -1) {
                // Resolves the resource id held in textColor into an actual color.
                infoTv.setTextColor(mGameAct.getResources().getColor(textColor));
            }
            infoTv.setText(content);
        }
        closeIv = dialog.findViewById(R.id.layout_ask_infoknow_close_iv);
        closeIv.setOnClickListener(this);

        BlackLog.showLogI(TAG, "AskInfoKnowLayout -> Info:" + content);
    }

    @Override
    public void onClick(View v) {
        if (closeIv == v) {
            // The dialog is dismissed before the callback fires.
            dialog.dismissIfShowing();
            if (callback != null) {
                callback.onSuccess(null);
            }
        }
    }

    /**
     * There is no state to keep and no presenter work, so these overrides are empty.
     */
    @Override
    protected void saveState() {

    }

    @Override
    protected void restoreState() {

    }

    @Override
    protected void onLoadingDialogCancel() {

    }

    @Override
    public void onPresentError(int typeCallback, ErrorInfo error) {

    }

    @Override
    public void onPresentSuccess(int typeCallback, BaseEntity.Response response) {

    }
}
