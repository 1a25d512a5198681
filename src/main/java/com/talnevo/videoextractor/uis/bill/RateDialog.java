package com.talnevo.videoextractor.uis.bill;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.utils.PrefHelper;

/**
 * Asks the user to rate the app. Rate stores RATE and RATE_COUNTRY, so neither the home rate
 * button nor the country prompt of BillActivity comes back, and opens the store page; later only
 * closes.
 */
public class RateDialog extends Dialog {
    private final Activity activity;

    public RateDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.drawable.bg_rounded_layout);
        }

        TextView tvRate = findViewById(R.id.tvRate);
        TextView tvLater = findViewById(R.id.tvLater);

        tvRate.setOnClickListener(v -> {
            PrefHelper.Companion.getInstance(activity).putBoolean(PrefHelper.Companion.getRATE(), true);
            PrefHelper.Companion.getInstance(activity).putBoolean(PrefHelper.Companion.getRATE_COUNTRY(), true);
            final String appPackageName = activity.getPackageName();
            // Same as the home rate button: the market scheme first, the web page if no app
            // handles it.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            dismiss();
        });

        tvLater.setOnClickListener(v -> dismiss());
    }
}
