/*
 * Runs the app's main screen: a navigation drawer, three tabbed pages, a floating action button,
 * and the login and logout flow. onCreate finds the views, builds the pager, attaches a
 * Room-backed unread badge to tab 0 and registers two activity-result launchers. SHOW_LOG_IN
 * starts one of those launchers. Their OK results and LOGOUT_RESPONSE swap page 1 between the
 * welcome and student-list fragments, move the badge and message-list observers between user ids,
 * and toggle the logout and send-notes menu items. The preference REF_USER_ID holds the current
 * user id, where "-1" means logged out, and onResume schedules an FCM token worker whenever stored
 * flags call for it.
 */
package com.norrovik.school.ACTIVITIES;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norrovik.school.ADAPTERS.ViewPagerAdapter;
import com.norrovik.school.CLASSES.AppSingleton;
import com.norrovik.school.DB_ROOM.App_DB;
import com.norrovik.school.DB_ROOM.Message_Summery_DAO;
import com.norrovik.school.DB_ROOM.Students_DAO;
import com.norrovik.school.FRAGMENTS.FR_MAIN;
import com.norrovik.school.FRAGMENTS.FR_MESSAGE_LIST;
import com.norrovik.school.FRAGMENTS.FR_MODAL;
import com.norrovik.school.FRAGMENTS.FR_MODAL_ADD_STU;
import com.norrovik.school.FRAGMENTS.FR_SYS_STU_LIST;
import com.norrovik.school.FRAGMENTS.FR_SYS_WELCOME;
import com.norrovik.school.NewMessageNotification;
import com.norrovik.school.R;
import com.norrovik.school.UTILITES.Tools;
import com.norrovik.school.WORKERS.FCM_TOKEN_REFRESH_WORKER;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Relies on the base class for the shared members used throughout: SR for preferences, FRC for
 * remote colour strings, PD for the progress dialog, and the two menus.
 */
public class AC_MAIN extends AC__MASTER {
    private TabLayout TL;
    private ViewPager VP;
    private ViewPagerAdapter VP_AD;
    private FloatingActionButton FAB;
    /**
     * Built once in onCreate and reused: each logout tap from the drawer calls create() on it, and
     * "yes" runs LOG_OUT.
     */
    private AlertDialog.Builder D;
    /**
     * Inputs for SHOW_MODAL. SHOW_ABOUT_APP sets them just before calling it, so whatever values
     * they hold when SHOW_MODAL runs are passed to FR_MODAL.
     */
    private int IMAGE_OF_MODAL = 0;
    private String TITLE_OF_MODAL = "";
    private String TXT_OF_MODAL = "";
    private String MODAL_TYPE = "";
    /**
     * Records which icon SET_FAB last put on the button, because the click handler branches on
     * this id rather than reading it back from the button.
     */
    int FAB_IMG_RESOURCE;
    /**
     * Kept as a field so the login and logout paths can call SET_OBSERVER on the same instance the
     * pager shows as page 0.
     */
    Fragment frMessageList;
    DrawerLayout DL;
    Message_Summery_DAO MSD;
    NavigationView NV;
    ActionBarDrawerToggle ABTL;
    View sheetView;
    BottomSheetDialog mBottomSheetDialog;
    /**
     * Set to the activity itself so the launcher lambdas and LOGOUT_RESPONSE can pass it to
     * observe and removeObservers.
     */
    LifecycleOwner lifecycleOwner;
    ActivityResultLauncher<Intent> launchUI, launchPHONE;


    @Override
    protected int LAYOUT_RES_ID() {
        return R.layout.ac_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Base-class fields, assigned ahead of super.onCreate so they already hold these
            // values while it runs.
            TB_SHOW_HOME_AS_UP = false;
            TB_TITLE = getString(R.string.app_bar_title);
            super.onCreate(savedInstanceState);

            Toolbar toolbar = findViewById(R.id.toolbar);
            DL = findViewById(R.id.drawer_layout);
            NV = findViewById(R.id.nav_view);
            // The drawer menu is kept in a base field so the login and logout callbacks can toggle
            // its items later.
            MAIN_NAVIGATION_MENU = NV.getMenu();
            SET_NAVIGATION_ITEMS();

            // The toggle links the drawer to the toolbar's hamburger icon. syncState aligns the
            // icon with the drawer's current open or closed state.
            ABTL = new ActionBarDrawerToggle(this, DL, toolbar, R.string.drawer_open, R.string.drawer_close);
            ABTL.getDrawerArrowDrawable().setColor(Color.parseColor("#FFFFFF"));
            DL.addDrawerListener(ABTL);
            ABTL.syncState();

            // Reset each time the screen is created.
            SR.edit().putBoolean("IS_CHAT_STARTED", false).apply();

            D = new AlertDialog.Builder(this);
            D.setMessage(" هل تريد بالتأكيد تسجيل الخروج ؟");
            D.setPositiveButton("نعم", (di, i) -> LOG_OUT());
            D.setNegativeButton("لا", null);

            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            // When Play services are missing or outdated, a resolution dialog appears only if the
            // user can fix the error. Other errors are ignored and setup continues.
            int result = googleAPI.isGooglePlayServicesAvailable(this);
            if (result != ConnectionResult.SUCCESS) {
                if (googleAPI.isUserResolvableError(result)) {
                    googleAPI.getErrorDialog(this, result, 6).show();
                }
            }

            // Order matters here: HANDLE_EVENTS and SetUpViewPager use TL, VP and FAB from
            // FIND_VIEWS, and the badge observer below needs the custom tab views that
            // SetUpViewPager creates.
            FIND_VIEWS();
            HANDLE_EVENTS();
            SetUpViewPager();

            // Color.parseColor throws on a malformed remote value. The tabs then keep their
            // colours, and the badge observer and launcher registration below still run.
            try {
                TL.setBackgroundColor(Color.parseColor(FRC.getString("RC_TabBgColor")));
                TL.setSelectedTabIndicatorColor(Color.parseColor(FRC.getString("RC_TabIndicatorColor")));
                TL.setTabTextColors(
                        Color.parseColor(FRC.getString("RC_TabNotSelectedColor")),
                        Color.parseColor(FRC.getString("RC_TabSelectedColor")));
            } catch (Exception ignored) {
            }

            // A logged-out user reads as "-1", so the badge then counts messages stored under that
            // id.
            String userId = SR.getString("REF_USER_ID", "-1");
            MSD = App_DB.getInstance(getApplicationContext()).getMessagesSummeryDAO();
            // The LiveData emits whenever the counted rows change. A positive count shows the
            // number on tab 0's badge, and zero or less hides the badge.
            MSD.getBadgeOfMessages(userId, (byte) 2).observe(this, integer -> {
                TextView badge = TL.getTabAt(0).getCustomView().findViewById(R.id.badge_counter);
                if (integer > 0) {
                    badge.setVisibility(View.VISIBLE);
                    badge.setText(String.valueOf(integer));
                } else {
                    badge.setVisibility(View.GONE);
                }
            });
            lifecycleOwner = this;

            // Registered in onCreate because activity-result launchers must exist before the
            // activity starts. SHOW_LOG_IN uses this one for the password login screen.
            launchUI = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    activityResult -> {
                        // On success, page 1 becomes the student list. The badge and message-list
                        // observers move from the logged-out id "-1" to the id now stored, and the
                        // logged-in menu items appear. Any other result code leaves the screen
                        // unchanged.
                        if (activityResult.getResultCode() == RESULT_OK) {
                            DISPLAY_STU_LIST();
                            String newUserId = SR.getString("REF_USER_ID", "-1");
                            MSD.getBadgeOfMessages("-1", (byte) 2).removeObservers(lifecycleOwner);
                            MSD.getBadgeOfMessages(newUserId, (byte) 2).observe(lifecycleOwner, integer -> {
                                TextView badge = TL.getTabAt(0).getCustomView().findViewById(R.id.badge_counter);
                                if (integer > 0) {
                                    badge.setVisibility(View.VISIBLE);
                                    badge.setText(String.valueOf(integer));
                                } else {
                                    badge.setVisibility(View.GONE);
                                }

                            });
                            ((FR_MESSAGE_LIST) frMessageList).SET_OBSERVER("-1", newUserId, true);
                            if (MAIN_OPTIONS_MENU != null) {
                                MAIN_OPTIONS_MENU.findItem(R.id.action_log_out).setVisible(true);
                                MAIN_OPTIONS_MENU.findItem(R.id.action_send_notes).setVisible(true);
                            }
                            if (MAIN_NAVIGATION_MENU != null) {
                                MAIN_NAVIGATION_MENU.findItem(R.id.action_log_out).setVisible(true);
                                MAIN_NAVIGATION_MENU.findItem(R.id.action_send_notes).setVisible(true);
                            }

                        }
                    }
            );
            // Result of the FirebaseUI phone sign-in. The user id is derived from the Firebase
            // user's phone number instead of being read from preferences.
            launchPHONE = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    activityResult -> {
                        if (activityResult.getResultCode() == RESULT_OK) {
                            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                            // Every "+" becomes "10". For example, "+12025550123" turns into the
                            // id "1012025550123".
                            String phoneNum = user.getPhoneNumber().replace("+", "10");
                            SR.edit().putString("REF_USER_ID", phoneNum).apply();
                            // Clearing this flag makes DATA_OF_FCM_SERVER, on the next resume,
                            // find TOKEN_STATE false and enqueue the token worker for the new
                            // user.
                            SR.edit().putBoolean("REF_IS_TOKEN_SENT", false).apply();
                            DISPLAY_STU_LIST();
                            String newUserId = SR.getString("REF_USER_ID", "-1");
                            MSD.getBadgeOfMessages("-1", (byte) 2).removeObservers(lifecycleOwner);
                            MSD.getBadgeOfMessages(newUserId, (byte) 2).observe(lifecycleOwner, integer -> {
                                TextView badge = TL.getTabAt(0).getCustomView().findViewById(R.id.badge_counter);
                                if (integer > 0) {
                                    badge.setVisibility(View.VISIBLE);
                                    badge.setText(String.valueOf(integer));
                                } else {
                                    badge.setVisibility(View.GONE);
                                }

                            });
                            ((FR_MESSAGE_LIST) frMessageList).SET_OBSERVER("-1", newUserId, true);
                            if (MAIN_OPTIONS_MENU != null) {
                                MAIN_OPTIONS_MENU.findItem(R.id.action_log_out).setVisible(true);
                                MAIN_OPTIONS_MENU.findItem(R.id.action_send_notes).setVisible(true);
                            }
                            if (MAIN_NAVIGATION_MENU != null) {
                                MAIN_NAVIGATION_MENU.findItem(R.id.action_log_out).setVisible(true);
                                MAIN_NAVIGATION_MENU.findItem(R.id.action_send_notes).setVisible(true);
                            }

                        }
                    }
            );

            // Notifications already on screen are cleared whenever the main screen is created.
            NewMessageNotification.cancelAll(getApplicationContext());
        } catch (Exception e) {
            // Any exception thrown during setup is reported only as a toast, so the screen may be
            // partly initialised afterwards.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the drawer toggle update its icon after a configuration change. ABTL must already
        // be set by onCreate.
        ABTL.onConfigurationChanged(newConfig);
    }


    private void FIND_VIEWS() {
        TL = findViewById(R.id.tabLayout1);
        VP = findViewById(R.id.viewPager1);
        FAB = findViewById(R.id.FAB);
    }


    private void HANDLE_EVENTS() {
        TL.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View selected = tab.getCustomView();
                if (selected != null) {
                    TextView txt = selected.findViewById(R.id.tab_label);
                    ImageView img = selected.findViewById(R.id.tab_icon);
                    try {
                        txt.setTextColor(Color.parseColor(FRC.getString("RC_TabSelectedColor")));
                        img.setColorFilter(Color.parseColor(FRC.getString("RC_TabSelectedColor")),
                                android.graphics.PorterDuff.Mode.SRC_IN);
                    } catch (Exception ignored) {

                    }
                    // Re-evaluates the floating button on each tab change, because only the
                    // student-list page shows it.
                    SET_FAB();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View unSelected = tab.getCustomView();
                if (unSelected != null) {
                    TextView txt = unSelected.findViewById(R.id.tab_label);
                    ImageView img = unSelected.findViewById(R.id.tab_icon);
                    try {
                        txt.setTextColor(Color.parseColor(FRC.getString("RC_TabNotSelectedColor")));
                        img.setColorFilter(Color.parseColor(FRC.getString("RC_TabNotSelectedColor")),
                                android.graphics.PorterDuff.Mode.SRC_IN);
                    } catch (Exception ignored) {
                    }


                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The click action depends on the icon SET_FAB chose: the add-student icon opens the add
        // modal, and the menu icon opens the bottom sheet. Until SET_FAB has run, the field is 0
        // and a click does nothing.
        FAB.setOnClickListener(view -> {
            if (FAB_IMG_RESOURCE == R.drawable.ic_person_add_black_24dp) {
                SHOW_MODAL_ADD_STU();
            } else if (FAB_IMG_RESOURCE == R.drawable.ic_menu_black_24dp) {
                SHOW_BSD();
            }


        });

        // Each of the four handled items runs its action and closes the drawer. Returning true
        // marks the item as handled.
        NV.setNavigationItemSelectedListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.action_send_notes) {
                Intent intent = new Intent(AC_MAIN.this, AC_SEND_NOTES.class);
                startActivity(intent);
            } else if (itemId == R.id.action_log_out) {
                D.create().show();
            } else if (itemId == R.id.action_share_app) {
                SHARE_APP();
            } else if (itemId == R.id.action_about_app) {
                SHOW_ABOUT_APP();
            }
            DL.closeDrawers();
            return true;
        });
    }

    /**
     * The sheet and its listeners are built on the first call only and reused afterwards. Each
     * listener dismisses the sheet and reads REF_USER_ID at click time, so a later login or logout
     * is reflected in the "user_id" extra.
     */
    void SHOW_BSD() {
        if (mBottomSheetDialog == null) {
            mBottomSheetDialog = new BottomSheetDialog(this);
            sheetView = getLayoutInflater().inflate(R.layout.bs_user_menu, null);
            mBottomSheetDialog.setContentView(sheetView);

            sheetView.findViewById(R.id.bs_par_add_stu).setOnClickListener(view -> {
                mBottomSheetDialog.dismiss();
                SHOW_MODAL_ADD_STU();
            });

            sheetView.findViewById(R.id.bs_par_acc_book).setOnClickListener(view -> {
                mBottomSheetDialog.dismiss();
                Intent intent = new Intent(this, AC_SYS__PAR_ACC_BOOK.class);
                intent.putExtra("user_id", SR.getString("REF_USER_ID", "-1"));
                startActivity(intent);
            });
            sheetView.findViewById(R.id.bs_par_grade_month).setOnClickListener(view -> {
                mBottomSheetDialog.dismiss();
                Intent intent = new Intent(this, AC_SYS__PAR_GRADE_MONTH.class);
                intent.putExtra("user_id", SR.getString("REF_USER_ID", "-1"));
                startActivity(intent);
            });
            sheetView.findViewById(R.id.bs_par_grade_sem).setOnClickListener(view -> {
                mBottomSheetDialog.dismiss();
                Intent intent = new Intent(this, AC_SYS__PAR_GRADE_SEM.class);
                intent.putExtra("user_id", SR.getString("REF_USER_ID", "-1"));
                startActivity(intent);
            });
            sheetView.findViewById(R.id.bs_par_abs).setOnClickListener(view -> {
                mBottomSheetDialog.dismiss();
                Intent intent = new Intent(this, AC_SYS__PAR_ABS_BOOK.class);
                intent.putExtra("user_id", SR.getString("REF_USER_ID", "-1"));
                startActivity(intent);
            });


        }
        mBottomSheetDialog.show();
    }


    /**
     * The button is hidden first and shown again only when the current page is a FR_SYS_STU_LIST.
     * With STU_LIST_COUNT at 0 or 1 it offers adding a student; at 2 or more it opens the bottom
     * sheet menu.
     */
    public void SET_FAB() {
        FAB.hide();
        Fragment f = VP_AD.getItem(VP.getCurrentItem());
        if (f instanceof FR_SYS_STU_LIST) {
            int count = SR.getInt("STU_LIST_COUNT", 0);
            if (count < 2) {
                FAB.setImageResource(R.drawable.ic_person_add_black_24dp);
                FAB_IMG_RESOURCE = R.drawable.ic_person_add_black_24dp;
            } else {
                FAB.setImageResource(R.drawable.ic_menu_black_24dp);
                FAB_IMG_RESOURCE = R.drawable.ic_menu_black_24dp;
            }
            FAB.show();
        }
    }

    /**
     * Logged in means REF_USER_ID differs from "-1". Only then are the logout and send-notes
     * drawer items visible.
     */
    void SET_NAVIGATION_ITEMS() {
        String userId = SR.getString("REF_USER_ID", "-1");
        boolean is_user_log = !userId.equals("-1");
        MAIN_NAVIGATION_MENU.findItem(R.id.action_log_out).setVisible(is_user_log);
        MAIN_NAVIGATION_MENU.findItem(R.id.action_send_notes).setVisible(is_user_log);
    }

    /**
     * Builds three pages in a fixed order: 0 is messages, 1 is the welcome page when logged out or
     * the student list when logged in, and 2 is home. Other code relies on these indices, namely
     * tab 0 for the badge and page 1 for ADD_STUDENT_TO_LIST and the replace calls.
     */
    private void SetUpViewPager() {
        String userId = SR.getString("REF_USER_ID", "-1");
        VP_AD = new ViewPagerAdapter(getSupportFragmentManager());
        frMessageList = FR_MESSAGE_LIST.newInstance();
        VP_AD.AddFragment(frMessageList, "الرسائل", R.drawable.ic_message_black_24dp);
        if (userId.equals("-1")) {
            VP_AD.AddFragment(FR_SYS_WELCOME.newInstance(), "متابعة الطلاب", R.drawable.ic_group_black_24dp);
        } else {
            VP_AD.AddFragment(FR_SYS_STU_LIST.newInstance(), "متابعة الطلاب", R.drawable.ic_group_black_24dp);
        }
        VP_AD.AddFragment(FR_MAIN.newInstance(), "الرئيسية", R.drawable.ic_home_black_24dp);

        VP.setAdapter(VP_AD);
        // A limit of 4 covers all three pages, so none of them is destroyed when it goes off
        // screen.
        VP.setOffscreenPageLimit(4);
        TL.setupWithViewPager(VP);
        // Custom views are set after setupWithViewPager, because that call fills the TabLayout
        // with tabs built from the adapter.
        for (int i = 0; i < TL.getTabCount(); i++) {
            TabLayout.Tab tab = TL.getTabAt(i);
            assert tab != null;
            tab.setCustomView(VP_AD.getTabView(i, this));
        }
        // The home tab, index 2, is the one selected at start.
        Objects.requireNonNull(TL.getTabAt(2)).select();
    }

    /**
     * Replaces page 1 in the adapter and also commits the new fragment into par_sys_tab_container
     * after clearing that container's views. Any exception, for example when the container is not
     * found, ends in a short toast.
     */
    private void DISPLAY_STU_LIST() {
        try {
            FR_SYS_STU_LIST fragment = FR_SYS_STU_LIST.newInstance();
            VP_AD.ReplaceFragment(fragment, 1);
            ViewGroup container = findViewById(R.id.par_sys_tab_container);
            int containerId = container.getId();
            container.removeAllViews();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(containerId, fragment)
                    .commit();
            FAB.show();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Counterpart of DISPLAY_STU_LIST, used after logout. It puts the welcome fragment into page 1
     * and the container, and hides the floating button instead of showing it.
     */
    private void DISPLAY_SYS_WELCOME() {
        try {
            FR_SYS_WELCOME fragment = FR_SYS_WELCOME.newInstance();
            VP_AD.ReplaceFragment(fragment, 1);
            ViewGroup container = findViewById(R.id.par_sys_tab_container);
            int containerId = container.getId();
            container.removeAllViews();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(containerId, fragment)
                    .commit();
            FAB.hide();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void SHOW_ABOUT_APP() {
        MODAL_TYPE = "about";
        IMAGE_OF_MODAL = R.drawable.ic_round;
        TITLE_OF_MODAL = "";
        TXT_OF_MODAL = "الإصدار 1.4.1\n" +
                "برمجة م . خالد منير فارس\n" + "developer@mail.example" + "\n";
        SHOW_MODAL();
    }

    /**
     * Any previous dialog tagged "modal" is removed in the same transaction, so at most one
     * remains. show(ft, tag) commits the transaction, and addToBackStack lets Back undo it.
     */
    private void SHOW_MODAL() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("modal");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        FR_MODAL.newInstance(
                MODAL_TYPE,
                IMAGE_OF_MODAL,
                TITLE_OF_MODAL,
                TXT_OF_MODAL).show(ft, "modal");
    }

    /**
     * Same pattern as SHOW_MODAL, under the separate tag "modal2", for the add-student dialog.
     */
    private void SHOW_MODAL_ADD_STU() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("modal2");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        FR_MODAL_ADD_STU.newInstance().show(ft, "modal2");
    }

    private void LOG_OUT() {
        SHOW_PROGRESS_DIALOG("تسجيل الخروج ...");
        String TOKEN_ID = SR.getString("TOKEN_ID", "");
        // A stored token shorter than six characters is treated as missing. The token is fetched
        // and stored first, and the request is sent after that; a failed fetch closes the dialog.
        if (TOKEN_ID.length() > 5) {
            LOGOUT_REQUEST(TOKEN_ID);
        } else {
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(this, s -> {
                SR.edit().putString("TOKEN_ID", s).apply();
                LOGOUT_REQUEST(s);
            }).addOnFailureListener(this, e -> {
                PD.hide();
                Snackbar.make(VP, "معذرةً حدث خطأ الرجاء المحاولة مرة اخرى", Snackbar.LENGTH_LONG).show();
            });
        }
    }

    /**
     * Any pending request tagged LOGOUT is cancelled first, so repeated taps leave only the newest
     * one queued. The POST uses a 10-second timeout with Volley's default retries and is never
     * cached. The reply goes to LOGOUT_RESPONSE or LOGOUT_ERROR.
     */
    private void LOGOUT_REQUEST(String TOKEN_ID) {
        try {
            String jsonUrl = getString(R.string.website_base_url) + "json/logout.php";
            AppSingleton.getInstance(getApplicationContext()).cancelPendingRequests("LOGOUT");
            JSONObject P = new JSONObject();
            P.put("na", "YOUR_APP_KEY");
            P.put("app_version", 18);
            P.put("token_id", TOKEN_ID);
            P.put("android_id", Tools.GET_ANDROID_ID(getApplicationContext()));
            P.put("can_pull", "Y");
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, jsonUrl, P, this::LOGOUT_RESPONSE, this::LOGOUT_ERROR);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjectRequest.setTag("LOGOUT");
            jsonObjectRequest.setShouldCache(false);
            AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
        } catch (Exception ignored) {

        }
    }

    /**
     * Only a "result" of "OK" logs the user out locally. Any other value only hides the progress
     * dialog. A reply without "result" throws JSONException and shows the retry snackbar.
     */
    private void LOGOUT_RESPONSE(JSONObject response) {
        Log.d("Log out response", response.toString());

        PD.hide();
        try {
            if (response.getString("result").equals("OK")) {
                String userId = SR.getString("REF_USER_ID", "-1");
                // The old id is read before being overwritten, so the observers tied to it can be
                // detached. Both the badge and the message list then switch to "-1".
                MSD.getBadgeOfMessages(userId, (byte) 2).removeObservers(lifecycleOwner);
                SR.edit().putString("REF_USER_ID", "-1").apply();
                // Set to true so a logged-out session does not make DATA_OF_FCM_SERVER enqueue the
                // token worker on that flag alone.
                SR.edit().putBoolean("REF_IS_TOKEN_SENT", true).apply();
                MSD.getBadgeOfMessages("-1", (byte) 2).observe(lifecycleOwner, integer -> {
                    TextView badge = TL.getTabAt(0).getCustomView().findViewById(R.id.badge_counter);
                    if (integer > 0) {
                        badge.setVisibility(View.VISIBLE);
                        badge.setText(String.valueOf(integer));
                    } else {
                        badge.setVisibility(View.GONE);
                    }

                });
                ((FR_MESSAGE_LIST) frMessageList).SET_OBSERVER(userId, "-1", true);
                try {
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        FirebaseAuth.getInstance().signOut();
                    }
                } catch (Exception e) {

                }
                DISPLAY_SYS_WELCOME();
                // Runs on a separate thread because Room refuses queries on the main thread by
                // default. Failures are swallowed, so the stored student rows may remain.
                new Thread(() -> {
                    try {
                        Students_DAO SD = App_DB.getInstance(getApplicationContext()).getStudentsDAO();
                        SD.delete(SD.getAllStudents());
                    } catch (Exception ignored) {

                    }
                }).start();
                if (MAIN_OPTIONS_MENU != null) {
                    MAIN_OPTIONS_MENU.findItem(R.id.action_log_out).setVisible(false);
                    MAIN_OPTIONS_MENU.findItem(R.id.action_send_notes).setVisible(false);
                }
                if (MAIN_NAVIGATION_MENU != null) {
                    MAIN_NAVIGATION_MENU.findItem(R.id.action_log_out).setVisible(false);
                    MAIN_NAVIGATION_MENU.findItem(R.id.action_send_notes).setVisible(false);
                }

            }
        } catch (Exception e) {
            PD.hide();
            Snackbar.make(VP, "معذرةً حدث خطأ الرجاء المحاولة مرة اخرى", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * The dialog is hidden for every error, but a snackbar appears only for network, server, parse
     * and timeout errors. Any other VolleyError subclass shows no message.
     */
    private void LOGOUT_ERROR(VolleyError error) {
        PD.hide();
        Log.d("Log out response", error.toString());
        if (error instanceof NetworkError) {
            Snackbar.make(VP, "جهازك غير متصل بشبكة الانترنت", Snackbar.LENGTH_LONG).show();
        } else if (error instanceof ServerError) {
            Snackbar.make(VP, "Server error", Snackbar.LENGTH_LONG).show();
        } else if (error instanceof ParseError) {
            Snackbar.make(VP, "Parse error", Snackbar.LENGTH_LONG).show();
        } else if (error instanceof TimeoutError) {
            Snackbar.make(VP, "انتهى وقت الطلب الرجاء إعادة المحاولة", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Stops with an alert when there is no connection. "UI_PWD" opens AC_LOGIN through launchUI,
     * and "PHONE" opens FirebaseUI phone sign-in through launchPHONE. Any other value does
     * nothing.
     */
    public void SHOW_LOG_IN(String logWay) {
        if (Tools.CHECK_CONNECTIVITY(this).equalsIgnoreCase("NOT_CONNECTED")) {
            SHOW_ALERT(this, "جهازك غير متصل بشبكة الانترنت");
            return;
        }
        if (logWay.equalsIgnoreCase("UI_PWD")) {
            Intent intent = new Intent(this, AC_LOGIN.class);
            launchUI.launch(intent);
        } else if (logWay.equalsIgnoreCase("PHONE")) {
            List<AuthUI.IdpConfig> providers = Collections.singletonList(
                    new AuthUI.IdpConfig.PhoneBuilder().setDefaultCountryIso("Ye").build());
            try {
                Intent in = AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .build();
                launchPHONE.launch(in);
            } catch (Exception ignore) {
            }
        }

    }

    /**
     * Called from onResume, so it is re-checked whenever the screen comes to the front. The worker
     * is queued when any of the four stored conditions is not met.
     */
    private void DATA_OF_FCM_SERVER() {
        // check for UNSUB TOPIC and SUB TOPIC and TOKEN state
        boolean UNSUB_STATE = SR.getBoolean("REF_IS_ALL_TOPIC_UNSUBSCRIBE", false);
        boolean SUB_STATE = SR.getBoolean("REF_IS_ALL2_TOPIC_SUBSCRIBE", false);
        boolean TOKEN_STATE = SR.getBoolean("REF_IS_TOKEN_SENT", false);
        int APP_VERSION_NUM = SR.getInt("REF_ONLINE_APP_VERSION", 0);
        if (!UNSUB_STATE || !SUB_STATE || !TOKEN_STATE || APP_VERSION_NUM != 18) {
            // The unique name with KEEP means that while one token worker is still pending, later
            // resumes add no second one. The worker runs only once a network connection is
            // available.
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(FCM_TOKEN_REFRESH_WORKER.class).setConstraints(constraints).build();
            // Without a stored token, one is fetched and saved before enqueuing. If the fetch
            // fails, nothing is queued until the next resume.
            if (SR.getString("TOKEN_ID", "").equals("")) {
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(this, s -> {
                    SR.edit().putString("TOKEN_ID", s).apply();
                    WorkManager.getInstance(getApplicationContext()).beginUniqueWork("FCM_TOKEN_WORKER", ExistingWorkPolicy.KEEP, request).enqueue();
                });
            } else {
                WorkManager.getInstance(getApplicationContext()).beginUniqueWork("FCM_TOKEN_WORKER", ExistingWorkPolicy.KEEP, request).enqueue();
            }
        }

        // only whether a token is stored, never its value
        Log.d("Token id ", SR.getString("TOKEN_ID", "").isEmpty() ? "empty" : "set");
    }


    @Override
    protected void onResume() {
        super.onResume();
        DATA_OF_FCM_SERVER();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any logout request still in flight, so its callbacks do not run after the
        // activity is gone.
        AppSingleton.getInstance(getApplicationContext()).cancelPendingRequests("LOGOUT");
        long lastDeleteTime = SR.getLong("LAST_DELETE_CATCH_TIME", 0L);
        // The disk cache is cleared only when the last recorded clear is older than now minus this
        // fixed millisecond interval. A stored value of 0 means no clear has happened yet, so the
        // cache is cleared.
        long TIME_TO_DELETE_CACHE = System.currentTimeMillis() - 2160000000L;
        if (TIME_TO_DELETE_CACHE > lastDeleteTime) {
            // Glide's disk cache must be cleared off the main thread. The timestamp is written
            // only after clearDiskCache returns without throwing.
            new Thread(() -> {
                try {
                    Glide.get(getApplicationContext()).clearDiskCache();
                    SR.edit().putLong("LAST_DELETE_CATCH_TIME", System.currentTimeMillis()).apply();
                } catch (Exception ignored) {
                }
            }).start();
        }
    }

    /**
     * Forwards the student only when page 1 currently holds the student list. On the welcome page
     * the call is silently dropped.
     */
    public void ADD_STUDENT_TO_LIST(Object STU) {
        Fragment f = VP_AD.getItem(1);
        if (f instanceof FR_SYS_STU_LIST) {
            ((FR_SYS_STU_LIST) f).ADD_STUDENT_TO_LIST(STU);
        }
    }

    /**
     * Opens the system chooser with a plain-text subject and body taken from string resources.
     */
    private void SHARE_APP() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String subject = getString(R.string.share_app_subject_message);
        String body = getString(R.string.share_app_body_message);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(intent, "مشاركة باستخدام"));
    }


}
