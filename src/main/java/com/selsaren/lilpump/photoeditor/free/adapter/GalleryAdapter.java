/*
 * Shows images from string paths in a RecyclerView. Glide loads each path into a photo_item row
 * and shows app_image_default while it loads. The adapter owns its path list, and only setPaths
 * changes that list. The rows have no click handling.
 */
package com.selsaren.lilpump.photoeditor.free.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selsaren.lilpump.photoeditor.free.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter {
    private List<String> paths = new ArrayList<>();
    private Context context;

    public GalleryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((GalleryHolder) holder, position);
    }

    public void bindImage(GalleryHolder holder, int position) {
        String path = paths.get(position);
        // Each bind starts a new Glide load into the same view, which replaces any earlier request
        // made for that recycled row.
        Glide.with(context).load(path).placeholder(R.drawable.app_image_default).into(holder.imageView);
    }

    /**
     * Replaces the contents by copying, so later changes to the argument do not reach the adapter.
     * A null argument throws after the old list has been cleared, which leaves the adapter empty
     * with no refresh.
     */
    public void setPaths(ArrayList<String> paths) {
        this.paths.clear();
        this.paths.addAll(paths);
        notifyDataSetChanged();
    }

    public GalleryHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item, parent, false);
        return new GalleryHolder(view);
    }

    public class GalleryHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public GalleryHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img);
        }

    }
}
