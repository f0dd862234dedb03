/*
 * Shows emoji images stored in the app's assets in a RecyclerView. Each TextOption's text is a
 * path under the assets folder, and Glide loads the image from there. Each EmojiHolder sizes its
 * image to a square computed from the screen width when it is created, so every cell has the same
 * size whatever the image. A tap on the row or on its image reaches the listener set with
 * setOnItemClickListener, along with the adapter position.
 */
package com.selsaren.lilpump.photoeditor.free.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selsaren.lilpump.photoeditor.free.R;
import com.selsaren.lilpump.photoeditor.free.options.TextOption;

import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter {

    private List<TextOption> items = new ArrayList<>();
    private Context context;
    private OnItemClickListener listener;
    public EmojiAdapter(Activity context, ArrayList<TextOption> items) {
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
        bindEmoji((EmojiHolder) holder, position);
    }

    public void bindEmoji(EmojiHolder holder, int position) {
        TextOption to=items.get(position);

        System.out.println("emoji_path......................"+to.text);

        Glide.with(context).load(Uri.parse("file:///android_asset/"+to.text)).into(holder.imageView);


    }

    public EmojiHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emojie, parent, false);
        return new EmojiHolder(view);
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public class EmojiHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;

        private final int size;

        public EmojiHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageview);

            // Screen width minus three inline paddings, halved with integer division. On a 1080 px
            // screen with 16 px padding this gives (1080 - 48) / 2 = 516 px per side, used for
            // both height and width.
            size = (context.getResources().getDisplayMetrics().widthPixels
                    - (3 * context.getResources().getDimensionPixelSize(R.dimen.inline_padding))
            )
                    / 2;
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.height = size;
            params.width = size;
            imageView.setLayoutParams(params);


            itemView.setTag(itemView);
            itemView.setOnClickListener(this);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Skipped when no listener is set. The position is RecyclerView.NO_POSITION (-1) if
            // the item is already gone from the adapter.
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }


}
