/*
 * Wraps a title-less, non-cancelable loading Dialog bound to one Activity. setUpDialog must run
 * first: until then the dialog and label are null, so setting the title and showing do nothing,
 * and isShowingDialog returns false.
 */
package com.talnevo.videoextractor.uis.loading;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import com.talnevo.videoextractor.R;

public class DialogLoading {
    private Activity activity;
    private Dialog dialog;
    private TextView tvLabelLoading;

    public DialogLoading(Activity activity) {
        this.activity = activity;
    }

    public void setUpDialog() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches cannot close it; only hideDialog does.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_loading);

        tvLabelLoading = dialog.findViewById(R.id.tvLabelLoading);
    }

    public void setTitleDialog(String title) {
        if (tvLabelLoading != null) {
            tvLabelLoading.setText(title);
        }
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void hideDialog() {
        if (dialog != null) {
            // Dismissal happens one second later, so isShowingDialog still returns true during
            // that second.
            new Handler().postDelayed(() -> {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // Thrown when the dialog's window is no longer attached at dismiss time; it is
                    // only logged.
                    e.printStackTrace();
                }
            }, 1000);
        }
    }

    public boolean isShowingDialog() {
        if (dialog != null) {
            return dialog.isShowing();
        } else return false;
    }


}
