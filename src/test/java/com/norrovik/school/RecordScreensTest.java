/*
 * Drives the student's and the parent's record screens under Robolectric against the school server
 * on PORT. Each test reaches a home screen through the launcher and the student list, then taps a
 * tile or a bottom-sheet item. It builds the started activity from the captured intent and checks
 * what that screen finally shows. The shows() helper polls until the content container GC is
 * visible and holds the last expected text, then checks the action-bar title, the row count of the
 * view tagged "TBL", and that the progress view PB is gone. collect() flattens the view tree and
 * joins TableRow cells with " | ", so an expected row can be written as one string.
 */
package com.norrovik.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.norrovik.school.ACTIVITIES.AC_MAIN;
import com.norrovik.school.ACTIVITIES.AC_SPLASH;
import com.norrovik.school.ACTIVITIES.AC_ST_MAIN;
import com.norrovik.school.FRAGMENTS.FR_SYS_STU_LIST;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import school.server.SchoolServer;

/** J15 and J16: the record screens (AC_SYS__MASTER + DYNAMIC_INFLATOR) as the tiles and the sheet open them. */
public class RecordScreensTest extends AppTestBase {
    /**
     * Full student names, used as the first cell of rows on the parent screens.
     */
    private static final String AHMED = "أحمد محمد عبدالله الحداد", FATIMA = "فاطمة محمد عبدالله الحداد";

    @Test
    public void studentRecordScreens() throws Exception {
        // Row 1 of the parent's list is the second student, whose screens are checked here.
        AC_ST_MAIN home = studentHome(1);
        // The table count includes the header, so 2 means exactly one absence row.
        shows(open(home, R.id.V_ABS_BOOK), "سجل غياب الطالبة", 2, "2024-10-20 | الأحد | بعذر | مراجعة طبية");
        // 5 rows: the header plus four account entries.
        shows(open(home, R.id.V_ACCOUNT_BOOK), "كشف حساب الطالبة", 5, "المتبقي: 160,000 ريال");
        Activity lessons = open(home, R.id.V_LESSON_TABLE);
        shows(lessons, "جدول الحصص", 6, "جدول الحصص - الصف السادس / ب");
        // laid out on a phone's screen, every day and period cell gets a width to show its text
        View screen = layOutOnPhone(lessons.getWindow().getDecorView());
        // findViewWithTag searches the whole decor tree; if no table were found, getChildCount
        // would throw.
        TableLayout table = screen.findViewWithTag("TBL");
        for (int r = 0; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            // The message names the row and column, so a failure points at the cell with no width.
            for (int c = 0; c < row.getChildCount(); c++) assertTrue("cell " + r + "," + c, row.getChildAt(c).getWidth() > 0);
        }
        shows(open(home, R.id.V_TEST_TABLE), "جداول الإختبارات", 7, "2024-12-19 | الخميس | الاجتماعيات | 08:00 - 09:00");
        // 0 rows: shows() asserts that no TBL view exists and that only the empty-state text is
        // shown.
        shows(open(home, R.id.V_VIOLATIONS), "المخالفات والإجراءات", 0, "لا توجد مخالفات مسجلة");
    }

    @Test
    public void evaluationAndHomeworkFollowTheDatePicker() throws Exception {
        AC_ST_MAIN home = studentHome(0);
        // The screens open on the current date, so the expected date row is built from the clock
        // at run time. Calendar months start at 0, hence the +1; for 6 October 2024 this gives
        // "التاريخ : 6 / 10 / 2024 م ", including the trailing space.
        Calendar today = Calendar.getInstance();
        String todayRow = String.format("التاريخ : %d / %d / %d م ", today.get(Calendar.DAY_OF_MONTH),
                today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR));

        Activity evaluation = open(home, R.id.V_EVALUATION);
        // Only visibility is awaited here, because today's data may hold no rows to wait for.
        waitForContent(evaluation);
        assertEquals(todayRow, text(evaluation, R.id.txt_date));
        // Month 9 is October in the picker's 0-based months, which is why the date row then reads
        // 10.
        pickDate(evaluation, 2024, 9, 6);
        shows(evaluation, "تقييم الطالب", 4, "التقييم ليوم الأحد 2024-10-06", "القرآن الكريم | ممتاز | حفظ متقن");
        assertEquals("التاريخ : 6 / 10 / 2024 م ", text(evaluation, R.id.txt_date));

        Activity homework = open(home, R.id.V_HOMEWORK);
        waitForContent(homework);
        assertEquals(todayRow, text(homework, R.id.txt_date));
        pickDate(homework, 2024, 9, 8);
        shows(homework, "الواجبات اليومية", 3, "يوم الثلاثاء 2024-10-08", "القرآن الكريم | حفظ سورة الفجر من الآية 1 إلى 14");
        assertEquals("التاريخ : 8 / 10 / 2024 م ", text(homework, R.id.txt_date));
    }

    @Test
    public void gradeScreensFollowTheSpinnersAndTabs() throws Exception {
        AC_ST_MAIN home = studentHome(0);
        Activity month = open(home, R.id.V_GRADE_MONTH);
        shows(month, "التحصيل الشهري", 5, "الفصل الأول - الشهر الأول", "المجموع: 70 من 80");
        // Spinner s2 at position 2 picks the third month of the same semester, and the total
        // changes from 70 to 71.
        select(month, R.id.s2, 2);
        shows(month, "التحصيل الشهري", 5, "الفصل الأول - الشهر الثالث", "المجموع: 71 من 80");
        // Changing s1 keeps s2 on the third month, so the screen asks for that month in the second
        // semester. The result is no table, which is why 0 rows are expected.
        select(month, R.id.s1, 1);
        shows(month, "التحصيل الشهري", 0, "الفصل الثاني - الشهر الثالث", "لا توجد درجات لهذا الشهر");

        Activity sem = open(home, R.id.V_GRADE_SEM);
        shows(sem, "التحصيل الفصلي", 5, "التحصيل الفصلي - الفصل الأول", "المجموع: 354 من 400");
        // the first tab is the second semester
        ((TabLayout) sem.findViewById(R.id.TL)).getTabAt(0).select();
        shows(sem, "التحصيل الفصلي", 5, "التحصيل الفصلي - الفصل الثاني", "المجموع: 366 من 400");
    }

    @Test
    public void offlineScreensShowTheStoredResponseOrReload() throws Exception {
        AC_ST_MAIN home = studentHome(0);
        // The intent is kept so the same screen can be started twice: first online, which stores
        // the answer, then offline.
        home.findViewById(R.id.V_ABS_BOOK).performClick();
        Intent toAbsences = shadowOf(home).getNextStartedActivity();
        shows(start(toAbsences), "سجل غياب الطالب", 4, "سفر مع الأسرة");

        // Stopping the server and clearing the active network makes the second start find no
        // connection.
        server.stop();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity offline = start(toAbsences);
        // Idling the main looper lets the stored response be shown, so GC and PB can be checked
        // without polling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.GC).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.PB).getVisibility());
        // Offline, the stored row appears with a leading sequence number before the date.
        assertTrue(texts(offline.findViewById(R.id.GC)).contains("3 | 2024-11-04 | الاثنين | بعذر | سفر مع الأسرة"));

        // nothing stored for the violations: the request fails and the reload view comes
        Activity violations = open(home, R.id.V_VIOLATIONS);
        // The failed request ends asynchronously, so the reload view is polled for.
        waitFor("the reload view", () -> violations.findViewById(R.id.L_RELOAD).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, violations.findViewById(R.id.GC).getVisibility());
        // The field is replaced so that later stops act on the new server. It listens on the same
        // PORT, so the retried request reaches it.
        server = SchoolServer.start(PORT);
        violations.findViewById(R.id.L_RELOAD).performClick();
        shows(violations, "المخالفات والإجراءات", 3, "تأخر عن الطابور الصباحي");
        // After a successful reload, the reload view is hidden again.
        assertEquals(View.GONE, violations.findViewById(R.id.L_RELOAD).getVisibility());

        // a server error on the first load offers the reload view too
        answerAll(500, "error");
        Activity tests = open(home, R.id.V_TEST_TABLE);
        waitFor("the reload view after a server error", () -> tests.findViewById(R.id.L_RELOAD).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tests.findViewById(R.id.GC).getVisibility());
        schoolServerBack();
    }

    @Test
    public void parentRecordScreensFromTheSheet() throws Exception {
        AC_MAIN main = mainWithStudents();
        ((TabLayout) main.findViewById(R.id.tabLayout1)).getTabAt(1).select();
        // This goes through fromSheet, which taps the FAB and then an item of the dialog that
        // opens.
        Activity accounts = fromSheet(main, R.id.bs_par_acc_book);
        // In each row, the last two amounts add up to the first; for example, 310,000 + 185,000 =
        // 495,000 in the total row.
        shows(accounts, "كشف حساب ولي الأمر", 4, FATIMA + " | 320,000 | 160,000 | 160,000", "الإجمالي | 495,000 | 310,000 | 185,000");
        // 3 rows: the header plus one per student. In each row, the last two counts add up to the
        // third: 2 + 1 = 3 and 1 + 0 = 1.
        shows(fromSheet(main, R.id.bs_par_abs), "الغياب التراكمي للطلاب", 3,
                AHMED + " | الصف الرابع | 3 | 2 | 1", FATIMA + " | الصف السادس | 1 | 1 | 0");

        Activity month = fromSheet(main, R.id.bs_par_grade_month);
        shows(month, "ملخص التحصيل الشهري", 3, "الفصل الأول - الشهر الأول", AHMED + " | 70 / 80");
        select(month, R.id.s1, 1);
        // Only the heading is awaited after switching to the second semester.
        shows(month, "ملخص التحصيل الشهري", 3, "الفصل الثاني - الشهر الأول");

        Activity sem = fromSheet(main, R.id.bs_par_grade_sem);
        shows(sem, "ملخص التحصيل الفصلي", 3, "الفصل الأول", AHMED + " | 354 / 400");
        ((TabLayout) sem.findViewById(R.id.TL)).getTabAt(0).select();
        shows(sem, "ملخص التحصيل الفصلي", 3, "الفصل الثاني", AHMED + " | 366 / 400");
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Waits for the screen's layout JSON, then checks its title, the "TBL" table's row count (header
     * included; 0: no table) and the texts shown (a table row reads "cell | cell | ...").
     */
    private static void shows(Activity screen, String title, int tableRows, String... shown) throws Exception {
        // GC is fetched once and polled; the screen fills it and shows it when the load succeeds.
        View content = screen.findViewById(R.id.GC);
        // The wait keys on the last expected text only. shown must hold at least one text, because
        // shown[shown.length - 1] throws on an empty array.
        waitFor(String.join(", ", shown), () -> content.getVisibility() == View.VISIBLE
                && texts(content).contains(shown[shown.length - 1]));
        // Every text is then asserted, and a failure prints the whole flattened content.
        for (String s : shown) assertTrue(s + " in\n" + texts(content), texts(content).contains(s));
        // The cast requires every checked screen to be an AppCompatActivity with a support action
        // bar.
        assertEquals(title, ((AppCompatActivity) screen).getSupportActionBar().getTitle().toString());
        View table = content.findViewWithTag("TBL");
        // A count of 0 means the table view must be absent, not merely empty.
        if (tableRows == 0) assertNull(table);
        else assertEquals(tableRows, ((TableLayout) table).getChildCount());
        assertEquals(View.GONE, screen.findViewById(R.id.PB).getVisibility());
    }

    private static void waitForContent(Activity screen) throws InterruptedException {
        waitFor("the screen's content", () -> screen.findViewById(R.id.GC).getVisibility() == View.VISIBLE);
    }

    /** Taps the date row and sets the picker's date (month from 0), as a user does. */
    private static void pickDate(Activity screen, int year, int month, int day) {
        // The date row opens the picker. Idling lets the dialog appear before it is fetched as the
        // latest dialog.
        screen.findViewById(R.id.l_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // Pressing the positive button, rather than only updating the date, fires the screen's
        // date listener as a user's tap would.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // Idling runs the spinner's selection listener, which starts the new load.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The parent 777100200 (two students) on AC_MAIN, reached through the launcher, with his list loaded. */
    private AC_MAIN mainWithStudents() throws Exception {
        // The account is stored before launch, so the splash leads to a logged-in AC_MAIN.
        logIn("777100200");
        AC_SPLASH splash = Robolectric.buildActivity(AC_SPLASH.class).setup().get();
        // Three seconds of looper time let the splash start its next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // AC_MAIN is built from the intent the splash started, not from a bare intent.
        AC_MAIN main = Robolectric.buildActivity(AC_MAIN.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // the list is filled off the main thread; STU_LIST_COUNT is written once it is shown
        waitFor("the students", () -> studentList(main) != null && studentList(main).getAdapter().getItemCount() == 2
                && prefs.getInt("STU_LIST_COUNT", 0) == 2);
        return main;
    }

    private static RecyclerView studentList(AC_MAIN main) {
        // Returns the RecyclerView of the first list fragment that has a view. It returns null
        // while none exists, which the waits treat as not ready.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FR_SYS_STU_LIST && f.getView() != null) return f.requireView().findViewById(R.id.RV);
        }
        return null;
    }

    /** AC_ST_MAIN of the student at that row of the list (0: Ahmed 1001, branch 1; 1: Fatima 2001, branch 2). */
    private AC_ST_MAIN studentHome(int row) throws Exception {
        AC_MAIN main = mainWithStudents();
        RecyclerView rv = studentList(main);
        // RecyclerView creates view holders only during layout. Without laying it out first,
        // findViewHolderForAdapterPosition would return null.
        layOutOnPhone(rv).findViewHolderForAdapterPosition(row).itemView.performClick();
        return (AC_ST_MAIN) start(shadowOf(main).getNextStartedActivity());
    }

    /** Measures and lays v out on a 1080 x 1920 phone screen. */
    private static <V extends View> V layOutOnPhone(V v) {
        // EXACTLY specs force the full 1080 x 1920 size whatever the view asks for.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        return v;
    }

    private static Activity fromSheet(AC_MAIN main, int item) throws Exception {
        main.findViewById(R.id.FAB).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Every sheet item must pass the logged-in parent's id on to the screen it opens.
        assertEquals("777100200", next.getStringExtra("user_id"));
        return start(next);
    }

    private static Activity open(Activity from, int tile) throws Exception {
        from.findViewById(tile).performClick();
        return start(shadowOf(from).getNextStartedActivity());
    }

    private static Activity start(Intent intent) throws Exception {
        // The class is loaded from the intent's component, so any target screen can be built.
        // asSubclass throws if the class is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so its first load begins.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts under v, a TableRow's cells joined by " | ", one line each. */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // TableRow is tested before ViewGroup, because a row is a ViewGroup too and would
        // otherwise be walked cell by cell, one line per cell.
        if (v instanceof TableRow) {
            TableRow row = (TableRow) v;
            for (int i = 0; i < row.getChildCount(); i++) {
                // Every cell must be a TextView, or the cast throws. Cells are joined as "a | b |
                // c" with no leading separator.
                sb.append(i == 0 ? "" : " | ").append(((TextView) row.getChildAt(i)).getText());
            }
            sb.append('\n');
        } else if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
