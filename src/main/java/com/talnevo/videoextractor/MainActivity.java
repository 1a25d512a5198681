/*
 * Portrait-locked host activity that shows the home fragment in the main container and keeps the
 * screen awake until five minutes after each resume. It forwards activity results to a visible
 * select-video fragment, and opens a rate dialog when the launching intent carries a true boolean
 * extra keyed "123".
 */
package com.talnevo.videoextractor;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnevo.videoextractor.uis.bill.RateDialog;
import com.talnevo.videoextractor.uis.home.FragmentHome;
import com.talnevo.videoextractor.uis.select_video.FragmentSelectVideo;

public class MainActivity extends AppCompatActivity {

    private Handler handler;
    /**
     * Clears the keep-screen-on flag set in onCreate; it is posted in onResume and removed in
     * onPause, so it fires only after five uninterrupted foreground minutes.
     */
    private Runnable   mWakeLockDisable = () ->       getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (handler == null) handler = new Handler();

        FragmentHome fragment = FragmentHome.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Because this first transaction is on the back stack, pressing back from home first pops
        // it and empties the container.
        transaction.addToBackStack(null);
        transaction.replace(R.id.layoutMain, fragment, "Home").commit();

        if(getIntent() != null && getIntent().getBooleanExtra("123", false)){
            new RateDialog(this).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (handler != null) {
            // 5 * 60000 ms = 300000 ms, five minutes.
            handler.postDelayed(mWakeLockDisable, 5 * 60000);
        }
    }

    @Override
    protected void onPause() {
        if (handler != null) {
            handler.removeCallbacks(mWakeLockDisable);
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Results reach the activity, not the fragment; they are routed only when the fragment
        // tagged "SelectVideo" exists and is visible, and are dropped otherwise.
        Fragment fragmentSelectVideo = fragmentManager.findFragmentByTag("SelectVideo");
        if (fragmentSelectVideo != null && fragmentSelectVideo.isVisible()) {
            ((FragmentSelectVideo) fragmentSelectVideo).onCameraResult(requestCode, resultCode, data);
        }
    }

}
