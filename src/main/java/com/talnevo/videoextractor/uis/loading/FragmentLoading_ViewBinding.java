/*
 * Connects FragmentLoading's view fields to the views in a given layout and later clears them. The
 * constructor looks up each of the eight ids in source and casts the view to the field's type,
 * failing when a view is missing or of another type. unbind nulls the same fields, so the fragment
 * no longer holds its views.
 */
package com.talnevo.videoextractor.uis.loading;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.widgets.CircleView;

import me.itangqi.waveloadingview.WaveLoadingView;

public class FragmentLoading_ViewBinding implements Unbinder {
  private FragmentLoading target;

  @UiThread
  public FragmentLoading_ViewBinding(FragmentLoading target, View source) {
    this.target = target;

    // The quoted text names the field in the error message if the lookup fails.
    target.ivCloseLoading = Utils.findRequiredViewAsType(source, R.id.ivCloseLoading, "field 'ivCloseLoading'", ImageView.class);
    target.tvTitleLoading = Utils.findRequiredViewAsType(source, R.id.tvTitleLoading, "field 'tvTitleLoading'", TextView.class);
    target.progressBarLoading = Utils.findRequiredViewAsType(source, R.id.progressBarLoading, "field 'progressBarLoading'", ProgressBar.class);
    target.tvProgressLoading = Utils.findRequiredViewAsType(source, R.id.tvProgressLoading, "field 'tvProgressLoading'", TextView.class);
    target.waveLoadingView = Utils.findRequiredViewAsType(source, R.id.waveLoadingView, "field 'waveLoadingView'", WaveLoadingView.class);
    target.ivLoadingDone = Utils.findRequiredViewAsType(source, R.id.ivLoadingDone, "field 'ivLoadingDone'", ImageView.class);
    target.circleBig = Utils.findRequiredViewAsType(source, R.id.circleBig, "field 'circleBig'", CircleView.class);
    target.circleSmall = Utils.findRequiredViewAsType(source, R.id.circleSmall, "field 'circleSmall'", CircleView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentLoading target = this.target;
    // A second unbind is an error because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCloseLoading = null;
    target.tvTitleLoading = null;
    target.progressBarLoading = null;
    target.tvProgressLoading = null;
    target.waveLoadingView = null;
    target.ivLoadingDone = null;
    target.circleBig = null;
    target.circleSmall = null;
  }
}
