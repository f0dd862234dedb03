/*
 * Feeds a photo picker's RecyclerView from string paths. Each path is drawn by Glide into a
 * photo_item row, with app_image_default shown until the image arrives. The path list is private
 * and is replaced only by setPaths. This adapter adds no click handling to its rows.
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

public class PhotoPickerAdapter extends RecyclerView.Adapter {
    private List<String> paths = new ArrayList<>();
    private Context context;

    public PhotoPickerAdapter(Context context) {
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
        bindImage((PhotoPickerHolder) holder, position);
    }

    public void bindImage(PhotoPickerHolder holder, int position) {
        String path = paths.get(position);
        // Glide ties each request to the target view, so binding a reused holder replaces the
        // image that view was loading before.
        Glide.with(context).load(path).placeholder(R.drawable.app_image_default).into(holder.imageView);
    }

    /**
     * Copies rather than keeps the argument, so the picker's list is independent of the caller's.
     * With a null argument, clear has already run when addAll throws, so the adapter is emptied
     * without a refresh.
     */
    public void setPaths(ArrayList<String> paths) {
        this.paths.clear();
        this.paths.addAll(paths);
        notifyDataSetChanged();
    }

    public PhotoPickerHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item, parent, false);
        return new PhotoPickerHolder(view);
    }

    public class PhotoPickerHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public PhotoPickerHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img);
        }

    }
}
