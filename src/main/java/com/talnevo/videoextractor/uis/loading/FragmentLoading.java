/*
 * Runs one FFmpeg command in the background to compress a video or extract audio, shows its
 * progress, then moves the output to its final folder. newInstance stores the command and an
 * IsVideo flag, and initView resets the progress views and starts the command. While it runs, the
 * global statistics callback feeds updateProgress. On success the output is renamed to a free name
 * and, after a 3 s pause, the preview screen opens; on failure, back press or close,
 * returnOptionCompressFragment cancels the task, deletes unfinished output and pops back. The
 * shared flags isCanceled and isComplete keep these paths from clashing.
 */
package com.talnevo.videoextractor.uis.loading;

import android.annotation.SuppressLint;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

import butterknife.BindView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.util.AsyncExecuteTask;
import com.arthenica.mobileffmpeg.util.ExecuteCallback;
import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.base.BaseFragment;
import com.talnevo.videoextractor.io.DeleteItem;
import com.talnevo.videoextractor.models.Audio;
import com.talnevo.videoextractor.models.Video;
import com.talnevo.videoextractor.uis.preview.audio.FragmentPreviewAudio;
import com.talnevo.videoextractor.uis.preview.video.FragmentPreviewVideo;
import com.talnevo.videoextractor.utils.PathUtils;
import com.talnevo.videoextractor.utils.TimeUtils;
import com.talnevo.videoextractor.widgets.CircleView;

import java.io.File;
import java.math.BigDecimal;

import me.itangqi.waveloadingview.WaveLoadingView;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;
import static java.math.BigDecimal.ROUND_HALF_UP;

public class FragmentLoading extends BaseFragment {
    @BindView(R.id.ivCloseLoading)
    ImageView ivCloseLoading;
    @BindView(R.id.tvTitleLoading)
    TextView tvTitleLoading;
    @BindView(R.id.progressBarLoading)
    ProgressBar progressBarLoading;
    @BindView(R.id.tvProgressLoading)
    TextView tvProgressLoading;
    @BindView(R.id.waveLoadingView)
    WaveLoadingView waveLoadingView;
    @BindView(R.id.ivLoadingDone)
    ImageView ivLoadingDone;
    @BindView(R.id.circleBig)
    CircleView circleBig;
    @BindView(R.id.circleSmall)
    CircleView circleSmall;
    /**
     * Latest statistics from FFmpeg, read by updateProgress.
     */
    private Statistics statistics;
    /**
     * Task running the command; cleared when the run is cancelled.
     */
    private AsyncExecuteTask task;
    /**
     * Shared by the back press and the close button, so both count toward one 1 s debounce.
     */
    private long mLastClickTime = 0;
    /**
     * Taken once when the screen starts, so every name suffix in one run uses the same value.
     */
    private String dateCompress;
    /**
     * Output path of the command, taken from its last argument; used to delete a partial file on
     * exit.
     */
    private String finalName;
    /**
     * Set on every exit through returnOptionCompressFragment; the delayed success step reads it to
     * skip navigation.
     */
    private boolean isCanceled = false;
    /**
     * True only after a successful run, which keeps the finished output from being deleted on
     * exit.
     */
    private boolean isComplete = false;
    /**
     * Video held at start and put back through setVideo on exit, since success replaces it with
     * the new file.
     */
    private Video originalVideo;

    public FragmentLoading() {
    }

    /**
     * The last element of command must be the output file path, because runCommand and the
     * renaming read it from there.
     */
    public static FragmentLoading newInstance(boolean isVideo, String[] command) {
        Bundle args = new Bundle();
        args.putBoolean("IsVideo", isVideo);
        args.putStringArray("Command", command);
        FragmentLoading fragment = new FragmentLoading();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Title and icon follow the IsVideo argument, defaulting to video; progress starts at 0%, and
     * the command runs only when arguments and a command are present.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void initView() {
        if (getArguments() != null) {
            dateCompress = TimeUtils.getCurentTimeCompress();

            tvTitleLoading.setText(getString(getArguments().getBoolean("IsVideo", true) ? R.string.text_compress_video : R.string.text_extract));
            ivLoadingDone.setImageResource(getArguments().getBoolean("IsVideo", true) ? R.drawable.ic_compress : R.drawable.ic_mp3_loading);

            circleBig.startAnimation();
            circleSmall.startAnimation();
            waveLoadingView.setProgressValue(0);

            progressBarLoading.setProgress(0);
            tvProgressLoading.setText("Loading: " + 0 + "%");
            progressBarLoading.setVisibility(View.VISIBLE);

            // Kept before the run so it can be restored if the user leaves.
            originalVideo = getVideo();

            String[] command = getArguments().getStringArray("Command");
            if (command != null) {
                runCommand(command);
            }


        }

    }


    @Override
    protected int getResourceLayout() {
        return R.layout.fragment_loading;
    }

    @Override
    public void addEvents() {
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Ignores a second trigger within 1000 ms of the last one, so a quick double press
                // runs the exit only once.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
                mLastClickTime = SystemClock.elapsedRealtime();

                returnOptionCompressFragment();

            }
        });

        ivCloseLoading.setOnClickListener(v -> {

            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
            mLastClickTime = SystemClock.elapsedRealtime();

            returnOptionCompressFragment();


        });
    }

    /**
     * Order matters: isCanceled is set first so a pending success step won't navigate, then a
     * running task is cancelled, then an unfinished output file is removed, and only then is the
     * back stack popped.
     */
    private void returnOptionCompressFragment() {
        isCanceled = true;

        // FFmpeg.cancel stops the running execution; a finished task needs no cancel.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            FFmpeg.cancel();
            task = null;
        }

        if (!isComplete && finalName != null && getArguments() != null) {
            File videoOutput = new File(finalName);
            if (videoOutput.exists()) {
                //noinspection ResultOfMethodCallIgnored
                videoOutput.delete();
            }
        }

        if (getActivity() != null) {

            if (originalVideo != null) {
                setVideo(originalVideo);
            }

            getActivity().getSupportFragmentManager().popBackStack();
        }

    }


    private void runCommand(@NonNull final String[] command) {
        finalName = command[command.length - 1];
        this.enableStatistic();
        try {
            this.executeAsync(((returnCode, commandOutput) -> {
                // Success counts only while the fragment is still attached to an activity.
                if (returnCode == RETURN_CODE_SUCCESS && getActivity() != null) {

                    isComplete = true;

                    ivLoadingDone.setVisibility(View.VISIBLE);
                    ivLoadingDone.setImageResource(R.drawable.ic_check_white);
                    progressBarLoading.setVisibility(View.INVISIBLE);
                    tvProgressLoading.setText(getString(R.string.text_complete));

                    boolean isVideo = true;
                    if (getArguments() != null) {
                        isVideo = getArguments().getBoolean("IsVideo");
                    }
                    final String finalName = command[command.length - 1];
                    // The name is whatever follows the last "/_" in the output path:
                    // ".../_clip.mp4" gives "clip.mp4".
                    String name = finalName.substring(finalName.lastIndexOf("/_") + 2);


                    String nameNew;
                    if (isVideo) {
                        // Video names get "_" plus dateCompress before the extension, so
                        // "clip.mp4" becomes "/clip_D.mp4", where D is dateCompress; audio keeps
                        // its name.
                        nameNew = "/" + name.replace(name.substring(name.lastIndexOf(".")), "_" + dateCompress + name.substring(name.lastIndexOf(".")));
                    } else {
                        nameNew = "/" + name;
                    }

                    File videoOutput = new File(finalName);

                    // Add "(n)" to the name until it doesn't clash with an existing file
                    File outputPath = new File((isVideo ? PathUtils.getPathVideo() : PathUtils.getPathAudio()) + nameNew);
                    // Counter for the suffix; it is raised after each probe, so the first clash
                    // tries (1).
                    int copyNumber = 1;
                    while (outputPath.exists()) {

                        try {
                            // An existing "(n)" is swapped for "(copyNumber)": "/clip_D(1).mp4" becomes
                            // "/clip_D(2).mp4". Without parentheses lastIndexOf gives -1,
                            // substring throws, and the catch builds the first suffixed name.
                            nameNew = nameNew.replace(nameNew.substring(nameNew.lastIndexOf("("), nameNew.lastIndexOf(")") + 1), "(" + copyNumber + ")");
                        } catch (StringIndexOutOfBoundsException e) {
                            if (isVideo) {
                                nameNew = "/" + name.replace(name.substring(name.lastIndexOf(".")), "_" + dateCompress + "(" + copyNumber + ")" + name.substring(name.lastIndexOf(".")));
                            } else {
                                // Audio names are rebuilt with a fixed .mp3 extension: "song.mp3"
                                // becomes "/song(1).mp3".
                                nameNew = "/" + name.substring(0, name.lastIndexOf(".")) + "(" + copyNumber + ").mp3";
                            }
                        }


                        outputPath = new File((isVideo ? PathUtils.getPathVideo() : PathUtils.getPathAudio()) + nameNew);

                        copyNumber++;
                    }
                    // Moves the command's output to the free path found above.
                    videoOutput.renameTo(outputPath);

                    String finalNameNew = nameNew;
                    // Waits 3 s so the completed state stays visible. A cancel or a detach in that
                    // time skips navigation and clears isCanceled for the next run.
                    new Handler().postDelayed(() -> {
                        if (!isCanceled && getActivity() != null) {
                            tvProgressLoading.setText(getResources().getString(R.string.text_complete));

                            // Clears the temp folder, asks the media scanner to index the new
                            // file, and opens the matching preview.
                            DeleteItem.deleteRecursive(new File(PathUtils.getPathTemp()));
                            if (getArguments() != null) {
                                if (getArguments().getBoolean("IsVideo", true)) {
                                    MediaScannerConnection.scanFile(getActivity(), new String[]{PathUtils.getPathVideo() + finalNameNew}, null, null);
                                    // The new file becomes the current video for the video
                                    // preview; audio is passed to its preview as an argument
                                    // instead.
                                    setVideo(new Video(PathUtils.getPathVideo() + finalNameNew));
                                    changeFragmentWithCheckFile(FragmentPreviewVideo.newInstance(), "PreviewVideo", null);

                                } else {
                                    MediaScannerConnection.scanFile(getActivity(), new String[]{PathUtils.getPathAudio() + finalNameNew}, null, null);
                                    changeFragmentWithCheckFile(FragmentPreviewAudio.newInstance(new Audio(PathUtils.getPathAudio() + finalNameNew)), "PreviewAudio", null);
                                }
                            }
                        } else {
                            isCanceled = false;
                        }

                    }, 3000);

                } else if (returnCode != RETURN_CODE_SUCCESS && getActivity() != null && !isCanceled) {
                    // Any non-success return code of a run that was not cancelled leaves the
                    // screen the same way pressing close does.
                    isComplete = false;
                    returnOptionCompressFragment();
                }
            }), command);
        } catch (IllegalStateException e) {
            // An IllegalStateException while starting the task is only logged.
            e.printStackTrace();
        }
    }


    /**
     * Registers a process-wide callback in Config; each statistics update is stored and turned
     * into a progress refresh.
     */
    private void enableStatistic() {
        Config.enableStatisticsCallback(newStatistics -> {
            statistics = newStatistics;
            updateProgress();

        });

    }


    @SuppressLint("SetTextI18n")
    private void updateProgress() {
        if (statistics == null) {
            return;
        }

        final long timeInMilliseconds = statistics.getTime();
        // Progress needs a current video to know its duration; zero time means nothing has been
        // processed yet.
        if (timeInMilliseconds > 0 && getVideo() != null) {
            // Percent is processed time times 100 over the video duration, rounded half up: 4500
            // of 9000 gives 50. A zero duration is replaced by 1 so the division never divides by
            // zero.
            final int completePercentage = new BigDecimal(timeInMilliseconds).multiply(new BigDecimal(100)).divide(new BigDecimal(getVideo().getDurationVideo() == 0 ? 1 : getVideo().getDurationVideo()), 0, ROUND_HALF_UP).intValueExact();

            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    try {
                        // Once the complete text is shown, late statistics no longer change the
                        // bar, wave or label.
                        if (!tvProgressLoading.getText().toString().equals(getString(R.string.text_complete))) {
                            progressBarLoading.setProgress(completePercentage);
                            waveLoadingView.setProgressValue(completePercentage);
                            tvProgressLoading.setText("Loading: " + completePercentage + "%");
                        }
                    } catch (IllegalStateException e) {
                        // getString throws IllegalStateException if the fragment has detached
                        // before the posted update runs.
                        e.printStackTrace();
                    }


                });
            }
        }
    }


    @Override
    public void onDestroy() {
        // The statistics callback is global, so it is dropped with this fragment.
        Config.enableStatisticsCallback(null);
        super.onDestroy();
    }

    /**
     * Runs the command on AsyncTask's shared thread pool and keeps the task, so
     * returnOptionCompressFragment can check whether it finished.
     */
    private void executeAsync(final ExecuteCallback executeCallback, String[] command) {
        this.task = new AsyncExecuteTask(executeCallback);
        this.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, command);
    }
}
