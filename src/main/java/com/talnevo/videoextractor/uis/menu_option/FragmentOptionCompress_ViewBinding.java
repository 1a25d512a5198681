/*
 * Connects FragmentOptionCompress to its inflated layout for ButterKnife. The constructor looks up
 * each bound id in the source view and stores it, cast to the field's type, in the fragment's
 * package-private fields. unbind clears those fields and may be called only once; a second call
 * throws.
 */
package com.talnevo.videoextractor.uis.menu_option;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.widgets.ImageAnimClick;

public class FragmentOptionCompress_ViewBinding implements Unbinder {
  private FragmentOptionCompress target;

  /**
   * Utils.findRequiredViewAsType throws if an id is absent from the layout or the view is of
   * another type. A layout that drops one of these eight ids therefore fails at bind time, not
   * later on a null field.
   */
  @UiThread
  public FragmentOptionCompress_ViewBinding(FragmentOptionCompress target, View source) {
    this.target = target;

    target.ivBackOption = Utils.findRequiredViewAsType(source, R.id.ivBackOption, "field 'ivBackOption'", ImageAnimClick.class);
    target.ivThumbVideoOption = Utils.findRequiredViewAsType(source, R.id.ivThumbVideoOption, "field 'ivThumbVideoOption'", ImageView.class);
    target.tvSizeVideoOption = Utils.findRequiredViewAsType(source, R.id.tvSizeVideoOption, "field 'tvSizeVideoOption'", TextView.class);
    target.tvDurationOption = Utils.findRequiredViewAsType(source, R.id.tvDurationOption, "field 'tvDurationOption'", TextView.class);
    target.tvCompressOptionCompress = Utils.findRequiredViewAsType(source, R.id.tvCompressOptionCompress, "field 'tvCompressOptionCompress'", TextView.class);
    target.tvCutOptionCompress = Utils.findRequiredViewAsType(source, R.id.tvCutOptionCompress, "field 'tvCutOptionCompress'", TextView.class);
    target.tvSpeedUpOptionCompress = Utils.findRequiredViewAsType(source, R.id.tvSpeedUpOptionCompress, "field 'tvSpeedUpOptionCompress'", TextView.class);
    target.tvExtrackOptionCompress = Utils.findRequiredViewAsType(source, R.id.tvExtrackOptionCompress, "field 'tvExtrackOptionCompress'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing this.target first is what lets a repeated unbind be detected; nulling the fields
    // means the fragment no longer holds these views.
    FragmentOptionCompress target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBackOption = null;
    target.ivThumbVideoOption = null;
    target.tvSizeVideoOption = null;
    target.tvDurationOption = null;
    target.tvCompressOptionCompress = null;
    target.tvCutOptionCompress = null;
    target.tvSpeedUpOptionCompress = null;
    target.tvExtrackOptionCompress = null;
  }
}
