/*
 * Drives the parent's message screens under Robolectric: the message list tab in AC_MAIN, the
 * AC_CHAT conversation and the AC_SEND_NOTES form. Each test logs in or sets preferences first and
 * opens the screen the way the app does. It then acts on real views and waits on the shown rows,
 * the preferences and the Messages and Messages_Summery tables until the asynchronous pulls and
 * deletions settle. The private helpers turn RecyclerView rows into plain strings so whole lists
 * can be compared at once. openApp and receivePush make sure a token is stored before messages are
 * pulled.
 */
package com.norrovik.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.norrovik.school.ACTIVITIES.AC_CHAT;
import com.norrovik.school.ACTIVITIES.AC_MAIN;
import com.norrovik.school.ACTIVITIES.AC_OK;
import com.norrovik.school.ACTIVITIES.AC_SEND_NOTES;
import com.norrovik.school.FRAGMENTS.FR_MESSAGE_LIST;
import com.norrovik.school.SERVICES.FCM_Service;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The messages tab (J17), the chat (J18) and the note to the school (J19), as a parent uses them. */
public class MessagesTest extends AppTestBase {
    /**
     * Each test here that logs in uses this user id.
     */
    private static final String PARENT = "777100200";
    /**
     * Sender display names exactly as the summary rows and the delete confirmation show them.
     */
    private static final String SCHOOL = "إدارة المدرسة", MAIN_BRANCH = "إدارة المركز الرئيسي", GIRLS = "إدارة فرع البنات";
    /**
     * Sender 1 has MSG1 and MSG5: the chat test expects both in that order, and the summary row
     * shows MSG5 as the latest text.
     */
    private static final String MSG1 = "تنبيه: تبدأ الدراسة يوم الأحد الساعة السابعة والنصف صباحاً";
    private static final String MSG5 = "تبدأ اختبارات الفصل الأول يوم 14 ديسمبر، نتمنى لأبنائنا التوفيق";

    @Test
    public void messagesTabPullsSummariesOpensChatAndDeletesOneSender() throws Exception {
        logIn(PARENT);
        AC_MAIN main = openApp();
        TabLayout tabs = main.findViewById(R.id.tabLayout1);
        // Tab 0 holds the messages page, as the badge lookup on the same tab below also assumes.
        tabs.getTabAt(0).select();
        View page = fragment(main, FR_MESSAGE_LIST.class).requireView();
        RecyclerView list = page.findViewById(R.id.RV);

        // The pull is asynchronous, so the rows, the badge and the stored id are checked together
        // in one waited condition rather than one after another.
        pull(page.findViewById(R.id.swipeToRefresh));
        // The rows are expected in this order, each as name|last text|unread count.
        List<String> summaries = Arrays.asList(SCHOOL + "|" + MSG5 + "|2",
                GIRLS + "|تم تكريم ابنتكم فاطمة ضمن المتفوقات في مسابقة القرآن الكريم|1",
                MAIN_BRANCH + "|نفيدكم بغياب ابنكم أحمد اليوم دون عذر|1");
        TextView badge = tabs.getTabAt(0).getCustomView().findViewById(R.id.badge_counter);
        // The badge total 4 is the sum of the unread counts 2 + 1 + 1 of the three rows, and the
        // stored last id has to reach 5 by the time they show.
        waitFor("the pulled summaries " + summaries, () -> rows(list).equals(summaries) && "4".equals(badge.getText().toString())
                && "5".equals(prefs.getString("LAST_MESSAGE_RECEIVED_ID", "")));
        // Once the data is shown, the spinner must have been stopped too.
        assertFalse(((SwipeRefreshLayout) page.findViewById(R.id.swipeToRefresh)).isRefreshing());

        // A click on row 0 opens the chat for that sender with message type 2, sender id 1 and the
        // display name, the same extras the chat test below builds by hand.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.V_PARENT).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(AC_CHAT.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, chat.getByteExtra("message_type", (byte) 0));
        assertEquals("1", chat.getStringExtra("sender_id"));
        assertEquals(SCHOOL, chat.getStringExtra("sender_name"));

        // A long click on row 1 opens a bottom sheet whose delete entry leads to a confirmation
        // naming the sender; only its positive button deletes.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.V_PARENT).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bs_delete_student).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains(GIRLS));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the sender's row to go", () -> rows(list).size() == 2);
        // Messages is left with three rows, whose sender ids in message_id order are 1, 11 and 1.
        assertEquals(Arrays.asList("1", "11", "1"), column("SELECT sender_id FROM Messages ORDER BY message_id"));
    }

    @Test
    public void pullWithNothingNewOrServerDownStopsSpinnerAndShowsNoData() throws Exception {
        // With the stored id at 6 the first pull gets an empty answer; this test does no login.
        prefs.edit().putString("LAST_MESSAGE_RECEIVED_ID", "6").apply();
        AC_MAIN main = openApp();
        View page = fragment(main, FR_MESSAGE_LIST.class).requireView();
        SwipeRefreshLayout spinner = page.findViewById(R.id.swipeToRefresh);

        // Both the empty answer and, after the server is stopped, the network error must end the
        // spinner and show the no-data card.
        pull(spinner);
        waitFor("the empty answer", () -> !spinner.isRefreshing() && page.findViewById(R.id.card_no_data).getVisibility() == View.VISIBLE);
        server.stop();
        pull(spinner);
        waitFor("the network error", () -> !spinner.isRefreshing() && page.findViewById(R.id.card_no_data).getVisibility() == View.VISIBLE);
        // Neither outcome may move the stored id or store a message.
        assertEquals("6", prefs.getString("LAST_MESSAGE_RECEIVED_ID", ""));
        assertEquals(0, column("SELECT id FROM Messages").size());
    }

    @Test
    public void chatMarksSeenAndDeletesTheSelectedAfterConfirmation() throws Exception {
        logIn(PARENT);
        // receivePush fills the Messages table first, so the chat has the two messages from sender
        // 1 to show.
        receivePush();
        // The extras mirror the intent the message tab sends on a row click.
        AC_CHAT chat = Robolectric.buildActivity(AC_CHAT.class, new Intent(app, AC_CHAT.class)
                .putExtra("message_type", (byte) 2).putExtra("sender_id", "1").putExtra("sender_name", SCHOOL)).setup().get();
        RecyclerView list = chat.findViewById(R.id.reyclerview_message_list);
        // Opening the chat marks sender 1's messages as seen; is_seen stores the char 'y' as its
        // int value, which (int) 'y' turns into 121.
        waitFor("both messages seen", () -> texts(list, R.id.txt_content).size() == 2
                && column("SELECT id FROM Messages WHERE sender_id='1' AND is_seen=" + (int) 'y').size() == 2);
        assertEquals(Arrays.asList(MSG1, MSG5), texts(list, R.id.txt_content));
        // Ordered by sender_id, sender 1's unread count drops from 2 to 0 while the other two
        // senders keep 1 each.
        waitFor("the unread count to drop", () -> column("SELECT count_of_unread FROM Messages_Summery ORDER BY sender_id").equals(Arrays.asList("0", "1", "1")));

        // A long click on item 0 starts the selection mode with it selected; each later click
        // toggles an item, so clicking item 1 twice leaves only item 0 selected.
        item(list, 0).performLongClick();
        item(list, 1).performClick();
        // The action mode title holds the number of selected items, 2 at this point.
        assertEquals("2", actionModeTitle(chat));
        item(list, 1).performClick();
        // The delete action sits in the action mode bar, so it is looked up from the window's
        // decor view rather than the content view.
        chat.getWindow().getDecorView().findViewById(R.id.action_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("هل تريد بالتأكيد حذف الرسائل المحددة ؟", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only MSG1 was selected, so MSG5 alone remains and a success toast is shown.
        waitFor("the deletion", () -> "تمت عملية الحذف بنجاح".equals(ShadowToast.getTextOfLatestToast())
                && texts(list, R.id.txt_content).equals(Arrays.asList(MSG5)));
        // Three messages remain in Messages, with message ids 5, 2 and 4 when sorted by sender_id.
        assertEquals(Arrays.asList("5", "2", "4"), column("SELECT message_id FROM Messages ORDER BY sender_id"));
    }

    @Test
    public void studentChatShowsThatStudentsMessagesWithSenders() throws Exception {
        logIn(PARENT);
        receivePush();
        // A stu_id extra turns the chat into that student's messages, each shown with its sender's
        // name, and stu_name becomes the action bar subtitle.
        AC_CHAT chat = Robolectric.buildActivity(AC_CHAT.class, new Intent(app, AC_CHAT.class).putExtra("message_type", (byte) 2)
                .putExtra("stu_id", 1001L).putExtra("stu_name", "أحمد").putExtra("sender_name", "الرسائل الخاصة بالطالب")).setup().get();
        RecyclerView list = chat.findViewById(R.id.reyclerview_message_list);
        waitFor("the student's message", () -> texts(list, R.id.txt_content).size() == 1);
        assertEquals(Arrays.asList(MAIN_BRANCH), texts(list, R.id.txt_sender));
        assertEquals("أحمد", chat.getSupportActionBar().getSubtitle().toString());

        // A student with no stored messages gets the no-data card and its text instead of an empty
        // list.
        AC_CHAT none = Robolectric.buildActivity(AC_CHAT.class, new Intent(app, AC_CHAT.class).putExtra("message_type", (byte) 2)
                .putExtra("stu_id", 9999L).putExtra("sender_name", "x")).setup().get();
        waitFor("the empty chat", () -> none.findViewById(R.id.card_no_data).getVisibility() == View.VISIBLE);
        assertEquals("لا توجد رسائل", ((TextView) none.findViewById(R.id.txt_no_data)).getText().toString());
    }

    @Test
    public void noteFromTheDrawerIsSentAndAcknowledged() throws Exception {
        logIn(PARENT);
        AC_MAIN main = openApp();
        // Triggers the drawer item directly through its menu, as a tap on it would, without
        // opening the drawer.
        main.<NavigationView>findViewById(R.id.nav_view).getMenu()
                .performIdentifierAction(R.id.action_send_notes, 0);
        Intent notes = shadowOf(main).getNextStartedActivity();
        AC_SEND_NOTES screen = Robolectric.buildActivity(AC_SEND_NOTES.class, notes).setup().get();
        typeInto(screen, R.id.sender_name, "والد أحمد");
        typeInto(screen, R.id.message, "نرجو إرسال جدول الاختبارات");
        // Sending is a toolbar menu action, clicked through Robolectric's shadow.
        shadowOf(screen).clickMenuItem(R.id.action_send);

        // On a successful answer the screen finishes and starts AC_OK, which shows the success
        // text.
        waitFor("the answer", screen::isFinishing);
        Intent ok = shadowOf(screen).getNextStartedActivity();
        AC_OK done = Robolectric.buildActivity(AC_OK.class, ok).setup().get();
        assertEquals("تمت عملية الإرسال بنجاح", ((TextView) done.findViewById(R.id.TV_MSG)).getText().toString());
    }

    @Test
    public void noteNeedsNameAndTextAndShowsTheServersRefusal() throws Exception {
        logIn(PARENT);
        AC_SEND_NOTES screen = Robolectric.buildActivity(AC_SEND_NOTES.class).setup().get();
        // Checks run in order: the sender name first, then the text, each with its own toast; a
        // missing text also moves focus to the message field.
        shadowOf(screen).clickMenuItem(R.id.action_send);
        assertEquals("يجب إدخال اسم المرسل", ShadowToast.getTextOfLatestToast());
        typeInto(screen, R.id.sender_name, "والد أحمد");
        shadowOf(screen).clickMenuItem(R.id.action_send);
        assertEquals("يجب إدخال النص", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.message).isFocused());

        // Whitespace passes these local checks, so the request goes out and the server's refusal
        // comes back as an androidx AlertDialog.
        typeInto(screen, R.id.message, "   ");
        shadowOf(screen).clickMenuItem(R.id.action_send);
        // The type check makes the wait hold only once the refusal dialog itself is the latest
        // dialog and is showing.
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("نص الرسالة فارغ", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // A refusal leaves the screen open.
        assertFalse(screen.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the app as its launcher does; the splash's message pull (no token yet) is let end first. */
    private AC_MAIN openApp() throws Exception {
        AC_MAIN main = openMain();
        // Returns only once TOKEN_ID is non-empty, so callers act with a token in place.
        waitFor("the token", () -> !prefs.getString("TOKEN_ID", "").isEmpty());
        return main;
    }

    /** A push reaches the messaging service, whose worker pulls the new messages. */
    private void receivePush() throws Exception {
        // Stores a token before the service starts, so the worker the push starts runs with it in
        // place.
        prefs.edit().putString("TOKEN_ID", "token-of-this-phone").apply();
        // startCommand(0, 1) delivers the intent with no flags and start id 1; the kind extra
        // marks the push as a message push.
        Robolectric.buildService(FCM_Service.class, new Intent().putExtra("kind", "message")).create().startCommand(0, 1);
        // The test goes on only once the unique work named ONLINE_NOTIFICATION_WORKER has
        // finished, so Messages is filled by then.
        waitFor("the pushed pull", () -> finished("ONLINE_NOTIFICATION_WORKER"));
    }

    /**
     * Scans the activity's fragments in order and returns the first of the given type; if none is
     * attached, an AssertionError naming the type fails the test.
     */
    private static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Returns the clickable item view of a chat row; the row must already be bound, since
     * findViewHolderForAdapterPosition returns null otherwise.
     */
    private static View item(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.V_ITEM_PARENT);
    }

    /** Each shown summary row as name|last message|unread. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // The null adapter check lets the method be polled before the list has an adapter, and it
        // then returns an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            // Stops at the first unbound row and returns only the rows before it, so a waited
            // comparison keeps failing until the list has laid out.
            if (row == null) {
                return rows;
            }
            rows.add(text(row.itemView, R.id.txt1) + "|" + text(row.itemView, R.id.txt2) + "|" + text(row.itemView, R.id.txt_counter));
        }
        return rows;
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            // Unbound rows and rows whose view with this id is not visible are left out, so the
            // result can be shorter than the item count.
            if (row != null && row.itemView.findViewById(id).getVisibility() == View.VISIBLE) {
                texts.add(text(row.itemView, id));
            }
        }
        return texts;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String actionModeTitle(AppCompatActivity activity) {
        // The action mode bar is added to the window decor, outside the activity's content view,
        // hence the lookup through getDecorView.
        View bar = activity.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_mode_bar);
        return text(bar, androidx.appcompat.R.id.action_bar_title);
    }

    /**
     * Sets the text directly, with no key events or focus change.
     */
    private static void typeInto(AppCompatActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

}
