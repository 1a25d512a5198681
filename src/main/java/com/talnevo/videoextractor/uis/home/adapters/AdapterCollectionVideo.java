/*
 * Shows a list of Video items as thumbnails with their formatted duration, and reports a tapped
 * item to an optional callback. The adapter keeps the list and context it was built with. Each
 * bind loads the thumbnail from the video's path through Glide. It also wires a click on the item
 * layout to the callback set later with setAdapterCallback.
 */
package com.talnevo.videoextractor.uis.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.models.Video;

import java.util.List;

public class AdapterCollectionVideo extends RecyclerView.Adapter<AdapterCollectionVideo.ViewHolder> {

    private List<Video> listVideo;
    private Context context;
    /**
     * Optional; while it is null, taps on items do nothing.
     */
    private ICollectionCallback mCallback;

    public AdapterCollectionVideo(List<Video> listVideo, Context context) {
        this.listVideo = listVideo;
        this.context = context;
    }

    public void setAdapterCallback(final ICollectionCallback callback) {
        mCallback = callback;

    }

    /**
     * Receives the Video bound to the item the user tapped.
     */
    public interface ICollectionCallback {

        void onItemSelected(Video video);
    }

    @NonNull
    @Override
    public AdapterCollectionVideo.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_home, parent, false);

        return new AdapterCollectionVideo.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterCollectionVideo.ViewHolder holder, int position) {

        Video video = listVideo.get(position);

        // Center crop runs before rounding, so the corners (radius 14) are cut on the cropped
        // image; the spinner shows until loading ends.
        Glide.with(context).load(video.getPath())
                .transform(new CenterCrop(), new RoundedCorners(14))
                .placeholder(R.drawable.ic_loading_spinner)
                .into(holder.ivVideoItem);

        holder.tvVideoInfo.setText(video.getFormatDurationVideo());

        // The listener is set again on each bind, so a recycled holder reports the video of its
        // current position.
        holder.layoutItem.setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.onItemSelected(video);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is drawn.
        return listVideo == null ? 0 : listVideo.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout layoutItem;
        private ImageView ivVideoItem;
        private TextView tvVideoInfo;


        ViewHolder(@NonNull View itemView) {
            super(itemView);

            layoutItem = itemView.findViewById(R.id.layoutItemHome);
            ivVideoItem = itemView.findViewById(R.id.ivItemVideoHome);
            tvVideoInfo = itemView.findViewById(R.id.tvDurationItemVideoHome);

        }
    }
}
