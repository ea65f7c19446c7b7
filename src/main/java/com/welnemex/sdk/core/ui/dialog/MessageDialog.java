/*
 * Builds one of several ask layouts, chosen by the builder method called after create(): build,
 * withText, withMessage, withParams or withFlag. initLayout itself does nothing. Only build and
 * withText record their layout as mLayout. onHide and onReShow share shouldReshow, so a dialog
 * hidden while visible is shown again on the next onReShow. When onHide runs off the main thread,
 * the hide is posted to the UI thread.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.os.Looper;

import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.frame.ISDK;

public class MessageDialog extends BaseDialog {
    private boolean shouldReshow = true;
    private MessageDialog(Activity activity) {
        super(activity);
        that = this;
        setCanceledOnTouchOutside(false);
    }
    @Override
    protected void initLayout() {
    }

    private void createLayout(){
        BaseLayout layout=new com.welnemex.sdk.core.layout.AskFiveStarReviewsLayout(this,superActivity);
        layout.init(this);
        mLayout=layout;
    }

    public MessageDialog build(){
        createLayout();
        return this;
    }

    @Override
    public void onHide() {
        super.onHide();
        if (isShowing()) {
            shouldReshow = false;
            // Hiding touches the window, so off the main thread it is posted to superActivity.
            // When superActivity is null, nothing is posted.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                hide();
            }else{
                if(superActivity!=null)
                superActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The constructor sets that to this dialog, so the runnable hides this
                        // instance.
                        that.hide();
                    }
                });
            }
        }else{
            shouldReshow = true;
        }
    }

    @Override
    public void onReShow() {
        super.onReShow();
        if(!shouldReshow){
            show();
            shouldReshow = true;
        }
    }

    public static MessageDialog create(Activity activity) {
        return new MessageDialog(activity);
    }
    private void createTextLayout(String text){
       BaseLayout layout =new com.welnemex.sdk.core.layout.AskGiftCodeLayout(this,superActivity,text);
        layout.init(this);
        mLayout=layout;
    }
    public MessageDialog withText(String text){
        createTextLayout(text);
        return this;
    }
    public MessageDialog withMessage(String title, String message, ISDK.Callback<Void> listener){
        // The three -1 values go unchanged to AskInfoKnowLayout as the text size, gravity and
        // margins arguments.
        return withParams(title,message,-1.0F,-1,-1,listener);
    }

    private void createConfirmLayout(boolean flag, String message){
        BaseLayout layout =new com.welnemex.sdk.core.layout.AskUgCoinStateLayout(this,superActivity,flag,message);
        layout.init(this);
    }
    public MessageDialog withParams(String title, String info,float textSize,int textGravity,int textMargins,ISDK.Callback<Void> listener){
        BaseLayout layout=new com.welnemex.sdk.core.layout.AskInfoKnowLayout(this,superActivity,title,info,textSize,textGravity,textMargins,listener);
        layout.init(this);
        return this;
    }
    public MessageDialog withFlag(boolean flag, String message){
        createConfirmLayout(flag,message);
        return this;
    }
    public void dismissIfShowing() {
        // The isShowing check keeps a dialog that is already closed from being dismissed again.
        if (isShowing()) {
            dismiss();
        }
    }
}
