/*
 * Feeds a dropdown list of account entries, one row per item, showing each item's toString() text
 * and, when deletion is enabled, a delete icon. Callers supply the list through refreshData, and
 * getView reads it by position through getItem. Tapping the delete icon opens a confirmation
 * prompt. Only after the prompt reports success and the stored account data for that text is
 * removed does the row leave the list and the view redraw.
 */
package com.welnemex.sdk.core.component.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.control.AccountInfoControl;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The type parameter matters only through toString(), since every row is rendered from the string
 * form that getItem returns.
 */
public class AbstractSpinerAdapter<T> extends BaseAdapter {

    private Activity mActivity;
    private List<T> mObjects = new ArrayList<>();

    private LayoutInflater mInflater;
    /**
     * Fixed at construction; getView uses it to give every row either a clickable delete icon or a
     * hidden one.
     */
    private boolean deleteEnabled;

    public AbstractSpinerAdapter(Activity activity, boolean deleteEnabled) {
        init(activity);
        this.deleteEnabled = deleteEnabled;
    }

    private void init(Activity activity) {
        mActivity = activity;
        // The inflater is obtained once from the activity and reused for every newly inflated row.
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mObjects.size();
    }

    public Object getItem(int arg0) {
        // Returns the item's text, not the item itself, and getView casts the result back to
        // String; a null element would throw here.
        return mObjects.get(arg0).toString();
    }

    public long getItemId(int arg0) {
        // The position doubles as the id, so an id changes whenever items before it are removed.
        return arg0;
    }

    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Rows are inflated without a parent; a recycled convertView skips inflation and
            // reuses the ViewHolder stored in its tag.
            convertView = mInflater.inflate(R.layout.vsdk_view_accountdrop, null);
            holder = new ViewHolder();

            holder.mUsernameTv = convertView.findViewById(R.id.view_accountdrop_username_tv);
            holder.mDelIv = convertView.findViewById(R.id.view_accountdrop_del_iv);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String item = (String) getItem(pos);
        holder.mUsernameTv.setText(item);
        if (deleteEnabled) {
            holder.mDelIv.setVisibility(View.VISIBLE);
            // The listener is reassigned on each bind, so it captures this row's current text and
            // position.
            holder.mDelIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PromptDialog.create(mActivity).showDialogWithCallback("ask_remove_userinfo", new ISDK.Callback<String>() {
                        @Override
                        public void onSuccess(String o) {
                            // The in-memory list changes only when removing the stored account
                            // succeeded; if it fails, the row stays as it is.
                            if (AccountInfoControl.removeAccountData(mActivity, item)) {
                                mObjects.remove(pos);
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(ErrorInfo errorInfo) {

                        }
                    }).show();
                }
            });
        } else {
            holder.mDelIv.setVisibility(View.GONE);
        }
        return convertView;
    }

    public static class ViewHolder {

        public TextView mUsernameTv;

        public ImageView mDelIv;
    }

    public interface IOnItemSelectListener {
        void onItemClick(String item);
    }

    public void refreshData(List<T> objects) {
        // Logs only the size of the incoming list, or that it is null. The reference is kept as
        // given and no redraw is triggered here.
        BlackLog.showLogI(objects == null ? "objects -> null" : "objects.size() = " + objects.size());
        mObjects = objects;
    }
}
