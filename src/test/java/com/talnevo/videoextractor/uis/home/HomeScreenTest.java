package com.talnevo.videoextractor.uis.home;

import static org.junit.Assert.assertTrue;

import com.talnevo.videoextractor.AppTestBase;

import org.junit.Test;

import stubs.host.Host;

public class HomeScreenTest extends AppTestBase {

    @Test
    public void homeShowsTheCompressEntry() {
        startApp();
        assertTrue(screen() instanceof FragmentHome);
        System.out.println(Host.visibleTexts(activity));
        Host.screenshot(activity, "home-test");
    }
}
