/*
 * Builds Material Snackbars whose background comes either from an explicit color or from a Level
 * code. It also shows a Snackbar over a whole activity that finishes the activity when it goes
 * away. InterfaceSnackbar wires touch gestures on that Snackbar: a fast swipe dismisses it, and
 * two taps within 300 ms pause it through the nested SnackbarManager and turn its action button
 * into a resume control. SnackbarManager is a process-wide singleton that tracks one current and
 * one queued record. It times them out with delayed main-thread Handler messages keyed by the
 * record, and can hold a record's timeout across a pause.
 */
package com.welnemex.sdk.core.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbevia.tools.res.ResIdUtils;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.lang.ref.WeakReference;

public class SnackBarUtil {

    private static final String SNACKBAR_ACTION =  "snackbar_action";
    private static final String SNACKBAR_TEXT =  "snackbar_text";

    /**
     * Codes accepted by the level-taking factories and InterfaceSnackbar; applyLevelColor maps 1
     * to 4 to a background color, and any other int leaves the Snackbar's default background.
     */
    public interface Level {
        public static final int INFO = 1;
        public static final int CONFIRM = 2;
        public static final int WARNING = 3;
        public static final int ALERT = 4;
    }

    /**
     * Opaque ARGB backgrounds for the levels (the 0xFF alpha byte): INFO uses blue, CONFIRM green,
     * WARNING orange and ALERT red.
     */
    private final static int blue = 0xFF2195F3;
    private final static int green = 0xFF4CAF50;
    private final static int orange = 0xFFFFC107;
    private final static int red = 0xFFF44336;


    /**
     * Short Duration Snackbar.
     * Calls {@link #applyLevelColor(Snackbar, int)}
     *
     * @param view the view used to find a parent
     * @param text the string used to display in the Snackbar
     * @param level the {@link Level} that selects the background color of the Snackbar
     * @return the manipulated Snackbar
     */
    public static Snackbar ShortSnackbar(View view, String text, int level) {
        // The Snackbar is only built and colored here, not shown; the caller must call show() on
        // the result, which lets it add actions or callbacks first.
        Snackbar retsnackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT);
        applyLevelColor(retsnackbar, level);
        return retsnackbar;
    }

    /**
     * Long Duration Snackbar.
     * Calls {@link #applyLevelColor(Snackbar, int)}
     *
     * @param view the view used to find a parent
     * @param text the string used to display in the Snackbar
     * @param level the {@link Level} that selects the background color of the Snackbar
     * @return the manipulated Snackbar
     */
    public static Snackbar LongSnackbar(View view, String text, int level) {
        Snackbar retsnackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
        applyLevelColor(retsnackbar, level);
        return retsnackbar;
    }

    public static Snackbar ShortSnackbar(View view, //展示snackbar的view,snackbar会根据这个view自动找到其父容器
                                         String text,//要显示的内容
                                         int color,//文字颜色
                                         int backgroundColor) { //背景颜色
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT);
        setSnackbarColor(snackbar,color,backgroundColor);
        return snackbar;
    }

    public static Snackbar LongSnackbar(View view, //展示snackbar的view,snackbar会根据这个view自动找到其父容器
                                        String text,//要显示的内容
                                        int color,//文字颜色
                                        int backgroundColor) { //背景颜色
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
        setSnackbarColor(snackbar,color,backgroundColor);
        return snackbar;
    }

    public static Snackbar IndefiniteSnackbar(View view, //展示snackbar的view,snackbar会根据这个view自动找到其父容器
                                              String text,//要显示的内容
                                              int duration,
                                              int color,//文字颜色
                                              int backgroundColor) { //背景颜色
        // Because setDuration replaces LENGTH_INDEFINITE, the passed duration decides the timeout:
        // a positive value is taken as milliseconds by the Material Snackbar, and passing
        // LENGTH_INDEFINITE keeps it up until dismissed.
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_INDEFINITE).setDuration(duration);
        setSnackbarColor(snackbar,color,backgroundColor);
        return snackbar;
    }

    public static Snackbar IndefiniteSnackbar(View view, String text, int duration, int level) {
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_INDEFINITE).setDuration(duration);
        applyLevelColor(snackbar, level);
        return snackbar;
    }

    /**
     * Change the background color of the Snackbar
     *
     * @param snackbar the snackbar whose background color will be changed
     * @param messageColor the text color (not applied)
     * @param backgroundColor the color that should be applied to the background
     */
        public static void setSnackbarColor(Snackbar snackbar, int messageColor, int backgroundColor) {
            // setBackgroundColor on the root view replaces a non-color background drawable from
            // the theme with a plain color.
            View snackbarview = snackbar.getView();
            if(snackbarview != null){
                snackbarview.setBackgroundColor(backgroundColor);
            }
    }

    /**
     * Change the background color of the Snackbar
     *
     * @param snackbar the Snackbar whose background color will be changed
     * @param themeColor the color that should be applied to the background
     */
    public static void setSnackbarColor(Snackbar snackbar, int themeColor) {
        View snackbarview = snackbar.getView();
        if (snackbarview != null) {
            snackbarview.setBackgroundColor(themeColor);
        }
    }

    /**
     * Shows a Snackbar over the activity's content that finishes the activity once dismissed.
     * Swiping dismisses it, a double tap pauses its timeout.
     */
    public static void InterfaceSnackbar(Activity act, String msg, int line, int level){
        // Anchoring to android.R.id.content places the bar over the activity's whole layout;
        // setDuration(2000) replaces LENGTH_INDEFINITE, so it times out after 2000 ms unless
        // paused.
        Snackbar snackbar = Snackbar.make(act
                .findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE)
                .setDuration(2000);
        View snackBarView = snackbar.getView();
        // The text view is looked up by resource name in the "com.welnemex.sdk" package, so the
        // Snackbar layout must contain a view named snackbar_text.
        ResIdUtils resIdUtils = new ResIdUtils("com.welnemex.sdk");
        TextView tv = snackBarView.findViewById(resIdUtils.getIdResIDByResName(SNACKBAR_TEXT));
        // One third of the existing left padding is applied to all four sides, e.g. 48 px on the
        // left gives 16 px everywhere; if the lookup above finds no view, tv is null and this line
        // fails.
        int padding = tv.getPaddingLeft()/3;
        tv.setPadding(padding,padding,padding,padding) ;
        // line caps the message height; longer text is cut to that many lines.
        tv.setMaxLines(line);

        // Every dismissal ends the activity, whatever the event code: swipe, timeout, action click
        // or an explicit dismiss() all reach finish().
        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>(){//监听
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                super.onDismissed(transientBottomBar, event);
                act.finish();
            }
        });

        // The listener keeps gesture state for one touch sequence in its own fields; returning
        // false from onTouch lets the Snackbar view still handle each event itself.
        snackBarView.setOnTouchListener(new View.OnTouchListener() {

            boolean isDismiss = false;
            int downX = 0;
            int downY = 0;
            long downTime=0;

            // Uptime of the last ACTION_UP that did not dismiss; the next such release is compared
            // with it to detect a double tap.
            long ACTION_UP_LastTime=0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int eventAction = event.getAction();
                int eventX = (int) event.getX();
                int eventY = (int) event.getY();

                switch (eventAction) {
                    case MotionEvent.ACTION_DOWN:
                        isDismiss = false;
                        downX = eventX;
                        downY = eventY;
                        downTime = SystemClock.uptimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves are only judged within 500 ms of ACTION_DOWN; later moves leave
                        // isDismiss as it was.
                        if((SystemClock.uptimeMillis() - downTime) < 500){
                            // distanceCurrentX is positive for a leftward drag and negative for a
                            // rightward one; both directions use the same 500 px and under-100
                            // vertical limits.
                            int distanceCurrentX = downX - eventX;
                            int distanceX = Math.abs(distanceCurrentX);
                            // Touches starting more than 40 px down the view add downY minus 40 to
                            // the vertical distance, e.g. downY 120 with no vertical movement
                            // already counts 80, so from downY 140 on the horizontal swipes can
                            // never pass the under-100 test.
                            int yUp=(downY > 40)?(downY-40):0;
                            int distanceY = Math.abs(downY - eventY)+yUp;

                            //滑动距离大于500像素时控制dismiss
                            if (distanceX > 500 && distanceCurrentX < 0) {
                                if (distanceY < 100) {
                                    isDismiss = true;
                                }
                            } else if (distanceX > 500 && distanceCurrentX > 0) {
                                if (distanceY < 100) {
                                    isDismiss = true;
                                }
                            }else if (distanceY > 50 && (downY - eventY) < 0) {
                                if (distanceX < 150) {
                                    isDismiss = true;
                                }
                            }
                        }
                        break;
                    // 一定要记得清理
                    case MotionEvent.ACTION_UP:
                        // Resetting the down position and time ends this gesture so the next touch
                        // starts from a clean state.
                        downX = 0;
                        downY = 0;
                        downTime=0;
                        if(isDismiss){
                            isDismiss = false;
                            // A qualifying swipe dismisses on release, which through the callback
                            // above also finishes the activity.
                            snackbar.dismiss();
                        }else{
                            // Two non-dismissing releases less than 300 ms apart count as a double
                            // tap; the time is stored after each such release, so a third quick
                            // tap pauses again.
                            long ACTION_UP_CurrentTime = SystemClock.uptimeMillis();
                            long time = ACTION_UP_CurrentTime - ACTION_UP_LastTime;
                            if(time < 300){//双击暂停
                                pauseSnackbar();
                            }
                            ACTION_UP_LastTime = ACTION_UP_CurrentTime;
                        }
                        break;
                }
                return false;
            }

            // Pauses in two places: the shared SnackbarManager records when the pause began, and
            // the Snackbar's own duration becomes LENGTH_INDEFINITE, with show() re-submitting the
            // displayed bar under that duration.
            public void pauseSnackbar(){
                SnackbarManager.getInstance().pauseCurrentSnackbar();
                snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                snackbar.show();

                // Tapping the action resumes the manager's paused record, restores the 2000 ms
                // duration and re-shows the bar so its timeout runs again.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SnackbarManager.getInstance().resumeCurrentSnackbar();
                        snackbar.setDuration(2000);
                        snackbar.show();
                    }
                };
                // These casts assume the Material layout where the root view is a FrameLayout
                // whose first child is the SnackbarContentLayout; any other layout throws
                // ClassCastException.
                FrameLayout snackbarFrameLayout = (FrameLayout) snackbar.getView();
                SnackbarContentLayout snackbarContentLayout = (SnackbarContentLayout) snackbarFrameLayout.getChildAt(0);
                Button actionView = snackbarContentLayout.getActionView();//找到按钮控件
                if (TextUtils.isEmpty("CONTINUE")) {
                    actionView.setVisibility(View.GONE);
                    actionView.setOnClickListener(null);
                } else {
                    actionView.setVisibility(View.VISIBLE);
                    actionView.setText("CONTINUE");
                    actionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick(v);
                        }
                    });
                }
            }
        });

        // The color is applied after the listeners and just before show(), so the level sets the
        // background the bar first appears with.
        applyLevelColor(snackbar,level);
        snackbar.show();
    }

    /**
     * Level codes outside 1 to 4 reach the empty default and leave the background untouched.
     */
    private static void applyLevelColor(Snackbar snackbar, int level) {
        switch (level){
            case Level.INFO:
                setSnackbarColor(snackbar,blue);
                break;
            case Level.WARNING:
                setSnackbarColor(snackbar,orange);
                break;
            case Level.CONFIRM:
                setSnackbarColor(snackbar,green);
                break;
            case Level.ALERT:
                setSnackbarColor(snackbar,Color.YELLOW,red);
                break;
            default:

        }
    }


    /**
     * Keeps one current and at most one queued record. A request for a new callback queues it and
     * asks the current one to dismiss; the queued record is shown once the current one reports
     * onDismissed. Timeouts are MSG_TIMEOUT messages whose obj is the record, so
     * removeCallbacksAndMessages(record) cancels just that record's pending timeout.
     */
    public static class SnackbarManager {

         /**
          * MSG_TIMEOUT carries the expiring record; MSG_RESUME carries nothing and is posted by
          * the delayed pause overload.
          */
         static final int MSG_TIMEOUT = 0;
        static final int MSG_RESUME = 99;

        /**
         * Fallback lengths in ms for LENGTH_LONG and LENGTH_SHORT when a record has no positive
         * duration.
         */
        private static final int LONG_DURATION_MS = 2750;
        private static final int SHORT_DURATION_MS = 1500;
        private static SnackbarManager sSnackbarManager;
        private final Object mLock;
        private final Handler mHandler;
        private SnackbarRecord mCurrentSnackbar;
        private SnackbarRecord mNextSnackbar;

        private static final String TAG = "SnackbarManager";
        /**
         * Uptime when the latest pause began; handleTimeout subtracts it when the paused record's
         * timeout fires, and that elapsed time becomes the delay resumeCurrentSnackbar waits
         * before re-posting the timeout.
         */
        private long mPauseStartTime;
        private long mCurrentSnackbarPauseTime;

        /**
         * Record that was current at the last pause; while set, its timeout message is absorbed
         * instead of dismissing it.
         */
        private SnackbarManager.SnackbarRecord mPauseCurrentSnackbar;
        private boolean mIsPause = false;

        private SnackbarManager() {
            this.mLock = new Object();
            // Bound to the main looper so timeouts and resumes run on the UI thread, whichever
            // thread posts them.
            this.mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    switch (message.what) {
                        case MSG_TIMEOUT:
                            SnackbarManager.SnackbarRecord record = (SnackbarManager.SnackbarRecord) message.obj;
                            SnackbarManager.this.handleTimeout(record);
                            return true;
                        case MSG_RESUME:
                            SnackbarManager.this.resumeCurrentSnackbar();
                            return true;
                        default:
                            return false;
                    }
                }
            });
        }

        /**
         * Lazily creates the single instance on the first call; later calls return the same
         * object.
         */
        public static SnackbarManager getInstance() {
            if (sSnackbarManager == null) {
                sSnackbarManager = new SnackbarManager();
            }

            return sSnackbarManager;
        }

        void handleTimeout(SnackbarManager.SnackbarRecord record) {
            synchronized (this.mLock) {
                // A timeout for the record that is both current and paused does not dismiss it; it
                // stores the time since the pause began, e.g. paused at uptime 1000 and fired at
                // 1800 stores 800 ms to wait after resuming.
                if (mCurrentSnackbar == record && mPauseCurrentSnackbar == record) {
                    mCurrentSnackbarPauseTime = SystemClock.uptimeMillis() - mPauseStartTime;
                    Log.e(TAG, "handleTimeout -> mCurrentSnackbarPauseTime -> " + mCurrentSnackbarPauseTime);
                }else{
                    Log.e(TAG, "handleTimeout -> mCurrentSnackbar !=  -> mPauseCurrentSnackbar "  + mCurrentSnackbarPauseTime);
                    // Otherwise the record is dismissed with event 2, which matches
                    // BaseCallback.DISMISS_EVENT_TIMEOUT, but only while it is still current or
                    // queued; timeouts for records no longer tracked are ignored.
                    if (mCurrentSnackbar == record || mNextSnackbar == record) {
                        dismissRecord(record, 2);
                    }
                }
            }

        }

        /**
         * For the current callback, the new duration restarts its timeout. Any other callback
         * takes the queued slot, replacing a different queued record, and the current record is
         * asked to dismiss with event 4 (DISMISS_EVENT_CONSECUTIVE); the queued one is shown later
         * from onDismissed.
         */
        public void show(int duration, SnackbarManager.Callback callback) {
            synchronized (this.mLock) {
                if (this.isCurrentSnackbar(callback)) {
                    this.mCurrentSnackbar.duration = duration;
                    this.mHandler.removeCallbacksAndMessages(this.mCurrentSnackbar);
                    this.scheduleTimeout(this.mCurrentSnackbar);
                } else {
                    if (this.isNextSnackbar(callback)) {
                        this.mNextSnackbar.duration = duration;
                    } else {
                        this.mNextSnackbar = new SnackbarManager.SnackbarRecord(duration, callback);
                    }

                    // If the current record's callback has been garbage collected, it cannot
                    // report onDismissed, so it is dropped and the queued record is shown at once.
                    if (this.mCurrentSnackbar != null && this.dismissRecord(this.mCurrentSnackbar, 4)) {
                        return;
                    }

                    this.mCurrentSnackbar = null;
                    this.showNextSnackbar();
                }

            }
        }

        /**
         *
         * @param delay 延迟恢复的时间（毫秒）
         */
        public void pauseCurrentSnackbar(int delay) {
            // After delay ms the MSG_RESUME message calls resumeCurrentSnackbar on the main
            // thread.
            this.pauseCurrentSnackbar();
            mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_RESUME),delay);
        }

        /**
         * Does not cancel the pending timeout; it only marks the current record as paused so
         * handleTimeout skips its dismissal. With no current record, the paused record is null.
         */
        public void pauseCurrentSnackbar(){
            mIsPause = true;
            mPauseStartTime = SystemClock.uptimeMillis();
            Log.e(TAG, "pauseCurrentSnackbar -> mPauseStartTime -> " + mPauseStartTime);


            mPauseCurrentSnackbar = this.mCurrentSnackbar;
        }

        public void resumeCurrentSnackbar(){
            // Acts only after a pause; a second resume without a new pause does nothing.
            if(mIsPause){
                mIsPause = false;
                SnackbarManager.SnackbarRecord matchedRecord = mPauseCurrentSnackbar;
                long delay = mCurrentSnackbarPauseTime;
                Log.e(TAG, "resumeCurrentSnackbar -> mCurrentSnackbarPauseTime -> " + mCurrentSnackbarPauseTime);
                Handler handler = this.mHandler;
                // Re-posts the timeout for the paused record after the stored pause time unless its
                // original timeout is still pending, then clears the pause state.
                if (!handler.hasMessages(MSG_TIMEOUT, matchedRecord)) {
                    handler.sendMessageDelayed(Message.obtain(handler, MSG_TIMEOUT,matchedRecord),delay);
                }
                // Clearing the paused record lets its next timeout dismiss it normally through
                // handleTimeout.
                mCurrentSnackbarPauseTime = 0;
                mPauseCurrentSnackbar = null;
            }
        }

        /**
         * Dismisses through the record's callback when the callback is current or queued, and does
         * nothing otherwise; the record stays tracked until onDismissed reports back.
         */
        public void dismiss(SnackbarManager.Callback callback, int event) {
            synchronized (this.mLock) {
                if (this.isCurrentSnackbar(callback)) {
                    this.dismissRecord(this.mCurrentSnackbar, event);
                } else {
                    if (this.isNextSnackbar(callback)) {
                        this.dismissRecord(this.mNextSnackbar, event);
                    }

                }
            }
        }

        /**
         * Separate from the pause above: this removes the current record's pending timeout and
         * flags it, and restoreTimeoutIfPaused then schedules the full duration again rather than
         * the time left.
         */
        public void pauseTimeout(SnackbarManager.Callback callback) {
            synchronized (this.mLock) {
                if (this.isCurrentSnackbar(callback) && !this.mCurrentSnackbar.paused) {
                    this.mCurrentSnackbar.paused = true;
                    this.mHandler.removeCallbacksAndMessages(this.mCurrentSnackbar);
                }

            }
        }

        public void restoreTimeoutIfPaused(SnackbarManager.Callback callback) {
            synchronized (this.mLock) {
                if (this.isCurrentSnackbar(callback) && this.mCurrentSnackbar.paused) {
                    this.mCurrentSnackbar.paused = false;
                    this.scheduleTimeout(this.mCurrentSnackbar);
                }

            }
        }

        public boolean isCurrent(SnackbarManager.Callback callback) {
            synchronized (this.mLock) {
                return this.isCurrentSnackbar(callback);
            }
        }

        public boolean isCurrentOrNext(SnackbarManager.Callback callback) {
            synchronized (this.mLock) {
                return this.isCurrentSnackbar(callback) || this.isNextSnackbar(callback);
            }
        }

        /**
         * Called once the bar is gone; only the current callback clears the slot, after which a
         * queued record is shown.
         */
        public void onDismissed(SnackbarManager.Callback callback) {
            synchronized (this.mLock) {
                if (this.isCurrentSnackbar(callback)) {
                    this.mCurrentSnackbar = null;
                    if (this.mNextSnackbar != null) {
                        this.showNextSnackbar();
                    }
                }

            }
        }

        /**
         * The timeout starts only once the bar reports it is shown, so display time is measured
         * from that moment.
         */
        public void onShown(SnackbarManager.Callback callback) {
            synchronized (this.mLock) {
                if (this.isCurrentSnackbar(callback)) {
                    this.scheduleTimeout(this.mCurrentSnackbar);
                }

            }
        }

        /**
         * Promotes the queued record; if its callback was collected, the current slot stays empty
         * and nothing is shown.
         */
        private void showNextSnackbar() {

            if (this.mNextSnackbar != null) {
                this.mCurrentSnackbar = this.mNextSnackbar;
                this.mNextSnackbar = null;
                SnackbarManager.Callback callback = this.mCurrentSnackbar.callback.get();
                if (callback != null) {
                    callback.show();
                } else {
                    this.mCurrentSnackbar = null;
                }
            }

        }

        /**
         * Returns false without touching the Handler when the callback is gone, so callers know no
         * onDismissed will follow.
         */
        private boolean dismissRecord(SnackbarManager.SnackbarRecord record, int event) {
            SnackbarManager.Callback callback = record.callback.get();
            if (callback != null) {
                this.mHandler.removeCallbacksAndMessages(record);
                callback.dismiss(event);
                return true;
            } else {
                return false;
            }
        }

        private boolean isCurrentSnackbar(SnackbarManager.Callback callback) {
            return this.mCurrentSnackbar != null && this.mCurrentSnackbar.isSnackbar(callback);
        }

        private boolean isNextSnackbar(SnackbarManager.Callback callback) {
            return this.mNextSnackbar != null && this.mNextSnackbar.isSnackbar(callback);
        }

        // Indefinite records get no timeout; any other non-positive value but short means long
        private void scheduleTimeout(SnackbarManager.SnackbarRecord record) {
            if (record.duration != Snackbar.LENGTH_INDEFINITE) {
                int duration;
                // Positive values are milliseconds: 2000 waits 2000 ms, LENGTH_SHORT waits 1500
                // and LENGTH_LONG 2750.
                if (record.duration > 0) {
                    duration = record.duration;
                } else if (record.duration == Snackbar.LENGTH_SHORT) {
                    duration = SHORT_DURATION_MS;
                } else {
                    duration = LONG_DURATION_MS;
                }

                // Any earlier timeout for the same record is removed first, so at most one is
                // pending per record.
                this.mHandler.removeCallbacksAndMessages(record);
                Handler handler = this.mHandler;
                handler.sendMessageDelayed(Message.obtain(handler, MSG_TIMEOUT, record), duration);
            }
        }

        /**
         * Implemented by the managed bar: show() is called when its record becomes current, and
         * dismiss(event) when the manager wants it gone.
         */
        interface Callback {
            void show();

            void dismiss(int event);
        }

        /**
         * Holds the callback weakly so a tracked record does not keep its bar alive; matching is
         * by identity, and a null callback never matches.
         */
        private static class SnackbarRecord {
            final WeakReference<SnackbarManager.Callback> callback;
            int duration;
            boolean paused;

            SnackbarRecord(int duration, SnackbarManager.Callback callback) {
                this.callback = new WeakReference<>(callback);
                this.duration = duration;
            }

            boolean isSnackbar(SnackbarManager.Callback callback) {
                return callback != null && this.callback.get() == callback;
            }
        }
    }


}
