/*
 * Lists IdeaItem entries in a RecyclerView as a title plus a square thumbnail loaded by Glide. The
 * thumbnail is either the item's remote URL or, when that URL is empty, its default thumbnail.
 * onCreateViewHolder inflates item_moreapps into a MoreAppsHolder, which fixes the thumbnail size
 * from the screen width. onBindViewHolder then fills the title and image through bindApp. A tap on
 * the row, title or thumbnail reaches the listener set with setOnItemClickListener.
 */
package com.selsaren.lilpump.photoeditor.free.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selsaren.lilpump.photoeditor.free.Idea.IdeaItem;
import com.selsaren.lilpump.photoeditor.free.R;

import java.util.List;

public class MoreAppsAdapter extends RecyclerView.Adapter {

    private List<IdeaItem> items;
    private Context context;

    private OnItemClickListener listener;

    /**
     * Keeps the caller's list itself, so changes the caller makes to it only appear after the
     * caller notifies the adapter.
     */
    public MoreAppsAdapter(Context context, List<IdeaItem> appItems) {
        this.context = context;
        this.items = appItems;
    }

    @Override
    public int getItemCount() {
        return items.size();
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
        bindApp((MoreAppsHolder) holder, position);
    }

    public void bindApp(MoreAppsHolder holder, int position) {
        IdeaItem appItem = items.get(position);
        holder.titleView.setText(appItem.getTitle());
        String thumbnailUrl=appItem.getThumbnailUrl();
        try {
            // An empty URL means the item's default thumbnail is used, and otherwise the URL is
            // loaded. If this throws, for example equals on a null URL, the error is printed and
            // getThumbnailUrl is loaded regardless.
            if (thumbnailUrl.equals("")){
                Glide.with(context).load(appItem.getDefaultThumbnail()).into(holder.thumbnailView);
            }else{
                Glide.with(context).load(appItem.getThumbnailUrl()).into(holder.thumbnailView);
            }
        }catch (Exception e){
            System.out.println("" + e.toString());
            Glide.with(context).load(appItem.getThumbnailUrl()).into(holder.thumbnailView);

        }


    }

    public MoreAppsHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moreapps, parent, false);
        return new MoreAppsHolder(view);
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public class MoreAppsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnailView;
        public TextView titleView;

        private final int size;

        public MoreAppsHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);
            // Width minus four inline paddings, divided by four with integer division. For a 1080
            // px screen and 16 px padding this gives (1080 - 64) / 4 = 254 px, and the thumbnail
            // is forced square at that size.
            size = (context.getResources().getDisplayMetrics().widthPixels
                    - (4 * context.getResources().getDimensionPixelSize(R.dimen.inline_padding))
            )
                    / 4;
            ViewGroup.LayoutParams params = thumbnailView.getLayoutParams();
            params.height = size;
            params.width = size;
            thumbnailView.setLayoutParams(params);

            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            titleView.setOnClickListener(this);
            thumbnailView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // With no listener set the tap is ignored. The position is RecyclerView.NO_POSITION
            // (-1) for an item that was just removed.
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

}
