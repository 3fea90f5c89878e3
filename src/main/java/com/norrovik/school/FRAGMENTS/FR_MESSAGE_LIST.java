/*
 * Shows the current user's message conversations in a list that follows a live database query, and
 * fetches new messages from the server when the list is pulled down. onCreateView builds the views
 * and calls SET_OBSERVER, whose observer creates the adapter on the first emission and only swaps
 * its items afterwards, updating the empty-state card and the launcher badge each time. A refresh
 * posts a JSON request whose response goes to TREAT_RESULT, which parses rows one by one on a
 * single worker thread into the shared M_ fields and stores each row through StoreDataToLocalDB,
 * so the live query emits the new list. A long press sets SELECTED_ENTITY, and the bottom sheet
 * and confirm dialog then delete that sender's messages.
 */
package com.norrovik.school.FRAGMENTS;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norrovik.school.ACTIVITIES.AC_CHAT;
import com.norrovik.school.ADAPTERS.AD_MESSAGES_LIST;
import com.norrovik.school.CLASSES.AppSingleton;
import com.norrovik.school.CLASSES.MarginItemDecoration;
import com.norrovik.school.DB_ROOM.App_DB;
import com.norrovik.school.DB_ROOM.Message_DAO;
import com.norrovik.school.DB_ROOM.Message_ENTITY;
import com.norrovik.school.DB_ROOM.Message_Summery_DAO;
import com.norrovik.school.DB_ROOM.Message_Summery_ENTITY;
import com.norrovik.school.R;
import com.norrovik.school.UTILITES.Tools;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONObject;

public class FR_MESSAGE_LIST extends Fragment {


    /**
     * Every refresh request carries this tag, so a new refresh and onDestroy can cancel requests
     * still pending in the shared queue.
     */
    private static final String NETWORK_TAG = "ONLINE_NOTIFICATION11";
    RecyclerView RV;
    AD_MESSAGES_LIST RV_ADAPTER;
    SwipeRefreshLayout SRL;

    SharedPreferences SR;
    /**
     * Set by a long press and read by the delete dialog and by DELETE; it stays null until the
     * first long press.
     */
    Message_Summery_ENTITY SELECTED_ENTITY = null;

    Message_Summery_DAO MSD;
    Message_DAO MD;
    AlertDialog.Builder D;

    /**
     * Id of the user whose list is observed; read from preferences under REF_USER_ID, with "-1"
     * when nothing is stored, and reassigned by SET_OBSERVER and REFRESH_MESSAGES.
     */
    String CURRENT_USER = "";
    /**
     * Sent to the server as last_message_id, and after each parsed response it is read back from
     * the database and saved to preferences.
     */
    private String lastMessageID = "";

    BottomSheetDialog mBottomSheetDialog;
    View sheetView;
    // ATTRIBUTE TO HOLD MESSAGE DATA
    private String M_message_id;
    private char M_is_topic = 'f';
    private String M_sender_id;
    private String M_sender_aid;
    private String M_sender_token;
    private String M_sender_name;
    private String M_stu_id;
    private String M_receiver_id;
    /**
     * Every stored row keeps type 2, the same type the summary list query in SET_OBSERVER filters
     * on.
     */
    private byte M_message_type;
    private String M_content;
    /**
     * The receiving time is the moment a row is parsed on this device; the sending time is
     * overwritten from the row's M_TIMESTAMP.
     */
    private Date M_receiving_time, M_sending_time;
    // One worker parses the responses in turn, so two of them never share the fields above.
    private final ExecutorService PARSER = Executors.newSingleThreadExecutor();


    public static FR_MESSAGE_LIST newInstance() {
        return new FR_MESSAGE_LIST();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These preferences supply the user id, token, last message id and chat state read later
        // on.
        SR = PreferenceManager.getDefaultSharedPreferences(requireContext());

        MD = App_DB.getInstance(requireContext()).getMessagesDAO();
        MSD = App_DB.getInstance(requireActivity()).getMessagesSummeryDAO();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fr_messages_list, container, false);
        try {
            SRL = view.findViewById(R.id.swipeToRefresh);
            SRL.setOnRefreshListener(this::REFRESH_MESSAGES);
            SRL.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

            // Uses the same key and "-1" default as REFRESH_MESSAGES, so the first observer and
            // later refreshes agree on the user.
            CURRENT_USER = SR.getString("REF_USER_ID", "-1");

            // One builder serves every delete confirmation: its message is set just before each
            // show, and the positive button runs DELETE on SELECTED_ENTITY.
            D = new AlertDialog.Builder(getContext());
            D.setPositiveButton("نعم", (di, i) -> DELETE());
            D.setNegativeButton("لا", null);

            RV = view.findViewById(R.id.RV);
            RV.setLayoutManager(new LinearLayoutManager(getContext()));

            MarginItemDecoration decoration = new MarginItemDecoration(Tools.dip2px(getContext(), 5), Tools.dip2px(getContext(), 40));
            RV.addItemDecoration(decoration);

            mBottomSheetDialog = new BottomSheetDialog(requireContext());

            // The sheet is inflated once and reused; its delete row gets its listener on the
            // list's first emission in SET_OBSERVER.
            sheetView = requireActivity().getLayoutInflater().inflate(R.layout.bs_messages_main, null);
            mBottomSheetDialog.setContentView(sheetView);

            // Passing the same id twice with false only adds an observer and removes none.
            SET_OBSERVER(CURRENT_USER, CURRENT_USER, false);

        } catch (Exception e) {
        }

        return view;
    }


    /**
     * When IS_USER_ID_CHANGED is true, CURRENT_USER switches and observers on the old user's query
     * are removed before the new user's type-2 list is observed. Observers are bound to the
     * activity's lifecycle, not to this fragment's view.
     */
    public void SET_OBSERVER(String old_user_id, String new_user_id, boolean IS_USER_ID_CHANGED) {

        if (IS_USER_ID_CHANGED) {
            CURRENT_USER = new_user_id;
            MSD.getNotificationSummeryListLive(old_user_id, (byte) 2).removeObservers(requireActivity());
        }
        MSD.getNotificationSummeryListLive(new_user_id, (byte) 2).observe(requireActivity(), NCNS -> {

            // The first emission creates the adapter and wires the item clicks and the sheet's
            // delete row once; later emissions only replace the items.
            if (RV_ADAPTER == null) {
                RV_ADAPTER = new AD_MESSAGES_LIST(NCNS);
                RV.setAdapter(RV_ADAPTER);
                HANDLE_EVENTS();

                LinearLayout BS_DELETE_STUDENT = sheetView.findViewById(R.id.bs_delete_student);

                BS_DELETE_STUDENT.setOnClickListener((v) -> {
                    // SELECTED_ENTITY was set by the long press that opened this sheet, so it is
                    // set whenever this row can be tapped.
                    D.setMessage("هل تريد بالتأكيد حذف كل الرسائل الواردة من\n" + SELECTED_ENTITY.sender_name + " ؟");
                    D.create().show();

                    mBottomSheetDialog.dismiss();
                });

            } else {

                RV_ADAPTER.setITEMS(NCNS);
                RV_ADAPTER.notifyDataSetChanged();

            }
            // The empty-state card follows the emitted list, so deleting the last conversation
            // shows it again.
            if (RV_ADAPTER.getItemCount() == 0)
                requireView().findViewById(R.id.card_no_data).setVisibility(View.VISIBLE);
            else
                requireView().findViewById(R.id.card_no_data).setVisibility(View.GONE);

            // The launcher badge is recomputed after every change to the list.
            SET_SHORTCUT_BADGE(MSD,CURRENT_USER);
        });
    }

    void SET_SHORTCUT_BADGE(Message_Summery_DAO MSD,String current_user){

        // The DAO query runs off the main thread. A negative count is clamped to 0, and any
        // exception, such as requireActivity on a detached fragment, is swallowed and leaves the
        // badge as it was.
        new Thread(() -> {
            try {
                int UNREAD_COUNT  = MSD.getBadgeOfShortcut(current_user);
                ShortcutBadger.applyCount(requireActivity().getApplicationContext(), Math.max(UNREAD_COUNT, 0));
            }catch (Exception e){
            }
        }).start();

    }

    void HANDLE_EVENTS() {
        RV_ADAPTER.setOnClickListener(new AD_MESSAGES_LIST.OnClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                try {

                    // Opens the chat for the tapped conversation, keyed by message type and sender
                    // id, and passes the sender name for display.
                    Intent I = new Intent(getContext(), AC_CHAT.class);
                    Message_Summery_ENTITY MSE = RV_ADAPTER.GET_ITEM(pos);

                    I.putExtra("message_type", MSE.message_type);
                    I.putExtra("sender_id", MSE.sender_id);
                    I.putExtra("sender_name", MSE.sender_name);

                    requireContext().startActivity(I);
                } catch (Exception e) {
                }
            }

            @Override
            public void onItemLongClick(View view, int pos) {
                SELECTED_ENTITY = RV_ADAPTER.GET_ITEM(pos);

                mBottomSheetDialog.show();
            }
        });
    }

    /**
     * Deletes all messages of the selected type and sender, then their summary row, in one
     * transaction on a new thread; the live list then drops that conversation. SELECTED_ENTITY is
     * read when the thread runs, not when the dialog is confirmed.
     */
    private void DELETE() {

        App_DB DB = App_DB.getInstance(requireActivity().getApplicationContext());

        new Thread(()->{
            DB.runInTransaction(() -> {

                try {
                    MD.DELETE(SELECTED_ENTITY.message_type, SELECTED_ENTITY.sender_id);
                    MSD.delete(SELECTED_ENTITY);

                } catch (Exception e) {
                }

            });
        }).start();
    }


    /**
     * The user id is re-read so that a refresh uses whichever user is stored now. The spinner is
     * stopped by the response or error callback, or right away if this throws or no token is stored.
     */
    void REFRESH_MESSAGES() {

        try {
            requireView().findViewById(R.id.card_no_data).setVisibility(View.GONE);
            SRL.setRefreshing(true);
            CURRENT_USER = SR.getString("REF_USER_ID", "-1");

            LOAD_NEW_MESSAGES(CURRENT_USER);
        } catch (Exception IGNORED) {
            SRL.setRefreshing(false);
        }
    }

    /**
     * Posts the user id, stored token and last message id as JSON; the response goes to
     * MESSAGES_RESPONSE and failures to MESSAGES_ERROR.
     */
    private void LOAD_NEW_MESSAGES(String CURRENT_USER) {
        // No request is sent without a stored token, and the spinner stops.
        String token_id = SR.getString("TOKEN_ID", "");
        if (token_id.equals("")) {
            SRL.setRefreshing(false);
            return;
        }

        // Defaults to "0" until a response has been parsed and saved.
        lastMessageID = SR.getString("LAST_MESSAGE_RECEIVED_ID", "0");

        String URL = requireContext().getString(R.string.website_base_url) + "fcm/get_new_messages.php";

        // Cancelling earlier tagged requests first stops an older pending refresh from delivering
        // after this one.
        AppSingleton.getInstance(requireContext().getApplicationContext()).cancelPendingRequests(NETWORK_TAG);
        try {
            JSONObject JO = new JSONObject();
            JO.put("na", "YOUR_API_KEY");
            JO.put("app_version", 18);
            JO.put("user_id", CURRENT_USER);
            JO.put("token_id", token_id);
            JO.put("last_message_id", lastMessageID);

            final JsonObjectRequest JO_Request = new JsonObjectRequest(Request.Method.POST, URL, JO, this::MESSAGES_RESPONSE, this::MESSAGES_ERROR);

            // Each attempt times out after 10 seconds, with Volley's default retry count and
            // backoff multiplier.
            JO_Request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            JO_Request.setTag(NETWORK_TAG);
            // Not cached, so each refresh reaches the server.
            JO_Request.setShouldCache(false);

            AppSingleton.getInstance(requireContext().getApplicationContext()).addToRequestQueue(JO_Request);
        } catch (Exception e) {
        }
    }


    private void MESSAGES_RESPONSE(JSONObject response) {
        // SRL is null if onCreateView threw before assigning it.
        if (SRL != null)
            SRL.setRefreshing(false);

        TREAT_RESULT(response);
    }

    private void MESSAGES_ERROR(VolleyError error) {

        if (SRL != null)
            SRL.setRefreshing(false);

        // The adapter is made on the list's first emission, which an error may precede.
        if (RV_ADAPTER == null || RV_ADAPTER.getItemCount() == 0)
            requireView().findViewById(R.id.card_no_data).setVisibility(View.VISIBLE);
        else
            requireView().findViewById(R.id.card_no_data).setVisibility(View.GONE);
    }

    /**
     * Rows are parsed on PARSER, off the main thread, because each stored row does database work.
     * A row is processed only when result is "OK" and data is an array. Rows addressed to
     * CURRENT_USER or to "-1" are stored as addressed to CURRENT_USER, and all others are skipped.
     */
    void TREAT_RESULT(JSONObject JO) {

        PARSER.execute(() -> {
            try {

                int i;
                // A missing result or data key throws, which is caught below, so the empty-state
                // card is still updated.
                if (JO.get("result").equals("OK")) {

                    if (JO.get("data") instanceof JSONArray) {

                        JSONArray data = JO.getJSONArray("data");
                        JSONObject row;

                        for (i = 0; i < data.length(); i++) {

                            row = data.getJSONObject(i);

                            // The fields are reset for each row, so values from the previous row
                            // never reach this one.
                            M_content = "";
                            M_stu_id = "";
                            M_sender_name = "";
                            M_message_type = 2;
                            M_sender_token = "0";
                            M_sender_aid = "0";
                            M_sender_id = "0";
                            M_receiver_id = "0";
                            M_message_id = "";

                            M_is_topic = 'f';
                            M_sending_time = new Date();
                            M_receiving_time = new Date();

                            M_receiver_id = row.getString("M_RECEIVER_ID");

                            // With CURRENT_USER "17", rows for "17" and "-1" are stored, and a row
                            // for "23" is skipped.
                            if (M_receiver_id.equals(CURRENT_USER) || M_receiver_id.equals("-1")) {

                                M_receiver_id = CURRENT_USER;
                                M_message_id = row.getString("M_ID");
                                M_sender_id = row.getString("M_SENDER_ID");
                                M_sender_token = row.getString("M_TOKEN_ID");
                                M_sender_name = row.getString("M_SENDER_NAME");
                                M_stu_id = row.getString("M_STU_ID");
                                M_content = row.getString("M_TEXT");
                                // M_TIMESTAMP is read as milliseconds since the epoch. A
                                // non-numeric value throws, which ends the loop and skips saving
                                // lastMessageID.
                                M_sending_time.setTime(Long.parseLong(row.getString("M_TIMESTAMP")));

                                StoreDataToLocalDB();

                                if (SR.getBoolean("IS_CHAT_STARTED", false)) {
                                    String CURRENTLY_CHAT_WITH = SR.getString("CHAT_SENDER_ID", "");
                                    CURRENTLY_CHAT_WITH.equals(M_sender_id);
                                }
                            }

                        }

                        // The newest id is read back from the database rather than from the
                        // response, so it reflects what was actually stored.
                        lastMessageID = MD.getLastMessageID(CURRENT_USER).toString();
                        SR.edit().putString("LAST_MESSAGE_RECEIVED_ID", lastMessageID).apply();

                    }
                }
            } catch (Exception e) {
            }
            // View changes must run on the main thread. Posted to a view of this fragment, they
            // are dropped once the fragment's view is gone.
            SRL.post(() -> {
                // Posted to the main thread because view changes cannot run on PARSER.
                if (RV_ADAPTER == null || RV_ADAPTER.getItemCount() == 0)
                    requireView().findViewById(R.id.card_no_data).setVisibility(View.VISIBLE);
                else
                    requireView().findViewById(R.id.card_no_data).setVisibility(View.GONE);
            });
        });
    }


    /**
     * Reads the current M_ fields, so it must run on PARSER right after TREAT_RESULT fills them.
     * In one transaction it inserts the message, then either creates the sender's summary with one
     * unread message or raises count_of_unread by one. For example, a third new message from a
     * sender raises the count from 2 to 3.
     */
    private void StoreDataToLocalDB() {

        App_DB DB = App_DB.getInstance(requireContext().getApplicationContext());

        try {

            DB.runInTransaction(() -> {
                Message_ENTITY ME = new Message_ENTITY(M_message_id, M_message_type, (byte) 1, M_sender_id, M_sender_aid, M_sender_token, M_sender_name, M_receiver_id, M_stu_id, M_is_topic, M_content, "text", M_sending_time, M_receiving_time, 'f', 'f', 'f', 'f');

                Message_Summery_ENTITY NSE = MSD.getNSE(M_message_type, M_sender_id, M_receiver_id);

                MD.insert(ME);

                if (NSE == null) {
                    Message_Summery_ENTITY nse = new Message_Summery_ENTITY(M_message_type, M_sender_id, M_receiver_id, M_sender_name, "", 1, "", M_receiving_time);
                    MSD.insert(nse);
                } else {
                    NSE.count_of_unread++;
                    MSD.update(NSE);
                }

            });

        } catch (Exception e) {
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending refreshes are cancelled. shutdown lets parse tasks already queued finish but
        // accepts no new ones.
        AppSingleton.getInstance(requireContext().getApplicationContext()).cancelPendingRequests(NETWORK_TAG);
        PARSER.shutdown();
    }
}
