/*
 * Walks the app under Robolectric from the splash into AC_MAIN's home tab, the news list and a
 * news detail. It checks what each screen shows, which intents its taps start and what it stores
 * in the default SharedPreferences. Several tests stop the school server before or between steps
 * and start it again, checking the no-data card, the reload view and the snackbars that replace
 * content. The private helpers tie this together: home() reaches the home fragment's view, click()
 * and next() turn a tap into the started intent and then into the built screen, and snackbar()
 * reads whatever snackbar text the window holds.
 */
package com.norrovik.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norrovik.school.ACTIVITIES.AC_BRAN_MAIN;
import com.norrovik.school.ACTIVITIES.AC_CONTENT;
import com.norrovik.school.ACTIVITIES.AC_MAIN;
import com.norrovik.school.ACTIVITIES.AC_NEWS_DETAIL;
import com.norrovik.school.ACTIVITIES.AC_NEWS_LIST;
import com.norrovik.school.ADAPTERS.ViewPagerAdapter;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import school.server.SchoolServer;

/**
 * J3 home tab, J4 news list, J5 news detail: from the home page the way a user goes, then what
 * they show when the school server does not answer (it is stopped and started again mid-test).
 */
public class HomeAndNewsTest extends AppTestBase {
    /**
     * The title of the first entry, both in the cached news and at list position 0.
     */
    private static final String NEWEST = "جدول اختبارات الفصل الأول"; // n_id 11, the newest of 11 news

    // ------------------------------------------------------------------ J3 home tab

    @Test
    public void homeShowsLatestNewsAndSliderAndOpensTiles() throws Exception {
        AC_MAIN main = openMain();
        View home = home(main);
        RecyclerView row = home.findViewById(R.id.RV);
        // The row waits for 10 news although the news list later gets 11, so the home page keeps
        // ten and caches them newest first in REF_LAST_NEWS.
        waitFor("the news row", () -> row.getAdapter().getItemCount() == 10);
        JSONArray cached = new JSONArray(prefs.getString("REF_LAST_NEWS", ""));
        assertEquals(10, cached.length());
        assertEquals(NEWEST, cached.getJSONObject(0).getString("TITLE"));
        assertEquals(View.GONE, home.findViewById(R.id.card_no_data).getVisibility());
        // nothing stored yet: the five bundled images plus the two wrap-around copies
        assertEquals(7, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
        // The slider links are stored as one comma-separated string in REF_MAIN_SLIDER_URLS. With
        // three links, the next home page shows 3 + 2 wrap-around copies = 5 pages.
        waitFor("the slider links", () -> prefs.getString("REF_MAIN_SLIDER_URLS", "").split(",").length == 3);

        // V_1 opens AC_CONTENT with its title and the Content_1 text as extras.
        Intent page = click(home, R.id.V_1, main);
        assertEquals(AC_CONTENT.class.getName(), page.getComponent().getClassName());
        assertEquals("رسالة الواحة", page.getStringExtra("ac_title"));
        assertEquals(app.getString(R.string.Content_1), page.getStringExtra("content"));
        assertEquals("مميزاتنا", click(home, R.id.V_2, main).getStringExtra("ac_title"));
        assertEquals(AC_BRAN_MAIN.class.getName(), click(home, R.id.V_5, main).getComponent().getClassName());
        assertEquals(AC_NEWS_LIST.class.getName(), click(home, R.id.V_ALL_NEWS, main).getComponent().getClassName());

        // The social buttons start ACTION_VIEW intents on URLs from string resources; one of them
        // builds its URL from a page id read from Firebase Remote Config.
        Intent web = click(home, R.id.SO_WEB, main);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(app.getString(R.string.url_web_brawser), web.getDataString());
        assertEquals("https://www.facebook.com/" + FirebaseRemoteConfig.getInstance().getString("RC_facebook_page_id"),
                click(home, R.id.SO_FACEBOOK, main).getDataString());
        assertEquals(app.getString(R.string.url_whatsapp_brawser), click(home, R.id.SO_WHATSAPP, main).getDataString());
        // Without this package, the button's intent carries the browser URL. Once Robolectric's
        // package manager has a package of that name, the same button targets that package with
        // the in-app URL.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        Intent inApp = click(home, R.id.SO_WHATSAPP, main);
        assertEquals("com.whatsapp", inApp.getPackage());
        assertEquals(app.getString(R.string.url_whatsapp_app), inApp.getDataString());

        // the next home page builds its slider from the stored links
        assertEquals(5, ((ViewPager) home(openMain()).findViewById(R.id.pager)).getAdapter().getCount());

        // a new view of the home page runs one slider chain: one page each 5 s
        Fragment page2 = ((ViewPagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager1)).getAdapter()).getItem(2);
        // Detaching and attaching the home fragment (adapter item 2) destroys and recreates its
        // view, so the slider on the new view starts its own timer.
        main.getSupportFragmentManager().beginTransaction().detach(page2).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(page2).commitNow();
        ViewPager slider = home(main).findViewById(R.id.pager);
        int shown = slider.getCurrentItem();
        // After 5 s the pager has moved exactly one step, so a single timer drives it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shown + 1, slider.getCurrentItem());
    }

    @Test
    public void homeAndNewsListWhenTheServerFails() throws Exception {
        // The server is stopped before the splash, yet its message pull still counts as finished,
        // because a failed work is finished too, so AC_MAIN opens.
        server.stop();
        AC_MAIN main = openMain();
        View home = home(main);
        // With no answer and nothing cached, the home page shows the no-data card over an empty
        // row.
        waitFor("the home page's no-data card", () -> home.findViewById(R.id.card_no_data).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.RV)).getAdapter().getItemCount());

        AC_NEWS_LIST list = next(click(home, R.id.V_ALL_NEWS, main), AC_NEWS_LIST.class);
        View reload = list.findViewById(R.id.L_RELOAD);
        waitFor("the reload view", () -> reload.getVisibility() == View.VISIBLE);
        assertNull(snackbar(list)); // the first load fails without a message

        // The server runs again; a click on the reload view retries, and the view hides once all
        // 11 news arrive.
        server = SchoolServer.start(PORT);
        reload.performClick();
        RecyclerView rv = list.findViewById(R.id.RV);
        waitFor("all news", () -> rv.getAdapter().getItemCount() == 11);
        assertEquals(View.GONE, reload.getVisibility());

        // Now a pull fails on a list that already has news: the spinner stops, the 11 rows stay,
        // the reload view stays hidden, and a snackbar with the not-connected text appears.
        server.stop();
        SwipeRefreshLayout srl = list.findViewById(R.id.swipeToRefresh);
        pull(srl);
        waitFor("the offline snackbar", () -> "جهازك غير متصل بشبكة الانترنت".equals(snackbar(list)));
        assertFalse(srl.isRefreshing());
        assertEquals(11, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, reload.getVisibility());
        // Restarted so the field holds a running server when the base class's teardown stops it.
        server = SchoolServer.start(PORT);
    }

    @Test
    public void cachedNewsShownFirstWhenOffline() throws Exception {
        // A first, online home page fills REF_LAST_NEWS with ten news.
        View online = home(openMain());
        waitFor("the news row", () -> ((RecyclerView) online.findViewById(R.id.RV)).getAdapter().getItemCount() == 10);
        server.stop();

        AC_MAIN main = openMain();
        View home = home(main);
        // Read right after setup with no waiting, so these ten come from the cache and not from
        // the stopped server.
        assertEquals(10, ((RecyclerView) home.findViewById(R.id.RV)).getAdapter().getItemCount());
        AC_NEWS_LIST list = next(click(home, R.id.V_ALL_NEWS, main), AC_NEWS_LIST.class);
        RecyclerView rv = list.findViewById(R.id.RV);
        assertEquals(10, rv.getAdapter().getItemCount());
        settle(); // the refresh fails
        // After the failed refresh the cached rows stay, and unlike a failed pull nothing signals
        // the failure: no no-data card, no reload view and no snackbar.
        assertEquals(View.GONE, home.findViewById(R.id.card_no_data).getVisibility());
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewById(R.id.L_RELOAD).getVisibility());
        assertNull(snackbar(list));
        server = SchoolServer.start(PORT);
    }

    // ------------------------------------------------------------------ J4 news list

    @Test
    public void newsListShowsAllNewsAndOpensTheTappedOne() throws Exception {
        AC_NEWS_LIST list = openNewsList();
        assertEquals("الأنشطة والفعاليات المدرسية", list.getSupportActionBar().getTitle().toString());
        // The list's own load overwrites the cache with all 11 news, where the home page stored
        // 10.
        assertEquals(11, new JSONArray(prefs.getString("REF_LAST_NEWS", "")).length());
        SwipeRefreshLayout srl = list.findViewById(R.id.swipeToRefresh);
        pull(srl);
        waitFor("the refresh", () -> !srl.isRefreshing());
        RecyclerView rv = list.findViewById(R.id.RV);
        assertEquals(11, rv.getAdapter().getItemCount());

        Intent detail = tapNews(list, 0);
        assertEquals(AC_NEWS_DETAIL.class.getName(), detail.getComponent().getClassName());
        // Position 0 is the newest news, n_id 11, passed as a long extra.
        assertEquals(11L, detail.getLongExtra("n_id", 0));
        // a card tapped while the list is being rebound has no position and opens nothing
        rv.getAdapter().notifyDataSetChanged();
        // The click reaches the row directly, before any layout pass, while its holder still has
        // no adapter position.
        rv.getChildAt(0).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());

        // an entry that fails to parse: the entries before it are shown and the spinner stops
        answerAll(200, "{\"result\":[{\"N_ID\":\"5\",\"TITLE\":\"t\",\"N_TIME\":\"\",\"INTRO\":\"\","
                + "\"CONTENT\":\"\",\"S_IMG\":\"\",\"B_IMG\":\"\"},{\"N_ID\":\"x\"}]}");
        // answerAll gives every request this body; the second entry, with N_ID "x" and no other
        // fields, fails to parse, which leaves one row.
        pull(srl);
        waitFor("the refresh with a bad entry", () -> !srl.isRefreshing());
        assertEquals(1, rv.getAdapter().getItemCount());
        // Puts the school server back for the rest of the test and for the teardown.
        schoolServerBack();
    }

    // ------------------------------------------------------------------ J5 news detail

    @Test
    public void newsDetailShowsTitleContentAndPicture() throws Exception {
        // Position 1 is the second-newest news.
        AC_NEWS_DETAIL detail = next(tapNews(openNewsList(), 1), AC_NEWS_DETAIL.class);
        TextView title = detail.findViewById(R.id.TXT_TITLE);
        waitFor("the news", () -> title.getText().length() > 0);
        assertEquals("اليوم العالمي للغة العربية", title.getText().toString());
        assertEquals("احتفلت المدرسة باليوم العالمي للغة العربية بإذاعة مدرسية ومسابقات في الخط والإلقاء.",
                ((TextView) detail.findViewById(R.id.TXT_CONTENT)).getText().toString());
        ImageView picture = detail.findViewById(R.id.IMG1);
        // The picture gets its own wait because it can arrive after the text.
        waitFor("the picture", () -> picture.getDrawable() != null);
    }

    @Test
    public void newsDetailReloadViewAndSnackbarWhenTheServerFails() throws Exception {
        // The intent is taken while the server answers; the server stops before the detail screen
        // is built, so the screen's first load fails.
        Intent tap = tapNews(openNewsList(), 0);
        server.stop();
        AC_NEWS_DETAIL detail = next(tap, AC_NEWS_DETAIL.class);
        View reload = detail.findViewById(R.id.L_RELOAD), content = detail.findViewById(R.id.GC);
        waitFor("the reload view", () -> reload.getVisibility() == View.VISIBLE);
        // The content group stays hidden while the reload view shows.
        assertEquals(View.GONE, content.getVisibility());

        server = SchoolServer.start(PORT);
        reload.performClick();
        TextView title = detail.findViewById(R.id.TXT_TITLE);
        waitFor("the news", () -> title.getText().length() > 0);
        // The tap was on position 0, so the reload brings the newest news.
        assertEquals(NEWEST, title.getText().toString());
        assertEquals(View.GONE, reload.getVisibility());

        server.stop();
        // A failed pull on loaded content shows a cannot-reach-server snackbar, whose text differs
        // from the news list's, and keeps the content and title as they were.
        pull(detail.findViewById(R.id.SRL));
        waitFor("the snackbar", () -> "لا يمكن الاتصال بالسيرفر".equals(snackbar(detail)));
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(NEWEST, title.getText().toString());
        server = SchoolServer.start(PORT);
    }

    // ------------------------------------------------------------------ helpers

    private static View home(AC_MAIN main) {
        // The home tab is the pager adapter's item 2; requireView throws if that fragment has no
        // view yet.
        return ((ViewPagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager1)).getAdapter()).getItem(2).requireView();
    }

    /** Home, "all news", and the list once the server's answer is in. */
    private AC_NEWS_LIST openNewsList() throws InterruptedException {
        AC_MAIN main = openMain();
        AC_NEWS_LIST list = next(click(home(main), R.id.V_ALL_NEWS, main), AC_NEWS_LIST.class);
        waitFor("all news", () -> ((RecyclerView) list.findViewById(R.id.RV)).getAdapter().getItemCount() == 11);
        return list;
    }

    /** Taps a row of the news list; the intent it starts. */
    private static Intent tapNews(AC_NEWS_LIST list, int position) {
        RecyclerView rv = list.findViewById(R.id.RV);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a layout pass
        // Without that pass, the holder for the position can be null.
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        String title = ((TextView) row.findViewById(R.id.txt_TITLE)).getText().toString();
        Intent intent = click(row, View.NO_ID, list);
        // The intent's n_title must match the title the row shows.
        assertEquals(title, intent.getStringExtra("n_title"));
        return intent;
    }

    /** Clicks the view (or its child with that id); the intent the click started. */
    private static Intent click(View parent, int id, Activity from) {
        (id == View.NO_ID ? parent : parent.findViewById(id)).performClick();
        // Idling first runs what the click posted to the main looper. getNextStartedActivity then
        // consumes the intent, so a later click is never answered with an earlier one, and it
        // returns null when nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(from).getNextStartedActivity();
    }

    private static <T extends Activity> T next(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() creates, starts and resumes the screen with the given intent.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Lets answers (here: a refused connection) arrive. */
    private static void settle() throws InterruptedException {
        // waitFor keeps idling the main looper for these 500 ms, so the callbacks of the failed
        // request run.
        long end = System.currentTimeMillis() + 500;
        waitFor("a moment", () -> System.currentTimeMillis() > end);
    }

    private static String snackbar(Activity screen) {
        // Searches the whole decor view for Material's snackbar_text id; null means no snackbar is
        // in the window.
        TextView text = find(screen.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static TextView find(View view, int id) {
        // Depth-first over children in index order; the first view with the id wins and is cast to
        // TextView.
        if (view.getId() == id) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
