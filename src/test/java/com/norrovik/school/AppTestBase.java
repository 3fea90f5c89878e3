package com.norrovik.school;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.norrovik.school.ACTIVITIES.AC_MAIN;
import com.norrovik.school.ACTIVITIES.AC_SPLASH;
import com.norrovik.school.CLASSES.AppSingleton;
import com.norrovik.school.DB_ROOM.App_DB;
import com.norrovik.school.UTILITES.GLOBALS_Singleton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import school.server.SchoolServer;

/**
 * What every test shares: a fresh school server stand-in on the app's port, WorkManager running its
 * workers on threads of their own (a worker blocks on Volley, which answers on the main looper),
 * and no singleton carried over from the test before (a snackbar left in Material's manager would
 * hold back every later one).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The port of res/values/strings.xml's website_base_url. */
    protected static final int PORT = 8089;
    protected Application app;
    protected SharedPreferences prefs;
    protected SchoolServer server;
    private ExecutorService tasks, workers;
    private HttpServer answering;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        server = SchoolServer.start(PORT);
        tasks = Executors.newSingleThreadExecutor();
        workers = Executors.newFixedThreadPool(2);
        // WorkManager (API 26+) runs CONNECTED work only on a validated network, and keeps its
        // constraint trackers in a static that would hold the previous test's context and executor.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        Trackers.setInstance(null);
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app,
                new Configuration.Builder().setExecutor(workers).build(),
                new WorkManagerTaskExecutor(tasks), true));
    }

    @After
    public void tearDownApp() throws Exception {
        if (answering != null) answering.stop(0);
        server.stop();
        tasks.shutdownNow();
        workers.shutdownNow();
        WorkManagerImpl.setDelegate(null);
        App_DB.getInstance(app).close();
        for (Class<?> c : new Class<?>[]{App_DB.class, AppSingleton.class, GLOBALS_Singleton.class,
                Class.forName("com.google.android.material.snackbar.SnackbarManager")}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive() && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until done holds, as the app's answers arrive on it. */
    protected static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Room refuses queries on the main thread: the tests read and write as the app does, off it. */
    protected static <T> T offMain(Callable<T> call) throws Exception {
        ExecutorService one = Executors.newSingleThreadExecutor();
        try {
            return one.submit(call).get();
        } finally {
            one.shutdown();
        }
    }

    /** The launcher screen, its 3 s, and the end of the message pull it starts: the intent of AC_MAIN. */
    protected Intent splashToMain() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(AC_SPLASH.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("the splash's message pull", () -> finished("ONLINE_NOTIFICATION_WORKER"));
        return shadowOf(splash).getNextStartedActivity();
    }

    protected AC_MAIN openMain() throws InterruptedException {
        return Robolectric.buildActivity(AC_MAIN.class, splashToMain()).setup().get();
    }

    protected List<WorkInfo> uniqueWork(String name) {
        try {
            return WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected boolean finished(String work) {
        List<WorkInfo> infos = uniqueWork(work);
        return !infos.isEmpty() && infos.get(0).getState().isFinished();
    }

    /**
     * A pull on the list: the layout shows its spinner and calls the refresh listener the app set
     * (the gesture's release animation never ends under Robolectric).
     */
    protected static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** One column of a query on the app's database, as strings. */
    protected List<String> column(String sql) {
        try {
            return offMain(() -> {
                List<String> values = new ArrayList<>();
                try (Cursor c = App_DB.getInstance(app).query(sql, null)) {
                    while (c.moveToNext()) {
                        values.add(c.getString(0));
                    }
                }
                return values;
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** In the school server's place: a server that answers every request with this status and body. */
    protected void answerAll(int status, String body) throws IOException {
        server.stop();
        answering = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        answering.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        answering.start();
    }

    /** The school server again, in place of answerAll's. */
    protected void schoolServerBack() throws IOException {
        answering.stop(0);
        answering = null;
        server = SchoolServer.start(PORT);
    }

    protected void logIn(String userId) {
        prefs.edit().putString("REF_USER_ID", userId).putBoolean("REF_IS_TOKEN_SENT", true).apply();
    }
}
