/*
 * Builds a news banner from a title and HTML content, attaches it to the activity's decor view and
 * slides it down from above the top edge. `show` creates the layout and calls `init(null)` on the
 * UI thread. When `needClick` is false at construction, the handler counts down once a second on
 * the confirm label and slides the banner away at the end. A tap on the title, the content or the
 * drop icon sets `needClick`, which ends the countdown at its next tick and leaves the banner
 * until the confirm row is tapped. `hide` animates the banner upward and then removes it from the
 * decor view.
 */
package com.welnemex.sdk.core.layout;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.res.DensityUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * News banner that slides in at the top of the game window.
 */
public class InAppNewsLayout extends BaseLayout {

    /**
     * Raw title and HTML body as given to `show`; when both are empty, `initView` logs a warning
     * and never attaches the banner.
     */
    private String msgTitle;
    private String msgContent;
    /**
     * False starts the auto-dismiss countdown; once any tap sets it to true, the countdown stops
     * and only the confirm row closes the banner.
     */
    private boolean needClick;

    private LinearLayout confirmLayout;
    private TextView confirmText;
    private TextView titleText;
    private TextView contentText;
    private ImageView dropIcon;
    private LinearLayout container;

    /**
     * Decor view of the activity's window; the banner is added here so it floats over the whole
     * game screen.
     */
    FrameLayout rootView;
    View newsView;

    /**
     * Content is clipped to `collapsedLines` at first and after collapsing, and to `expandedLines`
     * while the drop icon is expanded.
     */
    private final int collapsedLines = 3;
    private final int expandedLines = 8;
    /**
     * Divided by 1000 in the handler to give the countdown's starting value of 6.
     */
    private final long timeoutMillis = 6 * 1000;

    /**
     * The handler field initializer has run by the time the constructor body executes, so the
     * first countdown message can be sent here.
     */
    public InAppNewsLayout(Activity activity, String msgTitle, String msgContent, boolean needClick) {
        super(activity);
        this.msgTitle = msgTitle;
        this.msgContent = msgContent;
        this.needClick = needClick;
        // The first tick is sent at once; later ticks are self-scheduled one second apart inside
        // the handler.
        if (!needClick) {
            handler.sendEmptyMessage(1);
        }
        BlackLog.showLogD("InAppNewsLayout -> msgTitle:" + msgTitle + " msgContent:" + msgContent + " isNeedClick:" + needClick);
    }

    @Override
    protected void initPresenter() {

    }

    /**
     * Created without a Looper argument, so it binds to the constructing thread's looper; `show`
     * builds the layout on the UI thread, so `handleMessage` may touch views. `timeout` belongs to
     * this handler and is never reset.
     */
    private Handler handler = new Handler() {
        private long timeout = timeoutMillis / 1000;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String theText = confirmText.getText().toString();
                int textEndIndex = theText.length();
                // Strips a trailing countdown suffix by cutting at the first "(", e.g. "OK(3S)"
                // becomes "OK", so the label never stacks suffixes.
                int theTextEndIndex = theText.endsWith(")") ? theText.indexOf("(") : textEndIndex;
                theText = theText.substring(0, theTextEndIndex);
                // Post-decrement trace from 6: ticks show (5S), (4S), (3S), (2S), (1S); on the
                // next tick `timeout` is 1, the test fails, the suffix is removed and `hide` runs,
                // about five seconds after the first tick.
                if (timeout-- > 1) {
                    // A tap between ticks flips `needClick`, so this tick removes the suffix and
                    // schedules no further message.
                    if (needClick) {
                        confirmText.setText(theText);
                    } else {
                        confirmText.setText(theText + "(" + timeout + "S)");
                        this.sendEmptyMessageDelayed(1, 1000);
                    }
                } else {
                    confirmText.setText(theText);
                    if (!needClick) {
                        hide();
                    }
                }
            }
        }
    };

    @Override
    protected void initView() {
        rootView = (FrameLayout) mGameAct.getWindow().getDecorView();
        newsView = View.inflate(mGameAct, R.layout.vsdk_layout_inappnews, null);

        // Wrap-content banner, centred horizontally, with 20dp side margins and a 5dp top margin.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(DensityUtils.dip2px(mGameAct, 20), DensityUtils.dip2px(mGameAct, 5),
                DensityUtils.dip2px(mGameAct, 20), 0);

        params.gravity = Gravity.CENTER_HORIZONTAL;

        container = newsView.findViewById(R.id.layout_inappnews_ll);
        titleText = newsView.findViewById(R.id.layout_inappnews_msg_title_tv);
        contentText = newsView.findViewById(R.id.layout_inappnews_msg_content_tv);
        confirmLayout = newsView.findViewById(R.id.layout_inappnews_confirm_ll);
        confirmText = newsView.findViewById(R.id.layout_inappnews_confirm_tv);
        dropIcon = newsView.findViewById(R.id.layout_inappnews_drop_iv);

        titleText.setOnClickListener(this);
        contentText.setMaxLines(collapsedLines);
        contentText.setOnClickListener(this);
        // Needed so links in the HTML content respond to taps.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        confirmLayout.setOnClickListener(this);
        confirmLayout.setOnTouchListener(this);
        dropIcon.setOnClickListener(this);
        dropIcon.setOnTouchListener(this);
        restoreState();

        slideIn();

        boolean isMsgEmpty = true;
        if (!TextUtils.isEmpty(msgTitle)) {
            isMsgEmpty = false;
            titleText.setText(msgTitle);
        }

        if (!TextUtils.isEmpty(msgContent)) {
            isMsgEmpty = false;
            // Clears the text before appending the parsed HTML; API 24 and later take the
            // compact-mode flag, while older versions only have the one-argument `fromHtml`.
            contentText.setText("");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentText.append(Html.fromHtml(msgContent, Html.FROM_HTML_MODE_COMPACT));
            } else {
                contentText.append(Html.fromHtml(msgContent));
            }
        }

        // Line counts and ellipsis data exist only after layout, so the check is posted to run
        // once the text view has been laid out.
        contentText.post(new Runnable() {
            @Override
            public void run() {
                // The drop icon is shown when the last visible line is ellipsized or the text has
                // more than three lines, meaning expanding would reveal more.
                if (contentText.getLayout().getEllipsisCount(contentText.getLineCount() - 1) > 0) {
                    dropIcon.setVisibility(View.VISIBLE);
                } else {
                    if (contentText.getLineCount() > collapsedLines) {
                        dropIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        if (isMsgEmpty) {
            BlackLog.showLogW("InAppNewsLayout dismiss -> isMsgEmpty: " + isMsgEmpty
                    + " MsgTitle:" + msgTitle + " MsgContent:" + msgContent);
        } else {
            // Index -1 appends the banner as the last child, so it draws above the game content.
            rootView.addView(newsView, -1, params);
        }

    }

    /**
     * Tracks the drop icon's toggle; it chooses both the rotation direction and the next max-line
     * count.
     */
    boolean expanded = false;
    @Override
    public void onClick(View view) {
        if (confirmLayout == view) {
            // Confirm closes immediately whether or not the countdown is running.
            hide();
        } else if (titleText == view) {
            needClick = true;
        } else if (contentText == view) {
            needClick = true;
        } else if (dropIcon == view) {
            needClick = true;
            // Collapsed to expanded rotates the arrow from 0 to 180 degrees over 250 ms, and the
            // reverse on collapse; the max lines switch between 3 and 8 at the same time.
            float start = expanded ? 180 : 0;
            float end = expanded ? 0 : 180;
            ObjectAnimator animator = ObjectAnimator.ofFloat(dropIcon, "rotation", start, end);
            animator.setDuration(250);
            animator.start();
            contentText.setMaxLines(expanded ? collapsedLines : expandedLines);
            expanded = !expanded;
        }
    }

    @Override
    protected void saveState() {
    }

    @Override
    public void onPresentSuccess(int requestCode, BaseEntity.Response response) {

    }

    @Override
    public void onPresentError(int requestCode, ErrorInfo error) {

    }

    @Override
    protected void restoreState() {

    }

    @Override
    protected void onLoadingDialogCancel() {

    }

    /**
     * A null activity is ignored. Construction runs inside `runOnUiThread` so the handler binds to
     * the main looper.
     */
    public static void show(final Activity activity, final String msgTitle,
                            final String msgContent, final boolean isNeedClick) {

        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InAppNewsLayout layout = new InAppNewsLayout(activity, msgTitle, msgContent, isNeedClick);
                layout.init(null);
            }
        });

    }


    public void slideIn() {

        if (container == null) {
            return;
        }

        // Zero specs are UNSPECIFIED, which lets the container report its natural height before it
        // has been laid out.
        container.measure(0, 0);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                0.0f, 0.0f,
                -(container.getMeasuredHeight() + DensityUtils.dip2px(mGameAct, 5)), 0.0f);
        translateAnimation.setDuration(600);
        translateAnimation.setInterpolator(new OvershootInterpolator());
        container.startAnimation(translateAnimation);
    }

    public void hide() {

        if (container == null) {
            return;
        }

        // Posted so that `getHeight` returns the laid-out height used as the slide distance.
        container.post(new Runnable() {
            @Override
            public void run() {
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        0.0f, 0.0f,
                        0.0f, -(container.getHeight() + DensityUtils.dip2px(mGameAct, 5)));
                translateAnimation.setDuration(800);
                translateAnimation.setInterpolator(new OvershootInterpolator());
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The confirm row stays disabled for the whole exit animation; the
                        // `isEnabled` check below then keeps a second `hide` call (a confirm tap
                        // or the countdown ending) from starting another animation.
                        confirmLayout.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        confirmLayout.setEnabled(true);
                        // Removal happens only after the slide-out ends, so the banner stays
                        // visible while it animates away.
                        rootView.removeView(newsView);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                if (confirmLayout.isEnabled()) {
                    container.startAnimation(translateAnimation);
                }
            }
        });
    }


}
