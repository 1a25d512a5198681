/*
 * Binds the views of FragmentPreviewAudio's layout into its fields for ButterKnife. The
 * constructor resolves fourteen ids from the source view and assigns them, and unbind nulls the
 * same fourteen fields and refuses a second call. The bound views are close, delete, share,
 * rewind, play and forward icons; a title and two time labels; the waveform with its start and end
 * markers; vDisableTouchWaveView; and the banner container.
 */
package com.talnevo.videoextractor.uis.preview.audio;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.widgets.ImageAnimClick;
import com.talnevo.videoextractor.widgets.MarkerView;
import com.talnevo.videoextractor.widgets.WaveformView;

public class FragmentPreviewAudio_ViewBinding implements Unbinder {
  private FragmentPreviewAudio target;

  @UiThread
  public FragmentPreviewAudio_ViewBinding(FragmentPreviewAudio target, View source) {
    this.target = target;

    target.ivClosePreviewAudio = Utils.findRequiredViewAsType(source, R.id.ivClosePreviewAudio, "field 'ivClosePreviewAudio'", ImageAnimClick.class);
    target.tvTitlePreviewAudio = Utils.findRequiredViewAsType(source, R.id.tvTitlePreviewAudio, "field 'tvTitlePreviewAudio'", TextView.class);
    target.ivDeletePreviewAudio = Utils.findRequiredViewAsType(source, R.id.ivDeletePreviewAudio, "field 'ivDeletePreviewAudio'", ImageAnimClick.class);
    target.ivSharePreviewAudio = Utils.findRequiredViewAsType(source, R.id.ivSharePreviewAudio, "field 'ivSharePreviewAudio'", ImageAnimClick.class);
    target.tvCurrentAudio = Utils.findRequiredViewAsType(source, R.id.tvCurrentAudio, "field 'tvCurrentAudio'", TextView.class);
    target.ivRewind = Utils.findRequiredViewAsType(source, R.id.ivRewind, "field 'ivRewind'", ImageAnimClick.class);
    target.ivButtonPlayAudio = Utils.findRequiredViewAsType(source, R.id.ivButtonPlayAudio, "field 'ivButtonPlayAudio'", ImageAnimClick.class);
    target.ivForward = Utils.findRequiredViewAsType(source, R.id.ivForward, "field 'ivForward'", ImageAnimClick.class);
    target.tvDurationAudio = Utils.findRequiredViewAsType(source, R.id.tvDurationAudio, "field 'tvDurationAudio'", TextView.class);
    target.mWaveformView = Utils.findRequiredViewAsType(source, R.id.waveform, "field 'mWaveformView'", WaveformView.class);
    target.mStartMarker = Utils.findRequiredViewAsType(source, R.id.startmarker, "field 'mStartMarker'", MarkerView.class);
    target.mEndMarker = Utils.findRequiredViewAsType(source, R.id.endmarker, "field 'mEndMarker'", MarkerView.class);
    // findRequiredView is called without a type, so the field receives a plain View and any widget
    // class in the layout satisfies it.
    target.vDisableTouchWaveView = Utils.findRequiredView(source, R.id.vDisableTouchWaveView, "field 'vDisableTouchWaveView'");
    target.bannerView = Utils.findRequiredViewAsType(source, R.id.bannerpreviewAudio, "field 'bannerView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is detached before the fields are cleared, so a second call finds null and throws
    // IllegalStateException instead of clearing twice.
    FragmentPreviewAudio target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClosePreviewAudio = null;
    target.tvTitlePreviewAudio = null;
    target.ivDeletePreviewAudio = null;
    target.ivSharePreviewAudio = null;
    target.tvCurrentAudio = null;
    target.ivRewind = null;
    target.ivButtonPlayAudio = null;
    target.ivForward = null;
    target.tvDurationAudio = null;
    target.mWaveformView = null;
    target.mStartMarker = null;
    target.mEndMarker = null;
    target.vDisableTouchWaveView = null;
    target.bannerView = null;
  }
}
