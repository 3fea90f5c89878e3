/*
 * Shows the signed-in user's students in a pull-to-refresh list. It first shows the rows stored in
 * the local Room table, then replaces them with the server's list. A long-press opens a sheet for
 * deleting the student or opening their messages. Background threads read and write the table and
 * hand every UI change back by posting to CARD_NO_DATA; each change to the shared LIST is followed
 * by storing its size under STU_LIST_COUNT and calling SET_FAB on the host, which is cast to
 * AC_MAIN. Deleting goes from a confirm dialog to a server request to a thread that drops the row,
 * and other code can add a student through ADD_STUDENT_TO_LIST.
 */
package com.norrovik.school.FRAGMENTS;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.norrovik.school.ACTIVITIES.AC_CHAT;
import com.norrovik.school.ACTIVITIES.AC_MAIN;
import com.norrovik.school.ACTIVITIES.AC_ST_MAIN;
import com.norrovik.school.ADAPTERS.AD_STUDENTS;
import com.norrovik.school.CLASSES.AppSingleton;
import com.norrovik.school.CLASSES.MarginItemDecoration;
import com.norrovik.school.DB_ROOM.App_DB;
import com.norrovik.school.DB_ROOM.Students_DAO;
import com.norrovik.school.DB_ROOM.Students_ENTITY;
import com.norrovik.school.INTERFACES.RV_ClickListener;
import com.norrovik.school.R;
import com.norrovik.school.UTILITES.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FR_SYS_STU_LIST extends Fragment {

    /**
     * Separate tags let the list request and the delete request be cancelled on their own, both
     * before a new one of that kind is queued and in onDestroy.
     */
    private final Object NETWORK_TAG1 = "GET_STU_LIST";
    private final Object NETWORK_TAG2 = "DELETE_STUDENT";

    private SwipeRefreshLayout SRL;
    private AD_STUDENTS RV_ADAPTER;
    private ContentLoadingProgressBar PB;
    /**
     * Shared by the adapter, the UI callbacks and the worker threads: the network response swaps
     * in a whole new list, while the delete and add paths change it in place. It starts empty, so
     * size checks made before the first load see zero.
     */
    private List<Students_ENTITY> LIST = new ArrayList<>();

    private ProgressDialog PD;

    /**
     * CARD_NO_DATA is also the view every worker thread posts its UI updates to. L_RELOAD_DATA is
     * the tap-to-retry layout, shown only when a network load fails while LIST is empty.
     */
    private View CARD_NO_DATA, L_RELOAD_DATA;
    /**
     * Built on the first call to SHOW_DIALOG and kept, so every later error dialog comes from the
     * same builder.
     */
    private AlertDialog.Builder ADB;

    private SharedPreferences SR;

    //--------------------- FOR BOTTOM SHEET -------------------------

    private View sheetView;
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Set by a long-press and read by the sheet's options, the delete request and
     * DELETE_STU_THREAD; it stays null until the first long-press.
     */
    private Students_ENTITY SELECTED_STUDENT = null;
    /**
     * Confirmation builder for deletes; its message is rewritten for the selected student each
     * time before it is shown.
     */
    private android.app.AlertDialog.Builder D;

    //---------------------------- NEEDED DATA FOR LOAD SCREEN -----------------------------------------

    private String USER_ID = "";
    /**
     * Assigned in onViewCreated; the load thread and the response and add threads all use it, so
     * none of them may run before that.
     */
    private Students_DAO STUDENTS_DAO;

    // ----------------------------------------------- FRAGMENT BASIC METHODS ----------------------------------------------------------------------

    public FR_SYS_STU_LIST() {
        // Required empty public constructor
    }

    public static FR_SYS_STU_LIST newInstance() {
        FR_SYS_STU_LIST fragment = new FR_SYS_STU_LIST();
        return fragment;
    }

    /**
     * Only builds the views and the adapter; loading data waits for onViewCreated, which needs the
     * preferences and the DAO.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_sys_stu_list, container, false);
        // Any failure below is swallowed and the view is still returned, leaving the fields that
        // were not reached, such as PB or RV_ADAPTER, null.
        try {

            SRL = view.findViewById(R.id.swipeToRefresh);
            // A pull goes straight to the server and skips the stored-data read done at start-up.
            SRL.setOnRefreshListener(this::LOAD_STUDENTS_FROM_NET);
            SRL.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

            RecyclerView RV = view.findViewById(R.id.RV);
            RV.setLayoutManager(new LinearLayoutManager(getContext()));
            RV.addItemDecoration(new MarginItemDecoration(Tools.dip2px(requireContext(), 5.0F), Tools.dip2px(requireContext(), 40.0F)));

            PB = view.findViewById(R.id.PB);
            PB.show();

            CARD_NO_DATA = view.findViewById(R.id.card_no_data);

            L_RELOAD_DATA = view.findViewById(R.id.L_RELOAD);

            // The adapter starts with the still-empty LIST; later loads hand it the current list
            // through setITEMS.
            RV_ADAPTER = new AD_STUDENTS(Glide.with(this), LIST, getContext());

            RV.setAdapter(RV_ADAPTER);

        } catch (Exception ignored) {
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SR = PreferenceManager.getDefaultSharedPreferences(requireContext().getApplicationContext());
        STUDENTS_DAO = App_DB.getInstance(requireActivity().getApplicationContext()).getStudentsDAO();

        // "-1" is used when no user id is stored. The id is read again before each request, so a
        // newly stored value is picked up.
        USER_ID = SR.getString("REF_USER_ID", "-1");

        //------------------------------------- FOR DELETE CONFIRMATION ---------------------------------

        D = new android.app.AlertDialog.Builder(getContext());
        // Confirming runs DELETE_STUDENT; the negative button has no listener and only closes the
        // dialog.
        D.setPositiveButton("نعم", (di, i) -> DELETE_STUDENT());
        D.setNegativeButton("لا", null);

        //------------------------------------- FOR BOTTOM SHEET ---------------------------------

        mBottomSheetDialog = new BottomSheetDialog(requireActivity());
        // The sheet is inflated once and reused, and its labels are edited for each student on
        // every long-press.
        sheetView = requireActivity().getLayoutInflater().inflate(R.layout.bs_students_list, null);
        mBottomSheetDialog.setContentView(sheetView);

        if (!getResources().getBoolean(R.bool.CAN_SEND_UP_MESSAGES)) {
            sheetView.findViewById(R.id.bs_chat_with_supervisor).setVisibility(View.GONE);
        }

        // The progress bar stays on until stored rows are found or the network call ends, and both
        // empty-state views stay hidden meanwhile.
        PB.show();
        CARD_NO_DATA.setVisibility(View.GONE);
        L_RELOAD_DATA.setVisibility(View.GONE);

        HANDLE_EVENTS();

        // Started last because the thread uses SR, STUDENTS_DAO, RV_ADAPTER and the views set up
        // above. Wrapped in a new Thread, like DELETE_STU_THREAD, so a recreated view can start it
        // again.
        new Thread(LOAD_DATA_THREAD).start();

    }

    //----------------------------------------------- LOAD STORED DATA ---------------------------------------------------------------------

    Thread LOAD_DATA_THREAD = new Thread(() -> {

        String USER = SR.getString("REF_USER_ID", "-1");

        // The Room query runs on this worker thread. LIST is replaced by this user's stored rows,
        // which may be an empty list.
        LIST = STUDENTS_DAO.getStudents(USER);

        // Adapter and view updates must happen on the UI thread. Posted to a view of this
        // fragment, they are dropped once the user has left the screen.
        CARD_NO_DATA.post(() -> {
            // An exception anywhere in this block, for example a host that is not AC_MAIN, jumps
            // to the catch, so the network refresh at its end is skipped as well.
            try {

                RV_ADAPTER.setITEMS(LIST);
                RV_ADAPTER.notifyDataSetChanged();

                // The count is stored before SET_FAB is called, the same order used wherever LIST
                // changes.
                SR.edit().putInt("STU_LIST_COUNT", LIST.size()).apply();
                ((AC_MAIN) requireActivity()).SET_FAB();

                // With no stored rows the progress bar keeps spinning and neither empty view shows
                // until the server answers or fails.
                if (LIST.size() > 0) {
                    PB.hide();
                    CARD_NO_DATA.setVisibility(View.GONE);
                    L_RELOAD_DATA.setVisibility(View.GONE);
                }

                // Refresh the stored list from the server
                LOAD_STUDENTS_FROM_NET();

            } catch (Exception ignored) {
            }
        });

    });

    //------------------------------------------------ EVENTS --------------------------------------------------------------------------

    private void HANDLE_EVENTS() {

        // A tap opens the student's own screen with the row's ids and names as extras; a
        // long-press opens the action sheet for that student.
        RV_ADAPTER.setOnClickListener(new RV_ClickListener() {
            @Override
            public void onClick(View v, int Position) {
                try {
                    Intent I = new Intent(getContext(), AC_ST_MAIN.class);
                    // The student is taken from LIST at the tapped position; an out-of-range
                    // position throws, and the catch leaves the tap with no effect.
                    Students_ENTITY STUDENT = LIST.get(Position);

                    I.putExtra("stu_id", STUDENT.STU_ID);
                    I.putExtra("stu_name", STUDENT.STU_NAME);

                    I.putExtra("bran_id", STUDENT.BRAN_ID);
                    I.putExtra("dep_id", STUDENT.DEP_ID);
                    I.putExtra("level_id", STUDENT.LEVEL_ID);
                    I.putExtra("class_id", STUDENT.CLASS_ID);
                    I.putExtra("div_id", STUDENT.DIV_ID);

                    I.putExtra("bran_name", STUDENT.BRAN_NAME);
                    I.putExtra("dep_name", STUDENT.DEP_NAME);

                    I.putExtra("class_name", STUDENT.CLASS_NAME);
                    I.putExtra("div_name", STUDENT.DIV_NAME);

                    I.putExtra("bran_dep", STUDENT.BRAN_DEP);
                    I.putExtra("class_div", STUDENT.CLASS_DIV);

                    I.putExtra("gender", STUDENT.GENDER);

                    I.putExtra("img_url", STUDENT.IMG_URL);

                    startActivity(I);
                } catch (Exception ignored) {
                }

            }

            @Override
            public void onLongClick(View v, int Position) {

                // Unlike a tap, a long-press takes the student from the adapter, and it keeps that
                // student for the sheet's options.
                SELECTED_STUDENT = RV_ADAPTER.GET_ITEM(Position);

                ((TextView) sheetView.findViewById(R.id.STU_NAME)).setText(SELECTED_STUDENT.STU_NAME);

                TextView BS_DISPLAY_STU_MESSAGES_TV = sheetView.findViewById(R.id.bs_display_stu_messages_tv);
                TextView BS_CHAT_WITH_SUPERVISOR_TV = sheetView.findViewById(R.id.bs_chat_with_supervisor_tv);
                TextView BS_DELETE_STUDENT_TV = sheetView.findViewById(R.id.bs_delete_student_tv);

                // The labels live on the reused sheet and are edited in place, so each long-press
                // must switch the word in both directions. Any gender other than F gets the male
                // form: after a female student the labels read in the female form, and a following
                // male student turns them back.
                if (SELECTED_STUDENT.GENDER.toString().equalsIgnoreCase("F")) {
                    BS_DISPLAY_STU_MESSAGES_TV.setText(BS_DISPLAY_STU_MESSAGES_TV.getText().toString().replace("الطالب ", "الطالبة "));
                    BS_CHAT_WITH_SUPERVISOR_TV.setText(BS_CHAT_WITH_SUPERVISOR_TV.getText().toString().replace("الطالب ", "الطالبة "));
                    BS_DELETE_STUDENT_TV.setText(BS_DELETE_STUDENT_TV.getText().toString().replace("الطالب ", "الطالبة "));
                } else {
                    BS_DISPLAY_STU_MESSAGES_TV.setText(BS_DISPLAY_STU_MESSAGES_TV.getText().toString().replace("الطالبة ", "الطالب "));
                    BS_CHAT_WITH_SUPERVISOR_TV.setText(BS_CHAT_WITH_SUPERVISOR_TV.getText().toString().replace("الطالبة ", "الطالب "));
                    BS_DELETE_STUDENT_TV.setText(BS_DELETE_STUDENT_TV.getText().toString().replace("الطالبة ", "الطالب "));
                }

                mBottomSheetDialog.show();

            }
        });

        // Only builds and shows the confirm message for the selected student and hides the sheet;
        // the deletion waits for the positive button.
        sheetView.findViewById(R.id.bs_delete_student).setOnClickListener(v -> {
            if (SELECTED_STUDENT.GENDER.toString().equalsIgnoreCase("F")) {
                D.setMessage(" هل تريد بالتأكيد حذف الطالبة\n " + SELECTED_STUDENT.STU_NAME + " ؟");
            } else {
                D.setMessage(" هل تريد بالتأكيد حذف الطالب\n " + SELECTED_STUDENT.STU_NAME + " ؟");
            }
            D.create().show();
            // hide keeps the same sheet dialog and view alive for later long-presses instead of
            // dismissing them.
            mBottomSheetDialog.hide();
        });

        sheetView.findViewById(R.id.bs_display_stu_messages).setOnClickListener(v -> {
            Intent I = new Intent(getContext(), AC_CHAT.class);
            // The extra is put as a byte, so the receiving activity must read it as a byte for the
            // value to be found.
            I.putExtra("message_type", (byte) 2);
            I.putExtra("stu_id", SELECTED_STUDENT.STU_ID);
            I.putExtra("stu_name", SELECTED_STUDENT.STU_NAME);

            // GENDER is a Character, so String.valueOf turns it into a string for the comparison.
            if (String.valueOf(SELECTED_STUDENT.GENDER).equalsIgnoreCase("M")) {
                // Here any gender other than M gets the female title, the reverse default of the
                // sheet labels.
                I.putExtra("sender_name", "الرسائل الخاصة بالطالب");
            } else {
                I.putExtra("sender_name", "الرسائل الخاصة بالطالبة");
            }
            startActivity(I);
            mBottomSheetDialog.hide();
        });

        // The error handler hid the progress bar, so a retry shows it again before requesting.
        L_RELOAD_DATA.setOnClickListener(view -> {
            PB.show();
            LOAD_STUDENTS_FROM_NET();
        });

    }

    /**
     * Common entry point for the start-up refresh, pull-to-refresh and the retry layout; it hides
     * both empty-state views while the request is pending.
     */
    private void LOAD_STUDENTS_FROM_NET() {

        CARD_NO_DATA.setVisibility(View.GONE);
        L_RELOAD_DATA.setVisibility(View.GONE);

        String URL = getString(R.string.website_base_url) + "json/stu_list.php";

        // Cancelling the earlier list request first leaves only the newest one to answer when
        // pulls overlap.
        AppSingleton.getInstance(requireActivity().getApplicationContext()).cancelPendingRequests(NETWORK_TAG1);

        STUDENTS_REQUEST(URL);
    }


    // ------------------------------------------------------ VOLLEY ------------------------------------------------------------------------

    private void STUDENTS_REQUEST(String URL) {
        // If building or queuing the request throws, neither callback runs, so the spinner and
        // progress bar, which only the callbacks stop, stay on.
        try {

            // Re-read here and then used again in STUDENTS_RESPONSE to tag every saved row with
            // this user.
            USER_ID = SR.getString("REF_USER_ID", "-1");

            final JSONObject params = new JSONObject();

            params.put("na", "NA_VALUE_PLACEHOLDER");
            params.put("user_id", USER_ID);
            params.put("app_version", 18);

            // Volley calls both handlers on the main thread; STUDENTS_RESPONSE moves its parsing
            // to a new thread.
            JsonObjectRequest JOR = new JsonObjectRequest(Request.Method.POST, URL, params, this::STUDENTS_RESPONSE, this::STUDENTS_ERROR);

            // Each attempt starts with a 10-second timeout, with Volley's default retry count and
            // backoff.
            JOR.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            JOR.setTag(NETWORK_TAG1);
            // Caching is off so that every refresh reaches the server.
            JOR.setShouldCache(false);

            AppSingleton.getInstance(requireActivity().getApplicationContext()).addToRequestQueue(JOR);
        } catch (Exception ignored) {
        }
    }

    // Replaces the stored students with the list returned by the server
    private void STUDENTS_RESPONSE(JSONObject response) {
        // Parsing and the Room writes run on a new thread, away from the main thread that
        // delivered the response.
        new Thread(() -> {

            try {

                // A "result" that is not a JSON array skips the update and leaves LIST and the
                // table as they were; a missing "result" key throws and lands in the catch.
                Object result_object = response.get("result");

                if (result_object instanceof JSONArray) {

                    JSONArray JA = response.getJSONArray("result");

                    int i;
                    JSONObject STU_OBJ;

                    Students_ENTITY Data;
                    // The new rows are gathered here; LIST, which the adapter shows, is replaced on
                    // the UI thread.
                    List<Students_ENTITY> ROWS = new ArrayList<>();

                    for (i = 0; i < JA.length(); i++) {
                        STU_OBJ = JA.getJSONObject(i);

                        //--------------------------------------- VARIABLES ------------------------------------------

                        byte BRAN_ID = 1, DEP_ID = 0, LEVEL_ID = 0, CLASS_ID = 0, DIV_ID = 0;
                        String STU_ID = "";

                        String BRAN_NAME = "", DEP_NAME = "", STU_NAME = "",
                                CLASS_NAME = "", DIV_NAME = "", LEVEL_NAME = "",
                                BRAN_DEP = "", CLASS_DIV = "", IMG_URL = "";

                        char GENDER = 'M';

                        // The variables are declared per entry, so a key missing from an entry
                        // keeps the initial default.
                        if (STU_OBJ.has("BRAN_ID")) {
                            // Byte.parseByte accepts only -128 to 127, so an id such as "200" or
                            // "" throws and drops the whole batch. A missing BRAN_ID stays 1 here,
                            // while ADD_STUDENTS_LIST_THREAD uses 0.
                            BRAN_ID = Byte.parseByte(STU_OBJ.getString("BRAN_ID"));
                        }

                        if (STU_OBJ.has("BRAN_NAME")) {
                            BRAN_NAME = STU_OBJ.getString("BRAN_NAME");
                        }

                        if (STU_OBJ.has("STU_ID")) {
                            STU_ID = STU_OBJ.getString("STU_ID");
                        }

                        if (STU_OBJ.has("STU_NAME")) {
                            STU_NAME = STU_OBJ.getString("STU_NAME");
                        }

                        if (STU_OBJ.has("DEP_ID")) {
                            DEP_ID = Byte.parseByte(STU_OBJ.getString("DEP_ID"));
                        }

                        if (STU_OBJ.has("DEP_NAME")) {
                            DEP_NAME = STU_OBJ.getString("DEP_NAME");
                        }

                        if (STU_OBJ.has("LEVEL_ID")) {
                            LEVEL_ID = Byte.parseByte(STU_OBJ.getString("LEVEL_ID"));
                        }

                        if (STU_OBJ.has("LEVEL_NAME")) {
                            LEVEL_NAME = STU_OBJ.getString("LEVEL_NAME");
                        }

                        if (STU_OBJ.has("CLASS_ID")) {
                            CLASS_ID = Byte.parseByte(STU_OBJ.getString("CLASS_ID"));
                        }

                        if (STU_OBJ.has("CLASS_NAME")) {
                            CLASS_NAME = STU_OBJ.getString("CLASS_NAME");
                        }

                        if (STU_OBJ.has("DIV_ID")) {
                            DIV_ID = Byte.parseByte(STU_OBJ.getString("DIV_ID"));
                        }

                        if (STU_OBJ.has("DIV_NAME")) {
                            DIV_NAME = STU_OBJ.getString("DIV_NAME");
                        }

                        if (STU_OBJ.has("GENDER")) {
                            // An empty GENDER string throws at charAt(0) and drops the batch like
                            // any other bad entry.
                            GENDER = STU_OBJ.getString("GENDER").charAt(0);
                        }

                        if (STU_OBJ.has("BRAN_DEP")) {
                            BRAN_DEP = STU_OBJ.getString("BRAN_DEP");
                        }

                        if (STU_OBJ.has("CLASS_DIV")) {
                            CLASS_DIV = STU_OBJ.getString("CLASS_DIV");
                        }

                        if (STU_OBJ.has("IMG_URL")) {
                            IMG_URL = STU_OBJ.getString("IMG_URL");
                        }

                        // STU_ID starts as "", so an entry with no STU_ID throws here. Each row is
                        // tagged with USER_ID, which getStudents filters on.
                        Data = new Students_ENTITY(USER_ID, BRAN_ID, Long.parseLong(STU_ID),
                                BRAN_NAME, STU_NAME, DEP_ID, DEP_NAME,
                                LEVEL_ID, LEVEL_NAME, CLASS_ID, CLASS_NAME,
                                DIV_ID, DIV_NAME, GENDER, BRAN_DEP, CLASS_DIV, IMG_URL);
                        ROWS.add(Data);
                    }
                    // Replaces the rows LIST held, only after every entry has parsed, so a bad
                    // entry leaves the stored list as it was. LIST has to hold the stored rows at
                    // this point for the old entries to be removed.
                    STUDENTS_DAO.delete(LIST);
                    STUDENTS_DAO.insert(ROWS);
                    // This post is queued before the UI update below, on the same view, so the
                    // main thread sets LIST to ROWS before the adapter is handed LIST.
                    CARD_NO_DATA.post(() -> LIST = ROWS);
                }

            } catch (Exception ignored) {
            }

            // Runs even when "result" is not an array or parsing threw, so the refresh spinner and
            // progress bar always stop, unless the user has left the screen.
            CARD_NO_DATA.post(() -> {

                try {
                    if (SRL != null) {
                        SRL.setRefreshing(false);
                    }
                    PB.hide();

                    RV_ADAPTER.setITEMS(LIST);
                    RV_ADAPTER.notifyDataSetChanged();

                    SR.edit().putInt("STU_LIST_COUNT", LIST.size()).apply();
                    ((AC_MAIN) requireActivity()).SET_FAB();

                    // An empty result shows the no-data card; the reload layout stays hidden
                    // because the request itself succeeded.
                    if (LIST.size() == 0) {
                        CARD_NO_DATA.setVisibility(View.VISIBLE);
                    } else {
                        CARD_NO_DATA.setVisibility(View.GONE);
                    }
                } catch (Exception ignored) {

                }
            });
        }).start();
    }

    /**
     * The reload layout appears only when LIST is empty, so a failed pull over stored rows keeps
     * them on screen without a prompt.
     */
    private void STUDENTS_ERROR(VolleyError error) {
        if (SRL != null) {
            SRL.setRefreshing(false);
        }
        PB.hide();
        if (error instanceof NetworkError) {

        } else if (error instanceof ServerError) {

        } else if (error instanceof AuthFailureError) {

        } else if (error instanceof ParseError) {

        } else if (error instanceof TimeoutError) {

        }
        if (LIST.size() == 0) {
            L_RELOAD_DATA.setVisibility(View.VISIBLE);
        } else {
            L_RELOAD_DATA.setVisibility(View.GONE);
        }
    }

    //---------------------------------------- DELETE STUDENT -----------------------------------------------------------------------------

    Thread DELETE_STU_THREAD = new Thread(() -> {

        // requireActivity throws if the fragment was detached before this thread ran; the thread
        // then ends before anything is deleted.
        App_DB DB = App_DB.getInstance(requireActivity().getApplicationContext());
        Students_DAO STUDENTS_DAO = DB.getStudentsDAO();

        // Room marks the transaction successful only after the block returns, so if LIST.remove
        // throws, the row delete is rolled back.
        DB.runInTransaction(() -> {
            STUDENTS_DAO.delete(SELECTED_STUDENT);
            // Removes the first element of LIST equal to SELECTED_STUDENT, or nothing if no
            // element is equal.
            LIST.remove(SELECTED_STUDENT);
        });

        CARD_NO_DATA.post(() -> {
            try {
                // The removed position is not kept, so the whole list is redrawn.
                RV_ADAPTER.notifyDataSetChanged();

                SR.edit().putInt("STU_LIST_COUNT", LIST.size()).apply();
                ((AC_MAIN) getActivity()).SET_FAB();

                Snackbar.make(requireView(), "تمت عملية الحذف بنجاح", Snackbar.LENGTH_LONG).show();

                // Only the empty case needs handling, since with rows left the no-data card is
                // already hidden.
                if (LIST.size() == 0) {
                    CARD_NO_DATA.setVisibility(View.VISIBLE);
                }
            } catch (Exception ignored) {
            }

        });

    });

    /**
     * Reached only through the confirm dialog, so SELECTED_STUDENT holds the student from the
     * long-press that opened the sheet.
     */
    private void DELETE_STUDENT() {

        USER_ID = SR.getString("REF_USER_ID", "-1");

        String URL = getString(R.string.website_base_url) + "stm/stu_delete.php";

        // Cancels any delete still pending, so only this request's answer reaches the handlers.
        AppSingleton.getInstance(getActivity().getApplicationContext()).cancelPendingRequests(NETWORK_TAG2);

        // The progress dialog cannot be dismissed by the user; it goes away only when a delete
        // handler hides it.
        SHOW_PROGRESS();

        DELETE_STUDENT_REQUEST(URL);
    }

    private void DELETE_STUDENT_REQUEST(String URL) {
        // If building or queuing the request throws, neither handler runs, so the progress dialog
        // shown just before stays up.
        try {

            final JSONObject params = new JSONObject();

            params.put("na", "NA_VALUE_PLACEHOLDER");
            params.put("app_version", 18);

            params.put("user_id", USER_ID);
            params.put("bran_id", SELECTED_STUDENT.BRAN_ID);
            params.put("stu_id", SELECTED_STUDENT.STU_ID);


            JsonObjectRequest JOR = new JsonObjectRequest(Request.Method.POST, URL, params, this::DELETE_STUDENT_RESPONSE, this::DELETE_STUDENT_ERROR);

            JOR.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            JOR.setTag(NETWORK_TAG2);
            JOR.setShouldCache(false);

            AppSingleton.getInstance(requireActivity().getApplicationContext()).addToRequestQueue(JOR);
        } catch (Exception ignored) {
        }
    }

    private void DELETE_STUDENT_RESPONSE(JSONObject response) {

        try {

            // The progress dialog is hidden before either outcome is handled, including the error
            // dialog shown from the catch.
            PD.hide();

            // Only an exact, case-sensitive "OK" counts as success. DELETE_STU_THREAD is run as a
            // Runnable inside a new Thread because a Thread can be started only once.
            if (response.getString("result").equals("OK")) new Thread(DELETE_STU_THREAD).start();
            else {
                // A failure reply without a "message" key throws and falls through to the generic
                // error dialog in the catch.
                String message = response.getString("message");
                SHOW_DIALOG(false, message);
            }

        } catch (Exception ex) {
            SHOW_DIALOG(false, "معذرةً حدث خطأ الرجاء المحاولة مرة اخرى");
        }

    }

    /**
     * Timeouts get a Snackbar rather than a dialog, and an error of any type not listed only hides
     * the progress indicators.
     */
    private void DELETE_STUDENT_ERROR(VolleyError error) {

        if (SRL != null) {
            SRL.setRefreshing(false);
        }
        PB.hide();
        PD.hide();

        if (error instanceof NetworkError) {
            SHOW_DIALOG(false, "جهازك غير متصل بشبكة الانترنت");
        } else if (error instanceof ServerError) {
            SHOW_DIALOG(false, "معذرةً حدث خطأ الرجاء المحاولة مرة اخرى");
        } else if (error instanceof AuthFailureError) {
            SHOW_DIALOG(false, "معذرةً حدث خطأ الرجاء المحاولة مرة اخرى");
        } else if (error instanceof ParseError) {
            SHOW_DIALOG(false, "معذرةً حدث خطأ الرجاء المحاولة مرة اخرى");
        } else if (error instanceof TimeoutError) {
            Snackbar.make(getView(), "انتهى وقت الطلب الرجاء إعادة المحاولة", Snackbar.LENGTH_LONG).show();
        }

    }

    /**
     * Every call in this class passes false, so the dialog always gets the error title and, when
     * it loads, the error icon.
     */
    private void SHOW_DIALOG(Boolean IS_OK, String Message) {
        try {
            Drawable dr = null;

            if (!IS_OK) {
                try {
                    dr = AppCompatDrawableManager.get().getDrawable(requireActivity(), R.drawable.ic_error_outline);
                } catch (Exception ignored) {
                }
            }

            // The builder is kept between calls, so an icon set by an earlier call is still on it
            // if a later load of the drawable fails.
            if (ADB == null) {
                ADB = new AlertDialog.Builder(requireActivity());
            }

            if (IS_OK) {
                ADB.setTitle("");
            } else {
                ADB.setTitle("خطأ");
            }

            ADB.setMessage(Message);

            // A positive button with no listener just closes the dialog.
            ADB.setPositiveButton("موافق", null);

            if (dr != null) {
                ADB.setIcon(dr);
            }

            // Builder.show creates and shows a new dialog on each call from the shared settings.
            ADB.show();

        } catch (Exception ignored) {
        }
    }

    /**
     * Created once and reused for every delete; its message is set only at creation.
     */
    private void SHOW_PROGRESS() {
        if (PD == null) {
            PD = new ProgressDialog(getActivity());

            PD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            PD.setIndeterminate(true);
            PD.setMessage("حذف الطالب ...");

            PD.setCancelable(false);
        }
        PD.show();
    }

    //-------------------------------- ADD A STUDENT RECEIVED AS JSON TO THE LIST ------------------------------------

    public void ADD_STUDENT_TO_LIST(Object STU) {

        // Inputs that are not a JSONObject, null included, are ignored.
        if (!(STU instanceof JSONObject)) return;

        try {
            ADD_STUDENTS_LIST_THREAD(STU);
        } catch (Exception ignored) {
        }
    }


    //---------------------------------------------- DESTROY ------------------------------------------------------------------------------

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling both tags stops Volley from delivering a list or delete answer to a fragment
        // that is being destroyed.
        AppSingleton.getInstance(requireActivity().getApplicationContext()).cancelPendingRequests(NETWORK_TAG1);
        AppSingleton.getInstance(requireActivity().getApplicationContext()).cancelPendingRequests(NETWORK_TAG2);
    }

    //----------------------------------------------- THREADS -----------------------------------------------------------------------------

    void ADD_STUDENTS_LIST_THREAD(Object STU) {
        new Thread(() -> {
            try {
                // getContext returns null once the fragment is detached; the call then throws, the
                // catch returns, and nothing is added.
                SR = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());

                USER_ID = SR.getString("REF_USER_ID", "-1");
                JSONObject STUDENT = (JSONObject) STU;

                // Ids default to "0" so the parse calls below succeed when a key is missing. A
                // value that is present but not a number, or out of range such as "300" for a
                // byte, still throws.
                String BRAN_ID = "0", DEP_ID = "0", LEVEL_ID = "0", CLASS_ID = "0", DIV_ID = "0";
                String STU_ID = "0";

                String BRAN_NAME = "", DEP_NAME = "", STU_NAME = "", LEVEL_NAME = "",
                        CLASS_NAME = "", DIV_NAME = "", BRAN_DEP = "",
                        CLASS_DIV = "", IMG_URL = "";

                String GENDER = "M";

                if (STUDENT.has("BRAN_ID")) {
                    BRAN_ID = STUDENT.getString("BRAN_ID");
                }

                if (STUDENT.has("BRAN_NAME")) {
                    BRAN_NAME = STUDENT.getString("BRAN_NAME");
                }

                if (STUDENT.has("STU_ID")) {
                    STU_ID = STUDENT.getString("STU_ID");
                }

                if (STUDENT.has("STU_NAME")) {
                    STU_NAME = STUDENT.getString("STU_NAME");
                }

                if (STUDENT.has("DEP_ID")) {
                    DEP_ID = STUDENT.getString("DEP_ID");
                }

                if (STUDENT.has("DEP_NAME")) {
                    DEP_NAME = STUDENT.getString("DEP_NAME");
                }

                if (STUDENT.has("LEVEL_ID")) {
                    LEVEL_ID = STUDENT.getString("LEVEL_ID");
                }

                if (STUDENT.has("LEVEL_NAME")) {
                    LEVEL_NAME = STUDENT.getString("LEVEL_NAME");
                }


                if (STUDENT.has("CLASS_ID")) {
                    CLASS_ID = STUDENT.getString("CLASS_ID");
                }

                if (STUDENT.has("CLASS_NAME")) {
                    CLASS_NAME = STUDENT.getString("CLASS_NAME");
                }

                if (STUDENT.has("DIV_ID")) {
                    DIV_ID = STUDENT.getString("DIV_ID");
                }

                if (STUDENT.has("DIV_NAME")) {
                    DIV_NAME = STUDENT.getString("DIV_NAME");
                }

                if (STUDENT.has("GENDER")) {
                    GENDER = STUDENT.getString("GENDER");
                }

                if (STUDENT.has("BRAN_DEP")) {
                    BRAN_DEP = STUDENT.getString("BRAN_DEP");
                }

                if (STUDENT.has("CLASS_DIV")) {
                    CLASS_DIV = STUDENT.getString("CLASS_DIV");
                }

                if (STUDENT.has("IMG_URL")) {
                    IMG_URL = STUDENT.getString("IMG_URL");
                }

                // Every number is parsed here after all keys are read, so one bad id or an empty
                // GENDER string discards the whole student before anything is stored.
                Students_ENTITY Data = new Students_ENTITY(USER_ID, Byte.parseByte(BRAN_ID), Long.parseLong(STU_ID),
                        BRAN_NAME, STU_NAME, Byte.parseByte(DEP_ID), DEP_NAME,
                        Byte.parseByte(LEVEL_ID), LEVEL_NAME, Byte.parseByte(CLASS_ID), CLASS_NAME,
                        Byte.parseByte(DIV_ID), DIV_NAME, GENDER.charAt(0), BRAN_DEP, CLASS_DIV, IMG_URL);
                // Added to the table and to LIST so the screen and the stored copy both include
                // the new student.
                STUDENTS_DAO.insert(Data);
                // The new student is appended to LIST and stays there until the next network load
                // replaces LIST with the server's list.
                LIST.add(Data);

            } catch (Exception ignored) {
                // Nothing was added, so no success is shown.
                return;
            }

            // The no-data card is hidden outright, since LIST now holds at least the added
            // student.
            CARD_NO_DATA.post(() -> {
                RV_ADAPTER.notifyDataSetChanged();
                CARD_NO_DATA.setVisibility(View.GONE);
                SR.edit().putInt("STU_LIST_COUNT", LIST.size()).apply();
                ((AC_MAIN) requireActivity()).SET_FAB();
                Snackbar.make(requireView(), "تمت عملية الاضافة بنجاح", Snackbar.LENGTH_LONG).show();
            });
        }).start();
    }

}
