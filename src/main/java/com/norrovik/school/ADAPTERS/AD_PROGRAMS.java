/*
 * Lists school programs. Position 0 is a header row that shows the programs_prifix string, and
 * every later position is a card with a program title and a Glide-loaded image. Both kinds of row
 * share the item_program layout, so each bind switches visibility between txt2 and the card.
 * Tapping a program card opens AC_SCHOOL_PROGRAM with that program's P_ID.
 */
package com.norrovik.school.ADAPTERS;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.norrovik.school.ACTIVITIES.AC_SCHOOL_PROGRAM;
import com.norrovik.school.DM.PROGRAMS_ENTITY;
import com.norrovik.school.R;
import com.norrovik.school.UTILITES.Tools;

import java.util.List;

public class AD_PROGRAMS extends RecyclerView.Adapter<AD_PROGRAMS.VIEW_HOLDER> {
    /**
     * Element 0 is never shown as a card, because its row becomes the header. getItemCount still
     * counts it.
     */
    private List<PROGRAMS_ENTITY> ITEMS = null;
    private final Context context;
    private final RequestManager RMG;

    public AD_PROGRAMS(RequestManager RMG, List<PROGRAMS_ENTITY> ITEMS, Context context) {
        this.ITEMS = ITEMS;
        this.context = context;
        this.RMG=RMG;
    }

    public void setITEMS(List<PROGRAMS_ENTITY> ITEMS) {
        this.ITEMS = ITEMS;
    }

    @Override
    public VIEW_HOLDER onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        try {
            view = LayoutInflater.from(context).inflate(R.layout.item_program, parent, false);
        } catch (Exception e) {
        }
        return new VIEW_HOLDER(view);
    }

    @Override
    public void onBindViewHolder(final VIEW_HOLDER holder, final int position) {
        try {
            PROGRAMS_ENTITY pe = ITEMS.get(position);
            if (position == 0) {
                // the first item only shows the header text
                holder.txt2.setText(context.getResources().getString(R.string.programs_prifix));
                holder.txt2.setVisibility(View.VISIBLE);
                holder.card.setVisibility(View.GONE);
                // the header opens nothing, also when its holder was a program row before
                holder.linearLayout.setOnClickListener(null);
                return;
            } else {
                holder.card.setVisibility(View.VISIBLE);
                holder.txt.setText(pe.TITLE);
                // The image height is half of the screen width minus 20 dp. For example, at 1080
                // px wide with 20 dp equal to 55 px, the height is (int)(1025 * 0.5) = 512 px.
                holder.img.getLayoutParams().height = (int) ((Tools.getScreenWidth() - Tools.dpToPx(context, 20)) * 0.5);

                // RES_ID is passed to load unchanged, decoded as a bitmap, and fitted inside the
                // view without cropping.
                RMG.asBitmap().load(pe.RES_ID).apply(RequestOptions.fitCenterTransform()).into(holder.img);
                holder.txt2.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A failed bind returns before the listener is set, so the row keeps the listener from
            // its previous binding.
            return;
        }
        try {

            // Only program rows get this listener; the header row returned above.
            holder.linearLayout.setOnClickListener(view -> {
                Intent intent = new Intent(context, AC_SCHOOL_PROGRAM.class);
                // ITEMS is read when the card is tapped, but position is the value fixed at bind
                // time.
                intent.putExtra("p_id", ITEMS.get(position).P_ID);
                context.startActivity(intent);
            });
        } catch (Exception e) {
        }

    }

    @Override
    public int getItemCount() {
        return ITEMS.size();
    }

    /**
     * The class is static, so holders keep no reference to the adapter and use only the inflated
     * view.
     */
    static class VIEW_HOLDER extends RecyclerView.ViewHolder {
        ImageView img;
        TextView txt;
        TextView txt2;
        LinearLayout linearLayout;
        View card;

        VIEW_HOLDER(final View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            txt = itemView.findViewById(R.id.txt);
            linearLayout = itemView.findViewById(R.id.ll);
            card = itemView.findViewById(R.id.card);
            txt2 = itemView.findViewById(R.id.txt2);
        }
    }

}
