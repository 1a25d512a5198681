/*
 * Assigns the fragment's five view fields from views found by id in the inflated layout, and nulls
 * them again on unbind.
 */
package com.talnevo.videoextractor.uis.speed_up;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.widgets.SpeedUpSeekbar;
import com.google.android.exoplayer2.ui.PlayerView;

public class FragmentSpeedUp_ViewBinding implements Unbinder {
  private FragmentSpeedUp target;

  /**
   * Each lookup fails if its id is missing or the view is not of the given class; the quoted
   * string names the field in that error.
   */
  @UiThread
  public FragmentSpeedUp_ViewBinding(FragmentSpeedUp target, View source) {
    this.target = target;

    target.ivBackSpeed = Utils.findRequiredViewAsType(source, R.id.btnBackSpeed, "field 'ivBackSpeed'", ImageView.class);
    target.tvCompressSpeed = Utils.findRequiredViewAsType(source, R.id.tvCompressSpeed, "field 'tvCompressSpeed'", TextView.class);
    target.videoViewSpeed = Utils.findRequiredViewAsType(source, R.id.videoViewSpeed, "field 'videoViewSpeed'", PlayerView.class);
    target.layoutVideoViewSpeed = Utils.findRequiredViewAsType(source, R.id.layoutVideoViewSpeed, "field 'layoutVideoViewSpeed'", ConstraintLayout.class);
    target.sbSpeed = Utils.findRequiredViewAsType(source, R.id.sbSpeed, "field 'sbSpeed'", SpeedUpSeekbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentSpeedUp target = this.target;
    // unbind may run only once; a second call throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBackSpeed = null;
    target.tvCompressSpeed = null;
    target.videoViewSpeed = null;
    target.layoutVideoViewSpeed = null;
    target.sbSpeed = null;
  }
}
