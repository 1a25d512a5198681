/*
 * Binds the views of a trim/cut screen layout onto fields of a FragmentTrimCut instance, and later
 * clears them. The constructor looks up each view by id in the given root view and assigns it to
 * the matching field of the target. The binding keeps the target between construction and unbind.
 * unbind nulls those same fields and drops the target, so it can succeed once per binding; a
 * second call throws.
 */
package com.talnevo.videoextractor.uis.trim;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.widgets.CutOutRangeSlider;
import com.talnevo.videoextractor.widgets.RangeSlider;
import com.google.android.exoplayer2.ui.PlayerView;

public class FragmentTrimCut_ViewBinding implements Unbinder {

    /**
     * Non-null from construction until unbind; unbind uses its null value to detect a repeated
     * call.
     */
    private FragmentTrimCut target;

    @UiThread
    public FragmentTrimCut_ViewBinding(FragmentTrimCut target, View source) {
        this.target = target;

        // Each lookup throws at construction if the id is absent from source or the view is not of
        // the given class; the quoted string names the field in that error message.
        target.ivBackTrim = Utils.findRequiredViewAsType(source, R.id.ivBackTrim, "field 'ivBackTrim'", ImageView.class);
        target.tvNextTrim = Utils.findRequiredViewAsType(source, R.id.tvNextTrim, "field 'tvNextTrim'", TextView.class);
        target.videoViewTrim = Utils.findRequiredViewAsType(source, R.id.videoViewTrim, "field 'videoViewTrim'", PlayerView.class);
        target.layoutVideoViewTrim = Utils.findRequiredViewAsType(source, R.id.layoutVideoViewTrim, "field 'layoutVideoViewTrim'", ConstraintLayout.class);
        target.ivReset = Utils.findRequiredViewAsType(source, R.id.ivReset, "field 'ivReset'", ImageView.class);
        target.tvTrim = Utils.findRequiredViewAsType(source, R.id.tvTrim, "field 'tvTrim'", TextView.class);
        // vTrim and vCutOut are bound as plain View, so a view of any type with that id is
        // accepted.
        target.vTrim = Utils.findRequiredView(source, R.id.vTrim, "field 'vTrim'");
        target.tvCutOut = Utils.findRequiredViewAsType(source, R.id.tvCutOut, "field 'tvCutOut'", TextView.class);
        target.vCutOut = Utils.findRequiredView(source, R.id.vCutOut, "field 'vCutOut'");
        target.rvThumbnailTrim = Utils.findRequiredViewAsType(source, R.id.rvThumbnailTrim, "field 'rvThumbnailTrim'", RecyclerView.class);
        target.sbPlayerTrim = Utils.findRequiredViewAsType(source, R.id.sbPlayerTrim, "field 'sbPlayerTrim'", SeekBar.class);
        target.rsTrim = Utils.findRequiredViewAsType(source, R.id.rsTrim, "field 'rsTrim'", RangeSlider.class);
        target.rsCutOut = Utils.findRequiredViewAsType(source, R.id.rsCutOut, "field 'rsCutOut'", CutOutRangeSlider.class);
        target.tvCurrentVideoTrim = Utils.findRequiredViewAsType(source, R.id.tvCurrentVideoTrim, "field 'tvCurrentVideoTrim'", TextView.class);
        target.tvTotalTimeTrim = Utils.findRequiredViewAsType(source, R.id.tvTotalTimeTrim, "field 'tvTotalTimeTrim'", TextView.class);
        target.tvDurationVideoTrim = Utils.findRequiredViewAsType(source, R.id.tvDurationVideoTrim, "field 'tvDurationVideoTrim'", TextView.class);
        target.bannerView = Utils.findRequiredViewAsType(source, R.id.bannerView, "field 'bannerView'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FragmentTrimCut target = this.target;
        // A second unbind stops here with IllegalStateException instead of silently succeeding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Nulling every bound field leaves the fragment with no references into its view hierarchy
        // once unbound.
        target.ivBackTrim = null;
        target.tvNextTrim = null;
        target.videoViewTrim = null;
        target.layoutVideoViewTrim = null;
        target.ivReset = null;
        target.tvTrim = null;
        target.vTrim = null;
        target.tvCutOut = null;
        target.vCutOut = null;
        target.rvThumbnailTrim = null;
        target.sbPlayerTrim = null;
        target.rsTrim = null;
        target.rsCutOut = null;
        target.tvCurrentVideoTrim = null;
        target.tvTotalTimeTrim = null;
        target.tvDurationVideoTrim = null;
        target.bannerView = null;
    }
}
