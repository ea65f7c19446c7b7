/*
 * Builds the share sheet inside an UploadDialog. Each of the four constructors fixes the share
 * type (text, link, photo or video) and its payload. initView adds a row of icon buttons for the
 * platforms that accept that type, plus a final 'more' button, and a tap goes through onClick to
 * the matching shareTo* method or to the native share helper. Every button carries its label
 * resource ID as a string tag, and onClick chooses the target from that tag alone. The dialog is
 * dismissed after every tap, and results reach the caller through the stored callback.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevia.tools.res.BitmapUtils;
import com.ixbevia.tools.res.DensityUtils;
import com.ixbevia.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.thirdparty.facebook.FacebookApi;
import com.welnemex.sdk.core.thirdparty.twitter.TwitterApi;
import com.welnemex.sdk.core.thirdparty.wechat.WechatApi;
import com.welnemex.sdk.core.ui.dialog.UploadDialog;
import com.welnemex.sdk.core.util.NativeShareUtils;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareLayout
extends BaseLayout
{
    /**
     * Fields that the chosen constructor does not set keep these defaults; for example, a text
     * share hands an empty title to the native helper.
     */
    private UploadDialog dialog;
    private int shareType = -1;
    private String description = "";
    private String title = "";
    private String content = "";
    private String url = "";
    private String link = "";
    private File imageFile = null;
    private File videoFile = null;
    /**
     * Passed unchanged to every share call; only the cancel path in onClick checks it for null.
     */
    private ISDK.Callback<String> callback = null;

    /**
     * Each of these enums lists the share types its platform supports in this sheet; initView
     * compares value with shareType to decide whether to add that platform's buttons.
     */
    private enum TwitterShareType
    {
        TEXT(0),
        LINK(1),
        PHOTO(2);

        private int value = -1;

        TwitterShareType(int value)
        {
            this.value = value;
        }
    }

    /**
     * There is no VIDEO entry, so a video share shows no WeChat buttons even though shareToWechat
     * has a VIDEO case.
     */
    private enum WechatShareType
    {
        TEXT(0),
        LINK(1),
        PHOTO(2);

        private int value = -1;

        WechatShareType(int value)
        {
            this.value = value;
        }
    }

    /**
     * There is no TEXT entry, so a text share never shows Facebook buttons.
     */
    private enum FacebookShareType
    {
        LINK(1),
        PHOTO(2),
        VIDEO(3);

        private int value = -1;

        FacebookShareType(int value)
        {
            this.value = value;
        }
    }

    /**
     * These values must stay in line with the enum values above; the shareTo* methods switch on
     * them.
     */
    private interface ShareTypeConstants
    {
        int TEXT = 0;
        int LINK = 1;
        int PHOTO = 2;
        int VIDEO = 3;
    }

    /**
     * Text share: only content and url are stored.
     */
    public ShareLayout(UploadDialog dialog, Activity act, String content, String url, ISDK.Callback<String> callback)
    {
        super(act);
        this.dialog = dialog;
        this.shareType = ShareTypeConstants.TEXT;
        this.content = content;
        this.url = url;
        this.callback = callback;
    }

    /**
     * Link share: WeChat uses link as the page address, while Facebook, Twitter and the native
     * helper use url.
     */
    public ShareLayout(UploadDialog dialog, Activity act, String description, File photo, String title, String content, String url, String link, ISDK.Callback<String> callback){
        super(act);
        this.dialog = dialog;
        this.shareType = ShareTypeConstants.LINK;
        this.description = description;
        this.imageFile = photo;
        this.title = title;
        this.content = content;
        this.url = url;
        this.link = link;
        this.callback = callback;
    }

    /**
     * Photo share: one image file together with content and url.
     */
    public ShareLayout(UploadDialog dialog, Activity act, File photo, String content, String url, ISDK.Callback<String> callback)
    {
        super(act);
        this.dialog = dialog;
        this.shareType = ShareTypeConstants.PHOTO;
        this.imageFile = photo;
        this.content = content;
        this.url = url;
        this.callback = callback;
    }

    /**
     * Video share: Facebook gets the image file as a decoded bitmap alongside the video, while the
     * native helper sends only the video file.
     */
    public ShareLayout(UploadDialog dialog, Activity act, File videoPath, File imagePath, String title, String content, String url, ISDK.Callback<String> callback)
    {
        super(act);
        this.dialog = dialog;
        this.shareType = ShareTypeConstants.VIDEO;
        this.videoFile = videoPath;
        this.imageFile = imagePath;
        this.title = title;
        this.content = content;
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected void initView()
    {
        // The root view also uses this layout as its click listener, so a tap outside the buttons
        // reaches onClick with no matching tag and counts as a cancel.
        View contentView = LayoutInflater.from(this.mCtx).inflate(R.layout.vsdk_layout_share, null, true);
        contentView.setOnClickListener(this);
        this.dialog.setContentView(contentView);

        LinearLayout viewLinearLayout = (LinearLayout)this.dialog.findViewById(R.id.layout_share_ll);
        // Each button is 60dp wide with wrap_content height and a 6dp margin on every side.
        // All buttons share this one params object.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(this.mCtx, 60.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = DensityUtils.dip2px(this.mCtx, 6.0F);
        layoutParams.topMargin = margin;
        layoutParams.bottomMargin = margin;
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        // At most one entry can match, hence the break. Buttons are added in Facebook, Twitter,
        // WeChat order, and 'more' always comes last.
        for (FacebookShareType shareType : FacebookShareType.values())
        {
            if (shareType.value == this.shareType)
            {
                // A frame from the current call stack is handed to isClassRun, and the Facebook
                // buttons are added only when it returns true; the Twitter and WeChat loops below
                // follow the same pattern.
                StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
                if (FacebookApi.getInstance().isClassRun(caller))
                {
                    viewLinearLayout.addView(createShareButton(R.drawable.vsdk_login_facebook, R.drawable.vsdk_login_facebook_pressed, R.string.vsdk_share_type_facebook_posts), layoutParams);
                    viewLinearLayout.addView(createShareButton(R.drawable.vsdk_icon_messenger, R.drawable.vsdk_icon_messenger_pressed, R.string.vsdk_share_type_messenger_friends), layoutParams);
                }
                break;
            }
        }

        for (TwitterShareType shareType : TwitterShareType.values())
        {
            if (shareType.value == this.shareType)
            {
                StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
                if (TwitterApi.getInstance().isClassRun(caller))
                {
                    viewLinearLayout.addView(createShareButton(R.drawable.vsdk_login_twitter, R.drawable.vsdk_login_twitter_pressed, R.string.vsdk_share_type_twitter_tweets), layoutParams);
                }
                break;
            }
        }

        for (WechatShareType shareType : WechatShareType.values())
        {
            if (shareType.value == this.shareType)
            {
                StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
                if (WechatApi.getInstance().isClassRun(caller))
                {
                    viewLinearLayout.addView(createShareButton(R.drawable.vsdk_login_wechat, R.drawable.vsdk_login_wechat_pressed, R.string.vsdk_share_type_wechat_session), layoutParams);
                    viewLinearLayout.addView(createShareButton(R.drawable.vsdk_icon_timeline, R.drawable.vsdk_icon_timeline_pressed, R.string.vsdk_share_type_wechat_timeline), layoutParams);
                    viewLinearLayout.addView(createShareButton(R.drawable.vsdk_icon_favorite, R.drawable.vsdk_icon_favorite_pressed, R.string.vsdk_share_type_wechat_favorite), layoutParams);
                }
                break;
            }
        }

        // Added for every share type, so the row has at least this button even when no platform
        // passes its check.
        viewLinearLayout.addView(createShareButton(R.drawable.vsdk_icon_more, R.drawable.vsdk_icon_more_pressed, R.string.vsdk_share_type_more), layoutParams);
        restoreState();
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public void onPresentSuccess(int reqCode, BaseEntity.Response response) {

    }

    @Override
    public void onPresentError(int reqCode, ErrorInfo error) {

    }

    @Override
    protected void onLoadingDialogCancel() {

    }

    /**
     * Call only after initView has set the dialog content, since the scroll view is looked up
     * through the dialog.
     */
    public void playEntryAnimation()
    {
        HorizontalScrollView scrollView = (HorizontalScrollView)this.dialog.findViewById(R.id.layout_share_scroll_view);
        // Slides the button row up from 200 pixels below its place to its resting position over
        // 600 ms; the overshoot interpolator carries it briefly past the end point before it
        // settles.
        TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 200.0F, 0.0F);
        animation.setDuration(600L);
        animation.setInterpolator(new OvershootInterpolator());
        scrollView.startAnimation(animation);
    }

    @Override
    protected void saveState() {

    }

    @Override
    protected void restoreState() {}

    @Override
    public void onClick(View v)
    {
        // Tags are the decimal string of a label resource ID, as set by createShareButton. The
        // Facebook and WeChat calls take the target index shown here: posts 0 and messenger 1;
        // session 0, timeline 1 and favorite 2.
        if (("" + R.string.vsdk_share_type_facebook_posts).equals(v.getTag()))
        {
            shareToFacebook(0);
        }
        else if (("" + R.string.vsdk_share_type_messenger_friends).equals(v.getTag()))
        {
            shareToFacebook(1);
        }
        else if (("" + R.string.vsdk_share_type_twitter_tweets).equals(v.getTag()))
        {
            shareToTwitter();
        }
        else if (("" + R.string.vsdk_share_type_wechat_session).equals(v.getTag()))
        {
            shareToWechat(0);
        }
        else if (("" + R.string.vsdk_share_type_wechat_timeline).equals(v.getTag()))
        {
            shareToWechat(1);
        }
        else if (("" + R.string.vsdk_share_type_wechat_favorite).equals(v.getTag()))
        {
            shareToWechat(2);
        }
        else if (("" + R.string.vsdk_share_type_more).equals(v.getTag()))
        {
            shareNative();
        }
        else
        {
            // Any view without a matching tag, such as the root background, ends up here as a
            // cancel.
            if (this.callback != null) {
                this.callback.onCancel();
            }
        }
        // Runs after every branch, so the dialog closes whether a share was started or the tap was
        // a cancel.
        this.dialog.dismiss();
    }

    /**
     * The same tag goes on the root, icon and text views, so a click handled by either the root or
     * the icon resolves to the same action. The icon also gets the normal/pressed drawable
     * selector and this layout's touch listener.
     */
    private View createShareButton(int drawNor, int drawPre, int textID)
    {
        View revokeView = LayoutInflater.from(this.mCtx).inflate(R.layout.vsdk_view_iconbutton, null, true);
        revokeView.setOnClickListener(this);
        revokeView.setTag("" + textID);

        ImageView iconBtnView = (ImageView)revokeView.findViewById(R.id.view_iconbutton_iv);
        iconBtnView.setBackground(SelectorUtils.getDrawableSelector(this.mCtx, drawNor, drawPre));
        iconBtnView.setOnTouchListener(this);
        iconBtnView.setOnClickListener(this);
        iconBtnView.setTag("" + textID);

        TextView iconBtnTvView = (TextView)revokeView.findViewById(R.id.view_iconbutton_tv);
        iconBtnTvView.setText(textID);
        iconBtnTvView.setTag("" + textID);

        return revokeView;
    }

    /**
     * type is the Facebook target index chosen in onClick. Facebook buttons appear only for LINK,
     * PHOTO and VIDEO, which are exactly the three cases handled here.
     */
    private void shareToFacebook(int type)
    {
        switch (this.shareType)
        {
            case ShareTypeConstants.LINK:
                FacebookApi.getInstance().shareLink(this.mGameAct, type, this.description, this.url, this.callback);
                break;
            case ShareTypeConstants.PHOTO:
                // The Facebook photo call takes a list, so the single image is wrapped in a
                // one-item list.
                List<File> imgList = new ArrayList<>();
                imgList.add(this.imageFile);
                FacebookApi.getInstance().sharePhoto(this.mGameAct, type, imgList, this.url, this.callback);
                break;
            case ShareTypeConstants.VIDEO:
                // The image file is decoded to a bitmap before the call and passed alongside the
                // video file.
                FacebookApi.getInstance().shareVideo(this.mGameAct, type, this.title, this.content, BitmapUtils.fileToBitmap(this.imageFile), this.videoFile, this.url, this.callback);
                break;
            default:
                this.callback.onError(SdkError.ERR_FB_SHARE_TYPE_UNSUPPORT);
        }
    }

    /**
     * type selects session (0), timeline (1) or favorite (2), as set in onClick.
     */
    private void shareToWechat(int type)
    {
        switch (this.shareType)
        {
            case ShareTypeConstants.TEXT:
                WechatApi.getInstance().shareText(this.mGameAct, type, this.content, this.callback);
                break;
            case ShareTypeConstants.LINK:
                // Sends link, not url, as the page address, together with description, title,
                // content and the image file.
                WechatApi.getInstance().shareWebpage(this.mGameAct, type, this.description, this.link, this.title, this.content, this.imageFile, this.callback);
                break;
            case ShareTypeConstants.PHOTO:
                WechatApi.getInstance().shareImage(this.mGameAct, type, this.imageFile, this.callback);
                break;
            case ShareTypeConstants.VIDEO:
                // video sharing is silently ignored for WeChat
                break;
            default:
                this.callback.onError(SdkError.ERR_WX_SHARE_TYPE_UNSUPPORT);
        }
    }

    /**
     * Every case passes url as the only entry of the URL array; only the PHOTO case attaches an
     * image.
     */
    private void shareToTwitter()
    {
        switch (this.shareType)
        {
            case ShareTypeConstants.TEXT:
                TwitterApi.getInstance().composeTweets(this.mGameAct, this.content, (File)null, new String[] { this.url }, false, this.callback);
                break;
            case ShareTypeConstants.LINK:
                // Joins the non-empty parts in the order title, description, content, with a
                // newline after each of the first two. For example, title A, an empty description
                // and content C give A, a newline, then C; if all three are empty, the text is
                // empty.
                String tmpTitle = "";
                if (!TextUtils.isEmpty(this.title))
                {
                    tmpTitle = tmpTitle + this.title + "\n";
                }
                if (!TextUtils.isEmpty(this.description))
                {
                    tmpTitle = tmpTitle + this.description + "\n";
                }
                if (!TextUtils.isEmpty(this.content))
                {
                    tmpTitle = tmpTitle + this.content;
                }
                TwitterApi.getInstance().composeTweets(this.mGameAct, tmpTitle, (File)null, new String[] { this.url }, false, this.callback);
                break;
            case ShareTypeConstants.PHOTO:
                TwitterApi.getInstance().composeTweets(this.mGameAct, this.content, this.imageFile, new String[] { this.url }, false, this.callback);
                break;
            default:
                this.callback.onError(SdkError.ERR_TW_SHARE_TYPE_UNSUPPORT);
        }
    }

    /**
     * Serves the 'more' button, which initView adds for every share type, so this is the only path
     * present for all four types.
     */
    private void shareNative()
    {
        // Loads the chooser heading from resources; this local title hides the field, which is
        // passed separately as this.title.
        String title = this.mGameAct.getString(R.string.vsdk_gam_share_now);
        switch (this.shareType)
        {
            case ShareTypeConstants.TEXT:
                NativeShareUtils.shareText(this.mGameAct, title, this.title, this.content, this.url, this.callback);
                break;
            case ShareTypeConstants.LINK:
                NativeShareUtils.shareLink(this.mGameAct, title, this.title, this.content, this.description, this.url, this.callback);
                break;
            case ShareTypeConstants.PHOTO:
                NativeShareUtils.sharePhoto(this.mGameAct, title, this.imageFile, this.callback);
                break;
            case ShareTypeConstants.VIDEO:
                NativeShareUtils.shareVideo(this.mGameAct, title, this.videoFile, this.callback);
                break;
            default:
                this.callback.onError(SdkError.ERR_SHARE_TYPE_UNSUPPORT);
        }
    }
}
