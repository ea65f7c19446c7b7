/*
 * Fills a `BaseDialog` with a takeover-code screen whose mode is fixed by the constructor used:
 * register a password, show an existing code for copying, or import data with a code and password.
 * `initView` sets the shared layout up differently for each mode, including a mode-specific HTML
 * note. `onClick` sends the submit tap down the path for the current mode: a call to the
 * `TakeOverControl` client, a clipboard copy, or an error toast. In import mode, the client's
 * results are passed on to the caller's callback.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevia.tools.data.ClipBoardUtils;
import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.ixbevia.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.control.TakeOverControl;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class TakeOverAccountLayout extends BaseLayout {

    /**
     * Owns the content view; every outcome that leaves this screen dismisses it.
     */
    private BaseDialog dialog;

    /**
     * Set only by the constructors and compared in both `initView` and `onClick`.
     */
    private String mode;
    private String accountId;

    private ImageView backButton;
    private ImageView resetPwdButton;
    private EditInputView takeOverIdInput;
    private EditInputView takeOverPwdInput;
    private TextView noteText;
    private Button submitButton;

    private ISDK.Callback<String> callback;

    /**
     * String keys for the three screens; `initView` and `onClick` switch on these values.
     */
    public interface Mode {
        String REGISTER = "register";
        String SHOW = "show";
        String IMPORT = "import";
    }

    /**
     * Register mode: the two inputs act as a password and its confirmation.
     */
    public TakeOverAccountLayout(BaseDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
        this.mode = Mode.REGISTER;
    }

    /**
     * Show mode: `accountId` is the existing takeover code shown in the id field.
     */
    public TakeOverAccountLayout(BaseDialog dialog, Activity activity, String accountId) {
        super(activity);
        this.dialog = dialog;
        this.mode = Mode.SHOW;
        this.accountId = accountId;
    }

    /**
     * Import mode: `callback` receives the client's result for the import request.
     */
    public TakeOverAccountLayout(BaseDialog dialog, Activity activity, ISDK.Callback<String> callback) {
        super(activity);
        this.dialog = dialog;
        this.mode = Mode.IMPORT;
        this.callback = callback;
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initView() {
        dialog.setContentView(R.layout.vsdk_layout_user_takeoveraccount);
        backButton = dialog.findViewById(R.id.layout_user_takeoveraccount_back_iv);
        resetPwdButton = dialog.findViewById(R.id.layout_user_takeoveraccount_reset_pwd_iv);
        takeOverIdInput = dialog.findViewById(R.id.layout_user_takeoveraccount_takeover_id);
        takeOverPwdInput = dialog.findViewById(R.id.layout_user_takeoveraccount_takeover_pwd);
        noteText = dialog.findViewById(R.id.layout_user_takeoveraccount_note_tv);
        submitButton = dialog.findViewById(R.id.layout_user_takeoveraccount_submit_btn);

        backButton.setOnClickListener(this);
        backButton.setOnTouchListener(this);
        resetPwdButton.setOnClickListener(this);
        resetPwdButton.setOnTouchListener(this);
        takeOverIdInput.setBaseDialog(dialog);
        takeOverPwdInput.setBaseDialog(dialog);
        submitButton.setOnClickListener(this);
        submitButton.setTextColor(SelectorUtils.getColorSelector(
                mGameAct, R.color.vsdk_white, R.color.vsdk_theme_main_pressed
        ));
        submitButton.setOnTouchListener(this);

        String htmlNote;
        switch (mode) {
            case Mode.SHOW:
                // The code is read-only and the password field is hidden; submit becomes a copy
                // button, and the reset button reopens the register flow.
                resetPwdButton.setVisibility(View.VISIBLE);
                takeOverIdInput.setInputText(accountId);
                takeOverIdInput.setEnabled(false);
                takeOverPwdInput.setVisibility(View.GONE);
                submitButton.setText("コピー");
                htmlNote = "※ゲームデータを引き継ぎにはIDとパスワードが必要です。" +
                        "<br>" +
                        "※メモ、スクリーンショットなど、IDとパスワードを忘れないよう、ご対応の程よろしくお願いします。";
                break;
            case Mode.IMPORT:
                htmlNote = "※引継ぎコードとパスワードを入力すると他端末のデータを引き継いで遊べます。" +
                        "<br><font color='#FF0000'>※引継ぎコードは一度引継ぎを行うと利用できなくなります。</font>" +
                        "引継ぎ後、引継ぎコードの再発行をお薦めいたします。";
                break;
            // Register mode reuses the id field as the first password entry, with a password icon,
            // and the second field as the re-entry.
            default:
                takeOverIdInput.setInputHint("パスワードを入力してください");
                takeOverPwdInput.setInputHint("パスワード再入力");
                Drawable drawableIcon = mGameAct.getResources().getDrawable(R.drawable.vsdk_password);
                takeOverIdInput.setEtIcon(drawableIcon);
                htmlNote = "他端末へのデータの移行は、事前に「引継ぎコード」の発行が必要となります。" +
                        "<br>引継ぎコード発行のための、パスワードを登録してください。" +
                        "<br>パスワードに使用できるのは、6-16文字の半角英数字です。" +
                        "<br><br>※パスワードは必ずメモをして大切に保管してください。" +
                        "<br><font color='#FF0000'>※引継ぎコードは、一度引継ぎに使用すると利用できなくなります。</font>";
        }

        // API 24 and later need the mode flag; the font tags in the notes render as red text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            noteText.setText(Html.fromHtml(htmlNote, Html.FROM_HTML_MODE_COMPACT));
        } else {
            noteText.setText(Html.fromHtml(htmlNote));
        }

        restoreState();
    }

    @Override
    protected void saveState() {
        String takeOverAccountId = takeOverIdInput.getInputText();
        String takeOverPassword = takeOverPwdInput.getInputText();

    }

    @Override
    protected void restoreState() {

    }

    @Override
    protected void onLoadingDialogCancel() {

    }

    @Override
    public void onClick(View v) {
        // Back and reset both close this dialog; reset then opens the register popup in its place.
        if (backButton == v) {
            saveState();
            dialog.dismiss();
        } else if (resetPwdButton == v) {
            dialog.dismiss();
            TakeOverControl.registerTakeOverAccountPopUp(mGameAct);
        } else if (submitButton == v) {
            final String takeOverAccountId = takeOverIdInput.getInputText();
            final String takeOverPassword = takeOverPwdInput.getInputText();
            switch (mode) {
                case Mode.REGISTER:
                    // Register needs an exact match of the untrimmed entries before the trimmed
                    // value is checked against the login password rule.
                    if (takeOverAccountId.equals(takeOverPassword)) {
                        if (isPasswordValid(takeOverAccountId)) {
                            TakeOverControl.getTakeOverClient(mGameAct)
                                    .getTakeOverAccount(takeOverAccountId, new ISDK.Callback<String>() {
                                        @Override
                                        public void onSuccess(String takeOverUserName) {
                                            // The new code is shown by closing this dialog and
                                            // opening the show-mode popup with the returned name.
                                            dialog.dismiss();
                                            TakeOverControl.showTakeOverAccountPopUp(
                                                    mGameAct, takeOverUserName
                                            );
                                        }

                                        @Override
                                        public void onError(ErrorInfo error) {
                                        }

                                        @Override
                                        public void onCancel() {
                                            dialog.dismiss();
                                        }
                                    });
                        } else {
                            CustomLog.Toast(mCtx, R.string.vsdk_login_password_format_error);
                        }
                    } else {
                        CustomLog.Toast(mCtx, R.string.vsdk_password_notmatch_content);
                    }
                    break;
                case Mode.SHOW:
                    // The id field holds the prefilled `accountId`; the toast reports whether the
                    // clipboard write worked.
                    boolean setResult = ClipBoardUtils.setSysClipboardText(mGameAct, takeOverAccountId);
                    CustomLog.Toast(mGameAct, setResult ? R.string.vsdk_copy_info_success : R.string.vsdk_copy_info_fail);
                    break;
                case Mode.IMPORT:
                    // The code must be non-empty before the password is checked; the request is
                    // sent only if both checks pass.
                    if (!TextUtils.isEmpty(takeOverAccountId)) {
                        if (isPasswordValid(takeOverPassword)) {
                            TakeOverControl.getTakeOverClient(mGameAct)
                                    .useAccountImport(takeOverAccountId, takeOverPassword, new ISDK.Callback<String>() {
                                        @Override
                                        public void onCancel() {
                                            // Each result is forwarded only when a callback was
                                            // supplied. Success and cancel close the dialog, but
                                            // an error leaves it open for another attempt.
                                            if (callback != null) {
                                                callback.onCancel();
                                            }
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onError(ErrorInfo error) {
                                            if (callback != null) {
                                                callback.onError(error);
                                            }
                                        }

                                        @Override
                                        public void onSuccess(String response) {
                                            if (callback != null) {
                                                callback.onSuccess(response);
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                        } else {
                            CustomLog.Toast(mCtx, R.string.vsdk_login_password_format_error);
                        }
                    } else {
                        CustomLog.Toast(mCtx, R.string.vsdk_login_email_format_error);
                    }
                    break;
            }
        }
    }

    /**
     * Trims before checking, shows the format-error toast when the check fails, and returns the
     * result so callers can branch on it.
     */
    private boolean isPasswordValid(String pwd) {
        boolean isValid = CheckUtil.checkLoginPwd(pwd.trim());
        if (!isValid) {
            CustomLog.Toast(mCtx, R.string.vsdk_login_password_format_error);
        }
        return isValid;
    }

    @Override
    public void onPresentSuccess(int requestCode, BaseEntity.Response response) {
    }

    @Override
    public void onPresentError(int requestCode, ErrorInfo error) {
        // -1001 is logged as a null response and shown as a network error; -1002 is a user cancel,
        // logged with no toast; any other state shows the server message.
        if (-1001 == error.getState()) {
            BlackLog.showLogE("response is null");
            CustomLog.Toast(mCtx, R.string.vsdk_network_error);
        } else if (-1002 == error.getState()) {
            BlackLog.showLogE("user cancel the task");
        } else {
            CustomLog.Toast(mCtx, error.getMsg());
        }
    }

}
