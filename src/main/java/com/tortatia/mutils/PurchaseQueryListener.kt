/*
 * Acts on the billing client's answer to an owned-purchases query. Any response other than OK ends
 * it with nothing stored, and entries that aren't PURCHASED are skipped. When the first product id
 * is "premium" or "sub_monthly", the flag set here is one that Utils.isPurchasedPremiumVersion
 * reads.
 */
package com.tortatia.mutils

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener

/**
 * The subscriptions' owned purchases, handled like the in-app ones in PurchaseUtils.queryPurchase:
 * each purchased product is kept in the preferences with the signed-in email, reported to the
 * backend and consumed.
 */
class PurchaseQueryListener(private val activity: AdOverlayActivity, private val utils: PurchaseUtils) :
    PurchasesResponseListener {
    override fun onQueryPurchasesResponse(billingResult: BillingResult, list: MutableList<Purchase>) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            return
        }
        for (purchase in list) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                val shared = activity.getSharedPreferences(AdsManager.PREFERENCE_NAME, Context.MODE_PRIVATE)
                // Only the first product is marked. A purchase with no products still has its
                // email copied, its order reported and its token consumed.
                if (purchase.products.size > 0) {
                    shared.edit().putInt(purchase.products[0], 1).apply()
                }
                val email = shared.getString("email_gg", "")
                shared.edit().putString("premium_email", email).apply()
                utils.sendOrderServer(activity, purchase)

                Utils.logDebug(javaClass, "Continuous subscription successful")
                val consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                // Consuming is asynchronous and its result is only logged, on OK. The preference
                // flag has already been written, so it stays set whatever the consume result.
                utils.billingClient.consumeAsync(consumeParams) { result, _ ->
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        Utils.logDebug(javaClass, "consume OK")
                    }
                }
            }
        }
    }
}
