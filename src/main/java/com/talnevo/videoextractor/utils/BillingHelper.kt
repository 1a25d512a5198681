/*
 * Connects the app to Play Billing subscriptions and stores the outcome as a purchase status in
 * PrefHelper, which AdsUtils reads to decide whether to show ads. queryPurchasesAsync reads the
 * cached subscription purchases and checks each signature. For valid purchases it restarts
 * MainActivity and stores FREE or PURCHASE; for the rest it stores NOT_BILLING. launchBillingFlow
 * starts a purchase for one SkuDetails, and putEvent logs a Firebase Analytics event.
 */
package com.talnevo.videoextractor.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.talnevo.videoextractor.MainActivity
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object BillingHelper {

    val KEY_FREE: String = FirebaseConfig.getInstance().config.getString("free_key")
    val KEY_PAID: String = FirebaseConfig.getInstance().config.getString("paid_key")

    val LIST_SKUS: List<String> = listOf(KEY_FREE)

    fun putEvent(firebaseAnalytics: FirebaseAnalytics, string: String) {
        val bundle = Bundle()
        // The same string serves as the event name, the bundle key and the bundle value.
        bundle.putString(string, string)
        firebaseAnalytics.logEvent(string, bundle)
    }

    fun isSignatureValid(purchase: Purchase): Boolean {
        // Checks the purchase's raw JSON against its signature, using the public key constant held
        // in Security.
        return Security.verifyPurchase(
            Security.BASE_64_ENCODED_PUBLIC_KEY, purchase.originalJson, purchase.signature
        )
    }

    fun launchBillingFlow(
        playStoreBillingClient: BillingClient,
        activity: Activity,
        skuDetails: SkuDetails
    ) {

        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        playStoreBillingClient.launchBillingFlow(activity, flowParams)
    }

    fun queryPurchasesAsync(activity: Activity, playStoreBillingClient: BillingClient) {
        val purchases = HashSet<Purchase>()
        // Subscriptions are read on the calling thread before the coroutine starts, and a null
        // list counts as no purchases.
        purchases.addAll(
            playStoreBillingClient.queryPurchases(BillingClient.SkuType.SUBS).purchasesList
                ?: emptyList()
        )
        // Each purchase writes the status in turn. With several purchases, the last one in the
        // set's iteration order decides the stored value.
        CoroutineScope(Job() + Dispatchers.IO).launch {
            purchases.forEach { purchase ->
                when (purchase.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> {
                        // A failed signature check marks the user as not billing and skips the
                        // restart below.
                        if (!isSignatureValid(purchase)) {
                            PrefHelper.getInstance(activity)
                                .putString(PrefHelper.STATUS_PURCHASE, PrefHelper.NOT_BILLING)
                            return@forEach
                        }
                        // MainActivity is restarted before the status is written, once for each
                        // valid purchase. A SKU matching neither key still restarts it but leaves
                        // the status unchanged.
                        activity.finish()
                        activity.startActivity(Intent(activity, MainActivity::class.java))
                        when (purchase.sku) {
                            KEY_FREE -> {
                                PrefHelper.getInstance(activity)
                                    .putString(PrefHelper.STATUS_PURCHASE, PrefHelper.FREE)
                            }
                            KEY_PAID -> {
                                PrefHelper.getInstance(activity)
                                    .putString(PrefHelper.STATUS_PURCHASE, PrefHelper.PURCHASE)
                            }
                        }

                    }
                    else -> {
                        // Pending or unspecified purchase states are treated the same as having no
                        // subscription.
                        PrefHelper.getInstance(activity)
                            .putString(PrefHelper.STATUS_PURCHASE, PrefHelper.NOT_BILLING)
                    }
                }
            }
        }

    }
}
