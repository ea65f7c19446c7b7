/*
 * Shows one IntegralHintLayout filled by whichever with-method is called. initLayout is empty, so
 * nothing is built until one of those methods runs. The first with-call creates the layout and
 * fixes the integer passed to its constructor. Later calls on the same dialog reuse that layout,
 * set new content on it and call init again. dismiss destroys the layout after the dialog itself
 * closes.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;

import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.layout.IntegralHintLayout;
import com.welnemex.sdk.core.component.adapter.IntegralStoreAdapter;
import com.welnemex.sdk.core.data.info.IntegralDetailInfo;
import com.welnemex.sdk.core.data.info.IntegralInspectInfo;
import com.welnemex.sdk.core.data.info.IntegralStoreInfo;

import java.util.ArrayList;

public class IntegralDialog extends BaseDialog {
    private IntegralHintLayout listLayout;
    private IntegralDialog(Activity activity) {
        super(activity);
    }

    public static IntegralDialog create(Activity activity) {
        return new IntegralDialog(activity);
    }

    @Override
    public void initLayout() {

    }

    public IntegralDialog withInspectList(ArrayList<IntegralInspectInfo> list) {
        // Example: withInspectList and then withStoreList leaves the layout constructed with 0,
        // with the store list set on it.
        if(listLayout==null){
            listLayout=new IntegralHintLayout(this,superActivity, 0);
        }
        listLayout.setInspectList(list);
        listLayout.init(this);
        return this;
    }

    public IntegralDialog withStoreList(ArrayList<IntegralStoreInfo> list) {
        if(listLayout==null){
            listLayout=new IntegralHintLayout(this,superActivity, 4);
        }
        listLayout.setStoreList(list);
        listLayout.init(this);
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Null when no with-method ran, in which case there is nothing to destroy.
        if(listLayout!=null){
            listLayout.onDestroy();
        }
    }

    public IntegralDialog withDetailList(ArrayList<IntegralDetailInfo> list) {
        if(listLayout==null){
            listLayout=new IntegralHintLayout(this,superActivity, 2);
        }
        listLayout.setDetailList(list);
        listLayout.init(this);
        return this;
    }

    public IntegralDialog withText(String text){
        if(listLayout==null){
            listLayout=new IntegralHintLayout(this,superActivity,1);
        }
        listLayout.setHtmlContent(text);
        listLayout.init(this);
        return this;
    }

    public IntegralDialog withItem(int index,String text){
        if(listLayout==null){
            listLayout=new IntegralHintLayout(this,superActivity, 3);
        }
        listLayout.setGiftCode(index,text);
        listLayout.init(this);
        return this;
    }
    /**
     * withItem and withStoreItem both pass the constructor value 3 when they are the first call.
     */
    public IntegralDialog withStoreItem(int index, IntegralStoreInfo info, int position, IntegralStoreAdapter adapter){
        if(listLayout==null){
            listLayout=new IntegralHintLayout(this,superActivity, 3);
        }
        listLayout.setExchangeTarget(index,info,position,adapter);
        listLayout.init(this);
        return this;
    }
}
