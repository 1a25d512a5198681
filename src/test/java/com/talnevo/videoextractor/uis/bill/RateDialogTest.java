/*
 * Checks the rating prompt that MainActivity shows when it is launched with the boolean extra
 * "123". Rate closes the prompt, stores both rate flags and opens the store listing. Later only
 * closes it, and a plain launch shows no prompt.
 */
package com.talnevo.videoextractor.uis.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.talnevo.videoextractor.AppTestBase;
import com.talnevo.videoextractor.MainActivity;
import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.utils.PrefHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.Host;

public class RateDialogTest extends AppTestBase {

    private PrefHelper prefs() {
        return PrefHelper.Companion.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Launches MainActivity as a notification carrying the extra "123" would. */
    private Dialog startWithRateExtra() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("123", true);
        // controller is assigned so the base teardown destroys this activity after the test.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle(500);
        // getLatestDialog gives the last dialog shown, so after startup idling it must be the rate
        // dialog, still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog && dialog.isShowing());
        return dialog;
    }

    @Test
    public void rateStoresTheFlagsAndOpensTheStore() {
        Dialog dialog = startWithRateExtra();
        Host.screenshot(dialog.getWindow().getDecorView(), "rate-dialog");
        tap(dialog.findViewById(R.id.tvRate));
        assertFalse(dialog.isShowing());
        assertTrue(prefs().getBoolean(PrefHelper.Companion.getRATE(), false));
        assertTrue(prefs().getBoolean(PrefHelper.Companion.getRATE_COUNTRY(), false));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }

    @Test
    public void noDialogWithoutTheExtraAndLaterOnlyCloses() {
        startApp();
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateDialog);
        // The plain launch is destroyed first, so the launch with the extra is the one whose
        // dialog is checked.
        controller.pause().stop().destroy();

        Dialog dialog = startWithRateExtra();
        tap(dialog.findViewById(R.id.tvLater));
        assertFalse(dialog.isShowing());
        // Later starts nothing and leaves the rate flag unset.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(prefs().getBoolean(PrefHelper.Companion.getRATE(), false));
    }
}
