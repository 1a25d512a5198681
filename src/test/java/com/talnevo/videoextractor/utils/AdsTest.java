/*
 * Checks that the gallery's banner slot follows the stored purchase status. setStatus writes the
 * status, and galleryBanner opens the gallery from home's see-all link and returns its banner
 * view. While the status is unpaid, the slot gets one child, and a failed load hides it. Once
 * paid, a newly opened gallery leaves the slot empty.
 */
package com.talnevo.videoextractor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.talnevo.videoextractor.AppTestBase;
import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.uis.gallery.FragmentGallery;
import com.talnevo.videoextractor.uis.home.FragmentHome;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.host.Host;

public class AdsTest extends AppTestBase {

    private void setStatus(String status) {
        PrefHelper.Companion.getInstance(RuntimeEnvironment.getApplication())
                .putString(PrefHelper.Companion.getSTATUS_PURCHASE(), status);
    }

    private ViewGroup galleryBanner() {
        tap(view(R.id.tvSeeAll));
        waitForScreen(FragmentGallery.class, 10000);
        return screen().getView().findViewById(R.id.bannerView);
    }

    @Test
    public void bannerOnlyWhileUnpaidAndAFailedLoadHidesItsSlot() {
        setStatus(PrefHelper.Companion.getNOT_BILLING());
        startApp();
        ViewGroup banner = galleryBanner();
        assertEquals(1, banner.getChildCount());
        assertEquals("", FirebaseConfig.getInstance().getConfig().getString("rateCountry"));
        // Idling lets the banner's load fail before the visibility check.
        idle(500);
        assertEquals("a failed load hides the slot", View.GONE, banner.getVisibility());
        Host.screenshot(activity, "gallery-unpaid-banner");

        setStatus(PrefHelper.Companion.getPURCHASE());
        tap(view(R.id.ivBackGallery));
        waitForScreen(FragmentHome.class, 10000);
        ViewGroup paid = galleryBanner();
        assertEquals(0, paid.getChildCount());
        // A different view shows that the gallery was rebuilt rather than reused.
        assertTrue(paid != banner);
    }
}
