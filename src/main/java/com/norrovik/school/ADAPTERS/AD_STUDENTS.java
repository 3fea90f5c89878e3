/*
 * Binds a list of Students_ENTITY rows into a RecyclerView using the item_student layout: a name
 * line, two optional lines that are hidden when empty, and a photo loaded through the given Glide
 * RequestManager with a placeholder chosen by gender. Clicks and long clicks on a row are passed,
 * with the row's adapter position, to the RV_ClickListener set through setOnClickListener, and the
 * owner can turn that position back into an entity with GET_ITEM. The list is held by reference
 * and can be swapped with setITEMS.
 */
package com.norrovik.school.ADAPTERS;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.norrovik.school.DB_ROOM.Students_ENTITY;
import com.norrovik.school.INTERFACES.RV_ClickListener;
import com.norrovik.school.R;

import java.util.List;

public class AD_STUDENTS extends RecyclerView.Adapter<AD_STUDENTS.ViewHolder> {
    private List<Students_ENTITY> ITEMS;
    private final RequestManager RMG;

    public AD_STUDENTS(final RequestManager RMG , final List<Students_ENTITY> _items , Context C) {
        this.ITEMS = _items;
        this.RMG = RMG;
    }

    /**
     * Swaps the backing list without calling notifyDataSetChanged, so the caller has to refresh
     * the adapter afterwards.
     */
    public void setITEMS(List<Students_ENTITY> ITEMS) {
        this.ITEMS = ITEMS;
    }

    /**
     * Starts as null and the row listeners call it directly, so setOnClickListener has to be
     * called before rows can be tapped.
     */
    private RV_ClickListener rv_clickListener = null;

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView IMG1 ;
        TextView TXT1;
        TextView TXT2;
        TextView TXT3;

        ViewHolder(View view) {
            super(view);
            view.setOnClickListener(v -> AD_STUDENTS.this.rv_clickListener.onClick(v , getBindingAdapterPosition()));
            view.setOnLongClickListener(v -> {
                AD_STUDENTS.this.rv_clickListener.onLongClick(v, getBindingAdapterPosition());
                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                return true;
            });

            this.IMG1 = view.findViewById(R.id.imageView1);

            TXT1 = view.findViewById(R.id.txt1);
            TXT2 = view.findViewById(R.id.txt2);
            TXT3 = view.findViewById(R.id.txt3);
        }
    }

    @NonNull
    @Override
    public AD_STUDENTS.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student, parent, false);
        return new AD_STUDENTS.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AD_STUDENTS.ViewHolder holder, int position) {
        try {
            final Students_ENTITY _ITEM = ITEMS.get(position);

            holder.TXT1.setText(_ITEM.STU_NAME);

            // Holders are recycled, so each branch sets visibility explicitly; otherwise a line
            // hidden for one student would stay hidden for the next student bound to that holder.
            if(_ITEM.BRAN_DEP.length() == 0){
                holder.TXT2.setVisibility(View.GONE);
            }else {
                holder.TXT2.setVisibility(View.VISIBLE);
                holder.TXT2.setText(_ITEM.BRAN_DEP);
            }

            if(_ITEM.CLASS_DIV.length() == 0){
                holder.TXT3.setVisibility(View.GONE);
            }else {
                holder.TXT3.setVisibility(View.VISIBLE);
                holder.TXT3.setText(_ITEM.CLASS_DIV);
            }

            // The split happens at the first '#', so "img/a.jpg#7" loads "img/a.jpg" under key
            // "7". With no '#', indexOf returns -1 and substring throws, and the catch at the end
            // swallows it.
            if (!_ITEM.IMG_URL.equals("")) {
                // IMG_URL holds the image address and a cache key separated by '#'
                String url = _ITEM.IMG_URL;
                String IMG_URL = url.substring(0 , url.indexOf("#"));
                String MK = url.substring(url.indexOf("#") + 1);

                if (_ITEM.GENDER == 'M' || _ITEM.GENDER == 'm') {
                    // The key becomes the Glide signature, so a new key forces a fresh load of the
                    // same address. Any GENDER other than 'M' or 'm' gets the female placeholder.
                    RMG.load(IMG_URL)
                            .placeholder(R.drawable.st_m)
                            .override(120 , 120)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .signature(new ObjectKey(MK))
                            .into(holder.IMG1);
                } else {
                    RMG.load(IMG_URL)
                            .placeholder(R.drawable.st_f)
                            .override(120 , 120)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .signature(new ObjectKey(MK))
                            .into(holder.IMG1);
                }
            } else {
                // Clearing cancels any load still pending on a recycled ImageView, so an earlier
                // student's photo cannot land on this row after the placeholder is set.
                RMG.clear(holder.IMG1);
                if (_ITEM.GENDER == 'M' || _ITEM.GENDER == 'm') {
                    holder.IMG1.setImageResource(R.drawable.st_m);
                } else {
                    holder.IMG1.setImageResource(R.drawable.st_f);
                }
            }
        }
        catch (Exception ignored) { }
    }

    @Override
    public int getItemCount() {
        return ITEMS.size();
    }

    public Students_ENTITY GET_ITEM(int pos){
        return ITEMS.get(pos);
    }

    public void setOnClickListener(RV_ClickListener clickListener) {
        this.rv_clickListener = clickListener;
    }
}
