/*
 * Presents a subscription offer screen and runs Play Billing purchases from it. onCreate builds
 * one BillingClient and connects it. Once setup succeeds, it queries subscription details into
 * listSkuDetails, which the offer image's click handler reads to choose which product to launch.
 * Successful purchase updates flow into processPurchases. That method checks state and signature,
 * records the result in PrefHelper preferences and Firebase Analytics events, and acknowledges new
 * purchases. Backing out, cancelling or failing stores NOT_BILLING as the purchase status, and
 * onDestroy ends the client connection.
 */
package com.talnevo.videoextractor.uis.bill

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.talnevo.videoextractor.MainActivity
import com.talnevo.videoextractor.R
import com.talnevo.videoextractor.utils.BillingHelper
import com.talnevo.videoextractor.utils.PrefHelper
import com.google.firebase.analytics.FirebaseAnalytics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DialogActivity : AppCompatActivity() {
    /**
     * Built once in onCreate and shared by the purchase listener, the click handler,
     * processPurchases and onDestroy.
     */
    private lateinit var playStoreBillingClient: BillingClient
    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Filled from the subscription query made after billing setup. Index 0 is launched for a user
     * without the IS_FREE flag and index 1 for a user who has it.
     */
    private var listSkuDetails: ArrayList<SkuDetails> = ArrayList()
    /**
     * Appended to every analytics event name, so "ClickFree" is logged as "ClickFreeDVip".
     */
    val TAG = "DVip"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dialog)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        playStoreBillingClient = BillingClient.newBuilder(this).enablePendingPurchases()
            .setListener(object : PurchasesUpdatedListener {

                override fun onPurchasesUpdated(
                    result: BillingResult,
                    list: MutableList<Purchase>?
                ) {
                    // Only an OK result with a non-null list reaches processPurchases.
                    // USER_CANCELED and ERROR reset the stored status, and every other response
                    // code is ignored.
                    when (result.responseCode) {
                        BillingClient.BillingResponseCode.OK -> {
                            list?.let { purchases ->
                                processPurchases(
                                    playStoreBillingClient,
                                    purchases.toSet()
                                )

                            }
                        }

                        BillingClient.BillingResponseCode.USER_CANCELED,
                        BillingClient.BillingResponseCode.ERROR -> {
                            PrefHelper.getInstance(this@DialogActivity)
                                .putString(PrefHelper.STATUS_PURCHASE, PrefHelper.NOT_BILLING)
                        }
                    }
                }
            }).build()
        if (!playStoreBillingClient.isReady) {
            // The SKU query runs only inside the setup callback and only when setup reports OK,
            // since queries need a connected client.
            playStoreBillingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        listSkuDetails = querySkuDetailsAsync(BillingHelper.LIST_SKUS) as ArrayList<SkuDetails>

                    }
                }

                // Losing the billing service closes the screen instead of reconnecting.
                override fun onBillingServiceDisconnected() {
                    finish()
                }

            })
        }
        findViewById<ImageView>(R.id.imgFreeDialog).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The list is empty until the query callback has added details, or if the query
                // returned none. In that case the user is asked to retry instead of starting a
                // flow.
                if (listSkuDetails.size > 0) {
                    // processPurchases sets IS_FREE after the free product is bought, so a
                    // returning user who already took the free offer is sent to the second
                    // product.
                    if (!PrefHelper.getInstance(this@DialogActivity).getBoolean(PrefHelper.IS_FREE,false)!!) {
                        BillingHelper.putEvent(firebaseAnalytics!!, "ClickFree$TAG")
                        BillingHelper.launchBillingFlow(
                            playStoreBillingClient,
                            this@DialogActivity,
                            listSkuDetails[0]
                        )
                    } else {
                        BillingHelper.putEvent(firebaseAnalytics!!, "ClickFreePaid$TAG")
                        BillingHelper.launchBillingFlow(
                            playStoreBillingClient,
                            this@DialogActivity,
                            listSkuDetails[1]
                        )
                    }
                }
                else{
                    Toast.makeText(this@DialogActivity, " Try again after any times", Toast.LENGTH_LONG).show()
                }
            }

        })

        findViewById<TextView>(R.id.notNow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    /**
     * Besides closing this screen, back navigation opens MainActivity and records NOT_BILLING as
     * the purchase status.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        startActivity(Intent(this, MainActivity::class.java))
        PrefHelper.getInstance(this)
            .putString(PrefHelper.STATUS_PURCHASE, PrefHelper.NOT_BILLING)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the billing connection opened in onCreate.
        playStoreBillingClient.endConnection()
    }

    // The returned list is filled later, when the query response arrives.
    private fun querySkuDetailsAsync(
        skuList: List<String>
    ): List<SkuDetails> {
        val list = ArrayList<SkuDetails>()
        // Only SUBS-type products are requested, and details are added only from an OK response
        // with a non-empty list.
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build()
        playStoreBillingClient.querySkuDetailsAsync(
            params
        ) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (skuDetailsList.isNotEmpty()) {
                    for (skuDetail in skuDetailsList) {
                        list.add(skuDetail)
                    }
                }
            }

        }

        return list
    }

    private fun processPurchases(
        playStoreBillingClient: BillingClient, purchasesResult: Set<Purchase>
    ) = CoroutineScope(Job() + Dispatchers.IO).launch {
        // Collects only purchases that pass the signature check, with capacity sized to the input
        // set.
        val validPurchases = HashSet<Purchase>(purchasesResult.size)
        purchasesResult.forEach { purchase ->
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                finish()
                if (!BillingHelper.isSignatureValid(purchase)) {
                    return@forEach
                }
                validPurchases.add(purchase)
                val skuLicense =purchase.sku
                // The free product stores FREE and sets IS_FREE. The paid product stores PURCHASE
                // and logs Paid or PaidTrial depending on IS_FREE. For example, a user who bought
                // KEY_FREE and later KEY_PAID logs "PaidTrialDVip".
                if(skuLicense== BillingHelper.KEY_FREE) {
                    BillingHelper.putEvent(firebaseAnalytics!!, "Free$TAG")
                    PrefHelper.getInstance(this@DialogActivity).putString(PrefHelper.STATUS_PURCHASE,PrefHelper.FREE)
                    PrefHelper.getInstance(this@DialogActivity).putBoolean(PrefHelper.IS_FREE,true)
                }
                else if(skuLicense== BillingHelper.KEY_PAID){
                    if(!PrefHelper.getInstance(this@DialogActivity).getBoolean(PrefHelper.IS_FREE,false)!!) {
                        BillingHelper.putEvent(firebaseAnalytics!!, "Paid$TAG")
                    }
                    else {
                        BillingHelper.putEvent(firebaseAnalytics!!, "PaidTrial$TAG")
                    }
                    PrefHelper.getInstance(this@DialogActivity).putString(PrefHelper.STATUS_PURCHASE,PrefHelper.PURCHASE)
                }
                // Only purchases not yet acknowledged are acknowledged, using their purchase
                // token, and the listener does nothing with the response.
                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken).build()

                    playStoreBillingClient.acknowledgePurchase(
                        acknowledgePurchaseParams,object :AcknowledgePurchaseResponseListener{
                            override fun onAcknowledgePurchaseResponse(p0: BillingResult) {
                            }

                        }

                    )
                }
            }
        }
    }

}
