/*
 * Lists audio entries in a RecyclerView with two modes. In normal mode, tapping a row expands it
 * into an inline player with a seek bar. In multi-select mode, taps toggle selection; a long press
 * enters this mode and disableMode leaves it. The adapter tracks the expanded row's index, the
 * selected paths (mirrored in each Audio's select flag), and the expanded row's seek bar and time
 * label, so updateAudio can push playback progress from outside. User actions go out through
 * IAudioGallryCallback, while the host sets the play or pause state with setPlaying, which takes
 * effect when rows are next bound.
 */
package com.talnevo.videoextractor.uis.gallery.adapters;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.models.Audio;

import java.util.ArrayList;
import java.util.List;

public class AdapterGalleryAudio extends RecyclerView.Adapter<AdapterGalleryAudio.ViewHolder>{
    private List<Audio> listAudio;
    private IAudioGallryCallback mCallback;
    /**
     * Position of the row currently expanded as the player, or -1 when none. Every bind compares
     * its position against it.
     */
    private int lastClickItem = -1;
    private Activity mContext;
    /**
     * These refer to whichever holder was last bound as the expanded row or last dragged, and
     * updateAudio writes progress into them.
     */
    private SeekBar sbAudio;
    private TextView tvCurrent;
    /**
     * Paths of the selected entries, kept in step with each Audio's select flag by every toggle.
     */
    private List<String> listSelected = new ArrayList<>();
    private boolean isModeMultiSelect = false;

    /**
     * Chooses between the pause and play icon on the expanded row. It is read only while binding,
     * so a change shows after the next rebind.
     */
    private boolean isPlaying = true;

    public AdapterGalleryAudio(Activity mContext, List<Audio> listAudio) {
        this.mContext = mContext;
        this.listAudio = listAudio;
    }

    public void setCallback(IAudioGallryCallback mCallback) {
        this.mCallback = mCallback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_gallery, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Time of the last accepted tap in elapsedRealtime milliseconds, used by the 300 ms debounce
     * below.
     */
    private long mLastClickTime = 0;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Audio audio = listAudio.get(position);
        holder.tvNameAudio.setText(audio.getName());
        holder.tvDurationAudio.setText(audio.getDurationFormat());
        holder.tvDurationExpand.setText(audio.getDurationFormat());
        holder.tvCurrentAudio.setText(mContext.getResources().getString(R.string.default_current_time_video));
        // The duration is cast to int to serve as the seek bar's maximum, so progress values share
        // the duration's unit.
        holder.sbAudio.setMax((int) audio.getDurationAudio());
        holder.sbAudio.setProgress(0);


        if(isModeMultiSelect){
            holder.ivPlayAudio.setVisibility(View.INVISIBLE);
            holder.ivSelectAudio.setVisibility(View.VISIBLE);
            holder.itemAudioExpand.setVisibility(View.GONE);
            if(audio.isSelect()){
                holder.ivSelectAudio.setImageResource(R.drawable.ic_all_clicked);
            }else {
                holder.ivSelectAudio.setImageResource(R.drawable.ic_select_all);
            }
        }else {
            holder.ivPlayAudio.setVisibility(View.VISIBLE);
            // Rows other than the expanded one get the default play icon. The expanded row also
            // hands its seek bar and label to the fields that updateAudio uses.
            if(lastClickItem != position){
                holder.ivPlayAudio.setImageResource(R.drawable.ic_play_default);
            }else {
                tvCurrent = holder.tvCurrentAudio;
                sbAudio = holder.sbAudio;
                if (isPlaying)
                    holder.ivPlayAudio.setImageResource(R.drawable.ic_pause_item);
                else holder.ivPlayAudio.setImageResource(R.drawable.ic_play_item);
            }

            holder.ivSelectAudio.setVisibility(View.INVISIBLE);
            holder.itemAudioExpand.setVisibility(lastClickItem == position ? View.VISIBLE : View.GONE);
        }

        // The collapsed duration label hides whenever the expanded panel, which has its own
        // duration label, is showing.
        if(holder.itemAudioExpand.getVisibility() == View.VISIBLE){
            holder.tvDurationAudio.setVisibility(View.GONE);
        }else {
            holder.tvDurationAudio.setVisibility(View.VISIBLE);
        }

        holder.sbAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are reported, so progress set through updateAudio does not echo
                // back to the callback.
                if(mCallback != null && fromUser) {
                    sbAudio = holder.sbAudio;
                    tvCurrent = holder.tvCurrentAudio;
                    mCallback.onDragSeekbar(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        holder.itemAudio.setOnClickListener(v -> {
            if(!isModeMultiSelect){
                // Taps within 300 ms of the last accepted one are dropped; for example, taps at
                // 1000 ms and 1200 ms keep only the first.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 300) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The flag tells the host whether the tapped row was already the expanded one,
                // evaluated before lastClickItem moves.
                if(mCallback != null) mCallback.onItemClick(lastClickItem == position,audio.getPath());
                int lastClick = lastClickItem;
                lastClickItem = position;
                // Rebinding the previous row collapses it; when the same row is tapped again, only
                // that row is rebound.
                if(lastClick != lastClickItem){
                    notifyItemChanged(lastClick);
                }
                notifyItemChanged(lastClickItem);
            }else {
                // Multi-select has no expanded row, so the player index is dropped.
                lastClickItem = -1;
                if(listSelected.contains(audio.getPath())){
                    listSelected.remove(audio.getPath());
                    listAudio.get(position).setSelect(false);
                }else {
                    listSelected.add(audio.getPath());
                    listAudio.get(position).setSelect(true);
                }
                if(mCallback != null) mCallback.onModeMultiSelect(listSelected.size());
                notifyItemChanged(position);
            }
        });

        holder.itemAudio.setOnLongClickListener(v -> {
            isModeMultiSelect = true;
            if(listSelected.contains(audio.getPath())){
                listSelected.remove(audio.getPath());
                listAudio.get(position).setSelect(false);
            }else {
                listSelected.add(audio.getPath());
                listAudio.get(position).setSelect(true);
            }
            if(mCallback != null) mCallback.onModeMultiSelect(listSelected.size());
            // All rows are rebound because entering the mode swaps icons and hides the player on
            // every row, not only the pressed one.
            notifyDataSetChanged();
            lastClickItem = -1;
            return true;
        });
    }

    /**
     * Compares counts only: true while fewer paths are selected than there are entries.
     */
    public boolean hasUnselectedItems(){
        return listAudio.size() != listSelected.size();
    }

    public void disableMode(){
        lastClickItem = -1;
        isModeMultiSelect = false;
        clearListSelected();
        notifyDataSetChanged();
    }

    /**
     * Toggles everything: if any entry is unselected, all are selected, otherwise all are cleared.
     * For example, 3 of 5 selected returns 5, and 5 of 5 returns 0. It also forces multi-select
     * mode on.
     */
    public int setSelectAll(){
        boolean isSelected = listSelected.size() < listAudio.size();

        clearListSelected();
        for (Audio audio : listAudio) {
            audio.setSelect(isSelected);
            if(isSelected) listSelected.add(audio.getPath());
        }
        isModeMultiSelect = true;

        notifyDataSetChanged();
        return listSelected.size();
    }

    /**
     * Returns the adapter's own list, so changes made by the caller alter the selection.
     */
    public ArrayList<String> getListSelected(){
        return (ArrayList<String>) listSelected;
    }

    private void clearListSelected(){
        for (Audio audio : listAudio) {
            audio.setSelect(false);
        }
        notifyDataSetChanged();
        listSelected.clear();
    }


    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    /**
     * Does nothing until a seek bar and label have been captured by binding or dragging.
     */
    public void updateAudio(String currentPlay, int progress){
        if(tvCurrent != null) tvCurrent.setText(currentPlay);
        if(sbAudio != null) sbAudio.setProgress(progress);
    }

    public boolean getMode(){
        return isModeMultiSelect;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty here, and getItem returns a new empty list for it.
        return listAudio == null ? 0 : listAudio.size();
    }

    public List<Audio> getItem(){
        return listAudio != null ? listAudio : new ArrayList<>();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView ivPlayAudio, ivSelectAudio;
        private TextView tvNameAudio, tvDurationAudio, tvCurrentAudio, tvDurationExpand;
        private SeekBar sbAudio;
        private ConstraintLayout itemAudioExpand;
        private ConstraintLayout itemAudio;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            ivPlayAudio = itemView.findViewById(R.id.ivControllerItemAudio);
            ivSelectAudio = itemView.findViewById(R.id.ivSelectItemAudio);
            tvNameAudio = itemView.findViewById(R.id.tvNameAudio);
            tvDurationAudio = itemView.findViewById(R.id.tvDurationItemAudio);
            tvCurrentAudio = itemView.findViewById(R.id.tvCurrentItemAudio);
            tvDurationExpand = itemView.findViewById(R.id.tvDurationItemAudioExpand);
            sbAudio = itemView.findViewById(R.id.sbItemAudio);
            itemAudioExpand = itemView.findViewById(R.id.itemAudioExpand);
            itemAudio = itemView.findViewById(R.id.itemAudio);
        }
    }

    /**
     * onModeMultiSelect gets the selection count after each toggle, onItemClick gets the path and
     * whether the row was already expanded, and onDragSeekbar gets the dragged progress.
     */
    public interface IAudioGallryCallback{
        void onModeMultiSelect(int size);
        void onItemClick(boolean isExpand,  String path);
        void onDragSeekbar(int progress);
    }
}
