/*
 * Shows news cards whose size is fixed when the view is created, based on the smaller screen
 * dimension. Each card is then filled with a title and an image that Glide loads through the
 * shared RequestManager. SHAPE_TYPE chooses between two layouts that differ only in side margin.
 * Tapping a card opens AC_NEWS_DETAIL with the item's id and title, looking the item up by its
 * position at tap time. Exceptions thrown while creating or binding rows are discarded.
 */
package com.norrovik.school.ADAPTERS;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.norrovik.school.ACTIVITIES.AC_NEWS_DETAIL;
import com.norrovik.school.DM.NEWS_ENTITY;
import com.norrovik.school.R;
import com.norrovik.school.UTILITES.Tools;

import java.util.List;

public class AD_NEWS extends RecyclerView.Adapter<AD_NEWS.VIEW_HOLDER> {
    /**
     * A value of 1 selects item_news1 with a 40 dp margin. Any other value selects item_news2 with
     * a 10 dp margin.
     */
    private final byte SHAPE_TYPE;
    private List<NEWS_ENTITY> ITEMS = null;
    private final Context context;
    private final RequestManager RMG;

    public AD_NEWS(RequestManager RMG,List<NEWS_ENTITY> ITEMS, byte SHAPE_TYPE, Context context) {
        this.ITEMS = ITEMS;
        this.SHAPE_TYPE = SHAPE_TYPE;
        this.context = context;
        this.RMG = RMG;
    }

    public void setITEMS(List<NEWS_ENTITY> ITEMS) {
        this.ITEMS = ITEMS;
    }

    @Override
    public VIEW_HOLDER onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        try {
            if (SHAPE_TYPE == 1) {

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news1, parent, false);
                CardView NEWS_CARD = view.findViewById(R.id.NEWS_CARD);
                // Using the smaller of width and height gives the card the same size in portrait
                // and landscape. For example, on a 1080 x 2340 px screen where dpToPx returns 110
                // for 40 dp, the card is 970 px wide and (int)(970 * 0.65) = 630 px tall.
                if (Tools.getScreenWidth() < Tools.getScreenHeight()) {
                    NEWS_CARD.getLayoutParams().width = Tools.getScreenWidth() - Tools.dpToPx(parent.getContext(), 40);
                } else {
                    NEWS_CARD.getLayoutParams().width = Tools.getScreenHeight() - Tools.dpToPx(parent.getContext(), 40);
                }
                NEWS_CARD.getLayoutParams().height = (int) (NEWS_CARD.getLayoutParams().width * 0.65);
            } else {

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news2, parent, false);
                CardView NEWS_CARD = view.findViewById(R.id.NEWS_CARD);
                if (Tools.getScreenWidth() < Tools.getScreenHeight()) {
                    NEWS_CARD.getLayoutParams().width = Tools.getScreenWidth() - Tools.dpToPx(parent.getContext(), 10);
                } else {
                    NEWS_CARD.getLayoutParams().width = Tools.getScreenHeight() - Tools.dpToPx(parent.getContext(), 10);
                }
                NEWS_CARD.getLayoutParams().height = (int) (NEWS_CARD.getLayoutParams().width * 0.65);
            }
        } catch (Exception e) {
        }
        return new VIEW_HOLDER(view);
    }

    @Override
    public void onBindViewHolder(final VIEW_HOLDER holder, final int position) {
        try {
            NEWS_ENTITY NE = ITEMS.get(position);
            holder.TXT1.setText(NE.TITLE);
            // B_IMG must not be null here. When a url is present, the image is center-cropped,
            // decoded as ARGB_8888, cached on disk in both source and transformed form, and
            // cross-faded in.
            if (!NE.B_IMG.equals("")) {
                String image_url=NE.B_IMG;
                RequestOptions options = RequestOptions.centerCropTransform()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .encodeFormat(Bitmap.CompressFormat.JPEG);
                RMG.load(image_url).apply(options).diskCacheStrategy(DiskCacheStrategy.ALL).transition(DrawableTransitionOptions.withCrossFade()).into(holder.IMG1);
            } else {
                // With no url, clear cancels any pending load on this recycled ImageView and
                // removes the picture that an earlier card left in it.
                RMG.clear(holder.IMG1);
            }

            // Mirrors the progress bar horizontally for right-to-left layouts.
            if (Tools.IS_RTL(context)) {
                holder.PB.setRotationY(180);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return ITEMS.size();
    }

    class VIEW_HOLDER extends RecyclerView.ViewHolder {
        ImageView IMG1;
        TextView TXT1;
        TextView TXT2;
        ContentLoadingProgressBar PB;

        VIEW_HOLDER(final View itemView) {
            super(itemView);
            IMG1 = itemView.findViewById(R.id.IMG_NEWS);
            TXT1 = itemView.findViewById(R.id.txt_TITLE);
            PB = itemView.findViewById(R.id.PB);
            itemView.setOnClickListener((View view) -> {
                // The position is read at click time, so it follows moves made after binding. A
                // card with no position, being removed or rebound, opens nothing.
                if (this.getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;
                // Reads ITEMS as it is at tap time, so a list swapped in through setITEMS is
                // already the one used here.
                NEWS_ENTITY NE = ITEMS.get(this.getBindingAdapterPosition());
                Intent intent = new Intent(itemView.getContext(), AC_NEWS_DETAIL.class);
                intent.putExtra("n_id", NE.N_ID);
                intent.putExtra("n_title", NE.TITLE);
                itemView.getContext().startActivity(intent);
            });
        }
    }

}
