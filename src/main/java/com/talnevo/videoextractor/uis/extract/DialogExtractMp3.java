/*
 * Lets the user name and start an audio-only extraction from a video passed in the fragment
 * arguments. newInstance stores the video in a Bundle, onCreateView styles the dialog and binds
 * views, and onViewCreated fills in a suggested file name before wiring the buttons. On extract, a
 * debounced click checks storage permissions, validates and normalises the name to end in ".mp3"
 * with the shared timestamp, builds a command line and hands it to a loading fragment that
 * replaces the main layout. The permission helpers return true when something is still missing,
 * and this inverted sense drives each branch.
 */
package com.talnevo.videoextractor.uis.extract;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.models.Video;
import com.talnevo.videoextractor.uis.loading.FragmentLoading;
import com.talnevo.videoextractor.utils.PathUtils;
import com.talnevo.videoextractor.utils.StringUtils;
import com.talnevo.videoextractor.utils.TimeUtils;

public class DialogExtractMp3 extends DialogFragment {
    @BindView(R.id.edtNameFile)
    EditText edtNameFile;
    @BindView(R.id.tvCancel)
    TextView tvCancel;
    @BindView(R.id.tvExtract)
    TextView tvExtract;
    @BindView(R.id.clDialog)
    LinearLayout clDialog;
    /**
     * Both storage permissions must be granted before an extraction starts.
     */
    private final String[] REQUEST_STORAGE_PERMISSION = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private Video video;

    /**
     * Set once in initView and reused on extract, so the suggested name and the final name carry
     * the same timestamp.
     */
    private String dateCompress;

    /**
     * The video travels as a Serializable under its class's simple name, the same key initView
     * reads back.
     */
    public static DialogExtractMp3 newInstance(Video video) {
        Bundle args = new Bundle();
        args.putSerializable(Video.class.getSimpleName(), video);
        DialogExtractMp3 fragment = new DialogExtractMp3();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_extract_mp3, container, false);
        // The window tweaks run before the view is returned, since a title feature must be
        // requested before the dialog shows its content.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_rounded_layout);
        }
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        addEvents();
    }

    private void addEvents() {
        // Bound to this fragment's lifecycle, so back closes the dialog only while it is alive.
        requireActivity().getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        dismiss();
                    }
                });
        tvCancel.setOnClickListener(view -> dismiss());
        tvExtract.setOnClickListener(view -> {
            // Clicks within one second of the last accepted one are ignored, which stops a double
            // tap from starting two extractions.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            // True here means at least one permission is not granted.
            if (checkPermissions(REQUEST_STORAGE_PERMISSION)) {
                requestPermission(getString(R.string.err_permission_storage));
            } else {
                if (edtNameFile.getText().toString().isEmpty()) {
                    edtNameFile.setError(getString(R.string.err_file_name_empty));
                } else {
                    String nameFile = edtNameFile.getText().toString().trim();
                    // Names longer than 118 characters, measured before ".mp3" is added, are
                    // rejected.
                    if (nameFile.length() > 118) {
                        edtNameFile.setError(getString(R.string.err_max_length));
                        return;
                    }
                    // For example "song" becomes "song.mp3", and "a.mp3.txt", whose last four
                    // characters are ".txt", becomes "a.mp3.txt.mp3".
                    if (!nameFile.toLowerCase().contains(".mp3")) {
                        nameFile = nameFile.concat(".mp3");
                    } else {
                        String sub = nameFile.substring(nameFile.length() - 4);
                        if (!sub.toLowerCase().contains(".mp3")) {
                            nameFile = nameFile.concat(".mp3");
                        }
                    }
                    if (StringUtils.checkFileAudioName(nameFile) && video != null) {
                        // If the user removed the timestamp, everything from the last dot is
                        // replaced, so "song.mp3" becomes "song_<timestamp>.mp3".
                        if (!nameFile.contains(dateCompress))
                            nameFile = nameFile.replace(nameFile.substring(nameFile.lastIndexOf(".")), "_" + dateCompress + ".mp3");
                        // The arguments follow FFmpeg syntax: -y overwrites an existing output, -i
                        // names the input video, and -vn drops the video stream so only audio is
                        // written.
                        String[] command = {
                                "-y",
                                "-i",
                                video.getPath(),
                                "-vn", // Disables video recording
                                PathUtils.getPathAudio() + "/_" + StringUtils.optimalString(nameFile)
                        };
                        if (getActivity() != null) {
                            Fragment fragment = FragmentLoading.newInstance(false,command);
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            // Adding to the back stack lets back return to the previous screen
                            // instead of leaving it.
                            transaction.addToBackStack(null);
                            transaction.replace(R.id.layoutMain, fragment, "Loading").commit();
                        }
                        // The dialog closes even when no activity was available to show the
                        // loading screen.
                        DialogExtractMp3.this.dismiss();
                    } else {
                        // A name starting with a dot gets its own message; any other rejected name
                        // gets the generic one.
                        if (nameFile.substring(0, 1).equalsIgnoreCase("."))
                            edtNameFile.setError(getString(R.string.err_has_dot_first));
                        else edtNameFile.setError(getString(R.string.err_file_name));
                    }
                }
            }
        });
    }

    private void initView() {
        if (getArguments() != null) {
            video = (Video) getArguments().getSerializable(Video.class.getSimpleName());
            if (video != null) {
                // Takes the part after the last slash, so "/a/b/clip.mp4" gives "clip.mp4", then
                // "clip_<timestamp>.mp3" below.
                String name = video.getPath().substring(video.getPath().lastIndexOf("/") + 1);
                dateCompress = TimeUtils.getCurentTimeCompress();
                // A name with no dot makes lastIndexOf return -1 and substring throw, so the bare
                // name is shown unchanged.
                try {
                    name = name.replace(name.substring(name.lastIndexOf(".")), "_" + dateCompress + ".mp3");
                } catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                edtNameFile.setText(name);
            }
        }
    }

    /**
     * Opens the app's settings page with a toast when some permission reports no rationale, and
     * otherwise asks the system with request code 1.
     */
    private void requestPermission(String message) {
        if (checkPermissions(REQUEST_STORAGE_PERMISSION)) {
            if (checkShouldShowRequestPermission()) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            } else {
                requestPermissions(REQUEST_STORAGE_PERMISSION,
                        1);
            }
        }
    }

    /**
     * Returns true as soon as a missing permission reports that no rationale should be shown;
     * granted ones are skipped.
     */
    private boolean checkShouldShowRequestPermission() {
        boolean isForbidden = false;
        if (getActivity() != null) {
            for (String permission : REQUEST_STORAGE_PERMISSION) {
                if (checkPermissions(new String[]{permission})) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                        isForbidden = true;
                        break;
                    }
                }
            }
        }
        return isForbidden;
    }

    /**
     * Inverted result: false when every permission is granted or there is no activity, true when
     * any one is missing.
     */
    private boolean checkPermissions(String[] permission_list) {
        boolean allSuccess = true;
        if (getActivity() != null) {
            for (String permission : permission_list) {
                if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(),
                        permission) != PackageManager.PERMISSION_GRANTED) {
                    allSuccess = false;
                    break;
                }
            }
        }
        return !allSuccess;
    }

    /**
     * Shared by successive clicks on the extract button; zero lets the first click through.
     */
    private long mLastClickTime = 0;
}
