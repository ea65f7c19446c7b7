/*
 * Shows the result of a coin purchase inside a MessageDialog. initView fills the dialog with a
 * success or failure icon and text, and lets a message given by the caller replace that text. It
 * dismisses the dialog when the close icon or the message is tapped. The presenter, loading and
 * state hooks are empty, so the layout holds no request and no saved state.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.ui.dialog.MessageDialog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class AskUgCoinStateLayout
  extends BaseLayout
{
  private static final String TAG = "AskUGCoinStateLayout";
  private final MessageDialog dialog;
  private final String message;
  private final boolean success;
  private ImageView closeIcon;
  private TextView messageView;
  
  /**
   * The dialog must already exist when initView runs, because the layout becomes its content and
   * every view is looked up through it.
   */
  public AskUgCoinStateLayout(MessageDialog dialog, Activity activity, boolean success, String message)
  {
    super(activity);
    this.dialog = dialog;
    this.success = success;
    this.message = message;
  }
  
  protected void initPresenter() {}
  
  protected void onLoadingDialogCancel() {}
  
  public void onPresentError(int requestCode, ErrorInfo errorInfo) {}
  
  public void onPresentSuccess(int requestCode, BaseEntity.Response resp) {}
  
  protected void initView()
  {
    View root = LayoutInflater.from(this.mCtx).inflate(R.layout.vsdk_layout_ask_ugcoinstate, null);
    this.dialog.setContentView(root);
    
    this.closeIcon = ((ImageView)this.dialog.findViewById(R.id.layout_ask_ugcoinstate_close_iv));
    this.closeIcon.setOnTouchListener(this);
    this.closeIcon.setOnClickListener(this);
    
    ImageView icon = (ImageView)this.dialog.findViewById(R.id.layout_ask_ugcoinstate_iv);
    this.messageView = ((TextView)this.dialog.findViewById(R.id.layout_ask_ugcoinstate_tv));
    if (this.success)
    {
      icon.setImageResource(R.drawable.vsdk_ugcoin_success);
      this.messageView.setText(R.string.vsdk_ugcoin_purchase_successful);
    }
    else
    {
      icon.setImageResource(R.drawable.vsdk_ugcoin_fail);
      this.messageView.setText(R.string.vsdk_ugcoin_purchase_failed);
    }
    // A null or empty message keeps the default purchase-successful or purchase-failed string; any
    // other text replaces it.
    if (!TextUtils.isEmpty(this.message)) {
      this.messageView.setText(this.message);
    }
    this.messageView.setOnClickListener(this);
    this.messageView.setOnTouchListener(this);
  }
  
  public void onClick(View view)
  {
    // Views are compared by identity, so a click on any other view leaves the dialog open.
    if ((this.closeIcon == view) || (this.messageView == view)) {
      this.dialog.dismissIfShowing();
    }
  }
  
  protected void saveState() {}
  
  protected void restoreState() {}
}
