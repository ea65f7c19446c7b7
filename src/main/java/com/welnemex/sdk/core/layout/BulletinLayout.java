/*
 * Builds and drives a bulletin dialog: a row or column of bulletin titles beside a WebView that
 * shows the chosen bulletin. initView sizes the views for the current orientation, installs the
 * content into the WebDialog2, and then calls restoreState. restoreState either loads the single
 * crash bulletin or attaches BulletinAdapter to the label list. Binding and tapping a title
 * changes the shared selectedPosition and selectedViews state, and loadBulletin then shows the
 * bulletin either as a URL or as inline HTML.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.res.DensityUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.data.info.BulletinInfo;
import com.welnemex.sdk.core.ui.dialog.WebDialog2;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

public class BulletinLayout extends BaseLayout {
    private final static String TAG = "BulletinLayout";

    private WebDialog2 dialog;
    private ImageView closeIv;
    private RecyclerView labelRecyclerView;
    private WebView webView;

    /**
     * When true, the layout shows only the crash bulletin from BulletinInfo and hides the label
     * list, instead of listing every bulletin.
     */
    private boolean isCrashMode;

    /**
     * Index of the highlighted title. It starts at 0, so the first item is highlighted and loaded
     * as soon as it is bound.
     */
    private int selectedPosition = 0;
    /**
     * Highlight background of every view holder created so far. Selection resets all of them to
     * the header colour and then paints only the chosen one white.
     */
    private List<View> selectedViews;
    private ListView labelListView;

    public BulletinLayout(WebDialog2 dialog, Activity gameAct, boolean isCrashMode) {
        super(gameAct);
        this.dialog = dialog;
        this.isCrashMode = isCrashMode;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
        // Sizes come from the display's current pixel metrics, so portrait and landscape get
        // different boxes.
        WindowManager wm = (WindowManager) mGameAct.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;

        LayoutInflater inflater = LayoutInflater.from(mGameAct);
        View contentView;

        // portrait: labels in a horizontal row; landscape: labels in a vertical column
        int orient = 0;
        int w;
        int h;
        if (mGameAct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentView = inflater.inflate(R.layout.vsdk_layout_bulletin_portrait, null);
            orient = 0;
            // Integer division comes before the multiply. For example, a width of 1080 gives 216 *
            // 4 = 864 px, and a height of 1920 gives 1536 px plus 85dp.
            w = (screenWidth / 5) * 4;
            h = screenHeight / 5 * 4 + DensityUtils.dip2px(mGameAct, 85);
        } else {
            contentView = inflater.inflate(R.layout.vsdk_layout_bulletin, null);
            orient = 1;
            h = screenHeight / 3 * 2 + DensityUtils.dip2px(mGameAct, 40);
            // The width is derived from the height minus 20dp at a 16:9 ratio. At density 3 with a
            // screen height of 1080, h = 720 + 120 = 840, and w = (840 - 60) / 9 * 16 = 86 * 16 =
            // 1376 px, because the division truncates first.
            w = (h - DensityUtils.dip2px(mGameAct, 20)) / 9 * 16;
        }

        LinearLayout layoutLL = contentView.findViewById(R.id.layout_bulletin_ll);
        // The cast assumes the inflated root places this LinearLayout inside a RelativeLayout. A
        // different parent type would throw ClassCastException.
        RelativeLayout.LayoutParams layoutLp = (RelativeLayout.LayoutParams) layoutLL.getLayoutParams();
        layoutLp.width = w;
        layoutLp.height = h;
        layoutLL.setLayoutParams(layoutLp);

        closeIv = contentView.findViewById(R.id.layout_bulletin_close_iv);
        // The view is registered as both the click listener and the touch listener, so onTouch and
        // onClick both see presses on the close icon.
        closeIv.setOnClickListener(this);
        closeIv.setOnTouchListener(this);

        labelListView = contentView.findViewById(R.id.layout_bulletin_label_lv);

        labelRecyclerView = contentView.findViewById(R.id.layout_bulletin_label_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mGameAct);
        layoutManager.setOrientation(orient);
        labelRecyclerView.setLayoutManager(layoutManager);

        // The WebView returned by the dialog's configureWebView is the one kept and used for all
        // later loads and lifecycle calls.
        webView = dialog.configureWebView(contentView.<WebView>findViewById(R.id.layout_bulletin_wv));

        if (mGameAct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait stacks a 45dp label strip above the web view. The web view therefore gets
            // the full height minus the 85dp that was added to h earlier.
            LinearLayout.LayoutParams labelRvLp = (LinearLayout.LayoutParams) labelRecyclerView.getLayoutParams();
            labelRvLp.width = w;
            labelRvLp.height = DensityUtils.dip2px(mGameAct, 45);
            labelRecyclerView.setLayoutParams(labelRvLp);

            LinearLayout.LayoutParams webLp = (LinearLayout.LayoutParams) webView.getLayoutParams();
            webLp.width = w;
            webLp.height = h - DensityUtils.dip2px(mGameAct, 85);
            webView.setLayoutParams(webLp);
        } else {
            // In landscape the content row gets h minus the 40dp that was added earlier. The web
            // view takes the row's height and leaves 120dp of its width for the other children.
            LinearLayout contentLL = contentView.findViewById(R.id.layout_bulletin_content_ll);
            LinearLayout.LayoutParams contentLp = (LinearLayout.LayoutParams) contentLL.getLayoutParams();
            contentLp.width = w;
            contentLp.height = h - DensityUtils.dip2px(mGameAct, 40);
            contentLL.setLayoutParams(contentLp);

            LinearLayout.LayoutParams webLp = (LinearLayout.LayoutParams) webView.getLayoutParams();
            webLp.width = w - DensityUtils.dip2px(mGameAct, 120);
            webLp.height = LinearLayout.LayoutParams.MATCH_PARENT;
            webView.setLayoutParams(webLp);
        }

        // Crash mode runs after the orientation sizing and overrides it. The web view fills its
        // parent because the label list is gone.
        if (isCrashMode) {
            if (BulletinInfo.getInstance().isHideCloseViewWithBulletinCrash()) {
                closeIv.setVisibility(View.GONE);
            }
            labelRecyclerView.setVisibility(View.GONE);
            ViewGroup.LayoutParams webLp = webView.getLayoutParams();
            webLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            webLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            webView.setLayoutParams(webLp);
        }

        dialog.setContentView(contentView);

        // Runs last so the web view and label list already exist when content is loaded into them.
        restoreState();
    }

    @Override
    public void onPresentSuccess(int event, BaseEntity.Response res) {

    }

    @Override
    public void onPresentError(int event, ErrorInfo error) {

    }

    @Override
    protected void onLoadingDialogCancel() {

    }

    @Override
    public void onClick(View v) {
        // Dismissal is delayed by 200 ms through the close icon's message queue rather than done
        // inside the click itself.
        if (closeIv == v) {
            closeIv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 200);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the host's pause and resume to the WebView, so its page activity follows the
        // dialog. The null check covers calls that arrive before initView has assigned the view.
        if (webView != null) {
            this.webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            this.webView.onResume();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouch(v, event);
    }

    @Override
    protected void saveState() {

    }

    @Override
    protected void restoreState() {
        if (isCrashMode) {
            // In crash mode only the crash item is shown. If BulletinInfo has none, the web view
            // stays empty.
            BulletinInfo.BulletinItem crashItem = BulletinInfo.getInstance().getBulletinCrashItem();
            if (crashItem != null) {
                loadBulletin(crashItem);
            }
        } else {
            List<BulletinInfo.BulletinItem> list = BulletinInfo.getInstance().getBulletinList();
            if (labelRecyclerView != null) {
                // A new adapter is built on every restore, and any list returned by BulletinInfo
                // is passed straight through, including null, which getItemCount treats as zero
                // items.
                BulletinAdapter adapter = new BulletinAdapter(list);
                labelRecyclerView.setAdapter(adapter);
            }
        }
    }

    private void loadBulletin(BulletinInfo.BulletinItem bulletinItem) {
        if (webView == null) {
            return;
        }
        // A bulletin whose URL passes CheckUtil.checkLink is loaded as a page. Otherwise its
        // description is rendered as HTML with a null base URL, so relative links inside it have
        // no base.
        if (CheckUtil.checkLink(bulletinItem.bulletinUrl)) {
            BlackLog.showLogD("webView.loadUrl -> " + bulletinItem.bulletinUrl);
            webView.loadUrl(bulletinItem.bulletinUrl);
        } else {
            BlackLog.showLogD("webView.loadData -> " + bulletinItem.bulletinDesc);
            webView.loadDataWithBaseURL(null, bulletinItem.bulletinDesc, "text/html", "UTF-8", null);
        }
    }

    private class BulletinAdapter extends RecyclerView.Adapter<BulletinViewHolder> {

        List<BulletinInfo.BulletinItem> list;

        public BulletinAdapter(List<BulletinInfo.BulletinItem> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so nothing is bound.
            return list != null ? list.size() : 0;
        }

        @Override
        public void onBindViewHolder(final BulletinViewHolder bulletinItemViewHolder, final int position) {
            if (list == null || list.size() <= 0) {
                return;
            }
            final BulletinInfo.BulletinItem bulletinItem = list.get(position);
            if (bulletinItem == null) {
                return;
            }

            // This hides the divider line on the first item only.
            if (position == 0) {
                bulletinItemViewHolder.selectLineV.setVisibility(View.GONE);
            }

            // bulletin type: 1 new, 2 hot, 3 event, anything else has no icon
            switch (bulletinItem.bulletinType) {
                case 1: {
                    bulletinItemViewHolder.iconIv.setImageResource(R.drawable.vsdk_bulletin_icon_new);
                    bulletinItemViewHolder.iconIv.setVisibility(View.VISIBLE);
                }
                break;
                case 2: {
                    bulletinItemViewHolder.iconIv.setImageResource(R.drawable.vsdk_bulletin_icon_hot);
                    bulletinItemViewHolder.iconIv.setVisibility(View.VISIBLE);
                }
                break;
                case 3: {
                    bulletinItemViewHolder.iconIv.setImageResource(R.drawable.vsdk_bulletin_icon_event);
                    bulletinItemViewHolder.iconIv.setVisibility(View.VISIBLE);
                }
                break;
                default: {
                    bulletinItemViewHolder.iconIv.setVisibility(View.GONE);
                }
                break;
            }

            bulletinItemViewHolder.titleTv.setText(bulletinItem.bulletinTitle);
            // Titles on non-portrait screens scroll sideways instead of wrapping.
            if (bulletinItemViewHolder.titleTv.getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                bulletinItemViewHolder.titleTv.setHorizontallyScrolling(true);
            }
            bulletinItemViewHolder.titleTv.setOnTouchListener(new View.OnTouchListener() {
                boolean is = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    BlackLog.showLogD("onTouch -> " + "event.getAction()" + event.getAction());
                    // Only the finger-up action selects. It resets every registered highlight,
                    // marks this row and loads its bulletin, even when the row is already
                    // selected.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (selectedViews != null && selectedViews.size() > 0) {
                            for (View vs : selectedViews) {
                                vs.setBackgroundResource(R.color.vsdk_color_item_bullet_header);
                            }
                        }
                        bulletinItemViewHolder.selectBackgroup.setBackgroundColor(
                                Color.WHITE);
                        selectedPosition = position;

                        loadBulletin(bulletinItem);
                    }
                    // Returning false leaves the touch unconsumed, so the view can still handle it
                    // as a normal click.
                    return false;
                }
            });
            bulletinItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedViews != null && selectedViews.size() > 0) {
                        for (View vs : selectedViews) {
                            vs.setBackgroundResource(R.color.vsdk_color_item_bullet_header);
                        }
                    }
                    bulletinItemViewHolder.selectBackgroup.setBackgroundColor(
                            Color.WHITE);
                    // A click re-highlights the row but reloads only when the position differs
                    // from the current selection, so tapping the selected row twice loads it once.
                    if (position != selectedPosition) {
                        selectedPosition = position;

                        loadBulletin(bulletinItem);
                    }
                }
            });
            // Binding the selected position highlights it and loads its bulletin. With the default
            // of 0, the first bind shows the first bulletin without any tap.
            if (position == selectedPosition) {
                bulletinItemViewHolder.selectBackgroup.setBackgroundColor(
                        Color.WHITE);
                loadBulletin(bulletinItem);
            }
        }

        @Override
        public BulletinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder inflates its own item view from the parent's context instead of being
            // handed a view.
            return new BulletinViewHolder(parent.getContext());
        }
    }

    private class BulletinViewHolder extends RecyclerView.ViewHolder {
        ImageView iconIv;
        TextView titleTv;
        View selectLineV;
        LinearLayout selectBackgroup;

        BulletinViewHolder(Context context) {
            // The item layout follows the orientation at creation time: the portrait item for
            // portrait, the other item for every other orientation.
            super(
                    View.inflate(
                            context,
                            context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                                    ? R.layout.vsdk_layout_bulletin_item_portrait : R.layout.vsdk_layout_bulletin_item,
                            null
                    )
            );
            iconIv = itemView.findViewById(R.id.layout_bulletin_item_icon_iv);
            titleTv = itemView.findViewById(R.id.layout_bulletin_item_title_tv);

            if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                // The scrolling setup is posted, so it runs on a later pass of the UI thread's
                // message queue rather than inside the constructor.
                titleTv.post(new Runnable() {
                    @Override
                    public void run() {
                        titleTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                        titleTv.setHorizontallyScrolling(true);
                    }
                });
            }
            selectLineV = itemView.findViewById(R.id.layout_bulletin_item_select_line_v);
            selectBackgroup = itemView.findViewById(R.id.layout_bulletin_item_select_line_ll);
            // The shared list is created lazily by the first holder. The contains check keeps each
            // highlight view from being registered twice.
            if (selectedViews == null) {
                selectedViews = new ArrayList<>();
            }
            if (!selectedViews.contains(selectBackgroup)) {
                selectedViews.add(selectBackgroup);
            }
        }
    }
}
