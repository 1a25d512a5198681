/*
 * Shows video thumbnails with their file sizes in a RecyclerView and supports a multi-select mode.
 * In normal mode, a tap passes the video to the host through IGalleryVideoAdapterCallback; in
 * multi-select mode, a tap toggles the item. A long press turns multi-select on and toggles the
 * pressed item. Selection is held both as a list of paths and as each Video's selected flag, and
 * every toggle reports the new count to the callback.
 */
package com.talnevo.videoextractor.uis.gallery.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.models.Video;

import java.util.ArrayList;
import java.util.List;

public class AdapterGalleryVideos extends RecyclerView.Adapter<AdapterGalleryVideos.ViewHolder> {
    private List<Video> listVideo;
    private boolean modeMultiSelect = false;
    private IGalleryVideoAdapterCallback mCallback;
    private Activity mContext;
    /**
     * Static, so all instances share it; each constructor replaces it with a fresh list, which
     * drops selections held by any earlier adapter.
     */
    private static ArrayList<String> listSelected = new ArrayList<>();

    public AdapterGalleryVideos(Activity mContext, List<Video> listVideo) {
        this.mContext = mContext;
        this.listVideo = listVideo;
        listSelected = new ArrayList<>();
    }

    public void setCallback(IGalleryVideoAdapterCallback mCallback) {
        this.mCallback = mCallback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_select_video, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Video video = listVideo.get(position);
        holder.tvItemSize.setText(video.getFormatSize());

        // Glide loads the thumbnail from the file path, cropped to fill the view, and shows a
        // spinner until it arrives.
        Glide.with(mContext).load(video.getPath())
                .centerCrop()
                .placeholder(R.drawable.ic_loading_spinner)
                .into(holder.ivItemVideo);

        // A selected item gets a border and a translucent tint; otherwise both are cleared,
        // because recycled holders keep the styling of their previous item.
        if(modeMultiSelect){
            if(video.isSelected()){
                holder.ivItemVideo.setBackgroundResource(R.drawable.ic_border_imageview);
                holder.ivItemVideo.setColorFilter(Color.parseColor("#66FF9500"));
            }else {
                holder.ivItemVideo.setBackground(null);
                holder.ivItemVideo.setColorFilter(Color.argb(0, 0, 0, 0));
            }
        }else {
            holder.ivItemVideo.setBackground(null);
            holder.ivItemVideo.setColorFilter(Color.argb(0, 0, 0, 0));
        }

        // Unlike a tap, a long press toggles even when multi-select was off, so the first long
        // press also selects the pressed item.
        holder.itemLayout.setOnLongClickListener(v -> {
            modeMultiSelect = true;
            if(listSelected.contains(video.getPath())){
                listSelected.remove(video.getPath());
                listVideo.get(position).setSelected(false);
            }else {
                listSelected.add(video.getPath());
                listVideo.get(position).setSelected(true);
            }

            if(mCallback != null) mCallback.isOnMultiSelect(listSelected.size());
            // Rebinding only this row is enough, since unselected rows look the same in either
            // mode.
            notifyItemChanged(position);
            return true;
        });

        holder.itemLayout.setOnClickListener(v -> {
            if(modeMultiSelect){
                if(listSelected.contains(video.getPath())){
                    listSelected.remove(video.getPath());
                    listVideo.get(position).setSelected(false);
                }else {
                    listSelected.add(video.getPath());
                    listVideo.get(position).setSelected(true);
                }
                if(mCallback != null) mCallback.isOnMultiSelect(listSelected.size());
                notifyItemChanged(position);
            }else {
                if(mCallback != null) mCallback.sendToFragment(video);
            }
        });
    }

    /**
     * Compares counts only: true while fewer paths are selected than there are videos.
     */
    public boolean hasUnselectedItems(){
        return listVideo.size() != listSelected.size();
    }

    public void disableMode(){
        modeMultiSelect = false;
        clearListSelected();
        notifyDataSetChanged();
    }

    /**
     * Toggles everything: with 2 of 4 selected it returns 4, and with 4 of 4 it returns 0. It
     * leaves modeMultiSelect unchanged, so the highlight shows only if the mode is already on.
     */
    public int setSelectAll(){
        boolean isSelected = listSelected.size() < listVideo.size();

        clearListSelected();
        for (Video video : listVideo) {
            video.setSelected(isSelected);
            if(isSelected) listSelected.add(video.getPath());
        }

        notifyDataSetChanged();
        return listSelected.size();
    }

    /**
     * Returns the shared static list, not a copy.
     */
    public ArrayList<String> getListSelected(){
        return listSelected;
    }

    /**
     * Sends no change notice itself; its callers rebind the rows afterwards.
     */
    private void clearListSelected(){
        for (Video video : listVideo) {
            video.setSelected(false);
        }
        listSelected.clear();
    }

    @Override
    public int getItemCount() {
        return listVideo.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView ivItemVideo;
        private TextView tvItemSize;
        private ConstraintLayout itemLayout;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            ivItemVideo = itemView.findViewById(R.id.ivItemVideoSelectVideo);
            tvItemSize = itemView.findViewById(R.id.tvItemSizeSelectVideo);
            itemLayout = itemView.findViewById(R.id.layoutItemSelectVideo);
        }
    }

    /**
     * sendToFragment receives the tapped video in normal mode; isOnMultiSelect receives the
     * selection count after each toggle.
     */
    public interface IGalleryVideoAdapterCallback{
        void sendToFragment(Video video);
        void isOnMultiSelect(int size);
    }
}
