/*
 * Binds and clears the cancel and delete text views of a delete dialog for ButterKnife. The
 * constructor looks both views up in the given root view, and unbind nulls them on the target.
 */
package com.talnevo.videoextractor.uis.delete;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnevo.videoextractor.R;

public class DialogDeleteItem_ViewBinding implements Unbinder {
  private DialogDeleteItem target;

  @UiThread
  public DialogDeleteItem_ViewBinding(DialogDeleteItem target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not a TextView, and the string names
    // the field in that error.
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tvCancel, "field 'tvCancel'", TextView.class);
    target.tvDelete = Utils.findRequiredViewAsType(source, R.id.tvDelete, "field 'tvDelete'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogDeleteItem target = this.target;
    // A second unbind fails fast instead of silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCancel = null;
    target.tvDelete = null;
  }
}
