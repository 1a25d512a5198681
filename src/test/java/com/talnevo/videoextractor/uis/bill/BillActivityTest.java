/*
 * Drives the app's paywall flows through its real screens: the VIP screen opened from the launcher
 * and from home, its delayed close button and back key, the purchase dialog reached from the
 * speed-up options, and the purchase signature check. Each flow starts unpaid and asserts what the
 * purchase-status preference holds after every exit, along with the next activity started. The buy
 * buttons are expected to find no product, so they show a "Try again" toast and leave the screen
 * open. Activities the app starts are built from their recorded intents by started().
 */
package com.talnevo.videoextractor.uis.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.talnevo.videoextractor.AppTestBase;
import com.talnevo.videoextractor.MainActivity;
import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.uis.gallery.FragmentGallery;
import com.talnevo.videoextractor.uis.home.FragmentHome;
import com.talnevo.videoextractor.uis.speed_up.FragmentSpeedUp;
import com.talnevo.videoextractor.utils.BillingHelper;
import com.talnevo.videoextractor.utils.PrefHelper;
import com.talnevo.videoextractor.utils.Security;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import stubs.host.Host;

public class BillActivityTest extends AppTestBase {

    /**
     * Key of the purchase-status preference: "" is unpaid here, and leaving a paywall screen by
     * close or back is expected to write the not-billing value.
     */
    private static final String STATUS = PrefHelper.Companion.getSTATUS_PURCHASE();

    private PrefHelper prefs() {
        return PrefHelper.Companion.getInstance(activity);
    }

    /** Starts the app unpaid. */
    private void startUnpaid() {
        startApp();
        // startApp runs first so that activity exists for prefs(). The status is then blanked so
        // the app counts as unpaid.
        prefs().putString(STATUS, "");
    }

    /** Builds the activity the given one just started, checking its class. */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        // This takes the oldest start Robolectric recorded. Setup then runs that intent through
        // create, start and resume, so its extras reach the new activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        idle(500);
        return c.get();
    }

    private static void assertBuyFindsNothing(Activity screen, int buyId) {
        // tap first waits out the one-second double-tap guard. The toast and the still-open screen
        // show that no purchase went through.
        tap(screen.findViewById(buyId));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Try again"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void appOpensOnTheVipScreenWhoseCloseGoesHomeUnpaidWithTheBanner() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolving the launcher intent checks that the manifest makes BillActivity, not
        // MainActivity, the entry point.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo resolved = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(BillActivity.class.getName(), resolved.activityInfo.name);
        BillActivity bill = Robolectric.buildActivity(BillActivity.class,
                launcher.setClassName(app, resolved.activityInfo.name)).setup().get();
        idle(500);
        Host.screenshot(bill, "vip-screen");
        PrefHelper prefs = PrefHelper.Companion.getInstance(bill);
        // Opening the VIP screen once counts one visit under COUNT_SUCCESS.
        assertEquals(1, (int) prefs.getInt(PrefHelper.Companion.getCOUNT_SUCCESS(), 0));
        assertBuyFindsNothing(bill, R.id.imgFreeSubMain);
        assertEquals("", prefs.getString(STATUS, ""));

        View cancel = bill.findViewById(R.id.imgCancel);
        // The close button starts hidden. The ten idle seconds let its delayed reveal run, and tap
        // then asserts it is shown and enabled.
        assertEquals(View.GONE, cancel.getVisibility());
        idle(10000);
        tap(cancel);
        assertTrue(bill.isFinishing());
        assertEquals(PrefHelper.Companion.getNOT_BILLING(), prefs.getString(STATUS, ""));
        // MainActivity is built from the intent the close started, and becomes the activity the
        // base helpers search.
        activity = started(bill, MainActivity.class);
        waitForScreen(FragmentHome.class, 10000);
        tap(view(R.id.tvSeeAll));
        waitForScreen(FragmentGallery.class, 10000);
        // The gallery's banner container must hold exactly one AdView.
        ViewGroup banner = screen().getView().findViewById(R.id.bannerView);
        assertEquals(1, banner.getChildCount());
        // The unit comes from res/xml/default_config.xml through App's remote config.
        assertEquals("test-banner-unit", ((AdView) banner.getChildAt(0)).getAdUnitId());
    }

    @Test
    public void backFromVipScreenStoresNotBillingAndDefaultRateCountryGrantsNothing() {
        startUnpaid();
        // Visits are read before the tap, so only the VIP screen's own increment is measured,
        // whatever startApp already counted.
        int visits = prefs().getInt(PrefHelper.Companion.getCOUNT_SUCCESS(), 0);
        tap(view(R.id.imgVip));
        BillActivity bill = started(activity, BillActivity.class);
        // The empty rateCountry default matches no country: no redirect, no status.
        assertEquals(visits + 1, (int) prefs().getInt(PrefHelper.Companion.getCOUNT_SUCCESS(), 0));
        assertFalse(bill.isFinishing());
        assertEquals("", prefs().getString(STATUS, ""));

        // Back acts like the close button: it stores not-billing and starts home without the rate
        // extra "123".
        bill.onBackPressed();
        assertTrue(bill.isFinishing());
        assertEquals(PrefHelper.Companion.getNOT_BILLING(), prefs().getString(STATUS, ""));
        Intent home = shadowOf(bill).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(home.getBooleanExtra("123", false));
    }

    @Test
    public void purchaseDialogFromSpeedUpFindsNothingToBuyNotNowClosesBackGoesHome() {
        // A two-second 320x240 clip with sound is made before the app starts, so the select-video
        // grid lists it.
        File clip = clip("DCIM/TestClips/clip.mp4", 320, 240, 2, true);
        startUnpaid();
        openOptions(clip);
        tap(view(R.id.tvSpeedUpOptionCompress));
        waitForScreen(FragmentSpeedUp.class, 5000);
        touch(view(R.id.sbSpeedUp), 0.5f);

        tap(view(R.id.tvCompressSpeed));
        DialogActivity dialog = started(activity, DialogActivity.class);
        Host.screenshot(dialog, "purchase-dialog");
        assertBuyFindsNothing(dialog, R.id.imgFreeDialog);
        // Not now only closes the dialog: no activity starts and the status stays unpaid.
        tap(dialog.findViewById(R.id.notNow));
        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(dialog).getNextStartedActivity());
        assertEquals("", prefs().getString(STATUS, ""));

        // A second dialog is opened because the first has finished. Back, unlike Not now, stores
        // not-billing and starts MainActivity.
        tap(view(R.id.tvCompressSpeed));
        dialog = started(activity, DialogActivity.class);
        dialog.onBackPressed();
        assertTrue(dialog.isFinishing());
        assertEquals(PrefHelper.Companion.getNOT_BILLING(), prefs().getString(STATUS, ""));
        assertEquals(MainActivity.class.getName(),
                shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signatureCheckAcceptsOnlyTheKeysOwnSignatureAndTheShippedKeyRefusesAll() throws Exception {
        // A fresh 2048-bit RSA pair signs the purchase JSON. Its public key is passed as Base64 of
        // its X.509 encoding.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String key = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        String json = "{\"productId\":\"" + BillingHelper.INSTANCE.getKEY_FREE()
                + "\",\"purchaseState\":0,\"purchaseToken\":\"token\"}";
        // SHA1withRSA signs the UTF-8 bytes of this exact JSON, so any change to the text, as in
        // the token swap below, must fail the check.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getEncoder().encodeToString(signer.sign());

        assertTrue(Security.verifyPurchase(key, json, signature));
        assertFalse(Security.verifyPurchase(key, json.replace("token", "other"), signature));
        // An empty key, 256 zero bytes as the signature, text that is not Base64 and a different
        // key string must each return false rather than throw.
        assertFalse(Security.verifyPurchase("", json, signature));
        assertFalse(Security.verifyPurchase(key, json, Base64.getEncoder().encodeToString(new byte[256])));
        assertFalse(Security.verifyPurchase(key, json, "%%"));
        assertFalse(Security.verifyPurchase("bm90IGEga2V5", json, signature));
        // The shipped key constant is asserted empty. With it, isSignatureValid refuses even a
        // purchase this pair signed correctly.
        assertEquals("", Security.BASE_64_ENCODED_PUBLIC_KEY);
        assertFalse(BillingHelper.INSTANCE.isSignatureValid(new Purchase(json, signature)));
    }
}
