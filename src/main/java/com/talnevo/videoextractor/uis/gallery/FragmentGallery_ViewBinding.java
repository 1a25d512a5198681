/*
 * Connects a FragmentGallery's view fields to the views of its inflated layout and later lets go
 * of them. The constructor looks up each view by resource id inside the given root view and stores
 * it, cast to the expected type, in the matching field of the target. unbind sets those same
 * fields back to null and forgets the target. Binding must happen first, and unbind may run only
 * once per instance, because a second call finds no target and throws.
 */
package com.talnevo.videoextractor.uis.gallery;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.widgets.ImageAnimClick;

public class FragmentGallery_ViewBinding implements Unbinder {
  /**
   * Held from construction until unbind and null afterwards, which is how a repeated unbind is
   * detected.
   */
  private FragmentGallery target;

  @UiThread
  public FragmentGallery_ViewBinding(FragmentGallery target, View source) {
    this.target = target;

    // Each lookup searches the source hierarchy for the id. The quoted description names the field
    // in the error raised when the view is absent or of another type, so the layout must contain
    // every one of these ids.
    target.ivBackGallery = Utils.findRequiredViewAsType(source, R.id.ivBackGallery, "field 'ivBackGallery'", ImageAnimClick.class);
    target.tvSort = Utils.findRequiredViewAsType(source, R.id.tvSort, "field 'tvSort'", TextView.class);
    target.ivShareGallery = Utils.findRequiredViewAsType(source, R.id.ivShareGallery, "field 'ivShareGallery'", ImageAnimClick.class);
    target.ivDeleteGallery = Utils.findRequiredViewAsType(source, R.id.ivDeleteGallery, "field 'ivDeleteGallery'", ImageAnimClick.class);
    target.tvVideoGallery = Utils.findRequiredViewAsType(source, R.id.tvVideoGallery, "field 'tvVideoGallery'", TextView.class);
    // The two underline views are stored as plain View with no cast, so any view type satisfies
    // them.
    target.vLineVideoGallry = Utils.findRequiredView(source, R.id.vLineVideoGallry, "field 'vLineVideoGallry'");
    target.fVideoGallery = Utils.findRequiredViewAsType(source, R.id.fVideoGallery, "field 'fVideoGallery'", FrameLayout.class);
    target.tvAudioGallery = Utils.findRequiredViewAsType(source, R.id.tvAudioGallery, "field 'tvAudioGallery'", TextView.class);
    target.vLineAudioGallery = Utils.findRequiredView(source, R.id.vLineAudioGallery, "field 'vLineAudioGallery'");
    target.fAudioGallery = Utils.findRequiredViewAsType(source, R.id.fAudioGallery, "field 'fAudioGallery'", FrameLayout.class);
    target.rvGallery = Utils.findRequiredViewAsType(source, R.id.rvGallery, "field 'rvGallery'", RecyclerView.class);
    target.tvNoItemGallery = Utils.findRequiredViewAsType(source, R.id.tvNoItemGallery, "field 'tvNoItemGallery'", TextView.class);
    target.tvLabelTitle = Utils.findRequiredViewAsType(source, R.id.tvLabelTitle, "field 'tvLabelTitle'", TextView.class);
    target.bannerView = Utils.findRequiredViewAsType(source, R.id.bannerView, "field 'bannerView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentGallery target = this.target;
    // The target is cleared before the fields are reset, so any later call fails at this check
    // instead of touching the fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is reset here; a view field added above needs a
    // matching line in this list.
    target.ivBackGallery = null;
    target.tvSort = null;
    target.ivShareGallery = null;
    target.ivDeleteGallery = null;
    target.tvVideoGallery = null;
    target.vLineVideoGallry = null;
    target.fVideoGallery = null;
    target.tvAudioGallery = null;
    target.vLineAudioGallery = null;
    target.fAudioGallery = null;
    target.rvGallery = null;
    target.tvNoItemGallery = null;
    target.tvLabelTitle = null;
    target.bannerView = null;
  }
}
