/*
 * Fills each row of a resolution list from a Quality item for an Android list widget. getCount,
 * getItem and getItemId index straight into the shared list, and getView inflates or reuses a row
 * layout. getView then writes the item's percent and resolution text and picks a badge label and
 * background from the item's height. The list and activity passed to the constructor are kept as
 * given, so rows follow whatever the list holds when the widget next asks for them.
 */
package com.talnevo.videoextractor.uis.compress.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnevo.videoextractor.R;
import com.talnevo.videoextractor.models.Quality;

import java.util.ArrayList;

public class AdapterDialogResolution extends BaseAdapter {
    private ArrayList<Quality> list;
    private Activity context;

    public AdapterDialogResolution(ArrayList<Quality> qualityList, Activity context) {
        this.list = qualityList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are stable only while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View viewItem = convertView;
        // A recycled row is reused as is, and only a fresh row is inflated; a null parent means
        // the layout's root layout parameters are not applied from the list.
        if (convertView == null) {
            viewItem = context.getLayoutInflater().inflate(R.layout.item_listview_resolution, null);
        }
        TextView tvPercent = viewItem.findViewById(R.id.tvPercentResolutionItem);
        TextView tvHD = viewItem.findViewById(R.id.tvIconResolutionItem);
        TextView tvResolution = viewItem.findViewById(R.id.tvResolutionItem);

        Quality quality = list.get(position);
        tvPercent.setText(quality.getFormatPercent());
        tvResolution.setText(quality.getFormatResolution());
        // The badge text and colour come from the frame height alone, so width plays no part in
        // choosing them.
        switch (quality.getHeight()){
            case 240:
                tvHD.setText(context.getResources().getString(R.string.text_240p));
                tvHD.setBackgroundResource(R.drawable.bg_resolution_240);
                break;
            case 360:
                tvHD.setText(context.getResources().getString(R.string.text_360p));
                tvHD.setBackgroundResource(R.drawable.bg_resolution_240);
                break;
            case 480:
                tvHD.setText(context.getResources().getString(R.string.text_480p));
                tvHD.setBackgroundResource(R.drawable.bg_resolution_480);
                break;
            case 720:
                tvHD.setText(context.getResources().getString(R.string.text_720p));
                tvHD.setBackgroundResource(R.drawable.bg_resolution_720);
                break;
            // The three tallest heights fall through to one shared full HD label and background.
            case 1080:
            case 1440:
            case 2160:
                tvHD.setText(context.getResources().getString(R.string.text_full_hd));
                tvHD.setBackgroundResource(R.drawable.bg_resolution_fhd);
                break;
        }
        // INVISIBLE rather than GONE keeps the badge's space, so text stays aligned in rows with
        // and without an icon.
        tvHD.setVisibility(quality.showIcon() ? View.VISIBLE : View.INVISIBLE);
        return viewItem;
    }
}
