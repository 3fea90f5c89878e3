/*
 * Checks the app's public screens, mostly without a login, plus activities that are declared but
 * not linked. Each is started under Robolectric as a user would start it, then its views, stored
 * preferences and queued WorkManager jobs are asserted. A click is followed by next(), which idles
 * the main looper, reads the intent the activity started and builds the target from that same
 * intent, so extras pass as in the app. Background work is awaited through waitFor. Posted UI work
 * such as tab changes, drawer actions and fragment transactions is run by idling the main looper.
 * The preferences, the app context and the work lookups come from AppTestBase.
 */
package com.norrovik.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norrovik.school.ACTIVITIES.AC_BRAN_DETAIL;
import com.norrovik.school.ACTIVITIES.AC_BRAN_MAIN;
import com.norrovik.school.ACTIVITIES.AC_CONTENT;
import com.norrovik.school.ACTIVITIES.AC_MAIN;
import com.norrovik.school.ACTIVITIES.AC_SCHOOL_PROGRAM;
import com.norrovik.school.ACTIVITIES.AC_SCHOOL_PROGRAMS;
import com.norrovik.school.ACTIVITIES.AC_SPLASH;
import com.norrovik.school.ACTIVITIES.AC_TEST;
import com.norrovik.school.ADAPTERS.ViewPagerAdapter;
import com.norrovik.school.FRAGMENTS.FR_MAIN;
import com.norrovik.school.FRAGMENTS.FR_MESSAGE_LIST;
import com.norrovik.school.FRAGMENTS.FR_SYS_STU_LIST;
import com.norrovik.school.FRAGMENTS.FR_SYS_WELCOME;
import com.norrovik.school.WORKERS.FCM_TOKEN_REFRESH_WORKER;
import com.norrovik.school.WORKERS.ONLINE_NOTIFICATION_WORKER;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/**
 * J1 splash, J2 main screen, J6 content page, J7 branches, J8 vision and values, J20 share,
 * J21 about, J25 the screens nothing opens: started the way a user starts them, then their rules.
 */
public class PublicScreensTest extends AppTestBase {

    // ------------------------------------------------------------------ J1 splash

    @Test
    public void splashCopiesOldPrefsSetsDefaultsThenOpensMain() throws Exception {
        // Values go into the older preference file named SCHOOL, the one the splash copies from
        // into prefs: one string, boolean, int and long, so each type is checked as copied.
        app.getSharedPreferences("SCHOOL", 0).edit().putString("REF_USER_ID", "777100200")
                .putBoolean("REF_IS_TOKEN_SENT", true).putInt("REF_ONLINE_APP_VERSION", 17)
                .putLong("LAST_MESSAGE_RECEIVED_ID", 4L).apply();
        // setup() runs create, start and resume, so the copy and the remote config defaults are in
        // place when it returns.
        Activity splash = Robolectric.buildActivity(AC_SPLASH.class).setup().get();

        // IS_COPIED marks the copy as done; the next test shows that it stops a second copy.
        assertTrue(prefs.getBoolean("IS_COPIED", false));
        assertEquals("777100200", prefs.getString("REF_USER_ID", "-1"));
        assertTrue(prefs.getBoolean("REF_IS_TOKEN_SENT", false));
        assertEquals(17, prefs.getInt("REF_ONLINE_APP_VERSION", 0));
        assertEquals(4L, prefs.getLong("LAST_MESSAGE_RECEIVED_ID", 0));

        // These are the remote config defaults the splash sets: colors as hex strings, and the two
        // link values equal to the bundled string resources.
        FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();
        assertEquals("#1565c0", rc.getString("RC_ColorPrimary"));
        assertEquals("#0d47a1", rc.getString("RC_ColorPrimaryDark")); // "d47a1" padded back to six digits
        assertEquals("#ffffff", rc.getString("RC_TB_TextColor"));
        assertEquals(app.getString(R.string.url_whatsapp_app), rc.getString("RC_whatsApp_link"));
        assertEquals(app.getString(R.string.facebook_school_page_id), rc.getString("RC_facebook_page_id"));

        // The splash waits before moving on: nothing is started and it is not finishing until the
        // main looper's clock has been moved three seconds ahead.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(AC_MAIN.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The splash also queues the message pull as unique work, exactly once, tagged with the
        // worker's class name.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("ONLINE_NOTIFICATION_WORKER").get();
        assertEquals(1, work.size());
        assertTrue(work.get(0).getTags().contains(ONLINE_NOTIFICATION_WORKER.class.getName()));
    }

    @Test
    public void splashCopiesOldPrefsOnlyOnce() {
        app.getSharedPreferences("SCHOOL", 0).edit().putString("REF_USER_ID", "777100200").apply();
        Robolectric.buildActivity(AC_SPLASH.class).setup();
        assertEquals("777100200", prefs.getString("REF_USER_ID", "-1"));

        prefs.edit().putString("REF_USER_ID", "-1").apply(); // the parent logs out
        // A second splash run sees IS_COPIED and leaves the logged-out value -1 in place instead
        // of copying the old id again.
        Robolectric.buildActivity(AC_SPLASH.class).setup();
        assertEquals("-1", prefs.getString("REF_USER_ID", ""));
    }

    // ------------------------------------------------------------------ J2 main screen

    @Test
    public void mainScreenShowsTabsDrawerBadgeAndQueuesTokenWorker() throws Exception {
        prefs.edit().putString("TOKEN_ID", "token-of-this-phone").apply(); // the splash's pull can run
        AC_MAIN main = openMain();
        TabLayout tabs = main.findViewById(R.id.tabLayout1);
        // There are three tabs, whose custom views hold the labels, and the app opens on tab 2,
        // the home page.
        assertEquals(3, tabs.getTabCount());
        String[] labels = {"الرسائل", "متابعة الطلاب", "الرئيسية"};
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_label)).getText().toString());
        }
        assertEquals(2, tabs.getSelectedTabPosition());
        // Without a login the middle page is FR_SYS_WELCOME; after a login it is FR_SYS_STU_LIST,
        // as the next test checks.
        assertTrue(page(main, 0) instanceof FR_MESSAGE_LIST);
        assertTrue(page(main, 1) instanceof FR_SYS_WELCOME);
        assertTrue(page(main, 2) instanceof FR_MAIN);

        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Logged out, the note and log-out entries are hidden, share and about stay visible, and
        // the FAB is hidden.
        assertFalse(drawer.findItem(R.id.action_send_notes).isVisible());
        assertFalse(drawer.findItem(R.id.action_log_out).isVisible());
        assertTrue(drawer.findItem(R.id.action_share_app).isVisible());
        assertTrue(drawer.findItem(R.id.action_about_app).isVisible());
        assertTrue(((FloatingActionButton) main.findViewById(R.id.FAB)).isOrWillBeHidden());

        // the splash's message worker stored the two school-wide messages, unread: the badge counts them
        TextView badge = tabs.getTabAt(0).getCustomView().findViewById(R.id.badge_counter);
        waitFor("the unread badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());

        // The token worker is queued as unique work named FCM_TOKEN_WORKER and tagged with
        // FCM_TOKEN_REFRESH_WORKER's class name.
        waitFor("the token worker", () -> !uniqueWork("FCM_TOKEN_WORKER").isEmpty());
        assertTrue(uniqueWork("FCM_TOKEN_WORKER").get(0).getTags().contains(FCM_TOKEN_REFRESH_WORKER.class.getName()));
    }

    @Test
    public void loggedInDrawerAndFabOnlyOnStudentList() throws Exception {
        logIn("777100200");
        AC_MAIN main = openMain();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(drawer.findItem(R.id.action_send_notes).isVisible());
        assertTrue(drawer.findItem(R.id.action_log_out).isVisible());
        assertTrue(page(main, 1) instanceof FR_SYS_STU_LIST);

        TabLayout tabs = main.findViewById(R.id.tabLayout1);
        FloatingActionButton fab = main.findViewById(R.id.FAB);
        // The FAB follows the selected tab: it is shown only for tab 1, the student list, and
        // hidden for tabs 0 and 2; idling runs the tab-selection callbacks before each check.
        assertTrue(fab.isOrWillBeHidden());
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fab.isOrWillBeShown());
        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fab.isOrWillBeHidden());
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fab.isOrWillBeHidden());
    }

    @Test
    public void tokenWorkerQueuedOnResumeOnlyWhileFlagsSaySo() throws Exception {
        // With a token and these four flags stored, opening main queues no token work.
        prefs.edit().putString("TOKEN_ID", "device-token-1").putBoolean("REF_IS_ALL_TOPIC_UNSUBSCRIBE", true)
                .putBoolean("REF_IS_ALL2_TOPIC_SUBSCRIBE", true).putBoolean("REF_IS_TOKEN_SENT", true)
                .putInt("REF_ONLINE_APP_VERSION", 18).apply();
        // Builds AC_MAIN from the intent returned by splashToMain().
        ActivityController<AC_MAIN> main = Robolectric.buildActivity(AC_MAIN.class, splashToMain()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(uniqueWork("FCM_TOKEN_WORKER").isEmpty());

        // Clearing REF_IS_TOKEN_SENT and then going through pause and resume queues the worker, so
        // the flags are checked again on resume, not only when the activity is created.
        prefs.edit().putBoolean("REF_IS_TOKEN_SENT", false).apply();
        main.pause().resume();
        waitFor("the token worker", () -> !uniqueWork("FCM_TOKEN_WORKER").isEmpty());
    }

    // ------------------------------------------------------------------ J6 content page

    @Test
    public void schoolMessagePageShowsExtrasAndStoresFetchedContent() throws Exception {
        AC_MAIN main = openMain();
        View home = page(main, 2).requireView();
        // Tile V_1 on the home page opens AC_CONTENT with the school message's title, the manager
        // image and name, and no separate title line.
        home.findViewById(R.id.V_1).performClick();
        AC_CONTENT page = next(main, AC_CONTENT.class);
        assertEquals("رسالة الواحة", page.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.card_img).getVisibility());
        assertEquals(R.drawable.manager, shadowOf(((ImageView) page.findViewById(R.id.IMG)).getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.manager_name), text(page, R.id.txt_MANAGER1));
        assertEquals(View.GONE, page.findViewById(R.id.txt_TITLE).getVisibility());
        assertTrue(text(page, R.id.txt_CONTENT).startsWith("أولياء الأمور الكرام"));  // bundled HTML, rendered

        // the worker the page queued stores the server's text under its code; the tile shows it next time
        waitFor("the stored school message", () -> prefs.getString("REF_SCHOOL_MESSAGE", "").contains("نسعى إلى إعداد جيل"));
        home.findViewById(R.id.V_1).performClick();
        assertTrue(text(next(main, AC_CONTENT.class), R.id.txt_CONTENT).startsWith("نسعى إلى إعداد جيل متعلم"));

        // Tile V_2 opens the same activity with another title and no image card.
        home.findViewById(R.id.V_2).performClick();
        AC_CONTENT features = next(main, AC_CONTENT.class);
        assertEquals("مميزاتنا", features.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, features.findViewById(R.id.card_img).getVisibility());
        assertTrue(text(features, R.id.txt_CONTENT).startsWith("كادر تعليمي مؤهل"));
    }

    // ------------------------------------------------------------------ J7 branches

    @Test
    public void branchPageShowsBundledThenStoredContent() throws Exception {
        AC_MAIN main = openMain();
        // Tile V_5 opens AC_BRAN_MAIN, where rows L_1 to L_3 each start AC_BRAN_DETAIL for one
        // branch.
        page(main, 2).requireView().findViewById(R.id.V_5).performClick();
        AC_BRAN_MAIN branches = next(main, AC_BRAN_MAIN.class);
        assertEquals("فروعنا", branches.getSupportActionBar().getTitle().toString());

        branches.findViewById(R.id.L_1).performClick();
        Intent row = shadowOf(branches).getNextStartedActivity();
        // The first opening shows the bundled title, image and text for branch 1.
        AC_BRAN_DETAIL detail = Robolectric.buildActivity(AC_BRAN_DETAIL.class, row).setup().get();
        assertEquals("المركز الرئيسي", detail.getSupportActionBar().getTitle().toString());
        assertEquals("المركز الرئيسي", text(detail, R.id.TXT_TITLE));
        assertEquals(R.drawable.bran_1, shadowOf(((ImageView) detail.findViewById(R.id.IMG1)).getDrawable()).getCreatedFromResId());
        assertTrue(text(detail, R.id.TXT_CONTENT).startsWith("يضم المراحل الدراسية من الصف الأول حتى الصف الثاني عشر للبنين"));
        assertEquals(View.GONE, detail.findViewById(R.id.L_POSITION).getVisibility()); // no maps app here

        // A fetch stores branch 1's text under bran1_detail; a second detail built from the same
        // intent then shows that stored text.
        waitFor("the stored branch text", () -> prefs.getString("bran1_detail", "").contains("المركز الرئيسي"));
        AC_BRAN_DETAIL again = Robolectric.buildActivity(AC_BRAN_DETAIL.class, row).setup().get();
        assertTrue(text(again, R.id.TXT_CONTENT).startsWith("المركز الرئيسي يضم المرحلتين الأساسية والثانوية للبنين"));

        // the third branch shows its own text, not the second branch's stored one
        branches.findViewById(R.id.L_2).performClick();
        // Opening branch 2 stores bran2_detail, so the branch 3 check runs with another branch's
        // text already stored.
        Robolectric.buildActivity(AC_BRAN_DETAIL.class, shadowOf(branches).getNextStartedActivity()).setup();
        waitFor("the stored second branch", () -> prefs.getString("bran2_detail", "").length() > 0);
        branches.findViewById(R.id.L_3).performClick();
        AC_BRAN_DETAIL third = Robolectric.buildActivity(AC_BRAN_DETAIL.class, shadowOf(branches).getNextStartedActivity()).setup().get();
        // Branch 3 still shows its bundled text rather than branch 2's stored one.
        assertTrue(text(third, R.id.TXT_CONTENT).startsWith("يضم المرحلة الأساسية للبنين"));
    }

    @Test
    public void branchMapRowOnlyWhenAMapsAppResolves() {
        // Registers a maps activity with a VIEW filter in the DEFAULT category, so an ACTION_VIEW
        // intent for that package resolves and the detail shows its map row.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, view);

        // No login or main screen is needed; AC_BRAN_MAIN is built directly.
        AC_BRAN_MAIN branches = Robolectric.buildActivity(AC_BRAN_MAIN.class).setup().get();
        branches.findViewById(R.id.L_2).performClick();
        AC_BRAN_DETAIL detail = next(branches, AC_BRAN_DETAIL.class);
        assertEquals("فرع البنات", text(detail, R.id.TXT_TITLE));
        View mapRow = detail.findViewById(R.id.L_POSITION);
        assertEquals(View.VISIBLE, mapRow.getVisibility());
        assertEquals("موقع الفرع على الخريطة", text(detail, R.id.TXT_LOCALTION));
        mapRow.performClick();
        // The map row sends ACTION_VIEW with the branch location link as its data, pinned to the
        // maps package.
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("com.google.android.apps.maps", open.getPackage());
        assertEquals("https://goo.gl/maps/V1Sot5V9P7S2uSuX8", open.getDataString());
    }

    // ------------------------------------------------------------------ J8, J21 modals; J20 share

    @Test
    public void visionAndValuesTilesShowContentModals() throws Exception {
        AC_MAIN main = openMain();
        Fragment home = page(main, 2);
        // Each tiles entry holds a title and a content string; tiles, ids and images share an
        // index, so tile i is checked against its own values.
        String[][] tiles = {{"رؤيتنا", app.getString(R.string.Content_3)}, {"قيمنا", app.getString(R.string.Content_4)}};
        int[] ids = {R.id.V_3, R.id.V_4};
        int[] images = {R.drawable.ico_vision, R.drawable.ico_qu};
        for (int i = 0; i < 2; i++) {
            home.requireView().findViewById(ids[i]).performClick();
            // The modal is shown through a fragment transaction, which only runs once the main
            // looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            // The tile modals are added to the home fragment's child fragment manager under the
            // tag modal, not to the activity's manager.
            View modal = modal(home.getChildFragmentManager().findFragmentByTag("modal"));
            assertEquals(tiles[i][0], ((TextView) modal.findViewById(R.id.TXT_TITLE)).getText().toString());
            assertEquals(tiles[i][1], ((TextView) modal.findViewById(R.id.TXT_CONTENT)).getText().toString());
            assertEquals(images[i], shadowOf(((ImageView) modal.findViewById(R.id.IMG1)).getDrawable()).getCreatedFromResId());
            // Content modals use ModalFragmentBackground, while the about modal below uses its own
            // color.
            assertEquals(ContextCompat.getColor(app, R.color.ModalFragmentBackground),
                    ((ColorDrawable) modal.findViewById(R.id.LC).getBackground()).getColor());
        }
    }

    @Test
    public void drawerAboutShowsAboutModal() throws Exception {
        AC_MAIN main = openMain();
        drawerItem(main, R.id.action_about_app);
        // The about modal, opened from the drawer, sits in the activity's fragment manager under
        // the same tag, with an empty title and two images.
        View modal = modal(main.getSupportFragmentManager().findFragmentByTag("modal"));
        assertTrue(((TextView) modal.findViewById(R.id.TXT_CONTENT)).getText().toString().startsWith("الإصدار 1.4.1"));
        assertEquals("", ((TextView) modal.findViewById(R.id.TXT_TITLE)).getText().toString());
        assertEquals(R.drawable.ic_round, shadowOf(((ImageView) modal.findViewById(R.id.IMG1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.sh_round2, shadowOf(((ImageView) modal.findViewById(R.id.IMG2)).getDrawable()).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(app, R.color.ModalFragmentAboutBackground),
                ((ColorDrawable) modal.findViewById(R.id.LC).getBackground()).getColor());
    }

    @Test
    public void drawerShareOpensChooserWithSubjectAndBody() throws Exception {
        AC_MAIN main = openMain();
        drawerItem(main, R.id.action_share_app);
        // Share starts a chooser whose EXTRA_INTENT is a plain-text ACTION_SEND carrying the
        // subject and body resources.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("مشاركة باستخدام", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(app.getString(R.string.share_app_subject_message), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app.getString(R.string.share_app_body_message), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ------------------------------------------------------------------ J25 screens nothing opens

    @Test
    public void testAndProgramScreensOpenByExplicitIntent() throws Exception {
        // getActivityInfo throws NameNotFoundException for an undeclared component, so this loop
        // checks that each screen is in the manifest.
        for (Class<?> c : new Class<?>[]{AC_TEST.class, AC_SCHOOL_PROGRAMS.class, AC_SCHOOL_PROGRAM.class}) {
            assertNotNull(app.getPackageManager().getActivityInfo(new ComponentName(app, c), 0)); // declared
        }
        AC_TEST test = Robolectric.buildActivity(AC_TEST.class).setup().get();
        // button2 queues the token worker as unique work under its own fixed name, separate from
        // FCM_TOKEN_WORKER.
        test.findViewById(R.id.button2).performClick();
        waitFor("the token worker", () -> !uniqueWork("hgfhg").isEmpty());
        assertTrue(uniqueWork("hgfhg").get(0).getTags().contains(FCM_TOKEN_REFRESH_WORKER.class.getName()));

        AC_SCHOOL_PROGRAMS programs = Robolectric.buildActivity(AC_SCHOOL_PROGRAMS.class).setup().get();
        assertEquals("برامج سماء عدن النوعية", programs.getSupportActionBar().getTitle().toString());
        // The programs screen shows its title with a list adapter holding no items.
        assertEquals(0, ((RecyclerView) programs.findViewById(R.id.RV)).getAdapter().getItemCount());

        // p_id decides what tv11 shows: 5 gives one heading, 4 hides it, and no extra gives
        // another heading.
        Intent club = new Intent(app, AC_SCHOOL_PROGRAM.class).putExtra("p_id", 5);
        assertEquals("التعريف بالنادي", text(Robolectric.buildActivity(AC_SCHOOL_PROGRAM.class, club).setup().get(), R.id.tv11));
        Intent four = new Intent(app, AC_SCHOOL_PROGRAM.class).putExtra("p_id", 4);
        assertEquals(View.GONE, Robolectric.buildActivity(AC_SCHOOL_PROGRAM.class, four).setup().get().findViewById(R.id.tv11).getVisibility());
        assertEquals("التعريف بالبرنامج", text(Robolectric.buildActivity(AC_SCHOOL_PROGRAM.class).setup().get(), R.id.tv11));
    }

    // ------------------------------------------------------------------ helpers

    private static Fragment page(AC_MAIN main, int index) {
        // Reads a page straight from the ViewPagerAdapter by position: 0 for messages, 1 for the
        // student page, 2 for home.
        return ((ViewPagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager1)).getAdapter()).getItem(index);
    }

    /** The screen the last click started, as Android would start it. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Idling first lets a start posted by the click run before the started intent is read; the
        // class check fails the test if another screen was opened.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Runs the drawer item's action, then idles so posted work, such as showing a modal, has run.
     */
    private static void drawerItem(AC_MAIN main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails unless the fragment is a DialogFragment whose dialog is showing, then returns its view
     * for lookups.
     */
    private static View modal(Fragment modal) {
        assertTrue(((DialogFragment) modal).getDialog().isShowing());
        return modal.requireView();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

}
