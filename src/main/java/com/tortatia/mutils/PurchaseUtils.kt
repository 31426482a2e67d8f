/*
 * Wraps Google Play Billing for two one-time products and one subscription, and records each owned
 * item as an integer flag of 1 in the AdsManager.PREFERENCE_NAME shared preferences. init builds
 * the client and waits for the connection to report OK. Only then does it set canPurchase, load
 * product details into productDetailsList and re-apply purchases the account already holds.
 * purchaseItem starts a billing flow from those cached details and stores currentItem and
 * purchaseListener, which the client's update listener later reads through handlePurchase and
 * purchaseSuccessItem. restorePremium rebuilds the flags from purchase history, and
 * sendOrderServer posts handled purchases to a backend.
 */
package com.tortatia.mutils

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.Calendar
import java.util.Date

/**
 * Used as a process-wide singleton through the companion, so productDetailsList, canPurchase and
 * the current listener are shared by every caller of getSharedInstance.
 */
class PurchaseUtils {
    companion object {
        private var sharedInstance: PurchaseUtils? = null

        @JvmStatic
        fun getSharedInstance(): PurchaseUtils? {
            // The first call creates the instance and later calls return that same object, so the
            // result is never null despite the nullable return type.
            if (sharedInstance == null) {
                sharedInstance = PurchaseUtils()
            }
            return sharedInstance
        }
    }

    private val KEY_FACTORY_ALGORITHM = "RSA"
    private val SIGNATURE_ALGORITHM = "SHA1withRSA"
    private var BASE_64_ENCODED_PUBLIC_KEY = ""
    /**
     * Becomes true only when billing setup reports OK and nothing shown sets it back. purchaseItem
     * and restorePremium do nothing with billing while it is false.
     */
    private var canPurchase = false
    /**
     * Holds the id of the item whose billing flow was last launched. Purchase results arrive later
     * through the client listener, and the code uses this id to decide which preference flag to
     * set and what to report.
     */
    private var currentItem: String? = null
    private var purchaseListener: PurchaseListener? = null
    private val productInApp = listOf(
        QueryProductDetailsParams.Product.newBuilder()
            .setProductId("remove_ads")
            .setProductType(BillingClient.ProductType.INAPP)
            .build(),
        QueryProductDetailsParams.Product.newBuilder()
            .setProductId("premium")
            .setProductType(BillingClient.ProductType.INAPP)
            .build(),
    )
    private val productSubs = listOf(
        QueryProductDetailsParams.Product.newBuilder()
            .setProductId("sub_monthly")
            .setProductType(BillingClient.ProductType.SUBS)
            .build(),
    )

    lateinit var billingClient: BillingClient

    /**
     * Starts empty and is filled asynchronously by the two queries in querySkuLists. Until they
     * return, getPrice shows the placeholder and purchaseItem reports failure.
     */
    private val productDetailsList = mutableListOf<ProductDetails>()

    /**
     * Looks up an item by product id among the cached details and returns its localized price
     * string. It returns "Purchase" when nothing is cached or the id is not found.
     */
    fun getPrice(item: String): String {
        if (productDetailsList.isEmpty()) {
            return "Purchase"
        }
        for (product in productDetailsList) {
            if (item == product.productId) {
                if (product.productType == BillingClient.ProductType.INAPP) {
                    return product.oneTimePurchaseOfferDetails!!.formattedPrice
                } else if (product.productType == BillingClient.ProductType.SUBS) {
                    // For a subscription, the price shown is the first pricing phase of the first
                    // offer, whatever kind of phase the store lists first.
                    return product.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0].formattedPrice
                }
            }
        }

        return "Purchase"
    }

    /**
     * The same AdOverlayActivity serves as the billing client's context and as the target passed
     * to handlePurchase and queryPurchase.
     */
    fun init(context: AdOverlayActivity) {
        billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener { billingResult, purchases ->
                if (billingResult!!.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (purchase in purchases) {
                        handlePurchase(context, purchase)
                    }
                } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    Utils.logDebug(javaClass, "purchase cancel")
                    purchaseListener?.purchaseCancel(currentItem)
                } else {
                    Utils.logDebug(javaClass, "purchase others error")
                    purchaseListener?.purchaseFailed(currentItem)
                }
            }
            .build()

        // The connection is asynchronous, so product details and existing purchases are only
        // queried after setup succeeds.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    canPurchase = true
                    Utils.logDebug(javaClass, "Billing connected")
                    querySkuLists()
                    queryPurchase(context)
                }
            }

            // A disconnect is only logged. The client is not reconnected here and canPurchase
            // keeps its value.
            override fun onBillingServiceDisconnected() {
                Utils.logDebug(javaClass, "Billing Disconnected")
            }
        })
    }

    /**
     * In DEBUG mode this grants premium straight away without asking Play. Otherwise it runs two
     * independent history queries, one for INAPP and one for SUBS. Each query calls onQueryHistory
     * once, so the listener gets two callbacks in no fixed order. If canPurchase is false, the
     * listener is not called at all.
     */
    fun restorePremium(context: Context, listener: PurchaseHistoryListener) {
        if (AdsManager.DEBUG) {
            context.getSharedPreferences(AdsManager.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt("premium", 1)
                .apply()
            listener.onQueryHistory(true)
        } else {
            if (canPurchase) {
                billingClient.queryPurchaseHistoryAsync(
                    QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                ) { billingResult, purchaseHistoryRecordList ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchaseHistoryRecordList != null) {
                        for (history in purchaseHistoryRecordList) {
                            // The first history record that lists "premium" sets the flag and
                            // reports true. The labelled return then ends the callback before the
                            // false report below.
                            if (history.products.contains("premium")) {
                                context.getSharedPreferences(AdsManager.PREFERENCE_NAME, Context.MODE_PRIVATE)
                                    .edit()
                                    .putInt("premium", 1)
                                    .apply()
                                listener.onQueryHistory(true)
                                return@queryPurchaseHistoryAsync
                            }
                        }
                    }
                    listener.onQueryHistory(false)
                }

                billingClient.queryPurchaseHistoryAsync(
                    QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                ) { billingResult, purchaseHistoryRecordList ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchaseHistoryRecordList != null) {
                        for (history in purchaseHistoryRecordList) {
                            if (history.products.contains("sub_monthly")) {
                                Calendar.getInstance().timeInMillis > history.purchaseTime
                                // The cut-off is the current time minus three days. A record
                                // bought two days ago is after the cut-off and is kept. One bought
                                // five days ago is before it, so the "sub_monthly" flag is removed
                                // and false is reported.
                                val calendar = Calendar.getInstance()
                                calendar.time = Date()
                                calendar.add(Calendar.DATE, -3)

                                if (calendar.time.after(Date(history.purchaseTime))) {
                                    // older than three days => remove
                                    val shared = context.getSharedPreferences(AdsManager.PREFERENCE_NAME, Context.MODE_PRIVATE)
                                    if (shared.contains("sub_monthly")) {
                                        shared.edit().remove("sub_monthly").apply()
                                    }
                                    listener.onQueryHistory(false)
                                } else {
                                    // add
                                    context.getSharedPreferences(AdsManager.PREFERENCE_NAME, Context.MODE_PRIVATE)
                                        .edit()
                                        .putInt("sub_monthly", 1)
                                        .apply()
                                    listener.onQueryHistory(true)
                                }

                                return@queryPurchaseHistoryAsync
                            }
                        }
                    }

                    // Reached when the query failed, the list was null, or no record lists
                    // "sub_monthly".
                    listener.onQueryHistory(false)
                }
            }
        }
    }

    /**
     * Sends the one-time list and the subscription list as two separate queries, and each
     * successful result is appended to the shared cache. Replies can arrive in either order, but
     * lookups match by product id, so the order does not matter.
     */
    private fun querySkuLists() {
        var queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productInApp).build()
        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult: BillingResult, productDetailsList: List<ProductDetails>? ->
            if (billingResult!!.responseCode == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                this.productDetailsList.addAll(productDetailsList)
            } else {
                Utils.logDebug(javaClass, "Purchase failed to query sku list")
            }
        }

        queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productSubs).build()
        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult: BillingResult, productDetailsList: List<ProductDetails>? ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                this.productDetailsList.addAll(productDetailsList)
            } else {
                Utils.logDebug(javaClass, "Purchase failed to query sku list")
            }
        }
    }

    /**
     * Re-applies purchases the account still holds when billing connects. One-time items go
     * through the inline listener, and subscriptions are handed to PurchaseQueryListener together
     * with this instance.
     */
    private fun queryPurchase(activity: AdOverlayActivity) {
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
            object : PurchasesResponseListener {
                override fun onQueryPurchasesResponse(billingResult: BillingResult, list: MutableList<Purchase>) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        val size = list.size
                        for (i in 0 until size) {
                            if (list[i].purchaseState == Purchase.PurchaseState.PURCHASED) {
                                val shared = activity.getSharedPreferences(AdsManager.PREFERENCE_NAME, Context.MODE_PRIVATE)
                                if (list[i].products.size > 0) {
                                    // The flag key is the purchase's first product id. When the
                                    // product list is empty, no flag is written, but the rest of
                                    // the block still runs.
                                    shared.edit().putInt(list[i].products[0], 1).apply()
                                }
                                // Copies the stored "email_gg" value, or an empty string if it is
                                // absent, into "premium_email" for the account that owns the
                                // purchase.
                                val email = shared.getString("email_gg", "")
                                shared.edit().putString("premium_email", email).apply()
                                // call api server
                                sendOrderServer(activity, list[i])

                                Utils.logDebug(javaClass, "Continous purchase successful")
                                val consumeParams =
                                    ConsumeParams.newBuilder()
                                        .setPurchaseToken(list[i].purchaseToken)
                                        .build()
                                // Consuming the purchase lets the item be bought again, and Play
                                // no longer returns it from later purchase queries. After that,
                                // the local preference flag is the only record that the item is
                                // owned.
                                billingClient.consumeAsync(consumeParams) { result, s ->
                                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                                        Utils.logDebug(javaClass, "consume OK")
                                    }
                                }
                            }
                        }
                    }
                }
            },
        )
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
            PurchaseQueryListener(activity, this),
        )
    }

    /**
     * Wraps purchaseItem for the "premium" product.
     */
    fun purchasePremium(context: Activity, listener: PurchaseListener?) {
        purchaseItem(context, "premium", listener)
    }

    private fun purchaseItem(
        activity: Activity,
        item: String,
        purchaseListener: PurchaseListener?,
    ) {
        // The debug path skips Play entirely: it writes the item's flag at once and notifies the
        // listener.
        if (AdsManager.DEBUG) {
            this.purchaseListener = purchaseListener
            purchaseSuccessItem(activity, item)
        } else {
            if (canPurchase) {
                // Only items whose details are already cached can be bought. An unknown id, or a
                // cache that is still empty, falls through to the purchaseFailed call below.
                for (product in productDetailsList) {
                    if (item == product.productId) {
                        // These are set before the flow launches because the result comes back
                        // later through the client listener built in init, which reads them.
                        currentItem = item
                        this.purchaseListener = purchaseListener
                        if (product.productType == BillingClient.ProductType.INAPP) {
                            val productDetailsParamsList =
                                listOf(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(product)
                                        .build(),
                                )

                            val billingFlowParams =
                                BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .build()

                            billingClient.launchBillingFlow(activity, billingFlowParams)
                            Utils.logDebug(PurchaseUtils::class.java, "purchase show dialog")
                            return
                        } else if (product.productType == BillingClient.ProductType.SUBS) {
                            // A subscription flow needs an offer token, and the code uses the
                            // first offer listed for the product.
                            val offerToken = product.subscriptionOfferDetails?.get(0)?.offerToken
                            val billingFlowParams =
                                BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(
                                        listOf(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(product)
                                                .setOfferToken(offerToken!!)
                                                .build(),
                                        ),
                                    )
                                    .build()
                            billingClient.launchBillingFlow(activity, billingFlowParams)
                            Utils.logDebug(PurchaseUtils::class.java, "purchase show dialog")
                            return
                        }
                    }
                }
                purchaseListener?.purchaseFailed(item)
            } else {
                purchaseListener?.purchaseFailed(item)
            }
        }
    }

    /**
     * Handles purchases delivered by the update listener. Only a PURCHASED state counts as
     * success. Any other state, such as pending, is reported to the listener as a failure of
     * currentItem.
     */
    private fun handlePurchase(
        activity: AdOverlayActivity,
        purchase: Purchase,
    ) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            val shared = activity.getSharedPreferences(AdsManager.PREFERENCE_NAME, Context.MODE_PRIVATE)
            val email = shared.getString("email_gg", "")
            shared.edit().putString("premium_email", email).apply()
            sendOrderServer(activity, purchase)
            // The flag is written under currentItem, the id of the last launched flow, rather than
            // under an id read from the purchase itself.
            purchaseSuccessItem(activity, currentItem)
            Utils.logDebug(PurchaseUtils::class.java, "purchase successful")

            val consumeParams =
                ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            billingClient.consumeAsync(consumeParams) { billingResult, s ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Utils.logDebug(javaClass, "consume OK")
                }
            }
        } else {
            purchaseListener?.purchaseFailed(currentItem)
        }
    }

    /**
     * Writes the item key with value 1 when a context is given. The listener is notified with
     * currentItem whether or not the write happened.
     */
    private fun purchaseSuccessItem(
        context: Context?,
        item: String?,
    ) {
        if (context != null) {
            context.getSharedPreferences(AdsManager.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(item, 1)
                .apply()
        }
        purchaseListener?.purchaseSuccess(currentItem)
    }

    /**
     * Posts the purchase details as a form to the backend's "/api/orders" endpoint. The purchase
     * must list at least one product, because products[0] is read. The call is queued
     * asynchronously on a new OkHttpClient, and OrderCallback receives the response.
     */
    internal fun sendOrderServer(
        context: Context,
        purchase: Purchase,
    ) {
        val formBody =
            FormBody.Builder()
                .add("packageId", context.packageName)
                .add("productId", purchase.products[0])
                .add("purchaseToken", purchase.purchaseToken)
                .add("orderId", purchase.orderId)
                .add("quantity", purchase.quantity.toString())
                .add("purchaseTimeMillis", purchase.purchaseTime.toString())
                .build()
        val request: Request =
            Request.Builder()
                .url(Constants.BACKEND_URL + "/api/orders")
                .post(formBody)
                .build()
        val client = OkHttpClient()
        client.newCall(request).enqueue(OrderCallback())
    }
}
