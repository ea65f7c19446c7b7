/*
 * Builds a tabbed user-center dialog whose layout and styling depend on the screen orientation
 * read once in initView. initView inflates the portrait or landscape layout, binds the header and
 * six tab rows, shows the user ID and type, hides the notify, shop and VIP tabs, sizes the window
 * and opens the personal-center tab. Each tab click sets currentTab, resizes the window and calls
 * showPage, which clears the content area and adds a new page built by AccountCenterPage for that
 * tab. Only the personal-center page object is kept, so its countdown can be cancelled when
 * another page replaces it or the dialog is dismissed.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevia.tools.res.DensityUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.ui.dialog.ContentDialog;
import com.welnemex.sdk.core.util.ScreenUtil;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.util.RoundViewUtil;

public class UserCenterLayout extends BaseLayout {

    /**
     * One value per navigation tab; onClick stores the chosen value in currentTab and showPage
     * compares against it to pick the page and tab styling.
     */
    enum UserCenterTab {
        USER_CENTER,
        CONTACT,
        NOTIFY,
        EVENT,
        SHOP,
        VIP
    }

    /**
     * Host dialog that receives the inflated layout, the window size changes and the show and
     * dismiss listeners.
     */
    private ContentDialog dialog;
    private UserCenterTab currentTab;
    /**
     * Set once in initView; updateWindowSize, showPage and applyRoundCorners all keep using this
     * stored value rather than rereading the configuration.
     */
    private int orientation;

    // Page management
    private AccountCenterPage contentPage;

    // Header views
    private LinearLayout portraitTopLayout;
    private ImageView closeIcon;
    /**
     * titleLayout and landscapeTitleText are bound only in landscape and portraitTopLayout only in
     * portrait, so each stays null in the other orientation.
     */
    private RelativeLayout headerLayout;
    private RelativeLayout titleLayout;
    private TextView uidText;
    private TextView uidTypeText;
    private TextView landscapeTitleText;

    // Navigation tabs
    private LinearLayout userCenterLayout;
    private TextView userCenterText;
    private ImageView userCenterIcon;
    private LinearLayout contactLayout;
    private TextView contactText;
    private ImageView contactIcon;
    private LinearLayout notifyLayout;
    private TextView notifyText;
    private ImageView notifyIcon;
    private LinearLayout eventLayout;
    private TextView eventText;
    private ImageView eventIcon;
    private LinearLayout shopLayout;
    private TextView shopText;
    private ImageView shopIcon;
    private LinearLayout vipLayout;
    private TextView vipText;
    private ImageView vipIcon;

    // Content area
    private LinearLayout contentLayout;

    public UserCenterLayout(ContentDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
    }

    @Override
    protected void initPresenter() {
        // Not used
    }

    @Override
    protected void initView() {
        currentTab = UserCenterTab.USER_CENTER;
        // The orientation at this moment picks the layout file, the window size rule and the tab
        // styling for the life of this layout.
        orientation = mGameAct.getResources().getConfiguration().orientation;

        // Inflate different layout based on orientation
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The portrait layout has no title row, so landscapeTitleText and titleLayout are left
            // unbound here.
            dialog.setContentView(R.layout.vsdk_layout_user_center_portrait);
            portraitTopLayout = dialog.findViewById(R.id.layout_center_ll_top);
        } else {
            dialog.setContentView(R.layout.vsdk_layout_user_center_landscape);
            titleLayout = dialog.findViewById(R.id.layout_center_rl_title);
            landscapeTitleText = dialog.findViewById(R.id.layout_center_tv_title);
        }

        // Common header views
        headerLayout = dialog.findViewById(R.id.layout_center_ll_header);
        uidText = dialog.findViewById(R.id.layout_center_tv_uid);
        uidTypeText = dialog.findViewById(R.id.layout_center_tv_uid_type);

        // Header close icon
        closeIcon = dialog.findViewById(R.id.layout_center_iv_close);

        // Content layout
        contentLayout = dialog.findViewById(R.id.layout_center_ll_right_cnetent);

        // Navigation items
        userCenterLayout = dialog.findViewById(R.id.layout_center_ll_user_center);
        userCenterText = dialog.findViewById(R.id.layout_center_tv_user_center);
        userCenterIcon = dialog.findViewById(R.id.layout_center_iv_user_center);

        contactLayout = dialog.findViewById(R.id.layout_center_ll_contact);
        contactText = dialog.findViewById(R.id.layout_center_tv_contact);
        contactIcon = dialog.findViewById(R.id.layout_center_iv_contact);

        notifyLayout = dialog.findViewById(R.id.layout_center_ll_notify);
        notifyText = dialog.findViewById(R.id.layout_center_tv_notify);
        notifyIcon = dialog.findViewById(R.id.layout_center_iv_notify);

        eventLayout = dialog.findViewById(R.id.layout_center_ll_event);
        eventText = dialog.findViewById(R.id.layout_center_tv_event);
        eventIcon = dialog.findViewById(R.id.layout_center_iv_event);

        shopLayout = dialog.findViewById(R.id.layout_center_ll_shop);
        shopText = dialog.findViewById(R.id.layout_center_tv_shop);
        shopIcon = dialog.findViewById(R.id.layout_center_iv_shop);

        vipLayout = dialog.findViewById(R.id.layout_center_ll_vip);
        vipText = dialog.findViewById(R.id.layout_center_tv_vip);
        vipIcon = dialog.findViewById(R.id.layout_center_iv_vip);

        // Set user info
        uidText.setText("UID: " + SdkUserInfo.getInstance().getUserId());
        String userType = SdkUserInfo.getInstance().getUserTypeName();
        // A type name of "account" in any letter case is shown as "Email"; every other name is
        // shown as returned, after the vsdk_user_type_head prefix.
        if (userType.equalsIgnoreCase("account")) {
            userType = "Email";
        }
        uidTypeText.setText(mGameAct.getResources().getText(R.string.vsdk_user_type_head) + userType);

        // Hide unused tabs
        notifyLayout.setVisibility(View.GONE);
        vipLayout.setVisibility(View.GONE);
        shopLayout.setVisibility(View.GONE);

        // Add listeners
        userCenterLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        notifyLayout.setOnClickListener(this);
        eventLayout.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        closeIcon.setOnClickListener(this);

        // The window is sized before the first page is added; every tab click repeats the same
        // size-then-show pair.
        updateWindowSize();
        showPage(R.string.vsdk_center_personal_center);

        // Apply corner radius style
        dialog.setOnShowListener(UserCenterLayout.this::applyRoundCorners);
        // Dismissal stops the personal-center page's countdown through onDialogDismiss.
        dialog.setOnDismissListener(UserCenterLayout.this::onDialogDismiss);
    }

    /**
     * Apply corner radius styles
     */
    private void applyRoundCorners(DialogInterface dialogInterface) {
        // Only landscape gets rounded backgrounds: both rows are drawn from the same header
        // drawable at their measured size, the header with its top-left corner rounded and the
        // title with its top-right, each with an 8 dp radius converted to pixels.
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            // Landscape mode
            BitmapDrawable headerDrawable =
                    new BitmapDrawable(mCtx.getResources(), RoundViewUtil.roundOfLeftTop(mCtx,
                            R.drawable.vsdk_center_bg_header, headerLayout.getWidth(),
                            headerLayout.getHeight(), DensityUtils.dip2px(mCtx, 8)));
            headerLayout.setBackground(headerDrawable);


            BitmapDrawable titleDrawable =
                    new BitmapDrawable(mCtx.getResources(), RoundViewUtil.roundOfRightTop(mCtx,
                            R.drawable.vsdk_center_bg_header, titleLayout.getWidth(), titleLayout.getHeight(),
                            DensityUtils.dip2px(mCtx, 8)));
            titleLayout.setBackground(titleDrawable);
        }
    }

    /**
     * 关闭 dialog
     */
    private void onDialogDismiss(DialogInterface dialogInterface) {
        // Only the stored personal-center page is cancelled; pages from the other tabs are not
        // kept in a field.
        if (contentPage != null) {
            contentPage.cancelCountdown();
        }
    }

    @Override
    public void onClick(View view) {
        // Each tab branch runs the same three steps with its own tab value and title string; the
        // close icon only dismisses, which in turn runs onDialogDismiss.
        if (view == userCenterLayout) {
            currentTab = UserCenterTab.USER_CENTER;
            updateWindowSize();
            showPage(R.string.vsdk_center_personal_center);
        } else if (view == contactLayout) {
            currentTab = UserCenterTab.CONTACT;
            updateWindowSize();
            showPage(R.string.vsdk_center_contact_us);
        } else if (view == notifyLayout) {
            currentTab = UserCenterTab.NOTIFY;
            updateWindowSize();
            showPage(R.string.vsdk_center_game_information);
        } else if (view == eventLayout) {
            currentTab = UserCenterTab.EVENT;
            updateWindowSize();
            showPage(R.string.vsdk_center_event);
        } else if (view == shopLayout) {
            currentTab = UserCenterTab.SHOP;
            updateWindowSize();
            showPage(R.string.vsdk_center_piont_shop);
        } else if (view == vipLayout) {
            currentTab = UserCenterTab.VIP;
            updateWindowSize();
            showPage(R.string.vsdk_center_vip_service);
        } else if (view == closeIcon) {
            dialog.dismiss();
        }
    }

    private void updateWindowSize() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        // Portrait sets both width and height from the screen width minus 50 dp; at 3 px per dp on
        // a 1080 px wide screen that is 1080 - 150 = 930 px for each. Landscape uses width minus
        // 100 dp and height minus 60 dp, e.g. 2340x1080 at 3 px per dp gives 2040x900.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait mode
            params.width = ScreenUtil.getScreenWidth() - DensityUtils.dip2px(mCtx, 50);
            params.height = ScreenUtil.getScreenWidth() - DensityUtils.dip2px(mCtx, 50);
        } else {
            // Landscape mode
            params.width = ScreenUtil.getScreenWidth() - DensityUtils.dip2px(mCtx, 100);
            params.height = ScreenUtil.getScreenHeight() - DensityUtils.dip2px(mCtx, 60);
        }

        window.setAttributes(params);
    }

    private void showPage(int titleResId) {
        // Clearing first and adding at most one view per matching branch leaves the content area
        // holding only the current tab's page.
        contentLayout.removeAllViews();

        // The page being replaced has its countdown cancelled before contentPage may be
        // overwritten by a new personal-center page.
        if (contentPage != null) {
            contentPage.cancelCountdown();
        }

        // Portrait marks the selected tab only by showing its icon and hiding the others, and
        // ignores titleResId; landscape also sets the title text and restyles all six tabs through
        // setTabStyle.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait mode
            if (currentTab == UserCenterTab.USER_CENTER) {
                // This instance is kept in contentPage so that the next showPage call and
                // onDialogDismiss can cancel its countdown; the other tabs build throwaway
                // AccountCenterPage instances.
                contentPage = new AccountCenterPage();
                View contentView = contentPage.createPersonCenterPage(mGameAct, dialog);
                contentLayout.addView(contentView);

                userCenterIcon.setVisibility(View.VISIBLE);
            } else {
                userCenterIcon.setVisibility(View.GONE);
            }

            if (currentTab == UserCenterTab.CONTACT) {
                View contentView = new AccountCenterPage().createContactPage(mGameAct, dialog);
                contentLayout.addView(contentView);
                contactIcon.setVisibility(View.VISIBLE);
            } else {
                contactIcon.setVisibility(View.GONE);
            }

            if (currentTab == UserCenterTab.NOTIFY) {
                // Notify, shop and VIP all show the same createWebPage content; only the visible
                // tab icon differs.
                View contentView = new AccountCenterPage().createWebPage(mGameAct, dialog);
                contentLayout.addView(contentView);
                notifyIcon.setVisibility(View.VISIBLE);
            } else {
                notifyIcon.setVisibility(View.GONE);
            }

            if (currentTab == UserCenterTab.EVENT) {
                View contentView = new AccountCenterPage().createEventPage(mGameAct, dialog);
                contentLayout.addView(contentView);
                eventIcon.setVisibility(View.VISIBLE);
            } else {
                eventIcon.setVisibility(View.GONE);
            }

            if (currentTab == UserCenterTab.SHOP) {
                View contentView = new AccountCenterPage().createWebPage(mGameAct, dialog);
                contentLayout.addView(contentView);
                shopIcon.setVisibility(View.VISIBLE);
            } else {
                shopIcon.setVisibility(View.GONE);
            }

            if (currentTab == UserCenterTab.VIP) {
                View contentView = new AccountCenterPage().createWebPage(mGameAct, dialog);
                contentLayout.addView(contentView);
                vipIcon.setVisibility(View.VISIBLE);
            } else {
                vipIcon.setVisibility(View.GONE);
            }
        } else {
            // Landscape mode
            landscapeTitleText.setText(titleResId);
            if (currentTab == UserCenterTab.USER_CENTER) {
                // Create and show personal center page
                contentPage = new AccountCenterPage();
                View contentView = contentPage.createPersonCenterPage(mGameAct, dialog);
                contentLayout.addView(contentView);

                setTabStyle(userCenterLayout, userCenterText, userCenterIcon,
                        R.drawable.vsdk_center_user_center_select, true);
            } else {
                setTabStyle(userCenterLayout, userCenterText, userCenterIcon,
                        R.drawable.vsdk_center_user_center, false);
            }

            // Every tab is restyled on each call, selected or not, so the tab that was selected
            // before goes back to its plain look.
            if (currentTab == UserCenterTab.CONTACT) {
                // Create and show contact page
                View contentView = new AccountCenterPage().createContactPage(mGameAct, dialog);
                contentLayout.addView(contentView);
                setTabStyle(contactLayout, contactText, contactIcon,
                        R.drawable.vsdk_center_contact_select, true);
            } else {
                setTabStyle(contactLayout, contactText, contactIcon,
                        R.drawable.vsdk_center_contact, false);
            }

            if (currentTab == UserCenterTab.NOTIFY) {
                View contentView = new AccountCenterPage().createWebPage(mGameAct, dialog);
                contentLayout.addView(contentView);
                setTabStyle(notifyLayout, notifyText, notifyIcon,
                        R.drawable.vsdk_center_notify_select, true);
            } else {
                setTabStyle(notifyLayout, notifyText, notifyIcon,
                        R.drawable.vsdk_center_notify, false);
            }

            if (currentTab == UserCenterTab.EVENT) {
                View contentView = new AccountCenterPage().createEventPage(mGameAct, dialog);
                contentLayout.addView(contentView);
                setTabStyle(eventLayout, eventText, eventIcon,
                        R.drawable.vsdk_center_event_select, true);
            } else {
                setTabStyle(eventLayout, eventText, eventIcon,
                        R.drawable.vsdk_center_event, false);
            }

            if (currentTab == UserCenterTab.SHOP) {
                View contentView = new AccountCenterPage().createWebPage(mGameAct, dialog);
                contentLayout.addView(contentView);
                setTabStyle(shopLayout, shopText, shopIcon,
                        R.drawable.vsdk_center_integral_select, true);
            } else {
                setTabStyle(shopLayout, shopText, shopIcon,
                        R.drawable.vsdk_center_integral, false);
            }

            if (currentTab == UserCenterTab.VIP) {
                View contentView = new AccountCenterPage().createWebPage(mGameAct, dialog);
                contentLayout.addView(contentView);
                setTabStyle(vipLayout, vipText, vipIcon,
                        R.drawable.vsdk_center_vip_select, true);
            } else {
                setTabStyle(vipLayout, vipText, vipIcon,
                        R.drawable.vsdk_center_vip, false);
            }
        }
    }

    /**
     * Selected tabs get an orange background with white text, unselected ones a transparent
     * background with orange text; the icon is applied as a background drawable, the select or
     * plain variant passed in by showPage.
     */
    private void setTabStyle(LinearLayout layout, TextView text, ImageView icon,
                             int iconResId, boolean selected) {
        if (selected) {
            layout.setBackgroundColor(mCtx.getResources().getColor(R.color.vsdk_orange));
            text.setTextColor(Color.WHITE);
        } else {
            layout.setBackgroundColor(Color.TRANSPARENT);
            text.setTextColor(mCtx.getResources().getColor(R.color.vsdk_orange));
        }
        icon.setBackground(mCtx.getResources().getDrawable(iconResId));
    }

    @Override
    protected void saveState() {
        // Not used
    }

    @Override
    protected void restoreState() {
        // Not used
    }

    @Override
    protected void onLoadingDialogCancel() {
        // Not used
    }

    @Override
    public void onPresentError(int type, ErrorInfo errorInfo) {
        // Not used
    }

    @Override
    public void onPresentSuccess(int type, BaseEntity.Response response) {
        // Not used
    }
}
