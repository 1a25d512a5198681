/*
 * Attaches a FragmentSelectVideo's view fields to the views found by id under a given root view,
 * and detaches them again. The constructor fills every field from the source view in one pass, and
 * unbind later nulls the same fields so the fragment stops holding those views. Call unbind at
 * most once per binding: the stored target is the only state, and clearing it marks the binding as
 * used up.
 */
package com.talnevo.videoextractor.uis.select_video;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.widgets.ImageAnimClick;
import com.google.android.exoplayer2.ui.PlayerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class FragmentSelectVideo_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings have already been
   * released.
   */
  private FragmentSelectVideo target;

  @UiThread
  public FragmentSelectVideo_ViewBinding(FragmentSelectVideo target, View source) {
    this.target = target;

    // Each lookup finds the view by id under source and casts it to the given class; the quoted
    // text names the field in the error raised when the view is missing or of the wrong type.
    target.ivSelectVideoBack = Utils.findRequiredViewAsType(source, R.id.ivSelectVideoBack, "field 'ivSelectVideoBack'", ImageAnimClick.class);
    target.tvTitleSelectVideo = Utils.findRequiredViewAsType(source, R.id.tvTitleSelectVideo, "field 'tvTitleSelectVideo'", TextView.class);
    target.tvSelectVideoNext = Utils.findRequiredViewAsType(source, R.id.tvSelectVideoNext, "field 'tvSelectVideoNext'", TextView.class);
    target.tvCreateNewVideo = Utils.findRequiredViewAsType(source, R.id.tvCreateNewVideo, "field 'tvCreateNewVideo'", TextView.class);
    target.layoutNoVideoDevice = Utils.findRequiredViewAsType(source, R.id.layoutNoVideoDevice, "field 'layoutNoVideoDevice'", ConstraintLayout.class);
    target.playerViewSelectVideo = Utils.findRequiredViewAsType(source, R.id.playerViewSelectVideo, "field 'playerViewSelectVideo'", PlayerView.class);
    target.layoutVideoViewSelectVideo = Utils.findRequiredViewAsType(source, R.id.layoutVideoViewSelectVideo, "field 'layoutVideoViewSelectVideo'", ConstraintLayout.class);
    target.ivPlaySelectVideo = Utils.findRequiredViewAsType(source, R.id.ivPlaySelectVideo, "field 'ivPlaySelectVideo'", ImageView.class);
    target.tvCurrentPositionSelectVideo = Utils.findRequiredViewAsType(source, R.id.tvCurrentPositionSelectVideo, "field 'tvCurrentPositionSelectVideo'", TextView.class);
    target.sbProgressSelectVideo = Utils.findRequiredViewAsType(source, R.id.sbProgressSelectVideo, "field 'sbProgressSelectVideo'", SeekBar.class);
    target.tvDurationSelectVideo = Utils.findRequiredViewAsType(source, R.id.tvDurationSelectVideo, "field 'tvDurationSelectVideo'", TextView.class);
    target.layoutTopSlidingUpPanel = Utils.findRequiredViewAsType(source, R.id.layoutTopSlidingUpPanel, "field 'layoutTopSlidingUpPanel'", ConstraintLayout.class);
    target.ivDragBar = Utils.findRequiredViewAsType(source, R.id.ivDragBar, "field 'ivDragBar'", ImageView.class);
    target.rvSelectVideo = Utils.findRequiredViewAsType(source, R.id.rvSelectVideo, "field 'rvSelectVideo'", RecyclerView.class);
    target.layoutBotSlidingUpPanel = Utils.findRequiredViewAsType(source, R.id.layoutBotSlidingUpPanel, "field 'layoutBotSlidingUpPanel'", ConstraintLayout.class);
    // The sliding panel and the lists inside it are bound like the other views, so the layout must
    // contain every one of these ids.
    target.slideUpPanel = Utils.findRequiredViewAsType(source, R.id.slideUpPanel, "field 'slideUpPanel'", SlidingUpPanelLayout.class);
    target.lvFolderVideo = Utils.findRequiredViewAsType(source, R.id.lvFolderVideo, "field 'lvFolderVideo'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local first because the field is cleared before the views are
    // released, and the local is still needed to null them.
    FragmentSelectVideo target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields drops the fragment's references to the view tree, so old views are not
    // kept alive after their layout is torn down.
    target.ivSelectVideoBack = null;
    target.tvTitleSelectVideo = null;
    target.tvSelectVideoNext = null;
    target.tvCreateNewVideo = null;
    target.layoutNoVideoDevice = null;
    target.playerViewSelectVideo = null;
    target.layoutVideoViewSelectVideo = null;
    target.ivPlaySelectVideo = null;
    target.tvCurrentPositionSelectVideo = null;
    target.sbProgressSelectVideo = null;
    target.tvDurationSelectVideo = null;
    target.layoutTopSlidingUpPanel = null;
    target.ivDragBar = null;
    target.rvSelectVideo = null;
    target.layoutBotSlidingUpPanel = null;
    target.slideUpPanel = null;
    target.lvFolderVideo = null;
  }
}
