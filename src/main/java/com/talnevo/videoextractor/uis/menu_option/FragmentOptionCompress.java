/*
 * Shows the chosen video's size, duration and thumbnail, and offers four actions on it: compress,
 * cut, speed up and extract audio. initView fills the header from getVideo() and may shrink the
 * thumbnail depending on the device size. addEvents wires the back icon, the system back press and
 * the four action views. Every handler shares one mLastClickTime, so a tap within 1000 ms of the
 * last accepted one is ignored. Compress, cut and extract also raise counters kept in PrefHelper,
 * and those counters decide when an AdMob interstitial is shown.
 */
package com.talnevo.videoextractor.uis.menu_option;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.base.BaseFragment;
import com.talnevo.videoextractor.uis.compress.FragmentCompress;
import com.talnevo.videoextractor.uis.extract.DialogExtractMp3;
import com.talnevo.videoextractor.uis.select_video.FragmentSelectVideo;
import com.talnevo.videoextractor.uis.speed_up.FragmentSpeedUp;
import com.talnevo.videoextractor.uis.trim.FragmentTrimCut;
import com.talnevo.videoextractor.utils.AdsUtils;
import com.talnevo.videoextractor.utils.DimensUtils;
import com.talnevo.videoextractor.utils.MediaUtils;
import com.talnevo.videoextractor.utils.PrefHelper;
import com.talnevo.videoextractor.utils.ToastUtils;
import com.talnevo.videoextractor.widgets.ImageAnimClick;

public class FragmentOptionCompress extends
        BaseFragment {

    private FragmentTransaction mTransaction;
    @BindView(R.id.ivBackOption)
    ImageAnimClick ivBackOption;
    @BindView(R.id.ivThumbVideoOption)
    ImageView ivThumbVideoOption;
    @BindView(R.id.tvSizeVideoOption)
    TextView tvSizeVideoOption;
    @BindView(R.id.tvDurationOption)
    TextView tvDurationOption;
    @BindView(R.id.tvCompressOptionCompress)
    TextView tvCompressOptionCompress;
    @BindView(R.id.tvCutOptionCompress)
    TextView tvCutOptionCompress;
    @BindView(R.id.tvSpeedUpOptionCompress)
    TextView tvSpeedUpOptionCompress;
    @BindView(R.id.tvExtrackOptionCompress)
    TextView tvExtrackOptionCompress;
    private ToastUtils toast;
    // ngan cham
    private long mLastClickTime = 0;

    /**
     * Builds the fragment with an empty argument Bundle; the video it shows is read through
     * getVideo(), not from these arguments.
     */
    public static FragmentOptionCompress newInstance() {
        Bundle bundle = new Bundle();
        FragmentOptionCompress fragment = new FragmentOptionCompress();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getResourceLayout() {
        return R.layout.fragment_option_compress;
    }

    @Override
    public void initView() {
        toast = ToastUtils.getInstance();
        if (getActivity() != null) {
            int[] size = DimensUtils.getSizeDevice(getActivity());
            // Both reported dimensions must be positive and the first must not be smaller than the
            // second. For example, a 2400x1080 reading caps the thumbnail at 60% of the parent
            // height, while 1080x2400 leaves the layout as declared.
            if (size[0] > 0 && size[1] > 0 && size[0] >= size[1]) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) ivThumbVideoOption.getLayoutParams();
                params.matchConstraintPercentHeight = 0.6f;
                ivThumbVideoOption.setLayoutParams(params);
            }
        }
        // With no video set, the header views keep their layout defaults and no thumbnail is
        // loaded.
        if (getVideo() != null) {
            tvSizeVideoOption.setText(getVideo().getFormatSize());
            tvDurationOption.setText(getVideo().getFormatDurationVideo());
            // Glide takes a frame from the video path and center-crops it into the thumbnail view.
            Glide.with(this)
                    .load(getVideo().getPath())
                    .centerCrop()
                    .into(ivThumbVideoOption);
        }
    }

    @Override
    public void addEvents() {
        // The callback is tied to this fragment's lifecycle, so it stops intercepting back presses
        // once the fragment is destroyed. While it is active, back returns to video selection
        // instead of doing the default action.
        requireActivity().getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true /* enabled by default */) {
                    @Override
                    public void handleOnBackPressed() {
                        // The back press shares its debounce stamp with the back icon and the
                        // action views, so a back press right after an action tap is swallowed
                        // too.
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        returnSelectFragment();
                    }
                }
        );

        ivBackOption.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            returnSelectFragment();
        });

        tvCompressOptionCompress.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            changeFragmentWithCheckFile(FragmentCompress.newInstance(), "Compress", null);
            // The counter is read from preferences on each tap rather than taken from the field,
            // so the count carries over between fragment instances and app restarts.
            countCompress = PrefHelper.Companion.getInstance(getActivity()).getInt(PrefHelper.Companion.getCOUNT_COMPRESS(), 0);
            countCompress++;
            PrefHelper.Companion.getInstance(getActivity()).putInt(PrefHelper.Companion.getCOUNT_COMPRESS(), countCompress);
            // An interstitial appears on the 2nd tap and then on every multiple of 3: counts 2, 3,
            // 6 and 9 show one, while 1, 4, 5 and 7 do not.
            if (countCompress == 2) {
                AdsUtils.INSTANCE.showAdmobInterstitialAd(getActivity());
            } else {
                if (countCompress % 3 == 0) {
                    AdsUtils.INSTANCE.showAdmobInterstitialAd(getActivity());
                }
            }
        });

        tvCutOptionCompress.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            if (getActivity() != null) {
                // Only an existing file whose duration is below 1000 is rejected with a toast;
                // every other case is passed on to changeFragmentWithCheckFile for the trim
                // screen.
                if (isFileVideoExists() && getVideo().getDurationVideo() < 1000) {
                    toast.showToast(getActivity(),
                            getString(R.string.err_duration_smaller_1s));
                } else {
                    changeFragmentWithCheckFile(FragmentTrimCut.newInstance(), "Trim", "Trim");
                }
            }
            // This runs even when the activity is null or the toast was shown. It advances the
            // same COUNT_COMPRESS counter as the compress option, so taps on either option share
            // one ad schedule.
            countCompress = PrefHelper.Companion.getInstance(getActivity()).getInt(PrefHelper.Companion.getCOUNT_COMPRESS(), 0);
            countCompress++;
            PrefHelper.Companion.getInstance(getActivity()).putInt(PrefHelper.Companion.getCOUNT_COMPRESS(), countCompress);
            if (countCompress == 2) {
                AdsUtils.INSTANCE.showAdmobInterstitialAd(getActivity());
            } else {
                if (countCompress % 3 == 0) {
                    AdsUtils.INSTANCE.showAdmobInterstitialAd(getActivity());
                }
            }
        });

        tvSpeedUpOptionCompress.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            // Unlike the other actions, no counter is updated and no ad is scheduled here.
            changeFragmentWithCheckFile(FragmentSpeedUp.newInstance(), "SpeedUp", "SpeedUp");
        });

        tvExtrackOptionCompress.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            if (getActivity() != null && isFileVideoExists()) {
                String path = getVideo().getPath();

                // A video without an audio track gets an error toast instead of the extraction
                // dialog; the dialog is hosted by the activity's fragment manager.
                if (!MediaUtils.isVideoHaveAudioTrack(path)) {
                    toast.showToast(getActivity(),
                            getString(R.string.err_video_has_no_audio));
                } else
                    DialogExtractMp3.newInstance(getVideo()).show(getActivity().getSupportFragmentManager(), "Extract");
            }
            // The tap is counted even when the file is missing or has no audio track.
            countExtract = PrefHelper.Companion.getInstance(getActivity()).getInt(PrefHelper.Companion.getCOUNT_EXTRACT(), 0);
            countExtract++;
            PrefHelper.Companion.getInstance(getActivity()).putInt(PrefHelper.Companion.getCOUNT_EXTRACT(), countExtract);
            // Every even count (2, 4, 6 and so on) posts an interstitial to show 1000 ms later, on
            // a Handler bound to the main thread's looper where this listener runs.
            if (countExtract % 2 == 0) {
                Handler handler = new Handler();
                handler.postDelayed(() ->
                        AdsUtils.INSTANCE.showAdmobInterstitialAd(getActivity()), 1000);
            }
        });
    }

    /**
     * Switches back to the video selection screen; nothing happens when the fragment is no longer
     * attached to an activity.
     */
    private void returnSelectFragment() {
        if (getActivity() == null) {
            return;
        }
        changeFragment(FragmentSelectVideo.newInstance(), "SelectVideo", null);
    }

    /**
     * Working copies of the stored counters; each click handler replaces their value with the
     * stored one before incrementing.
     */
    int countExtract = 0;
    int countCompress = 0;

}
