/*
 * Exercises logging in and out, the parent's student list on AC_MAIN, adding and deleting a
 * student, and the student home AC_ST_MAIN. It runs under Robolectric against the school server on
 * PORT and the app's Room database. Tests seed the stored user with logIn or the database with
 * offMain before opening AC_MAIN, then drive the UI by clicks and use waitFor because answers and
 * database work arrive asynchronously. studentCount reports a number only once the list fragment's
 * adapter count matches the STU_LIST_COUNT preference; storedStudents counts database rows for
 * comparison. Tests that stop the server start a new one on the same PORT before they need it
 * again.
 */
package com.norrovik.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.firebase.ui.auth.SignInStandInActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.norrovik.school.ACTIVITIES.AC_CHAT;
import com.norrovik.school.ACTIVITIES.AC_LOGIN;
import com.norrovik.school.ACTIVITIES.AC_MAIN;
import com.norrovik.school.ACTIVITIES.AC_ST_MAIN;
import com.norrovik.school.ACTIVITIES.AC_SYS_ABS_BOOK;
import com.norrovik.school.ACTIVITIES.AC_SYS_ACCOUNT_BOOK;
import com.norrovik.school.ACTIVITIES.AC_SYS_EVALUATION;
import com.norrovik.school.ACTIVITIES.AC_SYS_GRADE_MONTH_COMBO;
import com.norrovik.school.ACTIVITIES.AC_SYS_GRADE_SEM;
import com.norrovik.school.ACTIVITIES.AC_SYS_HOMEWORK;
import com.norrovik.school.ACTIVITIES.AC_SYS_LESSON_TABLE;
import com.norrovik.school.ACTIVITIES.AC_SYS_TEST_TABLE;
import com.norrovik.school.ACTIVITIES.AC_SYS_VIOLATIONS;
import com.norrovik.school.DB_ROOM.App_DB;
import com.norrovik.school.DB_ROOM.Message_Summery_DAO;
import com.norrovik.school.DB_ROOM.Message_Summery_ENTITY;
import com.norrovik.school.DB_ROOM.Students_ENTITY;
import com.norrovik.school.FRAGMENTS.FR_MESSAGE_LIST;
import com.norrovik.school.FRAGMENTS.FR_MODAL_ADD_STU;
import com.norrovik.school.FRAGMENTS.FR_SYS_STU_LIST;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import school.server.SchoolServer;

/** J9-J14: logging in and out, the student list, adding a student and the student's home screen. */
public class StudentJobsTest extends AppTestBase {
    /**
     * Full names as the list rows and the sheet show them.
     */
    private static final String AHMED = "أحمد محمد عبدالله الحداد", FATIMA = "فاطمة محمد عبدالله الحداد";

    @Test
    public void logInWithNumberAndPassword() throws Exception {
        // unread summaries: one for everybody (shown logged out), one for the parent alone
        Message_Summery_DAO summaries = App_DB.getInstance(app).getMessagesSummeryDAO();
        // The inserts run off the main thread because the Room database is not queried on it here.
        // The two summaries carry unread counts of 2 and 3: the first is addressed to "-1", the
        // logged-out id, and the second to the parent. The badge therefore reads 2 before log-in
        // and 3 after.
        offMain(() -> {
            summaries.insert(new Message_Summery_ENTITY((byte) 2, "98", "-1", "إدارة المدرسة", "إعلان", 2, "0", new Date()));
            summaries.insert(new Message_Summery_ENTITY((byte) 2, "99", "777100200", "إدارة النقل", "موعد", 3, "0", new Date()));
            return null;
        });
        AC_MAIN main = openMain();
        waitFor("the logged-out badge", () -> badge(main).getVisibility() == View.VISIBLE);
        assertEquals("2", badge(main).getText().toString());

        // The user-id card opens AC_LOGIN. Its intent is kept so the result can be handed back to
        // AC_MAIN later.
        main.findViewById(R.id.crd_USER_ID).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(AC_LOGIN.class.getName(), toLogin.getComponent().getClassName());
        AC_LOGIN login = Robolectric.buildActivity(AC_LOGIN.class, toLogin).setup().get();
        type(login, R.id.user_id, "777100200");
        type(login, R.id.password, "1234");
        login.findViewById(R.id.sign_in_button).performClick();
        // The login answer arrives asynchronously; finishing the activity is the sign that it
        // came.
        waitFor("the login answer", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // A successful login stores the user id and marks the token as sent.
        assertEquals("777100200", prefs.getString("REF_USER_ID", "-1"));
        assertTrue(prefs.getBoolean("REF_IS_TOKEN_SENT", false));

        // The login result is passed to AC_MAIN by hand, as onActivityResult would receive it.
        shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, null);
        waitFor("the parent's students", () -> studentCount(main) == 2);
        waitFor("the parent's badge", () -> badge(main).getText().toString().equals("3"));
        assertFalse(summaries.getBadgeOfMessages("-1", (byte) 2).hasObservers());
        // Only the summary addressed to the parent is listed, so the count is 1, not 2.
        RecyclerView list = fragment(main, FR_MESSAGE_LIST.class).requireView().findViewById(R.id.RV);
        waitFor("the parent's messages", () -> texts(laidOut(list)).contains("إدارة النقل"));
        assertEquals(1, list.getAdapter().getItemCount());
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Both menu items are for logged-in users only; they are hidden again after log-out.
        assertTrue(drawer.getMenu().findItem(R.id.action_log_out).isVisible());
        assertTrue(drawer.getMenu().findItem(R.id.action_send_notes).isVisible());
    }

    @Test
    public void loginRulesAndRefusals() throws Exception {
        AC_LOGIN login = Robolectric.buildActivity(AC_LOGIN.class).setup().get();
        // The checks run in order: with both fields empty, only the missing user id is reported.
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals("يجب إدخال رقم المستخدم", ShadowToast.getTextOfLatestToast());
        type(login, R.id.user_id, "777100200");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals("يجب إدخال كلمة المرور", ShadowToast.getTextOfLatestToast());

        // A wrong password shows a dialog, keeps the screen open and stores no user id.
        type(login, R.id.password, "9999");
        login.findViewById(R.id.sign_in_button).performClick();
        waitFor("the refusal", () -> dialogText().contains("كلمة المرور غير صحيحة"));
        assertFalse(login.isFinishing());
        assertFalse(prefs.contains("REF_USER_ID"));

        // With the server stopped, the refused request shows the not-connected message, even
        // though the network info still reports a connection.
        server.stop();
        type(login, R.id.password, "1234");
        login.findViewById(R.id.sign_in_button).performClick();
        waitFor("the network error", () -> dialogText().contains("غير متصل بشبكة الانترنت"));
        assertFalse(login.isFinishing());

        // without the splash's colour defaults the tab colours fail to parse; the cards still log in
        AC_MAIN bare = Robolectric.buildActivity(AC_MAIN.class).setup().get();
        bare.findViewById(R.id.crd_USER_ID).performClick();
        assertEquals(AC_LOGIN.class.getName(), shadowOf(bare).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInByPhone() throws Exception {
        AC_MAIN main = openMain();
        // offline the cards only say so
        ConnectivityManager network = main.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network, tapping the phone card starts nothing and only shows a dialog.
        shadowOf(network).setActiveNetworkInfo(null);
        main.findViewById(R.id.crd_PHONE).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(dialogText().contains("جهازك غير متصل بشبكة الانترنت"));

        shadowOf(network).setActiveNetworkInfo(connected);
        main.findViewById(R.id.crd_PHONE).performClick();
        Intent toSignIn = shadowOf(main).getNextStartedActivity();
        assertEquals(SignInStandInActivity.class.getName(), toSignIn.getComponent().getClassName());
        // The sign-in activity is built from the captured intent and given a phone number; its
        // button finishes it with a result.
        Activity signIn = Robolectric.buildActivity(SignInStandInActivity.class, toSignIn).setup().get();
        ((EditText) signIn.findViewById(android.R.id.edit)).setText("+967777555666");
        signIn.findViewById(android.R.id.button1).performClick();
        assertTrue(signIn.isFinishing());

        // The sign-in result is handed back with the result code the activity set.
        shadowOf(main).receiveResult(toSignIn, shadowOf(signIn).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The stored id is the number's digits with 10 before them: "+967777555666" becomes
        // "10967777555666".
        assertEquals("10967777555666", prefs.getString("REF_USER_ID", "-1"));
        // Unlike the number-and-password login, this path leaves the token flag false.
        assertFalse(prefs.getBoolean("REF_IS_TOKEN_SENT", true));
        // the new user has no students yet: the list shows its empty card
        waitFor("the empty student list", () -> studentCount(main) == 0
                && fragment(main, FR_SYS_STU_LIST.class).requireView().findViewById(R.id.card_no_data).getVisibility() == View.VISIBLE);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().findItem(R.id.action_log_out).isVisible());
    }

    @Test
    public void logOutAfterAFailedTry() throws Exception {
        logIn("777100200");
        AC_MAIN main = openMain();
        // Both the shown list and the database must hold the two students before the log-out is
        // tried.
        waitFor("the stored students", () -> studentCount(main) == 2 && storedStudents() == 2);
        NavigationView drawer = main.findViewById(R.id.nav_view);

        // A log-out that cannot reach the server shows a snackbar and keeps both the stored user
        // and the stored rows.
        server.stop();
        confirmLogOut(drawer);
        waitFor("the network error", () -> snackbarText(main).equals("جهازك غير متصل بشبكة الانترنت"));
        assertEquals("777100200", prefs.getString("REF_USER_ID", "-1"));
        assertEquals(2, storedStudents());

        // After the restart, the same confirmation resets the id to "-1" and empties the student
        // table.
        server = SchoolServer.start(PORT);
        confirmLogOut(drawer);
        waitFor("the log out", () -> prefs.getString("REF_USER_ID", "").equals("-1") && storedStudents() == 0);
        assertNotNull(main.findViewById(R.id.crd_USER_ID));
        // -1 means no list is shown any longer, not an empty one.
        assertEquals(-1, studentCount(main));
        assertFalse(drawer.getMenu().findItem(R.id.action_log_out).isVisible());
        assertFalse(drawer.getMenu().findItem(R.id.action_send_notes).isVisible());
    }

    @Test
    public void studentListTapAndSheet() throws Exception {
        logIn("777100200");
        // a stale stored row: the server's list replaces it
        offMain(() -> {
            // A row for this parent that the server's list does not contain, inserted before
            // AC_MAIN opens.
            App_DB.getInstance(app).getStudentsDAO().insert(new Students_ENTITY("777100200", (byte) 1, 1002L, "", "خالد",
                    (byte) 2, "", (byte) 3, "", (byte) 10, "", (byte) 1, "", 'M', "", "", ""));
            return null;
        });
        AC_MAIN main = openMain();
        // Both counts reaching 2 shows that the stored row was replaced, not added to.
        waitFor("the server's students", () -> studentCount(main) == 2 && storedStudents() == 2);
        RecyclerView rv = fragment(main, FR_SYS_STU_LIST.class).requireView().findViewById(R.id.RV);
        assertTrue(texts(laidOut(rv)).contains(AHMED));
        assertFalse(texts(laidOut(rv)).contains("خالد"));

        // Tapping a row opens the student home with that row's id, branch, class and gender as
        // extras.
        item(rv, 0).performClick();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(AC_ST_MAIN.class.getName(), home.getComponent().getClassName());
        assertEquals(1001L, home.getLongExtra("stu_id", 0));
        assertEquals(1, home.getByteExtra("bran_id", (byte) 0));
        assertEquals("الصف الرابع / أ", home.getStringExtra("class_div"));
        assertEquals('M', home.getCharExtra("gender", 'x'));

        // A long press opens the student's bottom sheet instead; its texts are worded for the
        // second student.
        item(rv, 1).performLongClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(FATIMA, ((TextView) sheet.findViewById(R.id.STU_NAME)).getText().toString());
        assertEquals("عرض رسائل الطالبة الخاصة", ((TextView) sheet.findViewById(R.id.bs_display_stu_messages_tv)).getText().toString());
        sheet.findViewById(R.id.bs_display_stu_messages).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(AC_CHAT.class.getName(), chat.getComponent().getClassName());
        assertEquals(2001L, chat.getLongExtra("stu_id", 0));
        // The sheet opens the chat with message_type 2 for that student's own messages.
        assertEquals(2, chat.getByteExtra("message_type", (byte) 0));
        assertEquals("الرسائل الخاصة بالطالبة", chat.getStringExtra("sender_name"));

        // a new view of the list loads it again
        FR_SYS_STU_LIST list = fragment(main, FR_SYS_STU_LIST.class);
        // Detaching and attaching the fragment destroys and recreates its view. The list must then
        // be loaded and counted again.
        main.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
        waitFor("the list in its new view", () -> studentCount(main) == 2);
    }

    @Test
    public void deleteStudentFromSheet() throws Exception {
        logIn("777100200");
        AC_MAIN main = openMain();
        waitFor("the students", () -> studentCount(main) == 2);
        RecyclerView rv = fragment(main, FR_SYS_STU_LIST.class).requireView().findViewById(R.id.RV);
        // Delete goes through the sheet and then an AlertDialog whose message names the student.
        item(rv, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bs_delete_student).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains(AHMED));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row must leave both the shown list and the database before the snackbar is checked.
        waitFor("the deletion", () -> studentCount(main) == 1 && storedStudents() == 1);
        waitFor("the confirmation", () -> snackbarText(main).equals("تمت عملية الحذف بنجاح"));
        assertFalse(texts(laidOut(rv)).contains(AHMED));
    }

    @Test
    public void studentListWithoutServerOffersReload() throws Exception {
        logIn("777100200");
        // The server is stopped before AC_MAIN opens, so the list's first load fails.
        server.stop();
        AC_MAIN main = openMain();
        waitFor("the student list", () -> fragment(main, FR_SYS_STU_LIST.class).getView() != null);
        View list = fragment(main, FR_SYS_STU_LIST.class).requireView();
        waitFor("the reload view", () -> list.findViewById(R.id.L_RELOAD).getVisibility() == View.VISIBLE);
        // 0, not -1: the empty adapter and the STU_LIST_COUNT preference agree on no rows.
        assertEquals(0, studentCount(main));

        // The new server takes the same PORT, so tapping the reload view reaches it.
        server = SchoolServer.start(PORT);
        list.findViewById(R.id.L_RELOAD).performClick();
        waitFor("the students", () -> studentCount(main) == 2);
        assertEquals(View.GONE, list.findViewById(R.id.L_RELOAD).getVisibility());

        // a refresh whose second entry fails to parse leaves the stored and the shown list
        answerAll(200, "{\"result\":[{\"STU_ID\":\"1001\"},{\"STU_ID\":\"1002\",\"BRAN_ID\":\"200\"}]}");
        // pull() refreshes the list through its SwipeRefreshLayout; the end of refreshing marks
        // the answer as handled.
        SwipeRefreshLayout srl = list.findViewById(R.id.swipeToRefresh);
        pull(srl);
        waitFor("the refresh", () -> !srl.isRefreshing());
        // The failed parse must leave both the database and the shown list at their earlier two
        // rows.
        assertEquals(2, storedStudents());
        assertEquals(2, studentCount(main));
        schoolServerBack();
    }

    @Test
    public void addStudentWithFab() throws Exception {
        // This account starts with one student, so the FAB opens the add form directly.
        logIn("777300400");
        AC_MAIN main = openMain();
        waitFor("the one student", () -> studentCount(main) == 1);
        View form = openAddForm(main);
        // the second branch in the spinner: Fatima, 2001 of branch 2
        fillAddForm(form, 1, "2001", "7315");
        waitFor("the added student", () -> studentCount(main) == 2 && storedStudents() == 2);
        waitFor("the confirmation", () -> snackbarText(main).equals("تمت عملية الاضافة بنجاح"));
        RecyclerView rv = fragment(main, FR_SYS_STU_LIST.class).requireView().findViewById(R.id.RV);
        assertTrue(texts(laidOut(rv)).contains(FATIMA));
        // The new row is stored under the parent's id, branch 2 and student id 2001.
        assertNotNull(offMain(() -> App_DB.getInstance(app).getStudentsDAO().getStudent("777300400", (byte) 2, 2001L)));

        // with two students the FAB opens the sheet, whose first item opens the same form
        main.findViewById(R.id.FAB).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet.findViewById(R.id.bs_par_acc_book));
        sheet.findViewById(R.id.bs_par_add_stu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet's add item shows the same form fragment under the tag "modal2".
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("modal2") instanceof FR_MODAL_ADD_STU);
    }

    @Test
    public void addStudentRulesAndRefusals() throws Exception {
        logIn("777300400");
        AC_MAIN main = openMain();
        waitFor("the one student", () -> studentCount(main) == 1 && storedStudents() == 1);
        View form = openAddForm(main);
        // An empty form is refused with a toast for the student number before the password is
        // checked.
        form.findViewById(R.id.button1).performClick();
        assertEquals("يجب إدخال رقم الطالب", ShadowToast.getTextOfLatestToast());
        fillAddForm(form, 0, "1001", "");
        assertEquals("يجب إدخال كلمة المرور", ShadowToast.getTextOfLatestToast());

        // Khaled (branch 1, 1002) is stored already: refused here, before the server is asked
        server.stop();
        // Stopping the server first proves that this refusal comes from the database, not from an
        // answer.
        fillAddForm(form, 0, "1002", "5560");
        waitFor("the local refusal", () -> dialogText().contains("الطالب موجود مسبقاً"));

        // A wrong password for 1001 reaches the server, which refuses it.
        server = SchoolServer.start(PORT);
        fillAddForm(form, 0, "1001", "0000");
        waitFor("the server's refusal", () -> dialogText().contains("كلمة مرور الطالب غير صحيحة"));
        // After a refusal, the form is usable again: the button is shown and the number field is
        // enabled.
        assertEquals(View.VISIBLE, form.findViewById(R.id.button1).getVisibility());
        assertTrue(form.findViewById(R.id.editText1).isEnabled());
        assertEquals(1, studentCount(main));
        assertEquals(1, storedStudents());
    }

    @Test
    public void studentHome() throws Exception {
        logIn("777100200");
        AC_MAIN main = openMain();
        waitFor("the students", () -> studentCount(main) == 2);
        // Row 1 opens the second student's home.
        item(fragment(main, FR_SYS_STU_LIST.class).requireView().findViewById(R.id.RV), 1).performClick();
        Intent toHome = shadowOf(main).getNextStartedActivity();
        AC_ST_MAIN home = Robolectric.buildActivity(AC_ST_MAIN.class, toHome).setup().get();

        assertEquals(FATIMA, text(home, R.id.TXT_STU_NAME));
        assertEquals("فرع البنات - القسم العربي", text(home, R.id.TXT1));
        assertEquals("الصف السادس / ب", text(home, R.id.TXT2));
        assertEquals("التقييم العام للطالبة :", text(home, R.id.Evaluation));
        TextView result = home.findViewById(R.id.Evaluation_RESULT);
        // The general evaluation is loaded after the screen opens, so its visibility is awaited
        // before reading text and colour.
        waitFor("the general evaluation", () -> result.getVisibility() == View.VISIBLE);
        assertEquals("جيد جداً", result.getText().toString());
        assertEquals(Color.parseColor("#1565C0"), result.getCurrentTextColor());

        // tiles and screens are paired by index and must keep the same length and order. The
        // notification and chat tiles both open AC_CHAT.
        int[] tiles = {R.id.V_STU_NOTIF, R.id.V_CHAT, R.id.V_EVALUATION, R.id.V_HOMEWORK, R.id.V_ABS_BOOK, R.id.V_ACCOUNT_BOOK,
                R.id.V_GRADE_MONTH, R.id.V_GRADE_SEM, R.id.V_LESSON_TABLE, R.id.V_TEST_TABLE, R.id.V_VIOLATIONS};
        Class<?>[] screens = {AC_CHAT.class, AC_CHAT.class, AC_SYS_EVALUATION.class, AC_SYS_HOMEWORK.class, AC_SYS_ABS_BOOK.class,
                AC_SYS_ACCOUNT_BOOK.class, AC_SYS_GRADE_MONTH_COMBO.class, AC_SYS_GRADE_SEM.class, AC_SYS_LESSON_TABLE.class,
                AC_SYS_TEST_TABLE.class, AC_SYS_VIOLATIONS.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Every tile passes the same student id, branch and class to its screen.
            assertEquals(2001L, next.getLongExtra("stu_id", 0));
            assertEquals(2, next.getByteExtra("bran_id", (byte) 0));
            assertEquals(6, next.getByteExtra("class_id", (byte) 0));
        }
        // V_CHAT is gone, yet the loop above still reached AC_CHAT through it, because
        // performClick fires on a hidden view too.
        assertEquals(View.GONE, home.findViewById(R.id.V_CHAT).getVisibility());

        // without the server the evaluation reads " -- " in black
        server.stop();
        // The same intent is reused with the server stopped, so the evaluation request fails.
        AC_ST_MAIN offline = Robolectric.buildActivity(AC_ST_MAIN.class, toHome).setup().get();
        TextView none = offline.findViewById(R.id.Evaluation_RESULT);
        waitFor("the failed evaluation", () -> none.getVisibility() == View.VISIBLE);
        // A failed evaluation shows " -- " in black instead of a grade colour.
        assertEquals(" -- ", none.getText().toString());
        assertEquals(Color.BLACK, none.getCurrentTextColor());
    }

    // ------------------------------------------------------------------ helpers

    private void confirmLogOut(NavigationView drawer) {
        // The log-out handler runs as if the drawer item had been tapped. The confirmation's
        // message is matched exactly, including its leading space.
        drawer.getMenu().performIdentifierAction(R.id.action_log_out, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(" هل تريد بالتأكيد تسجيل الخروج ؟", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Goes to the student tab and taps its FAB (one student or none: the add form). */
    private static View openAddForm(AC_MAIN main) {
        ((TabLayout) main.findViewById(R.id.tabLayout1)).getTabAt(1).select();
        // Idling commits the form fragment, so it can be found by its tag "modal2". Without it the
        // cast would get null and requireView would throw.
        main.findViewById(R.id.FAB).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((FR_MODAL_ADD_STU) main.getSupportFragmentManager().findFragmentByTag("modal2")).requireView();
    }

    /** Picks the branch, types the number and password and taps "add". */
    private static void fillAddForm(View form, int branch, String number, String password) {
        ((Spinner) form.findViewById(R.id.sp1)).setSelection(branch);
        ((EditText) form.findViewById(R.id.editText1)).setText(number);
        ((EditText) form.findViewById(R.id.editText2)).setText(password);
        // The branch and both fields are set before the tap, so each call submits all three values
        // together.
        form.findViewById(R.id.button1).performClick();
    }

    private int storedStudents() {
        try {
            // offMain throws a checked exception. Rethrowing it as an AssertionError lets this
            // count be used inside waitFor lambdas.
            return offMain(() -> App_DB.getInstance(app).getStudentsDAO().getAllStudents().size());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The row at position, laid out as the screen shows it. */
    private static View item(RecyclerView rv, int position) {
        // Laying out first makes the holder for the position exist. Without it the lookup returns
        // null and itemView throws.
        return laidOut(rv).findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns "" with no dialog, a dismissed one or one without a message view, so waits keep
        // polling instead of failing.
        if (d == null || !d.isShowing()) return "";
        TextView message = d.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private static String snackbarText(Activity a) {
        // The snackbar's text view is searched for in the decor view; "" is returned while no
        // snackbar is shown.
        TextView t = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return t == null ? "" : t.getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static TextView badge(AC_MAIN main) {
        return main.findViewById(R.id.badge_counter);
    }

    /** The rows of the shown student list (-1: none shown). It is filled off the main thread: STU_LIST_COUNT is written once it is shown. */
    private int studentCount(AC_MAIN main) {
        // -1 is returned while the fragment, its view, the list or its adapter is missing.
        FR_SYS_STU_LIST f = fragment(main, FR_SYS_STU_LIST.class);
        if (f == null || f.getView() == null) return -1;
        RecyclerView rv = f.requireView().findViewById(R.id.RV);
        if (rv == null || rv.getAdapter() == null) return -1;
        int n = rv.getAdapter().getItemCount();
        // For example, an adapter of 2 with the preference still unset (-1) gives -1. Once the
        // preference is written as 2, the result is 2.
        return prefs.getInt("STU_LIST_COUNT", -1) == n ? n : -1;
    }

    private static <T extends Fragment> T fragment(AC_MAIN main, Class<T> type) {
        // Returns the first fragment of the type, or null when none is attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Unlike the table-aware collector of the record screens, this puts every TextView,
        // EditText included, on its own line. TableRow cells are not joined.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
