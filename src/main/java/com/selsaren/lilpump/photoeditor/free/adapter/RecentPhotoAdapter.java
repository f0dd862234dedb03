/*
 * Shows recent photos in a RecyclerView from string paths. Glide loads each path into a photo_item
 * row and shows app_image_default until the image is ready. Only setPaths changes the private path
 * list. The rows have no click listeners.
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

public class RecentPhotoAdapter extends RecyclerView.Adapter {
    private List<String> paths = new ArrayList<>();
    private Context context;

    public RecentPhotoAdapter(Context context) {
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
        bindImage((RecentPhotoHolder) holder, position);
    }

    public void bindImage(RecentPhotoHolder holder, int position) {
        String path = paths.get(position);
        // Reusing a holder starts a new Glide load on its image view, and that load cancels
        // whatever that view was loading before.
        Glide.with(context).load(path).placeholder(R.drawable.app_image_default).into(holder.imageView);
    }

    /**
     * Copies the caller's list, so later edits to it are not seen here. If paths is null, the
     * existing entries are cleared and the call throws before notifyDataSetChanged runs.
     */
    public void setPaths(ArrayList<String> paths) {
        this.paths.clear();
        this.paths.addAll(paths);
        notifyDataSetChanged();
    }

    public RecentPhotoHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item, parent, false);
        return new RecentPhotoHolder(view);
    }

    public class RecentPhotoHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public RecentPhotoHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img);
        }

    }
}
