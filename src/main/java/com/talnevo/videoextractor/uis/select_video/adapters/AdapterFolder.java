/*
 * Supplies the rows of a folder list: each row shows the folder's name and formatted size and a
 * thumbnail of its first video. Tapping a row records it as the selected position, reports the
 * folder name through the optional callback and redraws the list so only that row is highlighted.
 */
package com.talnevo.videoextractor.uis.select_video.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.models.Folder;
import com.talnevo.videoextractor.widgets.ConstraintLayoutAnimation;

import java.util.ArrayList;

public class AdapterFolder extends BaseAdapter {

    private Activity context;
    private ArrayList<Folder> list;
    /**
     * The selected row starts at 0, so the first folder is highlighted before any tap.
     */
    private int lastPosition = 0;
    /**
     * Optional; when it is unset, taps still move the highlight but notify no one.
     */
    private IListForlderSelected mCallback;

    public AdapterFolder(Activity context, ArrayList<Folder> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Hands back the adapter's own list field, not a copy.
     */
    public ArrayList<Folder> getOldList() {
        return list;
    }

    public void setCallback(IListForlderSelected callback) {
        this.mCallback = callback;
    }

    public interface IListForlderSelected {
        void onFolderSelected(String folderName);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row view is reused and only inflated when none is passed in.
        if (view == null) {
            view = context.getLayoutInflater().inflate(R.layout.item_list_folder, null);
        }
        final Folder folder = list.get(position);

        ImageView ivFirstItemInFoler = view.findViewById(R.id.ivFirstItemInFoler);
        TextView tvNameFolder = view.findViewById(R.id.tvNameFolder);
        TextView tvSizeFolder = view.findViewById(R.id.tvSizeFolder);

        ConstraintLayoutAnimation layoutAnimation = view.findViewById(R.id.itemListFolder);

        // The first video's path is loaded as a bitmap and cropped to fill the thumbnail.
        Glide.with(context).asBitmap().load(folder.getPathFirstVideoInFolder())
                .centerCrop().into(ivFirstItemInFoler);
        tvNameFolder.setText(folder.getName());
        tvSizeFolder.setText(folder.getFormatSize());

        // The listener is set again on every bind, so it always captures this row's current
        // position and folder.
        layoutAnimation.setOnClickListener(view1 -> {
            lastPosition = position;
            if (mCallback != null) {
                mCallback.onFolderSelected(folder.getName());
            }
            // Every row is redrawn so the old selection loses its color and the new one gains it.
            notifyDataSetChanged();
        });

        // Highlight the selected folder
        if (lastPosition == position) {
            // Both colors are set in both branches because a recycled row may still carry the
            // previous row's color.
            tvSizeFolder.setTextColor(Color.parseColor("#FF9500"));
            tvNameFolder.setTextColor(Color.parseColor("#FF9500"));
        } else {
            tvSizeFolder.setTextColor(Color.parseColor("#b3ffffff"));
            tvNameFolder.setTextColor(Color.parseColor("#b3ffffff"));
        }

        return view;
    }
}
