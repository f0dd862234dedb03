/*
 * Supplies font samples to a ListView-style widget from CaptionOption items. Each row draws "Aa"
 * in the typeface loaded from the item's caption, which is an asset path, and shows a selection
 * mark when the item's visible flag is set. setItems copies the list and refreshes the widget.
 * getView inflates row_item_text only for rows that are not being recycled, and keeps its two
 * views in a FontHolder on the row's tag.
 */
package com.selsaren.lilpump.photoeditor.free.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.selsaren.lilpump.photoeditor.free.R;
import com.selsaren.lilpump.photoeditor.free.options.CaptionOption;

import java.util.ArrayList;

public final class FontAdapter extends BaseAdapter {

    private String tag = getClass().getSimpleName();
    private Activity activity;
    private LayoutInflater inflater;

    private ArrayList<CaptionOption> items = new ArrayList<>();

    public FontAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public CaptionOption getItemAt(int position) {
        return items.get(position);
    }

    /**
     * Clears, then copies. A null argument throws in addAll and the error is logged, which leaves
     * the adapter empty before the refresh.
     */
    public void setItems(ArrayList<CaptionOption> items) {
        try {
            this.items.clear();
            this.items.addAll(items);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id changes when setItems reorders the items.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FontHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_item_text, null);
            holder = new FontHolder();
            holder.fontView = (TextView) convertView.findViewById(R.id.txt_font_style);
            holder.selectedView = (ImageView) convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (FontHolder) convertView.getTag();
        }
        try {

            holder.fontView.setText("Aa");
            // Typeface.createFromAsset reads the asset on every bind. A caption with no matching
            // asset makes it throw; the error is logged and the row keeps "Aa" with its previous
            // typeface and mark state.
            holder.fontView.setTypeface(Typeface.createFromAsset(activity.getAssets(), items.get(position).caption));

            // Here visible drives only the checkmark, not the visibility of the row itself.
            if (items.get(position).visible) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return convertView;
    }

    public class FontHolder {
        TextView fontView;
        ImageView selectedView;
    }


}
