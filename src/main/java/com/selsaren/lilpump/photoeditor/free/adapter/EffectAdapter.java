/*
 * Lists effect previews in a RecyclerView from LabelOption items. Each item's title is resolved as
 * the name of a drawable resource, and a selection mark shows when the item's checked flag is set.
 * onCreateViewHolder inflates row_item_effect into an EffectHolder, and onBindViewHolder passes
 * that holder to bindEffect. A tap on the row or on its image is forwarded, with the adapter
 * position, to the listener set through setOnItemClickListener.
 */
package com.selsaren.lilpump.photoeditor.free.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selsaren.lilpump.photoeditor.free.Activity.MagicActivity;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.selsaren.lilpump.photoeditor.free.R;
import com.selsaren.lilpump.photoeditor.free.options.LabelOption;

import java.util.ArrayList;
import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter {

    private List<LabelOption> items = new ArrayList<>();
    private Context context;
    private OnItemClickListener listener;

    /**
     * Holds the caller's list, not a copy, so toggling checked flags in that list only shows after
     * the caller notifies the adapter.
     */
    public EffectAdapter(MagicActivity context, ArrayList<LabelOption> items) {
        this.context = context;
        this.items = items;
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
        bindEffect((EffectHolder) holder, position);
    }

    public void bindEffect(EffectHolder holder, int position) {
        LabelOption lp=items.get(position);

        System.out.println("emoji_path......................"+lp.toString());
        try {
            // Clearing first keeps a recycled holder from showing a previous effect when the
            // lookup below finds nothing.
            holder.imageView.setImageResource(0);
            holder.imageView.setImageBitmap(null);

            // getIdentifier returns 0 when no drawable has the title as its name, and that leaves
            // the image empty. Any exception, such as one from a null title, is logged and the
            // selection mark is left as it was.
            holder.imageView.setImageResource(context.getResources().getIdentifier(items.get(position).title, "drawable", context.getPackageName()));

            if (items.get(position).checked) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public EffectHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_effect, parent, false);
        return new EffectHolder(view);
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public class EffectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView, selectedView;

        public EffectHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_main_gallery);
            selectedView = (ImageView) itemView.findViewById(R.id.iv_selected);

            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            imageView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // A click with no listener is ignored. The position may be RecyclerView.NO_POSITION
            // (-1) if the item was just removed.
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

}
