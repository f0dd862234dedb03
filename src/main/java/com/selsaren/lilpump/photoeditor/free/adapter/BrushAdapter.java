/*
 * Shows brush thumbnails in a RecyclerView, and each row loads its image path through the
 * Universal Image Loader instance passed to the constructor. RecyclerView calls
 * onCreateViewHolder, which inflates row_item_brush into a BrushHolder. It then calls
 * onBindViewHolder, which casts the holder back and hands it to bindBrush. A tap on a row or on
 * its image goes through the holder to the listener set with setOnItemClickListener, together with
 * the adapter position.
 */
package com.selsaren.lilpump.photoeditor.free.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selsaren.lilpump.photoeditor.free.Activity.MagicActivity;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.selsaren.lilpump.photoeditor.free.R;

import java.util.ArrayList;
import java.util.List;

public class BrushAdapter extends RecyclerView.Adapter {

    private List<String> paths = new ArrayList<>();
    private Context context;
    private ImageLoader imageLoader;
    private OnItemClickListener listener;


    /**
     * Keeps the caller's list itself rather than a copy, so after changing that list the caller
     * must call a notify method.
     */
    public BrushAdapter(MagicActivity context, ArrayList<String> items, ImageLoader imageLoader) {
        this.context = context;
        this.paths = items;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBrush((BrushHolder) holder, position);
    }

    public void bindBrush(BrushHolder holder, int position) {
        String bp = paths.get(position);
        System.out.println("emoji_path......................" + bp.toString());
        try {
            // Clearing the drawable first stops a recycled holder from showing the previous row's
            // brush until the loader delivers the new one. If loading throws, the error is logged
            // and the row stays blank.
            holder.imageView.setImageResource(0);
            holder.imageView.setImageBitmap(null);

            imageLoader.displayImage(paths.get(position), holder.imageView);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public BrushHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_brush, parent, false);
        return new BrushHolder(view);
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public class BrushHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;

        public BrushHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_main_gallery);

            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            imageView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // A click is dropped when no listener is set. The position can be
            // RecyclerView.NO_POSITION (-1) when the item was just removed and layout has not
            // caught up.
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

}
