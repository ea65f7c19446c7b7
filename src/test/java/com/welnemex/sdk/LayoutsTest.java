/*
 * Inflates every SDK layout listed in LAYOUTS under a translucent AppCompat theme and checks each
 * listed id: it must be found, it must be an instance of the expected class and, when a "^" part
 * is given, its parent must be an instance of that class too. Each spec has "~" replaced by
 * "layout_<first name of the key>_" and is split on ":" and "^". type() turns the short letters
 * into classes through SHORT and then PACKAGES. Every mismatch across all layouts goes into one
 * list, so a single run reports all of them.
 */
package com.welnemex.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The layouts the jobs open inflate, and each id their code looks up is there with the class it
 * is cast to ("id:Class", "^Parent" where the code casts its layout params; "~" = layout_<name>_; T, I, B, L, R, E =
 * TextView, ImageView, Button, LinearLayout, RelativeLayout, EditInputView).
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /**
     * Each key holds one or more layout names joined by "+", and each is inflated as
     * vsdk_layout_<name> against the same specs. Each value is a space-separated list of specs.
     * Because this is a LinkedHashMap, failures are reported in the order the layouts are listed
     * here.
     */
    private static final Map<String, String> LAYOUTS = new LinkedHashMap<>();

    static {
        // Example: "~icon_facebook_iv:I^L" expands to id layout_login_icon_facebook_iv, which must
        // be an ImageView whose parent is a LinearLayout.
        LAYOUTS.put("login", "~login_tv:T ~register_tv:T ~account_eiv:E ~pwd_eiv:E ~login_btn:B"
                + " ~term_tsv:ServiceTermView ~feedback_tv:T ~feedback_tv_shape:T ~other_login_methods:View"
                + " ~type_icon_ll:View ~type_ll:View ~icon_facebook_iv:I^L ~icon_google_iv:I ~icon_twitter_iv:I"
                + " ~icon_naver_iv:I ~icon_playnow_iv:I ~icon_hms_iv:I ~facebook_iv:I ~google_iv:I ~hms_iv:I"
                + " ~twitter_iv:I ~naver_iv:I ~amazon_iv:I ~wechat_iv:I ~playnow_iv:I");
        LAYOUTS.put("quicklogin", "~ll:L ~loading_iv:I ~account_tv:T ~in_login:T ~switch_ll:L ~switch_tv:T"
                + " ~switch_iv:I");
        LAYOUTS.put("register", "~login_tv:T ~username_eiv:E ~pwd_eiv:E ~signup_btn:B ~term_tsv:ServiceTermView"
                + " ~register_tv:T");
        // The "~" entries expand to layout_selectbinding_ ids, while the layout_binding_ ids are
        // written out in full because "~" cannot produce them.
        LAYOUTS.put("selectbinding", "~account_tv:T ~switch_ll:L ~continue_bt:B ~switch_tv:T ~welcome_tv:T"
                + " ~declaration_tv:T layout_binding_type_ll:L layout_binding_type_icon_ll:L"
                + " layout_binding_icon_facebook_iv:I^L layout_binding_icon_play_iv:I layout_binding_facebook_iv:I"
                + " layout_binding_playnow_iv:I");
        LAYOUTS.put("signupbinding", "~login_tv:T ~username_eiv:E ~pwd_eiv:E ~signup_btn:B"
                + " ~term_tsv:ServiceTermView ~backtogame_tv:T ~register_tv:T");
        LAYOUTS.put("tips", "~title_tv:T ~content_tv:T ~btn_ll:L ~positive_btn:B ~neutral_btn:B ~negative_btn:B"
                + " ~confirm_btn:B^L");
        LAYOUTS.put("soloout", "~title_tv:T ~tip_text_tv:T ~confirm_tv:T ~close_iv:I");
        LAYOUTS.put("exitgame", "~display_fl:FrameLayout ~display_content_iv:I ~close_iv:I ~title_tv:T"
                + " ~tip_text_ll:L ~tip_text_tv:T^L ~exit_game_tv:T ~return_game_tv:T");
        LAYOUTS.put("paychoose", "~sdk_iab_rl:R ~other_ll:L ~sdk_iab_iv:I ~title_tv:T ~content_tv:T ~other_tv:T");
        LAYOUTS.put("user_accountcenter", "~close_iv:I ~default_uid_tv:T ~usertype_tv:T ~phone_tv:T"
                + " ~phone_receive_reward_btn:B ~phone_status_iv:I ~email_tv:T ~email_receive_reward_btn:B"
                + " ~uid_tv:T ~uid_change_password_btn:B ~uid_receive_reward_btn:B ~task_ll:L ~task_phone_rl:R"
                + " ~task_email_rl:R ~task_uid_rl:R ~task_tip_tv:T");
        LAYOUTS.put("user_bindcenter", "~back_iv:I ~close_iv:I ~uid_tv:T ~bindemail_eiv:E ~bindphone_eiv:E"
                + " ~vercode_ll:L ~vercode_eiv:E ~sendcode_btn:B ~confirm_btn:B");
        LAYOUTS.put("user_changepwd", "~back_iv:I ~close_iv:I ~title_tv:T ~inputpwd_eiv:E ~confirmpwd_eiv:E"
                + " ~confirm_btn:B");
        // Ids are written out in full here because "~" would give layout_user_center_portrait_,
        // not the layout_center_ names.
        LAYOUTS.put("user_center_portrait", "layout_center_ll_top:L layout_center_ll_header:R"
                + " layout_center_tv_uid:T layout_center_iv_close:I layout_center_ll_right_cnetent:L"
                + " layout_center_ll_user_center:L layout_center_ll_contact:L layout_center_ll_event:L"
                + " layout_center_iv_vip:I");
        LAYOUTS.put("user_center_landscape", "layout_center_rl_title:R layout_center_tv_title:T"
                + " layout_center_ll_header:R layout_center_ll_right_cnetent:L");
        // Both layouts are checked against the same full ids, since "~" would expand to
        // layout_ask_fivestar_reviews_.
        LAYOUTS.put("ask_fivestar_reviews+ask_fivestar_reviews_p", "layout_ask_fivestar_content:T"
                + " layout_ask_fivestar_cancel_btn:T layout_ask_fivestar_confirm_btn:T"
                + " layout_ask_fivestar_close_iv:I");
        // For both layouts "~" expands to layout_bulletin_, because the prefix comes from the
        // first name in the key.
        LAYOUTS.put("bulletin+bulletin_portrait", "~ll:L^R ~close_iv:I ~label_lv:ListView ~label_rv:RecyclerView"
                + " ~wv:WebView^L");
        LAYOUTS.put("face_paint_landscape+face_paint_portrait", "layout_face_rl:R layout_face_content_ll:L"
                + " layout_face_close_iv:I layout_face_jump_iv:I layout_face_hint_tv:T");
        LAYOUTS.put("gam", "~rl:R ~close_iv:I ~head_share_ll:L ~content_lv:ListView ~like_ibtn:B ~share_btn:B"
                + " ~invite_btn:B ~invite_code_tv:T ~desc_tv:T");
        LAYOUTS.put("event", "~close:I^R ~ll:L^R");
        LAYOUTS.put("feedback", "~back_iv:I ~email_eiv:E ~content_et:EditText ~submit_btn:B");
        LAYOUTS.put("share", "~ll:L ~scroll_view:HorizontalScrollView");
        LAYOUTS.put("inappnews", "~ll:L ~msg_title_tv:T ~msg_content_tv:T ~confirm_tv:T ~drop_iv:I");
    }

    /**
     * Names not in this map, such as "View" or "ListView", are passed through to type() unchanged.
     */
    private static final Map<String, String> SHORT = Map.of("T", "TextView", "I", "ImageView", "B", "Button",
            "L", "LinearLayout", "R", "RelativeLayout", "E", "EditInputView");
    /**
     * The order matters, because type() takes the first package where the class loads: "View"
     * fails in android.widget. and then resolves in android.view., and "EditInputView" resolves
     * only in the last package.
     */
    private static final String[] PACKAGES = {"android.widget.", "android.view.", "android.webkit.",
            "androidx.recyclerview.widget.", "com.welnemex.sdk.core.ui.widget."};

    @Test
    public void jobLayoutsHoldTheirIdsWithTheirClasses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Inflation goes through a theme wrapper rather than the bare application context, so the
        // theme attributes the layouts use are resolved against this AppCompat theme.
        Context ctx = new ContextThemeWrapper(app, R.style.Theme_AppCompat_NoActionBar_Translucent_Fullscreen);
        List<String> wrong = new ArrayList<>();
        for (Map.Entry<String, String> entry : LAYOUTS.entrySet()) {
            for (String name : entry.getKey().split("\\+")) {
                // The prefix always comes from the first name of the key, so layouts that share
                // specs also share one id naming.
                String prefix = "layout_" + entry.getKey().split("\\+")[0] + "_";
                // If a layout name does not exist, getIdentifier returns 0 and inflate throws, so
                // the test fails at once instead of listing the name.
                int layout = app.getResources().getIdentifier("vsdk_layout_" + name, "layout", app.getPackageName());
                View root = LayoutInflater.from(ctx).inflate(layout, null);
                for (String spec : entry.getValue().split(" ")) {
                    // Gives [id, class] or [id, class, parent class]; for example,
                    // "~tip_text_tv:T^L" under exitgame gives ["layout_exitgame_tip_text_tv", "T",
                    // "L"].
                    String[] p = spec.replace("~", prefix).split("[:^]");
                    View v = root.findViewById(app.getResources().getIdentifier(p[0], "id", app.getPackageName()));
                    // isInstance accepts subclasses, so a Button meets "T" and an AppCompat
                    // subclass meets its base widget. The parent is checked only when a third part
                    // is present.
                    if (v == null || !type(p[1]).isInstance(v)
                            || (p.length > 2 && !type(p[2]).isInstance(v.getParent()))) {
                        // An entry reads like "login/~login_btn:B -> TextView in LinearLayout", or
                        // "... -> missing" when the id is not found.
                        wrong.add(name + "/" + spec + " -> " + (v == null ? "missing" : v.getClass().getSimpleName()
                                + " in " + v.getParent().getClass().getSimpleName()));
                    }
                }
            }
        }
        // Comparing against an empty string makes a failure message print every mismatch, one per
        // line.
        assertEquals("", String.join("\n", wrong));
    }

    /**
     * Resolves a spec's class name. A name that no package holds throws IllegalArgumentException,
     * which fails the whole test rather than adding an entry to the list.
     */
    private static Class<?> type(String name) {
        String simple = SHORT.getOrDefault(name, name);
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + simple);
            } catch (ClassNotFoundException ignored) {
                // next package
            }
        }
        throw new IllegalArgumentException(name);
    }
}
