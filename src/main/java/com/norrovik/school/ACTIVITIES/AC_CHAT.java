/*
 * Shows a conversation of stored notifications or messages from Room, with live updates through
 * LiveData and multi-select deletion. The intent extras choose the query: with no student id the
 * list is filtered by sender, otherwise by student, with sender names shown. The first emission
 * builds the adapter and scrolls past the last seen item, and later emissions swap in the new
 * list. A long-press starts an action mode whose delete item asks for confirmation. DELETE_THREAD
 * then removes the selected rows off the main thread and ends the mode, which clears the
 * selection.
 */
package com.norrovik.school.ACTIVITIES;

import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrovik.school.ADAPTERS.AD_CHAT;
import com.norrovik.school.CLASSES.MarginItemDecoration;
import com.norrovik.school.DB_ROOM.App_DB;
import com.norrovik.school.DB_ROOM.Message_DAO;
import com.norrovik.school.DB_ROOM.Message_ENTITY;
import com.norrovik.school.NewMessageNotification;
import com.norrovik.school.R;
import com.norrovik.school.UTILITES.Tools;

import java.util.List;

public class AC_CHAT extends AC__MASTER {


    private RecyclerView RV;
    private AD_CHAT RV_ADAPTER;
    private LinearLayoutManager LLM;
    /**
     * Set to true only in the student branch, before observing, so the adapter built on the first
     * emission already receives it.
     */
    private Boolean SHOW_SENDER_NAME = false;
    private AlertDialog.Builder D;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Type 1, the default, gets the notification wording for the dialog and the empty state.
        // Any other value gets the message wording.
        byte MESSAGE_TYPE = getIntent().getByteExtra("message_type", (byte) 1);
        String SENDER_ID = getIntent().getStringExtra("sender_id");
        String SENDER_NAME = getIntent().getStringExtra("sender_name");
        long STUDENT_ID = getIntent().getLongExtra("stu_id", 0);
        String STUDENT_NAME = getIntent().getStringExtra("stu_name");

        TB_TITLE = SENDER_NAME;
        super.onCreate(savedInstanceState);


        // Writes the current sender id through SR.edit() each time the screen is created.
        SR.edit().putString("CHAT_SENDER_ID", SENDER_ID).apply();


        if (STUDENT_NAME != null) {
            getSupportActionBar().setSubtitle(STUDENT_NAME);
        }
        D = new AlertDialog.Builder(this);
        if (MESSAGE_TYPE == 1) {
            D.setMessage("هل تريد بالتأكيد حذف الإشعارات المحددة ؟");
            ((TextView) findViewById(R.id.txt_no_data)).setText("لا توجد إشعارات");

        } else {
            D.setMessage("هل تريد بالتأكيد حذف الرسائل المحددة ؟");
            ((TextView) findViewById(R.id.txt_no_data)).setText("لا توجد رسائل");
        }

        // A Thread can only be started once, so each delete runs it on a fresh thread
        D.setPositiveButton("نعم", (dialog, which) -> new Thread(DELETE_THREAD).start());
        D.setNegativeButton("لا", null);


        try {

            RV = (RecyclerView) findViewById(R.id.reyclerview_message_list);
            LLM = new LinearLayoutManager(getApplicationContext());
            RV.setLayoutManager(LLM);

            // Falls back to "-1" when no user id is stored.
            String REF_USER_ID = SR.getString("REF_USER_ID", "-1");

            Message_DAO dao = App_DB.getInstance(getApplicationContext()).getMessagesDAO();

            // 0 is the extra's default, so a missing stu_id selects the query filtered by sender.
            if (STUDENT_ID == 0) {
                dao.getAllNotificationsOfUser(REF_USER_ID, MESSAGE_TYPE, SENDER_ID).observe(this, new Observer<List<Message_ENTITY>>() {
                    @Override
                    public void onChanged(List<Message_ENTITY> notification_entities) {
                        // The adapter is built only on the first emission, so the item decoration
                        // is added once and the initial scroll happens only then. Later emissions
                        // keep the current scroll position.
                        if (RV_ADAPTER == null) {
                            INITIAL_RV_ADAPTER(notification_entities);

                            //--smart scrolling.. to don't force scroll rv to last row...
                            //--scroll according to find first un seen item

                            SCROLL_RV(notification_entities);

                        } else {
                            RV_ADAPTER.setITEMS(notification_entities);
                            RV_ADAPTER.notifyDataSetChanged();
                        }

                        //--Show no_data layout if there is no items
                        if (RV_ADAPTER.getItemCount() == 0) {
                            findViewById(R.id.card_no_data).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.card_no_data).setVisibility(View.GONE);
                        }

                    }
                });
            } else {
                SHOW_SENDER_NAME = true;
                // Same flow as the sender branch, but the query is filtered by student id instead
                // of sender id.
                dao.getAllNotificationsOfStudentID(REF_USER_ID, MESSAGE_TYPE, STUDENT_ID).observe(this, new Observer<List<Message_ENTITY>>() {
                    @Override
                    public void onChanged(List<Message_ENTITY> notification_entities) {
                        if (RV_ADAPTER == null) {
                            INITIAL_RV_ADAPTER(notification_entities);

                            //--smart scrolling.. to don't force scroll rv to last row...
                            //--scroll according to find first un seen item

                            SCROLL_RV(notification_entities);

                        } else {
                            RV_ADAPTER.setITEMS(notification_entities);
                            RV_ADAPTER.notifyDataSetChanged();
                        }

                        //--Show no_data layout if there is no items
                        if (RV_ADAPTER.getItemCount() == 0) {
                            findViewById(R.id.card_no_data).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.card_no_data).setVisibility(View.GONE);
                        }

                    }
                });

            }

            // Clears every notification the app has posted, not only those for this conversation.
            NewMessageNotification.cancelAll(getApplicationContext());

        } catch (Exception ex) {
            Toast.makeText(getBaseContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected int LAYOUT_RES_ID() {
        return R.layout.ac_chat;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // IS_CHAT_STARTED is true only while this screen is resumed, because onPause resets it.
        SR.edit().putBoolean("IS_CHAT_STARTED", true).apply();

    }

    @Override
    protected void onPause() {
        super.onPause();
        SR.edit().putBoolean("IS_CHAT_STARTED", false).apply();

    }

    /**
     * Scans from the end for the last item marked seen ('y') and scrolls to the item after it. For
     * example, with five items and the last seen at index 2, it scrolls to 3. If index 4 is seen,
     * the next index 5 equals the size, so it clamps to 4.
     */
    private void SCROLL_RV(List<Message_ENTITY> notification_entities) {
        int scrollIndex = 0;
        for (int i = notification_entities.size() - 1; i >= 0; i--) {
            if (notification_entities.get(i).is_seen == 'y') {
                scrollIndex = i;
                break;
            }
        }
        //scroll after current position, if current position at end of item list...
        scrollIndex++;
        if (scrollIndex == notification_entities.size()) {
            LLM.scrollToPosition(scrollIndex - 1);
        } else {
            LLM.scrollToPosition(scrollIndex);
        }
    }

    /**
     * Deletes the entity at each selected adapter position through the DAO, working from the last
     * selected position to the first, all off the UI thread. The observed query then emits again,
     * and the observer pushes the shorter list into the adapter.
     */
    Thread DELETE_THREAD = new Thread(() -> {
        List<Integer> selectedIds = RV_ADAPTER.getSelectedItems();
        Message_DAO dao = App_DB.getInstance(getApplicationContext()).getMessagesDAO();
        for (int i = selectedIds.size() - 1; i >= 0; i--) {
            dao.delete(RV_ADAPTER.GET_ITEM(selectedIds.get(i)));

        }

        // Finishing the mode on the UI thread triggers onDestroyActionMode, which clears the
        // selection and resets actionMode to null.
        this.runOnUiThread(() -> {
            this.actionMode.finish();
            Toast.makeText(AC_CHAT.this, "تمت عملية الحذف بنجاح", Toast.LENGTH_LONG).show();
        });
    });

    /**
     * Called only from the first emission. It adds 5 dp spacing and wires taps into the selection
     * logic.
     */
    private void INITIAL_RV_ADAPTER(List<Message_ENTITY> notification_entities) {

        //-- Add vertical space between lines
        RV_ADAPTER = new AD_CHAT(notification_entities, this, SHOW_SENDER_NAME);
        int margin = Tools.dpToPx(this, 5);
        MarginItemDecoration itemDecoration = new MarginItemDecoration(margin, margin);
        RV.addItemDecoration(itemDecoration);


        RV.setAdapter(RV_ADAPTER);
        RV_ADAPTER.setOnClickListener(new AD_CHAT.OnClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // A plain tap toggles an item only while at least one item is already selected;
                // with no selection it does nothing.
                if (RV_ADAPTER.getSelectedItemCount() > 0) {
                    enableActionMode(pos);
                }
            }

            @Override
            public void onItemLongClick(View view, int pos) {
                // A long-press always starts the selection or adds to it.
                enableActionMode(pos);
            }
        });

    }


    private final ActionModeCallback actionModeCallback = new ActionModeCallback();
    private ActionMode actionMode;


    private void enableActionMode(int position) {
        // Reuses the running mode, so repeated taps toggle items within one mode.
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        AppCompatImageView action_bar_color_changer = (AppCompatImageView) findViewById(R.id.action_mode_close_button);
        Drawable cross = action_bar_color_changer.getDrawable();
        if (cross != null) {

            // mutate gives this drawable its own state, so the tint does not change other users of
            // the same drawable.
            cross.mutate();
            cross.setColorFilter(
                    getResources().getColor(R.color.ActionModeCloseButtonColor), PorterDuff.Mode.SRC_ATOP);
        }

        toggleSelection(position);
    }

    private void toggleSelection(int position) {
        RV_ADAPTER.toggleSelection(position);
        int count = RV_ADAPTER.getSelectedItemCount();

        // Deselecting the last item ends the mode. Otherwise the title shows the count, for
        // example "3".
        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }

    }

    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_delete, menu);
            Tools.SET_MenuIconColor(menu, globals.ActionModeMenuIconColor);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.action_delete) {
                // Deletion only starts from the dialog's positive button.
                D.create().show();

                return true;
            } else {

                return false;
            }

        }


        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs on every finish, including the close button, so a selection never outlives the
            // mode.
            RV_ADAPTER.clearSelections();
            actionMode = null;
        }
    }

}
