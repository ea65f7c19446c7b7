/*
 * Lets the user pick a country dialing code from a scrolling picker in a PromptDialog and hands
 * the chosen country back to that dialog. initView inflates the layout, wires cancel and confirm,
 * attaches a linear layout manager and calls restoreState, which builds the country list. The list
 * starts with the current code and is followed by the other codes in
 * TempState.countryAreaCodeArray. The picker's visible rows and selection offset are sized from
 * the list length. Confirming, or clicking the highlighted row, passes the selected CountryItem to
 * applyCountryCode and dismisses the dialog, while cancel only dismisses it.
 */
package com.welnemex.sdk.core.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.ixbevia.tools.res.ResIdUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.cache.CountryCodeHelper;
import com.welnemex.sdk.core.cache.TempState;
import com.welnemex.sdk.core.component.adapter.ScrollPickerAdapter;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.core.ui.widget.ScrollPickerView;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectPhoneCodeLayout extends BaseLayout {

    private ScrollPickerView pickerView;

    private TextView cancelTv;
    private TextView confirmTv;

    private PromptDialog dialog;

    /**
     * Placed at the head of the list. When the code array exists it must be non-null, since
     * loadCountries calls equals on it, and at least two characters long, since CountryItem takes
     * a two-letter prefix.
     */
    private String selectedCode;    // 选择的区号

    public SelectPhoneCodeLayout(PromptDialog dialog, Activity context, String selectedCode) {
        super(context);
        this.dialog = dialog;
        this.selectedCode = selectedCode;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
        dialog.setContentView(R.layout.vsdk_layout_scroll_select_phone_code);

        cancelTv = dialog.findViewById(R.id.layout_select_phone_code_cancel_tv);
        cancelTv.setOnClickListener(this);
        cancelTv.setOnTouchListener(this);

        confirmTv = dialog.findViewById(R.id.layout_select_phone_code_confirm_tv);
        confirmTv.setOnClickListener(this);
        confirmTv.setOnTouchListener(this);

        pickerView = dialog.findViewById(R.id.layout_select_phone_code_scroll_picker_view);
        // The layout manager is set here, before loadCountries attaches the adapter.
        pickerView.setLayoutManager(new LinearLayoutManager(mGameAct));

        // The country list is built through restoreState, so initial setup and a later restore
        // share one loading path.
        restoreState();
    }

    @Override
    public void onClick(View v) {
        if (cancelTv == v) {
            if (dialog.isShowing())
                dialog.dismiss();
        } else if (confirmTv == v) {
            if (dialog.isShowing()) {
                // getSelectedCountry returns null when no item view is selected, and that value is
                // passed to applyCountryCode as is.
                dialog.applyCountryCode(getSelectedCountry());
                dialog.dismiss();
            }
        }
    }

    @Override
    protected void saveState() {

    }

    @Override
    protected void restoreState() {
        loadCountries();
    }

    @Override
    protected void onLoadingDialogCancel() {

    }

    @Override
    public void onPresentError(int typeCallback, ErrorInfo error) {
        // Error -1001 logs a null response and toasts a network error, and -1002 is logged as a
        // user cancel with no toast. Any other state toasts the error's own message.
        if (-1001 == error.getState()) {
            BlackLog.showLogE("response is null");
            CustomLog.Toast(mCtx, R.string.vsdk_network_error);
        } else if (-1002 == error.getState()) {
            BlackLog.showLogE("user cancel the task");
        } else {
            CustomLog.Toast(mCtx, error.getMsg());
        }
    }

    @Override
    public void onPresentSuccess(int typeCallback, BaseEntity.Response response) {
        BlackLog.showLogD("login successfully, so dismiss the dialog");
    }

    /**
     * 获取选中的国家信息
     */
    public CountryItem getSelectedCountry() {
        // Returns null before initView has run or when the picker has no selected view; otherwise
        // it returns the CountryItem that onBindView stored as the view's tag.
        if (pickerView == null)
            return null;
        View view = pickerView.getSelectedItemView();
        if (view == null)
            return null;

        return (CountryItem) view.getTag();
    }

    /**
     * CountryItem appends the lowercased first two letters of the code to these prefixes; for
     * example, "US" gives vsdk_zflag_us and country_name_us.
     */
    private static final String FLAG_RES_PREFIX = "vsdk_zflag_";
    private static final String NAME_RES_PREFIX = "country_name_";

    /**
     * 添加国家
     */
    private void loadCountries() {
        final List<CountryItem> countries = new ArrayList<>();
        // With no code array the list stays empty, and the sizing below still runs with a count of
        // 0.
        if (null != TempState.countryAreaCodeArray) {
            // One ResIdUtils is shared by all items; CountryItem builds its own only when given
            // null.
            final ResIdUtils resIdUtils = new ResIdUtils("com.welnemex.sdk");
            countries.add(0, new CountryItem(mGameAct, resIdUtils, selectedCode));
            for (String code : TempState.countryAreaCodeArray) {
                // The current selection is already at index 0, so the loop skips the code equal to
                // it rather than listing it twice.
                if (!selectedCode.equals(code)) {
                    countries.add(new CountryItem(mGameAct, resIdUtils, code));
                }
            }
        }

        int visibleItemNumber;
        int selectedItemOffset;
        final int count = countries.size();
        // Below 12 items there are 5 rows and the offset is count/2+1, capped at 3; for example, 3
        // items give min(2,3)=2. From 12 to 23 items there are count/3+1 rows; for example, 18
        // gives 7 rows and offset 7/2+1=4. From 24 on, the picker uses a fixed 8 rows with offset
        // 4.
        if (count < 12) {
            visibleItemNumber = 5;
            selectedItemOffset = Math.min(count / 2 + 1, 3);
        } else if (count < 24) {
            visibleItemNumber = count / 3 + 1;
            selectedItemOffset = visibleItemNumber / 2 + 1;
        } else {
            visibleItemNumber = 8;
            selectedItemOffset = 4;
        }

        ScrollPickerAdapter adapter = new ScrollPickerAdapter.ScrollPickerAdapterBuilder<>(mGameAct)
                .setDataList(countries)
                .selectedItemOffset(selectedItemOffset)
                .visibleItemNumber(visibleItemNumber)
                .setDivideLineColor(mGameAct.getResources().getColor(R.color.vsdk_color_item_divider))
                .setItemViewProvider(new CountryItemViewProvider())
                .setOnClickListener(new ScrollPickerAdapter.OnClickListener() {
                    @Override
                    public void onSelectedItemClicked(View item) {
                        // Clicking the highlighted row confirms directly, just like the confirm
                        // button.
                        final CountryItem countryItem = (CountryItem) item.getTag();
                        if (countryItem != null) {
                            if (dialog.isShowing()) {
                                dialog.applyCountryCode(countryItem);
                                dialog.dismiss();
                            }
                        }
                    }
                })
                .build();
        pickerView.setAdapter(adapter);
    }

    /**
     * Fills picker rows from CountryItem data and restyles each row as it gains or loses the
     * selection.
     */
    static class CountryItemViewProvider implements ScrollPickerView.IViewProvider<CountryItem> {

        @Override
        public int resLayout() {
            return R.layout.vsdk_view_scroll_picker_item;
        }

        @Override
        public void updateView(View item, boolean itemSelected) {
            Space leftSp = item.findViewById(R.id.view_scroll_picker_country_left_sp);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leftSp.getLayoutParams();
            // A selected row gets a left spacer weight of 3 instead of 4 and bold 16sp text
            // instead of 14sp, which moves the entry left and enlarges it.
            params.weight = itemSelected ? 3 : 4;
            leftSp.setLayoutParams(params);

            TextView phoneCodeTv = item.findViewById(R.id.view_scroll_picker_country_phone_code_tv);
            phoneCodeTv.setTextSize(itemSelected ? 16 : 14);
            phoneCodeTv.getPaint().setFakeBoldText(itemSelected);
        }

        /**
         * @param item 当前{@link #resLayout()}对应的view
         * @param t    当前的数据项
         */
        @Override
        public void onBindView(View item, CountryItem t) {
            final ImageView flagIv = item.findViewById(R.id.view_scroll_picker_country_flag_iv);
            final TextView contryTv = item.findViewById(R.id.view_scroll_picker_country_phone_code_tv);
            // A null item blanks the row with a transparent image and no text.
            if (t == null) {
                flagIv.setImageResource(R.color.vsdk_transparent);
                contryTv.setText(null);
            } else {
                // A bundled drawable is used when one was found. Otherwise the flag is decoded
                // from the cached image file for countryFlagImageUrl, and any exception there is
                // only logged, leaving the image unset by this call.
                if (t.countryFlagResId > 0) {
                    flagIv.setImageResource(t.countryFlagResId);
                } else {
                    try {
                        flagIv.setImageBitmap(BitmapFactory.decodeFile(CountryCodeHelper.getCachedImageFile(
                                item.getContext(), t.countryFlagImageUrl).getAbsolutePath()));
                    } catch (Exception e) {
                        BlackLog.showLogE(e.toString());
                    }
                }
                // The name resource is read first, but a non-empty countryName overrides it; the
                // result looks like "Name  (+N)".
                String contryName = "";
                if (t.countryNameResId > 0) {
                    contryName = item.getContext().getString(t.countryNameResId);
                }
                if (!TextUtils.isEmpty(t.countryName)) {
                    contryName = t.countryName;
                }
                contryTv.setText(contryName + "  (+" + t.countryPhoneCode + ")");
            }
            // The tag links the view back to its data; getSelectedCountry and the selected-row
            // click both read it.
            item.setTag(t);
        }
    }

    /**
     * Display data for one country code, resolved once at construction.
     */
    public static class CountryItem {
        public String countryCode;
        public int countryNameResId;
        @Deprecated
        public String countryName;
        public int countryPhoneCode;
        public String countryFlagImageUrl;
        public int countryFlagResId;

        /**
         * countryCode must have at least two characters, or substring throws.
         */
        public CountryItem(Context context, ResIdUtils resIdUtils, String countryCode) {
            if (resIdUtils == null) {
                resIdUtils = new ResIdUtils("com.welnemex.sdk");
            }
            this.countryCode = countryCode;
            String c = countryCode.toLowerCase(Locale.ROOT).substring(0, 2);
            this.countryNameResId = resIdUtils.getStringResIDByResName(NAME_RES_PREFIX + c);
            // countryName is filled from the resource only when the lookup returned a positive id.
            if (this.countryNameResId > 0) {
                this.countryName = context.getString(this.countryNameResId);
            }

            this.countryPhoneCode = CountryCodeHelper.getPhoneCode(countryCode);
            // CountryInfo is consulted only when the phone code is not positive, the name resource
            // id is negative and countryName is empty. It then supplies the phone code, the name
            // and the flag url.
            if (this.countryPhoneCode <= 0 && this.countryNameResId < 0 && TextUtils.isEmpty(this.countryName)) {
                CountryCodeHelper.CountryInfo info = CountryCodeHelper.getCountryInfo(countryCode);
                if (info != null) {
                    this.countryPhoneCode = info.countryPhoneCode;
                    this.countryName = info.countryName;
                    this.countryFlagImageUrl = info.countryFlagImageUrl;
                }
            }
            // This is looked up after the fallback; a positive id makes onBindView use the bundled
            // drawable instead of the url.
            this.countryFlagResId = resIdUtils.getDrawableResIDByResName(FLAG_RES_PREFIX + c);
        }

    }
}
