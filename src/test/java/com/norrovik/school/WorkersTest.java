/*
 * Robolectric tests for the background message pull, the token worker and the push service. Each
 * test logs a parent in, seeds shared preferences, and triggers work through a screen, a button or
 * FCM_Service. It then waits for the unique WorkManager work by name and checks database rows,
 * preferences, posted notifications, badge broadcasts and subscribed topics. The preferences,
 * database and notification manager carry over between steps of one test, so later asserts see
 * what earlier runs left. waitForRun takes the previous run's id so that a repeated trigger of the
 * same unique work waits for a fresh run.
 */
package com.norrovik.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import androidx.work.WorkInfo;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.norrovik.school.ACTIVITIES.AC_CHAT;
import com.norrovik.school.ACTIVITIES.AC_MAIN;
import com.norrovik.school.ACTIVITIES.AC_SPLASH;
import com.norrovik.school.ACTIVITIES.AC_TEST;
import com.norrovik.school.SERVICES.FCM_Service;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/** The background message pull (J22), the token worker (J23) and the push service (J24). */
public class WorkersTest extends AppTestBase {
    /**
     * PARENT is both the logged-in user and the receiver_id the queries filter on; TOKEN seeds
     * TOKEN_ID so that the pull has a token to run with.
     */
    private static final String PARENT = "777100200", TOKEN = "token-of-this-phone";
    /**
     * Unique work names that info and waitForRun look up; the last one is the name under which the
     * AC_TEST button's run is found.
     */
    private static final String PULL = "ONLINE_NOTIFICATION_WORKER", TOKEN_WORK = "FCM_TOKEN_WORKER", TEST_SCREEN_WORK = "hgfhg";
    /**
     * Sender names expected in the summary rows and as notification titles.
     */
    private static final String SCHOOL = "إدارة المدرسة", MAIN_BRANCH = "إدارة المركز الرئيسي", GIRLS = "إدارة فرع البنات";

    @Test
    public void splashPullStoresMessagesCountsSummariesBadgesAndNotifies() throws Exception {
        logIn(PARENT);
        prefs.edit().putString("TOKEN_ID", TOKEN).apply();
        // Without a matching receiver the badge broadcast would have no launcher to reach, and
        // badges() would stay empty.
        launcherTakesBadges();
        Robolectric.buildActivity(AC_SPLASH.class).setup();
        // Advances the main looper's clock by three seconds so work the splash posts with a delay
        // gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(WorkInfo.State.SUCCEEDED, waitForRun(PULL, null).getState());

        // Only ids 1, 2, 4 and 5 are expected for this receiver, in insert order.
        assertEquals(Arrays.asList("1", "2", "4", "5"), column("SELECT message_id FROM Messages WHERE receiver_id='" + PARENT + "' ORDER BY id"));
        // One summary row per sender as id|name|unread. The counts 2 + 1 + 1 add up to the badge
        // total of 4 checked below.
        assertEquals(Arrays.asList("1|" + SCHOOL + "|2", "11|" + MAIN_BRANCH + "|1", "21|" + GIRLS + "|1"),
                column("SELECT sender_id || '|' || sender_name || '|' || count_of_unread FROM Messages_Summery WHERE receiver_id='" + PARENT + "' ORDER BY sender_id"));
        // The highest pulled message id is kept as the high-water mark for the next pull.
        assertEquals("5", prefs.getString("LAST_MESSAGE_RECEIVED_ID", ""));
        // Polled, since the badge broadcast may arrive after the work is reported finished.
        waitFor("the launcher badge of 4", () -> badges().contains(4));
        // One notification per sender, whose id is the sender id and whose title is the sender
        // name.
        assertEquals(Arrays.asList(
                "1|" + SCHOOL + "|تبدأ اختبارات الفصل الأول يوم 14 ديسمبر، نتمنى لأبنائنا التوفيق",
                "11|" + MAIN_BRANCH + "|نفيدكم بغياب ابنكم أحمد اليوم دون عذر",
                "21|" + GIRLS + "|تم تكريم ابنتكم فاطمة ضمن المتفوقات في مسابقة القرآن الكريم"), notifications());
        // each sender's notification carries the unread total as its message is stored: 11 after message 2, 21 after 4, 1 after the last, 5
        Map<Integer, Integer> numbers = new TreeMap<>();
        // A TreeMap keyed by notification id makes the toString order stable for the comparison.
        for (StatusBarNotification n : notificationManager().getActiveNotifications()) numbers.put(n.getId(), n.getNotification().number);
        assertEquals("{1=4, 11=2, 21=3}", numbers.toString());
    }

    @Test
    public void pushWithoutTokenThenWithTheSendersChatOpenThenWithNothingNew() throws Exception {
        logIn(PARENT);
        // With no TOKEN_ID the pull is expected to fail and store nothing.
        UUID run = push(null);
        assertEquals(WorkInfo.State.FAILED, info(PULL).getState());
        assertEquals(0, column("SELECT id FROM Messages").size());

        prefs.edit().putString("TOKEN_ID", TOKEN).apply();
        // The chat with sender 1 is open while the next pull runs.
        Robolectric.buildActivity(AC_CHAT.class, new Intent(app, AC_CHAT.class)
                .putExtra("message_type", (byte) 2).putExtra("sender_id", "1").putExtra("sender_name", SCHOOL)).setup();
        // Passing the failed run's id makes the helper wait for the new run, not return the old
        // failure.
        run = push(run);
        assertEquals(4, column("SELECT id FROM Messages").size());
        // Only 11 and 21 are notified: no notification is expected for sender 1, whose chat is
        // open.
        assertEquals(Arrays.asList("11", "21"), ids(notifications()));

        // Cleared so the check below sees only what the third pull posts.
        notificationManager().cancelAll();
        // Nothing new on the server: the run still succeeds, rows stay at 4, the mark stays at 5,
        // and nothing is posted.
        push(run);
        assertEquals(WorkInfo.State.SUCCEEDED, info(PULL).getState());
        assertEquals(4, column("SELECT id FROM Messages").size());
        assertEquals("5", prefs.getString("LAST_MESSAGE_RECEIVED_ID", ""));
        assertEquals(0, notifications().size());
    }

    @Test
    public void mainScreenSendsTheTokenAndMovesTheTopics() throws Exception {
        logIn(PARENT);
        // A false flag makes the token worker send the token.
        prefs.edit().putBoolean("REF_IS_TOKEN_SENT", false).apply();
        // A topic held beforehand. The set below must end as ALL2 alone, so this one has to be
        // removed.
        FirebaseMessaging.getInstance().subscribeToTopic("Nawras");
        AC_SPLASH splash = Robolectric.buildActivity(AC_SPLASH.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitForRun(PULL, null);
        // AC_MAIN is started with the very intent the splash launched.
        Robolectric.buildActivity(AC_MAIN.class, shadowOf(splash).getNextStartedActivity()).setup();

        assertEquals(WorkInfo.State.SUCCEEDED, waitForRun(TOKEN_WORK, null).getState());
        waitFor("the topic flags", () -> prefs.getBoolean("REF_IS_ALL_TOPIC_UNSUBSCRIBE", false) && prefs.getBoolean("REF_IS_ALL2_TOPIC_SUBSCRIBE", false));
        assertEquals(Collections.singleton("ALL2"), topics());
        // TOKEN_ID is expected to hold the messaging library's current token.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), prefs.getString("TOKEN_ID", ""));
        assertTrue(prefs.getBoolean("REF_IS_TOKEN_SENT", false));
        assertEquals(18, prefs.getInt("REF_ONLINE_APP_VERSION", 0));
    }

    @Test
    public void tokenWorkerNeedsATokenSkipsWhatWasSentUnder18AndRecordsNoFailure() throws Exception {
        logIn(PARENT);
        AC_TEST screen = Robolectric.buildActivity(AC_TEST.class).setup().get();
        // No token is stored yet, so the run fails and no topic is subscribed.
        screen.findViewById(R.id.button2).performClick();
        WorkInfo run = waitForRun(TEST_SCREEN_WORK, null);
        assertEquals(WorkInfo.State.FAILED, run.getState());
        assertEquals(Collections.emptySet(), topics());

        prefs.edit().putString("TOKEN_ID", TOKEN).putInt("REF_ONLINE_APP_VERSION", 18).apply();
        // Success with the server stopped shows that, once version 18 is recorded and a token
        // exists, this run needs no server call.
        server.stop();
        screen.findViewById(R.id.button2).performClick();
        run = waitForRun(TEST_SCREEN_WORK, run.getId());
        assertEquals(WorkInfo.State.SUCCEEDED, run.getState());

        // Below 18 the worker contacts the stopped server and fails, and the stored version stays
        // at 17.
        prefs.edit().putInt("REF_ONLINE_APP_VERSION", 17).apply();
        screen.findViewById(R.id.button2).performClick();
        assertEquals(WorkInfo.State.FAILED, waitForRun(TEST_SCREEN_WORK, run.getId()).getState());
        assertEquals(17, prefs.getInt("REF_ONLINE_APP_VERSION", 0));
    }

    @Test
    public void pushServiceStartsThePullAndKeepsANewTokenForBothWorkers() throws Exception {
        logIn(PARENT);
        // Seeds every flag as already done, so the later reset to false is visible.
        prefs.edit().putString("TOKEN_ID", TOKEN).putInt("REF_ONLINE_APP_VERSION", 18)
                .putBoolean("REF_IS_ALL_TOPIC_UNSUBSCRIBE", true).putBoolean("REF_IS_ALL2_TOPIC_SUBSCRIBE", true).apply();
        FCM_Service service = Robolectric.buildService(FCM_Service.class).create().get();
        // An empty message is enough to start the pull.
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        UUID pull = waitForRun(PULL, null).getId();
        assertEquals(4, column("SELECT id FROM Messages").size());

        // A new token replaces TOKEN_ID and clears the three flags. The token worker then sets
        // REF_IS_TOKEN_SENT again.
        service.onNewToken("new-token");
        assertEquals("new-token", prefs.getString("TOKEN_ID", ""));
        assertFalse(prefs.getBoolean("REF_IS_TOKEN_SENT", true));
        assertFalse(prefs.getBoolean("REF_IS_ALL_TOPIC_UNSUBSCRIBE", true));
        assertFalse(prefs.getBoolean("REF_IS_ALL2_TOPIC_SUBSCRIBE", true));
        assertEquals(WorkInfo.State.SUCCEEDED, waitForRun(TOKEN_WORK, null).getState());
        // Passing the first pull's id waits for the second pull that the new token caused.
        assertEquals(WorkInfo.State.SUCCEEDED, waitForRun(PULL, pull).getState());
        assertTrue(prefs.getBoolean("REF_IS_TOKEN_SENT", false));
    }

    // ------------------------------------------------------------------ helpers

    /** A push reaches the messaging service; returns the run of the pull it started. */
    private UUID push(UUID before) throws Exception {
        // Delivers the push through the service's start-command path, with a "kind" extra of
        // "message".
        Robolectric.buildService(FCM_Service.class, new Intent().putExtra("kind", "message")).create().startCommand(0, 1);
        return waitForRun(PULL, before).getId();
    }

    private WorkInfo info(String work) {
        List<WorkInfo> infos = uniqueWork(work);
        // Null while no work of that name has been enqueued.
        return infos.isEmpty() ? null : infos.get(0);
    }

    /** Waits for a finished run of the unique work other than the one before. */
    private WorkInfo waitForRun(String work, UUID before) throws Exception {
        waitFor(work, () -> {
            WorkInfo run = info(work);
            // A run counts only once it is finished and differs from the one passed in; null
            // before means any finished run.
            return run != null && !run.getId().equals(before) && run.getState().isFinished();
        });
        // Read again after the wait so the caller gets the run the condition saw finish.
        return info(work);
    }

    /** A launcher taking ShortcutBadger's default badge broadcast. */
    private void launcherTakesBadges() {
        ComponentName receiver = new ComponentName("launcher.stand.in", "launcher.stand.in.BadgeReceiver");
        // A receiver under an arbitrary package, with a filter for ShortcutBadger's default action
        // added next.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
    }

    private List<Integer> badges() {
        List<Integer> counts = new ArrayList<>();
        // Iterates over a copy, a snapshot of the broadcasts sent so far.
        for (Intent sent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (sent.hasExtra("badge_count")) {
                counts.add(sent.getIntExtra("badge_count", -1));
            }
        }
        return counts;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Posted notifications as id|title|text, by id. */
    private List<String> notifications() {
        // Keyed by id, so the list comes out sorted by notification id whatever the posting order.
        Map<Integer, String> shown = new TreeMap<>();
        for (StatusBarNotification n : notificationManager().getActiveNotifications()) {
            Bundle extras = n.getNotification().extras;
            shown.put(n.getId(), n.getId() + "|" + extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return new ArrayList<>(shown.values());
    }

    private static List<String> ids(List<String> notifications) {
        List<String> ids = new ArrayList<>();
        for (String n : notifications) {
            // Keeps the text before the first '|', which is the notification id.
            ids.add(n.substring(0, n.indexOf('|')));
        }
        return ids;
    }

    /** The topics the messaging stand-in holds for this install. */
    private Set<String> topics() {
        // Reads the "topics" set from the messaging preferences file, or an empty set when none
        // was stored.
        return app.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
                .getStringSet("topics", Collections.<String>emptySet());
    }

}
