/*
 * Finds the first unconsumed promo purchase held by MissedOrderRemedialer and asks the player,
 * through a PromptDialog, whether to redeem it. The dialog's positive choice is handled by
 * RedeemPromoCallback, which carries on with order creation and consumption. At most one dialog is
 * shown per call.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.log.CustomLog;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;

import java.util.List;

/**
 * @des 兑换促销商品。  <p>
 *         取第一个未消耗的促销购买，询问玩家是否兑现。
 */

public class RedeemPromoHelper {

    private static final String TAG = "GPRedeemPromoHelper";

    public static void startAskRedeemPromo(Activity act) {
        List<Purchase> purchaseList = MissedOrderRemedialer.getInstance().getPurchases();
        // A null list means no pending promo purchases; only an error log is written.
        if (purchaseList == null) {
            CustomLog.showLogE(TAG, "startAskRedeemPromo ->  PromoPurchaseList == null | 促销购买队列为空，当前账户不存在未消耗的促销购买");
            return;
        }
        // Without a registered CP trade number listener the redemption cannot go on, so the prompt
        // is not shown.
        if (!RechargeControl.hasSubmitCpTradeSnListener()) {
            CustomLog.showLogE(TAG, "startAskRedeemPromo -> SubmitCpTradeSnListener == null | 须调用SDK.getInstance().setSubmitCpTradeSnFlow()");
            return;
        }

        Purchase purchase;
        int num = purchaseList.size();
        // Null entries are skipped. The first non-null purchase ends the method: its first
        // non-empty SKU is shown in the dialog, and if it has none the method returns with no
        // dialog.
        for (int i = 0; i < num; i++) {
            purchase = purchaseList.get(i);
            if (purchase == null) continue;

            List<String> skusList = purchase.getSkus();
            String skus;
            for (int j = 0; j < skusList.size(); j++) {
                skus = skusList.get(j);
                if (!TextUtils.isEmpty(skus)) {
                    PromptDialog.create(act)
                            .showPromo(skus, new RedeemPromoCallback(act, purchase))
                            .show();
                    return;
                }
            }
            // 只处理第一个非空的购买
            return;
        }
        // Reached only when the list is empty or holds only null entries.
        BlackLog.showLogI(TAG, "startAskRedeemPromo ->  PromoPurchaseList size is 0");
    }



}
