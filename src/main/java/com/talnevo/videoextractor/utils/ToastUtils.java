package com.talnevo.videoextractor.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new toast cancels the one still on screen.
 */
public class ToastUtils {
    private static ToastUtils instance;
    private Toast mToast;

    private ToastUtils() {
    }

    public static ToastUtils getInstance() {
        if (instance == null) {
            instance = new ToastUtils();
        }
        return instance;
    }

    public void showToast(Context context, String message) {
        killToast();
        mToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void killToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }
}
