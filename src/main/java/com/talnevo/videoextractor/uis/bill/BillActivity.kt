/*
 * Shows a subscription offer screen and drives its Play Billing flow before handing the user back
 * to MainActivity. On creation it counts launches, checks the device country against a remotely
 * configured list, and may redirect immediately. It then connects a BillingClient; a successful
 * setup loads subscription details, queries existing purchases and inflates the offer layout.
 * Purchase results arrive through onPurchasesUpdated, which passes completed purchases to a
 * background coroutine that records the free-trial state in preferences and acknowledges them.
 * Every exit path (cancel, back, billing failure) returns to MainActivity and mostly records a
 * purchase status in PrefHelper.
 */
package com.talnevo.videoextractor.uis.bill

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.telephony.TelephonyManager
import android.view.InflateException
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.android.billingclient.api.AcknowledgePurchaseParams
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
import com.talnevo.videoextractor.utils.FirebaseConfig
import com.talnevo.videoextractor.utils.PrefHelper
import com.google.firebase.analytics.FirebaseAnalytics
import java.lang.reflect.InvocationTargetException
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BillActivity : AppCompatActivity(), PurchasesUpdatedListener, BillingClientStateListener {
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private lateinit var playStoreBillingClient: BillingClient
    private var listSkuDetails = ArrayList<SkuDetails>()
    private var count = 0
    /**
     * Used as a suffix for analytics event names, giving e.g. "ClickFreeMAIN" and "FreeMAIN".
     */
    val TAG = "MAIN"
    internal var countryRate = ""
    /**
     * Recomputed in onCreate once the remote "rateCountry" value has been read.
     */
    internal var countryCheck = countryRate.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    /**
     * Persistent launch counter for this screen, read from and written back to COUNT_SUCCESS on
     * each onCreate.
     */
    internal var count123 = 0
    override fun onPurchasesUpdated(
        billingResult: BillingResult?,
        purchases: MutableList<Purchase>?
    ) {
        // The non-null assertion throws if the billing library ever passes a null result; response
        // codes not listed below are ignored.
        when (billingResult!!.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                purchases?.run {

                    // Only a null purchase list is skipped, so an OK result with no purchases does
                    // nothing.
                    processPurchases(playStoreBillingClient, purchases.toSet())
                }

            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                // Reconnecting routes the outcome back through onBillingSetupFinished on this same
                // activity.
                if (!playStoreBillingClient.isReady) {
                    playStoreBillingClient.startConnection(this)
                }
            }
            BillingClient.BillingResponseCode.ERROR -> {
                PrefHelper.getInstance(this).putString(PrefHelper.STATUS_PURCHASE, PrefHelper.NOT_BILLING)
            }

            BillingClient.BillingResponseCode.USER_CANCELED -> {
                PrefHelper.getInstance(this).putString(PrefHelper.STATUS_PURCHASE, PrefHelper.NOT_BILLING)
            }

            else -> {
            }
        }
    }

    /**
     * A lost connection abandons the offer screen rather than retrying.
     */
    override fun onBillingServiceDisconnected() {
        startActivity(Intent(this@BillActivity, MainActivity::class.java))
        finish()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult?) {
        if (billingResult!!.responseCode != BillingClient.BillingResponseCode.OK) {
            finish()
            startActivity(Intent(this@BillActivity, MainActivity::class.java))
            return
        } else {
            // The returned list starts empty and is filled later by the query callback, so
            // listSkuDetails may still be empty when the layout is first shown.
            listSkuDetails = querySkuDetailsAsync(
                BillingHelper.LIST_SKUS
            ) as ArrayList<SkuDetails>
            BillingHelper.queryPurchasesAsync(this, playStoreBillingClient)
            // The layout is inflated only after billing setup succeeds; any inflation or resource
            // failure sends the user back to MainActivity instead of crashing.
            try {
                initViewMain()
            } catch (err: InflateException) {
                finish()
                startActivity(Intent(this@BillActivity, MainActivity::class.java))
            } catch (err: InvocationTargetException) {
                finish()
                startActivity(Intent(this@BillActivity, MainActivity::class.java))
            } catch (err: Resources.NotFoundException) {
                finish()
                startActivity(Intent(this@BillActivity, MainActivity::class.java))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // The config value is a comma-separated list of country codes, e.g. "vn,us," splits into
        // ["vn","us"] because trailing empty entries are dropped.
        countryRate = FirebaseConfig.getInstance().config.getString("rateCountry")
        countryCheck = countryRate.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // The counter is incremented and saved on every creation, so the first launch stores 1.
        count123 = PrefHelper.getInstance(this).getInt(PrefHelper.COUNT_SUCCESS,0)!!
        count123++
        PrefHelper.getInstance(this).putInt(PrefHelper.COUNT_SUCCESS,count123)
        for (dataCheck in countryCheck){
            // getDeviceCountryCode returns lowercase codes, so a list entry only matches if it is
            // written in lowercase.
            if(getDeviceCountryCode(this@BillActivity) == dataCheck){
                // On the first three launches, a matching country is redirected with the "123"
                // extra unless RATE_COUNTRY is already true; from the fourth launch on it is
                // redirected plainly.
                if (count123 <=3){
                    val checkShow =   PrefHelper.getInstance(this).getBoolean(PrefHelper.RATE_COUNTRY,false)!!
                    if (!checkShow){
                        startActivity(Intent(this@BillActivity,MainActivity::class.java).putExtra("123",true))
                        finish()
                    }
                }else{
                    startActivity(Intent(this@BillActivity,MainActivity::class.java))
                    finish()
                }
                // Runs for every matching country, including the case where no redirect happened.
                PrefHelper.getInstance(this).putString(PrefHelper.STATUS_PURCHASE, PrefHelper.PURCHASE)
            }
        }
        // Finishing above does not return, so the billing client is still built and connected in
        // every case.
        playStoreBillingClient = BillingClient
            .newBuilder(this)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        if (!playStoreBillingClient.isReady) {
            playStoreBillingClient.startConnection(this)
        }
    }
    @Suppress("DEPRECATION")
    private fun initViewMain() {
        setContentView(R.layout.activity_bill)
        Handler().postDelayed({
            // The cancel button stays hidden for 10000 ms after the layout is set.
            findViewById<AppCompatImageView>(R.id.imgCancel).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.imgCancel).setOnClickListener {
                startActivity(
                    Intent(
                    this@BillActivity, MainActivity::class.java))
                finish()
                PrefHelper.getInstance(this).putString(PrefHelper.STATUS_PURCHASE, PrefHelper.NOT_BILLING)
            } },10000)
        findViewById<ImageView>(R.id.imgFreeSubMain).setOnClickListener {
            // Only the first loaded SKU is offered; before the async query fills the list, the tap
            // just shows a toast.
            if (listSkuDetails.size > 0) {
                BillingHelper.putEvent(firebaseAnalytics!!,"ClickFree${TAG}")
                BillingHelper.launchBillingFlow(playStoreBillingClient,this,listSkuDetails[0])
            } else {
                Toast.makeText(
                    this,
                    " Try again after any times",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun querySkuDetailsAsync(
        skuList: List<String>
    ): MutableList<SkuDetails> {
        var skuDetailsList: MutableList<SkuDetails> = mutableListOf()
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        // The callback appends into the same list object that was already returned, which is why
        // the caller's list fills in later.
        playStoreBillingClient.querySkuDetailsAsync(params.build())
        { billingResult: BillingResult, skusDetailsList: MutableList<SkuDetails>? ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (skusDetailsList?.isNotEmpty() == true) {
                    for (skuDetails in skusDetailsList) {
                        skuDetailsList.add(skuDetails)
                    }
                }
                if (skuDetailsList.size > 0) {
                    // Labels the first SKU's price as a yearly charge, assuming the layout from
                    // initViewMain is already set.
                    findViewById<AppCompatTextView>(R.id.txtPrice).text =
                        "Then ${skuDetailsList[0].price}/year"
                }
            }
        }
        return skuDetailsList
    }

    private fun processPurchases(
        play: BillingClient,
        purchasesResult: Set<Purchase>
    ) = CoroutineScope(Job() + Dispatchers.IO).launch {
        val validPurchases = HashSet<Purchase>(purchasesResult.size)
        purchasesResult.forEach { purchase ->
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    // Only the KEY_FREE SKU marks the user as free and leaves this screen; other
                    // purchased SKUs are still signature-checked and acknowledged.
                    if (purchase.sku == BillingHelper.KEY_FREE) {
                        BillingHelper.putEvent(firebaseAnalytics!!,"Free$TAG")
                        PrefHelper.getInstance(this@BillActivity).putString(PrefHelper.STATUS_PURCHASE, PrefHelper.FREE)
                        PrefHelper.getInstance(this@BillActivity).putBoolean(PrefHelper.IS_FREE,true)
                        startActivity(Intent(this@BillActivity, MainActivity::class.java))
                        finish()

                    }
                    if (BillingHelper.isSignatureValid(purchase)) {
                        validPurchases.add(purchase)
                    }
                    // Acknowledging is done for any unacknowledged purchase regardless of the
                    // signature result; the acknowledge callback ignores its outcome.
                    if (!purchase.isAcknowledged) {
                        val acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                        play.acknowledgePurchase(acknowledgePurchaseParams.build()) {
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the billing connection; playStoreBillingClient is always initialised in
        // onCreate before this can run.
        playStoreBillingClient.endConnection()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        startActivity(Intent(this@BillActivity, MainActivity::class.java))
        // Leaving with back records the same status as tapping cancel.
        PrefHelper.getInstance(this).putString(PrefHelper.STATUS_PURCHASE, PrefHelper.NOT_BILLING)
    }
    /**
     * Returns a lowercase two-letter code, trying the SIM, then the network (skipped on CDMA
     * phones), then the first configured locale, and an empty string if none yields two letters.
     */
    private fun getDeviceCountryCode(context: Context): String {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // Try to get country code from TelephonyManager service
        var countryCodeValue = manager.simCountryIso
        if (countryCodeValue != null && countryCodeValue.length == 2)
            return countryCodeValue.lowercase(Locale.getDefault())

        // If the SIM country code isn't found, query the network country code unless on CDMA
        if (manager.phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
            countryCodeValue = manager.networkCountryIso
            if (countryCodeValue != null && countryCodeValue.length == 2)
                return countryCodeValue.lowercase(Locale.getDefault())
        }

        // If the network country code isn't available, query the locale country code
        countryCodeValue = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the locale list is used; older versions fall back to the single
            // deprecated locale field.
            context.resources.configuration.locales.get(0).country
        } else {
            context.resources.configuration.locale.country
        }

        return if (countryCodeValue != null && countryCodeValue.length == 2)
            countryCodeValue.lowercase(Locale.getDefault())
        else
            ""
    }
}
