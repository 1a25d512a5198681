/*
 * Connects FragmentHome's annotated view fields to views in an inflated layout and later
 * disconnects them. The constructor finds each id in source and assigns the view to the matching
 * target field, and unbind clears those fields.
 */
package com.talnevo.videoextractor.uis.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnevo.videoextractor.R;

public class FragmentHome_ViewBinding implements Unbinder {
  private FragmentHome target;

  @UiThread
  public FragmentHome_ViewBinding(FragmentHome target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is of another type, so every
    // listed id must exist in the layout.
    target.rvVideoApp = Utils.findRequiredViewAsType(source, R.id.rvVideoApp, "field 'rvVideoApp'", RecyclerView.class);
    target.tvSeeAll = Utils.findRequiredViewAsType(source, R.id.tvSeeAll, "field 'tvSeeAll'", TextView.class);
    target.layoutCompress = Utils.findRequiredViewAsType(source, R.id.layoutCompress, "field 'layoutCompress'", ConstraintLayout.class);
    target.tvNoVideoHome = Utils.findRequiredViewAsType(source, R.id.tvNoVideoHome, "field 'tvNoVideoHome'", TextView.class);
    target.imgVip = Utils.findRequiredViewAsType(source, R.id.imgVip, "field 'imgVip'", ImageView.class);
    target.imgRate = Utils.findRequiredViewAsType(source, R.id.imgRate, "field 'imgRate'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentHome target = this.target;
    // target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null drops the fragment's references to the views.
    target.rvVideoApp = null;
    target.tvSeeAll = null;
    target.layoutCompress = null;
    target.tvNoVideoHome = null;
    target.imgVip = null;
    target.imgRate = null;
  }
}
