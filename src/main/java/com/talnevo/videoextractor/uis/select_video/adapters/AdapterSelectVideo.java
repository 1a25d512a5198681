/*
 * Feeds a video grid where each cell either shows a video thumbnail with its formatted size or,
 * for the entry whose path is "ic_camera", a camera icon that starts a new recording. The selected
 * position gets a border; taps go through a 500 ms debounce and then to the callback, which
 * receives the chosen Video or a record request, and the old and new selected cells are redrawn.
 * Callers can also move the selection with setLastPosition, which redraws the whole grid.
 */
package com.talnevo.videoextractor.uis.select_video.adapters;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.models.Video;

import java.util.ArrayList;

public class AdapterSelectVideo extends RecyclerView.Adapter<AdapterSelectVideo.ViewHolder> {
    private ArrayList<Video> listVideo;
    private Context context;
    /**
     * Starts at -1 so no cell is bordered until something is selected.
     */
    private int lastPosition = -1;
    /**
     * Time in ms since boot of the last accepted tap, used for the debounce.
     */
    private long mLastClickTime = 0;
    private ICollectionCallback mCallback;
    private int size;

    public AdapterSelectVideo(ArrayList<Video> listVideo, Context mContext) {
        this.listVideo = listVideo;
        this.context = mContext;
    }

    public void setAdapterCallback(ICollectionCallback mCallback) {
        this.mCallback = mCallback;
    }


    public interface ICollectionCallback {
        void onItemSelected(Video video);

        void onRecordVideo();
    }

    /**
     * Moves the selection from outside, e.g. to match a video chosen elsewhere, and rebinds every
     * cell.
     */
    public void setLastPosition(final int lastPosition) {
        this.lastPosition = lastPosition;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutIdForListItem = R.layout.item_rv_select_video;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutIdForListItem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Video video = listVideo.get(position);

        // "ic_camera" marks the record-new-video entry
        if (video.getPath().equals("ic_camera")) {
            // Any pending thumbnail load for this recycled view is cancelled so it cannot later
            // replace the camera icon.
            Glide.with(context).clear(holder.ivVideoItem);
            holder.ivVideoItem.setImageResource(R.drawable.ic_camera);
            holder.ivVideoItem.setScaleType(ImageView.ScaleType.CENTER);
            holder.ivVideoItem.setScaleX(1.5f);
            holder.ivVideoItem.setScaleY(1.5f);
            holder.ivVideoItem.setBackgroundResource(R.color.color_gray);
            holder.tvVideoInfo.setText("");
        } else {
            // Scale type and scale are reset here because a holder that once showed the enlarged
            // camera icon may be reused for a video.
            holder.ivVideoItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.ivVideoItem.setScaleX(1f);
            holder.ivVideoItem.setScaleY(1f);
            // A tenth-size thumbnail shows first and the full frame cross-fades in, with a spinner
            // until either arrives.
            Glide.with(context).load(video.getPath())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .thumbnail(0.1f)
                    .centerCrop()
                    .placeholder(R.drawable.ic_loading_spinner)
                    .into(holder.ivVideoItem);
            holder.tvVideoInfo.setText(video.getFormatSize());
        }

        // The camera entry keeps its gray background; only video cells show the selection border.
        if (!video.getPath().equalsIgnoreCase("ic_camera")) {
            if (lastPosition == position) {
                holder.ivVideoItem.setBackgroundResource(R.drawable.ic_border_imageview);
            } else {
                holder.ivVideoItem.setBackgroundResource(R.color.color_bg_rv_select_video);
            }
        }

        holder.layoutItem.setOnClickListener(view -> {
            // Ignore clicks within 500 ms of the previous one
            if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            // Without a callback the tap is ignored entirely, so the selection does not move
            // either.
            if (mCallback == null)
                return;
            if (!video.getPath().equalsIgnoreCase("ic_camera")) {
                mCallback.onItemSelected(video);
            } else {
                mCallback.onRecordVideo();
            }
            // The new and previous cells are redrawn before lastPosition is overwritten, so the
            // old border is removed; tapping the camera entry also moves the selection, leaving no
            // video bordered.
            notifyItemChanged(position);
            notifyItemChanged(lastPosition);
            lastPosition = position;
        });
    }

    @Override
    public int getItemCount() {
        return listVideo.size();
    }

    /**
     * Looks up the cell's three views once per inflated item so binding does not search the layout
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout layoutItem;
        private ImageView ivVideoItem;
        private TextView tvVideoInfo;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutItem = itemView.findViewById(R.id.layoutItemSelectVideo);
            ivVideoItem = itemView.findViewById(R.id.ivItemVideoSelectVideo);
            tvVideoInfo = itemView.findViewById(R.id.tvItemSizeSelectVideo);
        }
    }

}
