/*
 * Connects FragmentPreviewVideo's view fields to the views of its inflated layout and later clears
 * them. The constructor looks up each id in the source view and casts it to the field's type.
 * ButterKnife's findRequiredViewAsType throws when a view is missing or has the wrong type, naming
 * the field in its message. unbind drops the target first and then nulls every field, so a second
 * call fails with IllegalStateException.
 */
package com.talnevo.videoextractor.uis.preview.video;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.widgets.ImageAnimClick;
import com.google.android.exoplayer2.ui.PlayerView;

public class FragmentPreviewVideo_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; the null check in unbind relies on it.
   */
  private FragmentPreviewVideo target;

  @UiThread
  public FragmentPreviewVideo_ViewBinding(FragmentPreviewVideo target, View source) {
    this.target = target;

    // Each lookup uses the same id as the matching @BindView annotation in the fragment; the
    // string only labels error messages.
    target.ivBackPreviewVideo = Utils.findRequiredViewAsType(source, R.id.ivBackPreviewVideo, "field 'ivBackPreviewVideo'", ImageAnimClick.class);
    target.tvTitlePreviewVideo = Utils.findRequiredViewAsType(source, R.id.tvTitlePreviewVideo, "field 'tvTitlePreviewVideo'", TextView.class);
    target.ivDeletePreviewVideo = Utils.findRequiredViewAsType(source, R.id.ivDeletePreviewVideo, "field 'ivDeletePreviewVideo'", ImageAnimClick.class);
    target.ivSharePreviewVideo = Utils.findRequiredViewAsType(source, R.id.ivSharePreviewVideo, "field 'ivSharePreviewVideo'", ImageAnimClick.class);
    target.videoViewPreview = Utils.findRequiredViewAsType(source, R.id.videoViewPreview, "field 'videoViewPreview'", PlayerView.class);
    target.layoutVideoViewPreview = Utils.findRequiredViewAsType(source, R.id.layoutVideoViewPreview, "field 'layoutVideoViewPreview'", ConstraintLayout.class);
    target.tvCurrentPositionPreviewVideo = Utils.findRequiredViewAsType(source, R.id.tvCurrentPositionPreviewVideo, "field 'tvCurrentPositionPreviewVideo'", TextView.class);
    target.tvDurationPreviewVideo = Utils.findRequiredViewAsType(source, R.id.tvDurationPreviewVideo, "field 'tvDurationPreviewVideo'", TextView.class);
    target.sbTimePreviewVideo = Utils.findRequiredViewAsType(source, R.id.sbTimePreviewVideo, "field 'sbTimePreviewVideo'", SeekBar.class);
    target.layoutPreviewVideo = Utils.findRequiredViewAsType(source, R.id.layoutPreviewVideo, "field 'layoutPreviewVideo'", ConstraintLayout.class);
    target.bannerView = Utils.findRequiredViewAsType(source, R.id.bannerpreviewVideo, "field 'bannerView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentPreviewVideo target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind sees null and throws instead of clearing
    // twice.
    this.target = null;

    target.ivBackPreviewVideo = null;
    target.tvTitlePreviewVideo = null;
    target.ivDeletePreviewVideo = null;
    target.ivSharePreviewVideo = null;
    target.videoViewPreview = null;
    target.layoutVideoViewPreview = null;
    target.tvCurrentPositionPreviewVideo = null;
    target.tvDurationPreviewVideo = null;
    target.sbTimePreviewVideo = null;
    target.layoutPreviewVideo = null;
    target.bannerView = null;
  }
}
