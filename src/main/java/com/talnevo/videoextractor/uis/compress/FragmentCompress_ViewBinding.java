/*
 * Connects the views in FragmentCompress's layout to the fragment's fields, and disconnects them
 * again, following Butter Knife's Unbinder contract. The constructor looks up each id in the given
 * root view and casts the result to the field's type. unbind sets the same fields back to null.
 * The binding must be built before the fragment uses these fields, and unbind may run only once
 * per binding.
 */
package com.talnevo.videoextractor.uis.compress;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.widgets.ConstraintLayoutAnimation;
import com.talnevo.videoextractor.widgets.FrameLayoutAnimation;
import com.talnevo.videoextractor.widgets.ImageAnimClick;
import com.google.android.exoplayer2.ui.PlayerView;

public class FragmentCompress_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind; a later unbind detects this and throws.
   */
  private FragmentCompress target;

  /**
   * findRequiredViewAsType throws if an id is absent from source or the view is not of the stated
   * class; the quoted string names the field in that error message. Any change to a field's type
   * here must match the layout and the fragment's field declaration.
   */
  @UiThread
  public FragmentCompress_ViewBinding(FragmentCompress target, View source) {
    this.target = target;

    target.ivBackCompressVideo = Utils.findRequiredViewAsType(source, R.id.ivBackCompressVideo, "field 'ivBackCompressVideo'", ImageAnimClick.class);
    target.tvCompressVideo = Utils.findRequiredViewAsType(source, R.id.tvCompressVideo, "field 'tvCompressVideo'", TextView.class);
    target.tvSizeVideoCompressVideo = Utils.findRequiredViewAsType(source, R.id.tvSizeVideoCompressVideo, "field 'tvSizeVideoCompressVideo'", TextView.class);
    target.ivConvertCompressVideo = Utils.findRequiredViewAsType(source, R.id.ivConvertCompressVideo, "field 'ivConvertCompressVideo'", ImageView.class);
    target.tvDurationCompressVideo = Utils.findRequiredViewAsType(source, R.id.tvDurationCompressVideo, "field 'tvDurationCompressVideo'", TextView.class);
    target.switchMuteAudioCompress = Utils.findRequiredViewAsType(source, R.id.switchMuteAudioCompress, "field 'switchMuteAudioCompress'", SwitchCompat.class);
    target.tvQualityCompress = Utils.findRequiredViewAsType(source, R.id.tvQualityCompress, "field 'tvQualityCompress'", TextView.class);
    target.tvIconResolution = Utils.findRequiredViewAsType(source, R.id.tvIconResolution, "field 'tvIconResolution'", TextView.class);
    target.tvResolution = Utils.findRequiredViewAsType(source, R.id.tvResolution, "field 'tvResolution'", TextView.class);
    // layoutResolution and layoutQuality are bound as the app's own animated layout classes, so
    // the layout must declare those exact types.
    target.layoutResolution = Utils.findRequiredViewAsType(source, R.id.layoutResolution, "field 'layoutResolution'", ConstraintLayoutAnimation.class);
    target.sbVideoResolutionCompress = Utils.findRequiredViewAsType(source, R.id.sbVideoResolutionCompress, "field 'sbVideoResolutionCompress'", SeekBar.class);
    target.tvVideoResolutionCompress = Utils.findRequiredViewAsType(source, R.id.tvVideoResolutionCompress, "field 'tvVideoResolutionCompress'", TextView.class);
    target.tvCurrentBitrateCompress = Utils.findRequiredViewAsType(source, R.id.tvCurrentBitrateCompress, "field 'tvCurrentBitrateCompress'", TextView.class);
    target.sbBitrateCompress = Utils.findRequiredViewAsType(source, R.id.sbBitrateCompress, "field 'sbBitrateCompress'", SeekBar.class);
    target.tvBitrateCompress = Utils.findRequiredViewAsType(source, R.id.tvBitrateCompress, "field 'tvBitrateCompress'", TextView.class);
    target.layoutCustomQualityCompress = Utils.findRequiredViewAsType(source, R.id.layoutCustomQualityCompress, "field 'layoutCustomQualityCompress'", ConstraintLayout.class);
    // The layout must declare this view as ExoPlayer's PlayerView for the cast to succeed.
    target.videoViewCompress = Utils.findRequiredViewAsType(source, R.id.videoViewCompress, "field 'videoViewCompress'", PlayerView.class);
    target.layoutVideoViewCompress = Utils.findRequiredViewAsType(source, R.id.layoutVideoViewCompress, "field 'layoutVideoViewCompress'", ConstraintLayout.class);
    target.layoutQuality = Utils.findRequiredViewAsType(source, R.id.layoutQuality, "field 'layoutQuality'", FrameLayoutAnimation.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy keeps the target reachable while its fields are cleared after the member is set
    // to null.
    FragmentCompress target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The member is cleared before the fields, so a second call fails at the check above even if
    // clearing were interrupted.
    this.target = null;

    // Clearing each field drops the fragment's references to these views; code that reads them
    // after unbind gets null.
    target.ivBackCompressVideo = null;
    target.tvCompressVideo = null;
    target.tvSizeVideoCompressVideo = null;
    target.ivConvertCompressVideo = null;
    target.tvDurationCompressVideo = null;
    target.switchMuteAudioCompress = null;
    target.tvQualityCompress = null;
    target.tvIconResolution = null;
    target.tvResolution = null;
    target.layoutResolution = null;
    target.sbVideoResolutionCompress = null;
    target.tvVideoResolutionCompress = null;
    target.tvCurrentBitrateCompress = null;
    target.sbBitrateCompress = null;
    target.tvBitrateCompress = null;
    target.layoutCustomQualityCompress = null;
    target.videoViewCompress = null;
    target.layoutVideoViewCompress = null;
    target.layoutQuality = null;
  }
}
