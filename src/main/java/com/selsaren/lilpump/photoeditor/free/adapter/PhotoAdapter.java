/*
 * Displays photos from string paths in a RecyclerView, one photo_item row each, loaded with Glide
 * while app_image_default stands in. setPaths is the only way to change the adapter's private list
 * of paths. The rows react to no clicks.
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

public class PhotoAdapter extends RecyclerView.Adapter {
    private List<String> paths = new ArrayList<>();
    private Context context;

    public PhotoAdapter(Context context) {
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
        bindPhoto((PhotoHolder) holder, position);
    }

    public void bindPhoto(PhotoHolder holder, int position) {
        String path = paths.get(position);
        // Binding a recycled holder starts a fresh Glide request on photoView, and that request
        // supersedes the earlier one for the same view.
        Glide.with(context).load(path).placeholder(R.drawable.app_image_default).into(holder.photoView);
    }

    /**
     * Copies the given list into the adapter's own list, so the caller may reuse or change its
     * list afterwards. Passing null clears the current photos, then throws before any refresh.
     */
    public void setPaths(ArrayList<String> paths) {
        this.paths.clear();
        this.paths.addAll(paths);
        notifyDataSetChanged();
    }

    public PhotoHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item, parent, false);
        return new PhotoHolder(view);
    }

    public class PhotoHolder extends RecyclerView.ViewHolder {
        public ImageView photoView;

        public PhotoHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.img);
        }

    }
}
