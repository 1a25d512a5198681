package com.talnevo.videoextractor.uis.trim.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talnevo.videoextractor.R;

import java.util.List;

/**
 * The strip of frames under the trim sliders: one tile for each time in the list, in
 * microseconds, showing the video's frame at that time.
 */
public class AdapterThumbnailTrimVideo extends RecyclerView.Adapter<AdapterThumbnailTrimVideo.ViewHolder> {
    private List<Long> listTimeUs;
    private Activity mContext;
    private String pathVideo;

    public AdapterThumbnailTrimVideo(List<Long> listTimeUs, Activity mContext, String pathVideo) {
        this.listTimeUs = listTimeUs;
        this.mContext = mContext;
        this.pathVideo = pathVideo;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thumbnail_trim_video, parent, false);
        // The tiles share the list's width, so the whole strip lines up under the sliders without
        // scrolling. For example, 11 tiles in 1100 px are 100 px wide each.
        int count = getItemCount();
        if (count > 0 && parent.getWidth() > 0) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = parent.getWidth() / count;
            view.setLayoutParams(params);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // frameOf asks Glide's video decoder for the frame nearest to this time.
        Glide.with(mContext).asBitmap()
                .load(pathVideo)
                .apply(RequestOptions.frameOf(listTimeUs.get(position)))
                .centerCrop()
                .into(holder.ivThumbnail);
    }

    @Override
    public int getItemCount() {
        return listTimeUs == null ? 0 : listTimeUs.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivThumbnail;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivThumbnail = itemView.findViewById(R.id.ivThumbnailTrim);
        }
    }
}
