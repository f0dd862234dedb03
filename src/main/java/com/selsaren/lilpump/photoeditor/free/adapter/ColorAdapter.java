/*
 * Supplies color swatches to a ListView-style widget from ToggleOption items. Each item's label is
 * parsed as a color string, and its enabled flag decides whether the selection mark shows.
 * setItems copies the given list into the adapter's own list and refreshes the widget. getView
 * inflates row_item_color only for rows that are not being recycled, and it keeps the two image
 * views in a ColorHolder stored as the row's tag so later binds skip the lookups.
 */
package com.selsaren.lilpump.photoeditor.free.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.selsaren.lilpump.photoeditor.free.R;
import com.selsaren.lilpump.photoeditor.free.options.ToggleOption;

import java.util.ArrayList;

public final class ColorAdapter extends BaseAdapter {

    private String tag = getClass().getSimpleName();
    private Activity activity;
    private LayoutInflater inflater;

    private ArrayList<ToggleOption> items = new ArrayList<>();

    public ColorAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ToggleOption getItemAt(int position) {
        return items.get(position);
    }

    /**
     * Copies the list rather than keeping it. If items is null, addAll throws after clear; the
     * error is logged and the adapter is left empty but is still notified.
     */
    public void setItems(ArrayList<ToggleOption> items) {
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
        // Row ids are just positions, so an id changes whenever setItems reorders the items.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColorHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_item_color, null);
            holder = new ColorHolder();

            holder.colorView = (ImageView) convertView.findViewById(R.id.iv_color);
            holder.selectedView = (ImageView) convertView.findViewById(R.id.iv_selected);

            convertView.setTag(holder);
        } else {
            holder = (ColorHolder) convertView.getTag();
        }

        try {

            // Color.parseColor accepts forms such as "#FF0000" or "red". An unparsable label
            // throws and the error is logged, so the row keeps whatever background and mark it had
            // from earlier use.
            holder.colorView.setBackgroundColor(Color.parseColor(items.get(position).label));

            if (items.get(position).enabled) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return convertView;
    }

    public class ColorHolder {
        ImageView colorView, selectedView;
    }
}
