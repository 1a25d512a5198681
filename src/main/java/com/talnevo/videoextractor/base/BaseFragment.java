/*
 * Abstract base for the app's fragments: it inflates the subclass layout, binds views with
 * ButterKnife, then in onViewCreated opens shared preferences and a fragment transaction before
 * calling the initView and addEvents hooks. One selected Video is shared across all fragments
 * through a static field. Navigation replaces the main container, and permission requests fall
 * back to the app settings screen. Audio focus is held from onStart to onStop, with changes
 * reported to subclasses.
 */
package com.talnevo.videoextractor.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.models.Video;
import com.talnevo.videoextractor.uis.home.FragmentHome;
import com.talnevo.videoextractor.utils.Constants;

import java.io.File;

public abstract class BaseFragment extends Fragment {

    protected static final int REQUEST_CODE = 1;
    protected static final int REQUEST_CAMERA_CODE = 2;
    protected static final String FIRST_REQUEST_CAMERA = "FirstRequestCamera";
    /**
     * Preference key that stays true until the first permission request, letting requestPermission
     * tell a first request from later ones for both permission sets.
     */
    protected static final String KEY_INSTALL = "FirstInstall";
    protected static final String[] REQUEST_STORAGE_PERMISSION = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    protected static final String[] REQUEST_CAMERA_PERMISSION = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * Static, so every subclass instance reads and writes the same selected video across fragment
     * replacements.
     */
    private static Video video;
    /**
     * Begun once per view creation; a transaction commits only once, so a second changeFragment
     * call on the same fragment throws IllegalStateException and takes the fallback path.
     */
    private FragmentTransaction mTransaction;
    protected SharedPreferences preferences;
    private AudioManager mAudioManager;

    /**
     * Focus gain maps to isCallingOrAlarm(false); any loss, transient or duckable, maps to true;
     * other codes are ignored.
     */
    private AudioManager.OnAudioFocusChangeListener afListener = focusChange -> {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                isCallingOrAlarm(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                isCallingOrAlarm(true);
                break;
        }

    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getResourceLayout(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an activity, preferences and mTransaction stay null and changeFragment does
        // nothing.
        if (getActivity() != null) {
            preferences = getActivity().getSharedPreferences(Constants.NAME_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            mTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        }
        // Hooks run after preferences and the transaction are set, so subclasses can use both.
        initView();
        addEvents();
    }

    public void changeFragmentWithCheckFile(Fragment fragment, String TAG, String TAG2) {
        if (getActivity() != null) {
            // The shared video's file must still exist on disk; otherwise an error toast shows and
            // a fresh home fragment tagged "HomeVideo" replaces the screen.
            if (isFileVideoExists()) {
                changeFragment(fragment, TAG, TAG2);
            } else {
                Toast.makeText(getActivity(), getString(R.string.err_file_not_exists), Toast.LENGTH_LONG).show();
                changeFragment(FragmentHome.newInstance(), "HomeVideo", null);
            }
        }
    }

    protected boolean isFileVideoExists() {
        if (getVideo() == null) {
            return false;
        }
        return new File(getVideo().getPath()).exists();
    }

    protected void changeFragment(Fragment fragment, String TAG, String TAG2) {
        if (getActivity() != null && mTransaction != null) {
            // TAG is the fragment tag for lookup; TAG2 names the back-stack entry and may be null.
            mTransaction.addToBackStack(TAG2);
            try {
                mTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right)
                        .replace(R.id.layoutMain, fragment, TAG).commit();
            } catch (IllegalStateException e) {
                // When the cached transaction was already committed or state is saved, a fresh one
                // with the same target, animations and back-stack name is committed allowing state
                // loss.
                getActivity().getSupportFragmentManager()
                        .beginTransaction().addToBackStack(TAG2).setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right)
                        .replace(R.id.layoutMain, fragment, TAG).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Requests lasting media focus, via AudioFocusRequest with delayed gain on API 26+ and the
     * stream-based call below; both register afListener, which onStop abandons.
     */
    private void disableAudioOtherApp() {
        if (getActivity() != null) {
            mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            if (mAudioManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mAudioManager.requestAudioFocus(new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .build())
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(afListener)
                            .build());
                } else {
                    mAudioManager.requestAudioFocus(afListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                }

            }
        }
    }

    /**
     * If any permission is missing, the first call ever requests them and clears KEY_INSTALL;
     * later calls request again while a rationale is still offered, else toast msgPermission and
     * open this app's details settings page.
     */
    protected void requestPermission(String[] premissList, String msgPermission) {
        if (getActivity() != null && !checkPermission(premissList)) {
            if (preferences.getBoolean(KEY_INSTALL, true)) {
                requestPermissionApi(premissList);
                preferences.edit().putBoolean(KEY_INSTALL, false).apply();
            } else {
                if (!checkShouldShowRequestPermission(premissList)) {
                    Toast.makeText(getActivity(), msgPermission, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    requestPermissionApi(premissList);
                }
            }
        }
    }

    private void requestPermissionApi(String[] premissList) {
        if (getActivity() != null) {
            // On API 23+ the fragment's own request sends the result to this fragment; below that
            // the activity-level compat call is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(premissList, REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(getActivity(), premissList, REQUEST_CODE);
            }
        }
    }

    /**
     * Returns false at the first missing permission without a rationale; granted ones are skipped,
     * so an all-granted list or a detached fragment yields true.
     */
    private boolean checkShouldShowRequestPermission(String[] premissList) {
        if (getActivity() != null) {
            for (String permission : premissList) {
                if (checkPermission(new String[]{permission})) {
                    continue;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                        return false;
                    }
                } else {
                    if (!shouldShowRequestPermissionRationale(permission)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * True only when every listed permission is granted; an empty list or a detached fragment also
     * gives true.
     */
    protected boolean checkPermission(String[] permissions) {
        if (getActivity() != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void setVideo(Video video) {
        BaseFragment.video = video;
    }

    public Video getVideo() {
        return video;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requested on every start and abandoned in onStop, so focus is held only while started.
        disableAudioOtherApp();
    }

    @Override
    public void onStop() {
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(afListener);
        }
        super.onStop();
    }

    /**
     * No-op hook for subclasses: true on focus loss, false on regain.
     */
    protected void isCallingOrAlarm(boolean isCallingOrAlarm) {
    }

    protected abstract int getResourceLayout();

    public void initView() {
    }

    public void addEvents() {
    }
}
