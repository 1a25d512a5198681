/*
 * Checks that a TextViewAnimation built with an onClick attribute, as a layout inflates it, gets a
 * RippleDrawable background.
 */
package com.talnevo.videoextractor.widgets;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.RippleDrawable;

import com.talnevo.videoextractor.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TextViewAnimationTest extends AppTestBase {

    /** A layout's android:onClick makes TextView's constructor set the listener before init runs. */
    @Test
    public void inflatedWithAClickHandlerItGetsTheRipple() {
        startApp();
        // Android looks up the onSort handler only when the view is clicked, so the activity needs
        // no such method for this construction.
        TextViewAnimation view = new TextViewAnimation(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.onClick, "onSort").build());
        assertTrue(view.getBackground() instanceof RippleDrawable);
    }
}
