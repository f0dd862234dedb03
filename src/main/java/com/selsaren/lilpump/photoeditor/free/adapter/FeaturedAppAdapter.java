/*
 * Lists IdeaItem entries in a RecyclerView as a title plus a thumbnail loaded by Glide. The
 * thumbnail comes either from the item's remote URL or from its default thumbnail.
 * onCreateViewHolder inflates item_fmoreapp into a FeaturedAppHolder, and onBindViewHolder passes
 * that holder to bindApp. A tap on the row, the title or the thumbnail goes to the listener set
 * with setOnItemClickListener, with the clicked view and the adapter position.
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

public class FeaturedAppAdapter extends RecyclerView.Adapter {

    private List<IdeaItem> items;
    private Context context;

    private OnItemClickListener listener;

    /**
     * Keeps the caller's list itself. The adapter never changes that list and has no setter for
     * it, so any update needs a notify call from the caller.
     */
    public FeaturedAppAdapter(Context context, List<IdeaItem> appItems) {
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
        bindApp((FeaturedAppHolder) holder, position);
    }

    public void bindApp(FeaturedAppHolder holder, int position) {
        IdeaItem appItem = items.get(position);
        holder.titleView.setText(appItem.getTitle());
        String thumbnailUrl=appItem.getThumbnailUrl();
        try {
            // An empty URL selects getDefaultThumbnail, and a non-empty one is loaded as it is. If
            // anything here throws, for example equals on a null URL, the error is printed and
            // getThumbnailUrl is loaded into the thumbnail anyway.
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

    public FeaturedAppHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fmoreapp, parent, false);
        return new FeaturedAppHolder(view);
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public class FeaturedAppHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnailView;
        public TextView titleView;

        public FeaturedAppHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);

            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            // Because the child views listen too, the view handed to the listener may be the title
            // or the thumbnail rather than the row.
            titleView.setOnClickListener(this);
            thumbnailView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

}
