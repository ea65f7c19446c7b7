/*
 * Shows a gift code inside a MessageDialog and lets the user copy it to the system clipboard. The
 * constructor only stores the dialog and the code. initView inflates the layout into the dialog,
 * writes the code into the text view and routes the close, back and copy controls to this layout's
 * onClick. Close and back both dismiss the dialog, while copy reads the code back from the text
 * view and toasts success or failure.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevia.tools.data.ClipBoardUtils;
import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.ui.dialog.MessageDialog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * 兑换码界面
 */
public class AskGiftCodeLayout extends BaseLayout {
    private static final String TAG = "AskGiftCodeLayout";

    /**
     * Code supplied by the caller, shown unchanged in the text view and written to the log in
     * initView.
     */
    private final String giftCode;

    private TextView contentTv;// 兑换码
    private ImageView closeIv;
    private ImageView backIv;
    private Button copyBtn; // 复制按钮

    /**
     * Hosting dialog; it owns the content view, so every view lookup goes through it.
     */
    private final MessageDialog dialog;

    public AskGiftCodeLayout(MessageDialog dialog, Activity context, String giftCode) {
        super(context);
        this.dialog = dialog;
        this.giftCode = giftCode;
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initView() {
        // The content view has to be set before the findViewById calls below, since they search
        // the dialog's content.
        dialog.setContentView(R.layout.vsdk_layout_ask_giftcode);
        contentTv = dialog.findViewById(R.id.layout_ask_giftcode_content_tv);
        // copyGiftCode later copies whatever this view shows, not the field itself.
        contentTv.setText(giftCode);
        closeIv = dialog.findViewById(R.id.layout_ask_giftcode_close_iv);
        backIv = dialog.findViewById(R.id.layout_ask_giftcode_back_iv);
        copyBtn = dialog.findViewById(R.id.layout_ask_giftcode_copy_btn);

        closeIv.setOnClickListener(this);
        backIv.setOnClickListener(this);
        copyBtn.setOnClickListener(this);

        // Only the copy button also receives this layout's touch listener.
        copyBtn.setOnTouchListener(this);

        BlackLog.showLogI(TAG, "AskGiftCodeLayout -> GiftCode:" + giftCode);
    }

    @Override
    public void onClick(View v) {
        // Back and close have the same effect: both call dismissIfShowing.
        if (backIv == v) {
            dialog.dismissIfShowing();
        } else if (closeIv == v) {
            dialog.dismissIfShowing();
        } else if (copyBtn == v) {
            copyGiftCode();
        }
    }

    /**
     * 复制兑换码
     */
    private void copyGiftCode() {
        // contentTv is assigned only in initView, so a copy attempted before that toasts the
        // failure message.
        if (contentTv == null) {
            CustomLog.Toast(mCtx, R.string.vsdk_copy_info_fail);
            return;
        }
        String copyString = contentTv.getText().toString();
        // An empty code shows the failure toast, as does a false result from the clipboard helper.
        if (!TextUtils.isEmpty(copyString)) {
            CustomLog.Toast(mCtx, ClipBoardUtils.setSysClipboardText(mCtx, copyString) ?
                    R.string.vsdk_copy_info_success : R.string.vsdk_copy_info_fail);
        } else {
            CustomLog.Toast(mCtx, R.string.vsdk_copy_info_fail);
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
