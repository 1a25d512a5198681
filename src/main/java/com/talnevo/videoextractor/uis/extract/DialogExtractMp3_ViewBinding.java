/*
 * Binds and clears the four views of the audio-extraction dialog for ButterKnife. The constructor
 * looks up the name field, both buttons and the root layout in the given view and stores them on
 * the target, and unbind nulls all of them once.
 */
package com.talnevo.videoextractor.uis.extract;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnevo.videoextractor.R;

public class DialogExtractMp3_ViewBinding implements Unbinder {
  private DialogExtractMp3 target;

  @UiThread
  public DialogExtractMp3_ViewBinding(DialogExtractMp3 target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or has the wrong type, naming the field in the
    // message.
    target.edtNameFile = Utils.findRequiredViewAsType(source, R.id.edtNameFile, "field 'edtNameFile'", EditText.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tvCancel, "field 'tvCancel'", TextView.class);
    target.tvExtract = Utils.findRequiredViewAsType(source, R.id.tvExtract, "field 'tvExtract'", TextView.class);
    target.clDialog = Utils.findRequiredViewAsType(source, R.id.clDialog, "field 'clDialog'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogExtractMp3 target = this.target;
    // Calling unbind twice throws, since the first call already dropped the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtNameFile = null;
    target.tvCancel = null;
    target.tvExtract = null;
    target.clDialog = null;
  }
}
