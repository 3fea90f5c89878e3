/*
 * Binds chat messages to item_notification rows, showing an optional sender name, the content and
 * a 12-hour timestamp, and passes taps and long presses to one OnClickListener along with the
 * bound position. When a row is bound and its message is still unseen, a Room transaction on a
 * background thread marks the message seen and lowers the unread counter of its summary.
 * SEEN_STARTED limits that write to one start per message id. Selection is stored by adapter
 * position in selected_items: toggleSelection and clearSelections change it and refresh rows, and
 * each bind shows or hides V_SELECTION from it. setITEMS and removeData change the list without
 * notifying the RecyclerView.
 */
package com.norrovik.school.ADAPTERS;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrovik.school.DB_ROOM.App_DB;
import com.norrovik.school.DB_ROOM.Message_DAO;
import com.norrovik.school.DB_ROOM.Message_ENTITY;
import com.norrovik.school.DB_ROOM.Message_Summery_DAO;
import com.norrovik.school.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AD_CHAT extends RecyclerView.Adapter<AD_CHAT.ViewHolder> {
    private OnClickListener onClickListener;
    private List<Message_ENTITY> ITEMS = null;
    private final Boolean SHOW_SENDER_NAME;
    private final Context CONTEXT;
    /**
     * Holds the selected positions. Missing keys read as not selected, so only true values are
     * ever stored.
     */
    private final SparseBooleanArray selected_items;
    /**
     * Holds the ids of messages whose seen write this adapter instance has already started.
     * Nothing in this class ever clears it.
     */
    private final Set<Integer> SEEN_STARTED = new HashSet<>();

    public AD_CHAT(List<Message_ENTITY> ITEMS, Context CONTEXT, Boolean SHOW_SENDER_NAME) {
        this.onClickListener = null;
        this.ITEMS = ITEMS;
        this.CONTEXT = CONTEXT;
        this.SHOW_SENDER_NAME = SHOW_SENDER_NAME;
        selected_items = new SparseBooleanArray();
    }
    public void setITEMS(List<Message_ENTITY> ITEMS) {
        this.ITEMS = ITEMS;
    }
    public interface OnClickListener {
        void onItemClick(View viewParam, int position);

        void onItemLongClick(View v, int position);
    } 
    

    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            final Message_ENTITY NE = ITEMS.get(position);
            // hh gives a 12-hour hour and a gives the AM/PM marker, so a message sent at 15:05
            // shows its time as 03:05 PM after the date part.
            DateFormat DF = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
            // The Boolean is unboxed here. When it is false, the sender line is taken out of the
            // layout instead of being left blank.
            if(SHOW_SENDER_NAME){
                holder.TXT1.setText(NE.sender_name);
                holder.TXT1.setVisibility(View.VISIBLE);
            }else {
                holder.TXT1.setVisibility(View.GONE);
            }
            holder.TXT2.setText(NE.content);
            holder.TXT3.setText(DF.format(NE.message_time.getTime()));

            // The listener captures the position at bind time. With no listener set, a tap does
            // nothing.
            holder.V_PARENT.setOnClickListener((View v) -> {
                if (onClickListener == null) return;
                onClickListener.onItemClick(v, position);
            });
            // Returning true consumes the long press. With no listener the method returns false,
            // so the press stays unconsumed.
            holder.V_PARENT.setOnLongClickListener((View v) -> {
                if (onClickListener == null) return false;
                onClickListener.onItemLongClick(v, position);
                return true;
            });
            // Only a message still marked 'f' is written, and only once: a list refreshed before
            // the background write commits still carries it as 'f'.
            if (ITEMS.get(position).is_seen == 'f' && SEEN_STARTED.add(NE.id)) {
                SET_SEEN(NE);
            }
            SET_BACKGROUND(holder.V_SELECTION, position);
        } catch (Exception e) {
        }
    }

    // marks the message as seen and decrements the unread counter of its summary in one transaction
    private void SET_SEEN(final Message_ENTITY NE) {
        // The write runs on its own thread because Room rejects database access on the main thread
        // by default. NE is the same object held in ITEMS, so setting is_seen to 'y' also changes
        // the list entry.
        Thread thread = new Thread(() -> {
            try {
                final Message_DAO MESSAGE_DAO = App_DB.getInstance(CONTEXT.getApplicationContext()).getMessagesDAO();
                final Message_Summery_DAO messagesSummeryDAO = App_DB.getInstance(CONTEXT.getApplicationContext()).getMessagesSummeryDAO();
                // The transaction commits the message update and the counter decrement together,
                // or commits neither. Any exception is dropped without effect on the UI.
                App_DB.getInstance(CONTEXT.getApplicationContext()).runInTransaction(() -> {
                    NE.is_seen = 'y';
                    MESSAGE_DAO.update(NE);
                    messagesSummeryDAO.UPDATE_DECREMENT(NE.message_type,NE.sender_id,NE.receiver_id);
                });
            } catch (Exception e) {
            }
        });
        thread.start();
    }

    /**
     * V is the selection overlay. Calling get with a default of false makes any unknown position
     * show as unselected.
     */
    private void SET_BACKGROUND(View V, int position) {
        if (selected_items.get(position, false)) {
            V.setVisibility(View.VISIBLE);
        } else {
            V.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return ITEMS.size();
    }

    public Message_ENTITY GET_ITEM(int position) {
        return ITEMS.get(position);
    }

    public void setOnClickListener(final OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }


    /**
     * Deletes the key instead of storing false, so selected_items.size() stays equal to the number
     * of selected rows. Only row pos is then rebound.
     */
    public void toggleSelection(int pos) {
        if (selected_items.get(pos, false)) {
            selected_items.delete(pos);
        } else {
            selected_items.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    public List<Integer> getSelectedItems() {
        // SparseBooleanArray keeps its keys in ascending order, so positions come back sorted. For
        // example, toggling 5 and then 2 returns [2, 5].
        List<Integer> items = new ArrayList<>(selected_items.size());
        for (int i = 0; i < selected_items.size(); i++) {
            items.add(selected_items.keyAt(i));
        }
        return items;
    }

    public void clearSelections() {
        selected_items.clear();
        // Every row is rebound because any of them may be showing the overlay.
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selected_items.size();
    }

    /**
     * Removes the item from the list only. The keys in selected_items are not shifted, and no
     * notify call is made here.
     */
    public void removeData(int position) {
        ITEMS.remove(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView TXT1;
        TextView TXT2;
        TextView TXT3;
        View V_PARENT;
        View V_SELECTION;


        ViewHolder(View v) {
            super(v);

            TXT1 = v.findViewById(R.id.txt_sender);
            TXT2 = v.findViewById(R.id.txt_content);
            TXT3 = v.findViewById(R.id.txt_time);
            V_PARENT = v.findViewById(R.id.V_ITEM_PARENT);
            V_SELECTION = v.findViewById(R.id.V_SELECTION);
        }
    }

}
