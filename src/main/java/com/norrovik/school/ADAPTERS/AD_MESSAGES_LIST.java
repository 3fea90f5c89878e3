/*
 * Shows one row per conversation summary, with the sender name, the last message, a relative time
 * label and an unread badge. Taps and long presses go to an optional OnClickListener with the
 * position captured at bind time. The list is read directly on every bind and every count, so a
 * list passed to setITEMS only shows after a separate notify call.
 */
package com.norrovik.school.ADAPTERS;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrovik.school.DB_ROOM.Message_Summery_ENTITY;
import com.norrovik.school.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AD_MESSAGES_LIST extends RecyclerView.Adapter<AD_MESSAGES_LIST.ViewHolder> {
    private OnClickListener onClickListener;
    private List<Message_Summery_ENTITY> ITEMS = null;

    public AD_MESSAGES_LIST(List<Message_Summery_ENTITY> ITEMS) {
        this.onClickListener = null;
        this.ITEMS = ITEMS;
    }

    public void setITEMS(List<Message_Summery_ENTITY> ITEMS) {
        this.ITEMS = ITEMS;
    }

    public interface OnClickListener {
        void onItemClick(View viewParam, int position);

        void onItemLongClick(View v, int position);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_main, parent, false);
        return new ViewHolder(view);
    }

    private Date getMeYesterday() {
        return new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Any exception during binding is discarded, and the recycled row keeps whatever it showed
        // before.
        try {
            Message_Summery_ENTITY MSE = ITEMS.get(position);
            holder.TXT1.setText(MSE.sender_name);
            holder.TXT2.setText(MSE.last_message);
            DateFormat DF = new SimpleDateFormat("hh:mm a");
            DateFormat DF2 = new SimpleDateFormat("dd-MM-yyyy");
            // The time label is chosen in three steps. A time today shows as a clock time, such as
            // 09:40 AM. A time that falls on today once DAY_IN_MILLIS is added was yesterday, and
            // it shows the Arabic word for yesterday. Anything older shows as dd-MM-yyyy. For
            // example, a message at 23:50 the day before moves to 23:50 today after the shift, so
            // it is labelled yesterday.
            if (DateUtils.isToday(MSE.last_message_time.getTime())) {

                holder.TXT_LAST_MESSAGE_TIME.setText(DF.format(MSE.last_message_time.getTime()));
            } else if (DateUtils.isToday(MSE.last_message_time.getTime() + DateUtils.DAY_IN_MILLIS)) {
                holder.TXT_LAST_MESSAGE_TIME.setText("أمس");
            } else {
                holder.TXT_LAST_MESSAGE_TIME.setText(DF2.format(MSE.last_message_time.getTime()));
            }

            // A count of zero hides the badge completely. Any other value is shown as its decimal
            // text.
            if (ITEMS.get(position).count_of_unread == 0) {
                holder.TXT_COUNTER.setVisibility(View.GONE);
            } else {
                holder.TXT_COUNTER.setVisibility(View.VISIBLE);
                holder.TXT_COUNTER.setText(String.valueOf(ITEMS.get(position).count_of_unread));
            }
            holder.V_PARENT.setOnClickListener(view -> {
                if (onClickListener == null) return;
                onClickListener.onItemClick(view, position);
            });
            // Returns true to consume the long press. With no listener set, the press is left
            // unconsumed.
            holder.V_PARENT.setOnLongClickListener(view -> {
                if (onClickListener == null) return false;
                onClickListener.onItemLongClick(view, position);
                return true;
            });
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return ITEMS.size();
    }

    public Message_Summery_ENTITY GET_ITEM(int position) {
        return ITEMS.get(position);
    }

    public void setOnClickListener(final AD_MESSAGES_LIST.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView TXT1;
        TextView TXT2;
        TextView TXT_LAST_MESSAGE_TIME;
        TextView TXT_COUNTER;
        View V_PARENT;


        ViewHolder(View v) {
            super(v);
            TXT1 = v.findViewById(R.id.txt1);
            TXT2 = v.findViewById(R.id.txt2);
            TXT_LAST_MESSAGE_TIME = v.findViewById(R.id.txt_last_message_time);
            TXT_COUNTER = v.findViewById(R.id.txt_counter);
            V_PARENT = v.findViewById(R.id.V_PARENT);
        }
    }


}
