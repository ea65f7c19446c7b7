/*
 * Shows a dropdown list of saved accounts under an EditInputView. bindAnchor sets the anchor,
 * matches its width and rebuilds the list from AccountInfoControl, leaving out the account already
 * typed in. The input view is told "drop" or "none" depending on whether any entries remain.
 * Picking an entry dismisses the popup and passes the text to the select listener. On dismiss the
 * input's drop state is closed and the list is rebuilt 500 ms later. showAsDropDown shrinks the
 * list to fit when it has one to three entries.
 */
package com.welnemex.sdk.core.spinner;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.res.DensityUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.component.adapter.AbstractSpinerAdapter;
import com.welnemex.sdk.core.control.AccountInfoControl;
import com.welnemex.sdk.core.ui.widget.EditInputView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类说明：弹出菜单view添加Pop容器
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private Activity activity;
    private AbstractSpinerAdapter<String>                   adapter;        // view展签适配器
    private List<String>                                    items;          // 展签文本数据
    private AbstractSpinerAdapter.IOnItemSelectListener     selectListener; // 选择事件
    private ListView                                        listView;       // 展签列表
    /**
     * Set true by bindAnchor and returned by isDropShowing.
     */
    private boolean                                         showing;        // UI是否显示中
    private EditInputView                                   inputView;      // 当前获得焦点的文本框

    public SpinerPopWindow(Activity activity) {
        // The single-argument form turns deletion in the adapter off.
        this(activity, false);
        this.showing = false;
    }

    public SpinerPopWindow(Activity activity, boolean deleteEnabled) {
        super(activity);
        this.activity = activity;
        initViews(deleteEnabled);
    }

    public void setOnItemSelectListener(AbstractSpinerAdapter.IOnItemSelectListener selectedListener) {
        this.selectListener = selectedListener;
    }

    private void initViews(boolean deleteEnabled){
        // 加载展签列表
        View rootView  = LayoutInflater.from(activity).inflate(R.layout.vsdk_window_spinerpop, null);
        rootView.setPadding(0, 0, 0, 0);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A non-null, fully transparent background lets the focusable popup be dismissed by
        // outside touches and the back key.
        setBackgroundDrawable(new ColorDrawable(0x00));
        // 初始化视图
        listView = (ListView)rootView.findViewById(R.id.window_spinerpop_listview);
        // 适配器
        adapter = new AbstractSpinerAdapter<>(activity, deleteEnabled);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void bindAnchor(EditInputView inputView) {
        this.inputView = inputView;
        // The width follows the anchor; getWidth gives 0 if the input view has not been laid out
        // yet.
        this.setWidth(inputView.getWidth());
        this.showing = true;
        refreshAccountList();
    }

    /**
     * 刷新列表
     */
    private void refreshAccountList() {
        // 获取全部账号
        String result;
        List<String> list = new ArrayList<>();
        list.clear();
        List<Map<String, String>> maps = AccountInfoControl.getAllAccount(activity);
        if (maps != null) {
            if (maps.size() > 0) {
                // With no anchor, only an account equal to the fallback text would be skipped.
                String inputText = inputView != null ? inputView.getInputText() : "";   // 当前输入框的内容
                for (Map<String, String> map : maps) {
                    result = map.get("account");
                    BlackLog.showLogV("account = " + result + " - inputText = " + inputText);
                    // An exact match with the typed text is skipped, so with saved accounts A and
                    // B and A typed, the list holds only B.
                    if (inputText.equals(result)){          // 有一样信息已经输入了, 过滤掉
                        continue;
                    }
                    list.add(result);
                }
            } else {
                BlackLog.showLogW("list.size() <= 0 ");
            }
        } else {
            BlackLog.showLogW("List<Map<String, String>> == null");
        }
        // Also replaces items, so hasItems and showAsDropDown see this new list; null or empty
        // account data gives an empty list and "none".
        adapter.refreshData(items = list);
        if (inputView != null) {
            if (items.size() > 0) {
                inputView.refreshOperation("drop");
            } else {
                inputView.refreshOperation("none");
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (inputView != null) {
            inputView.closeDropOn();
            BlackLog.showLogI("SpinerPopWindow - dismiss closeDropOn() do");
            // The rebuild is posted to the input view with a 500 ms delay, so it filters against
            // the text present then, for example a just-selected account.
            inputView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshAccountList();
                    BlackLog.showLogI("SpinerPopWindow - dismiss updateNameList() do");
                }
            }, 500L);
        }
    }

    public boolean hasItems() {
        return items != null && !items.isEmpty();
    }

    /**
     * 是否显示中
     */
    public boolean isDropShowing() {
        return showing;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismisses before the callback; the text comes from the adapter at the clicked position.
        dismiss();
        if (selectListener != null) {
            String item = adapter.getItem(position).toString();
            selectListener.onItemClick(item);
        }
    }

    /**
     * 重写显示
     */
    @Override
    public void showAsDropDown(View anchor) {
        // 设置显示高度
        if (items != null && items.size() < 4 && items.size() > 0) {
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = DensityUtils.dip2px(activity, 40) * items.size() + listView.getDividerHeight() * (items.size() - 1);
            listView.setLayoutParams(params);
        }
        super.showAsDropDown(anchor);
    }
}
