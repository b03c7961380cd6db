/*
 * Checks the home screen's promo icons and pages, and the promo on the clean-complete screen,
 * against a local PromoServer serving files from a temporary folder that the "promo_server"
 * preference points at. Each test writes the flag, URL and GIF files with serve, builds the
 * screen, waits for its fetch threads with awaitFetches, then checks the icons, the GIFs Glide
 * loads and the pages their clicks open. A default uncaught-exception handler records any crash on
 * any thread, so each test can assert that none happened, including when a reply arrives after the
 * screen is gone.
 */
package com.galnelix.cleanking.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.galnelix.cleanking.R;
import com.galnelix.cleanking.fragment.MainFragment;
import com.galnelix.cleanking.ui.ActCleanMemoryComplete;
import com.galnelix.cleanking.ui.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import promoserver.PromoServer;

/** Issue 3: the promo icons and pages, served by the stand-in server that the "promo_server" setting points at. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {
    /**
     * The bytes every promo GIF file is served with.
     */
    private static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private String base;
    /**
     * Holds the most recent uncaught exception from any thread; null means no crash.
     */
    private final AtomicReference<Throwable> crash = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        server = PromoServer.start(folder.getRoot(), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        RuntimeEnvironment.getApplication().getSharedPreferences("cache", Context.MODE_PRIVATE).edit()
                .putString("promo_server", base).commit();
        // A crash on a fetch thread is recorded here rather than lost with its thread.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash.set(e));
    }

    @After
    public void stop() {
        server.stop(0);
        // Restores the default, so later tests don't write into this test's crash holder.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Writes the reply for path under the server root; a null body deletes the file, so that path
     * has nothing to serve.
     */
    private void serve(String path, Object body) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        if (body == null) {
            file.delete();
        } else {
            // byte arrays are written as they are; anything else as its toString in UTF-8.
            Files.write(file.toPath(), body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Waits for the screen's bare fetch threads to end, then runs what they posted. */
    private static void awaitFetches(Class<?> screen) throws InterruptedException {
        // Only threads alive right now are joined: those whose class is nested in the screen's
        // class, so their names begin with screen's name and "$".
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith(screen.getName() + "$")) {
                t.join(10_000);
            }
        }
        // Runs what the finished threads posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (up to 10 s) for Glide to put the server's GIF into the icon. */
    private static void assertGif(ImageView icon) throws InterruptedException {
        // 100 rounds of 100 ms is the 10 s limit; idling each round lets Glide's main-thread
        // callbacks set the drawable.
        for (int i = 0; i < 100 && !(icon.getDrawable() instanceof GifDrawable); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(icon.getDrawable() instanceof GifDrawable);
    }

    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void flagOneShowsIconsThatOpenTheirPages() throws Exception {
        // The flag reply carries a trailing newline and still counts as 1.
        serve("cleanking/xiaomi/1.txt", "1\n");
        serve("cleanking/xxurl.txt", base + "/xx.html");
        serve("cleanking/qdurl.txt", base + "/qd.html");
        serve("cleanking/bxm_gif/xx.gif", GIF);
        serve("cleanking/bxm_gif/qd.gif", GIF);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitFetches(MainFragment.class);
        View xx = home.findViewById(R.id.bxm_xx);
        View qd = home.findViewById(R.id.bxm_qd);
        assertEquals(View.VISIBLE, xx.getVisibility());
        assertEquals(View.VISIBLE, qd.getVisibility());
        assertGif((ImageView) xx);
        assertGif((ImageView) qd);

        WebView page = home.findViewById(R.id.word_web_view);
        // The icon's page opens in the web view on the home screen itself.
        click(xx);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(base + "/xx.html", shadowOf(page).getLastLoadedUrl());
        click(qd);
        assertEquals(base + "/qd.html", shadowOf(page).getLastLoadedUrl());

        // An APK download from the page is handed to a VIEW intent for its URL.
        shadowOf(page).getDownloadListener().onDownloadStart(base + "/app.apk", "", "", "application/vnd.android.package-archive", 1);
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(base + "/app.apk", browser.getDataString());
        assertNull(crash.get());
    }

    @Test
    public void flagOneArrivingAfterHomeClosedCrashesNothing() throws Exception {
        CountDownLatch closed = new CountDownLatch(1);
        // This handler answers the flag path and holds the reply until the screen has been
        // destroyed.
        server.createContext("/cleanking/xiaomi/1.txt", exchange -> {
            try {
                closed.await(); // the flag is answered only once the screen is gone
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // The response length is 1: the single byte '1'.
            exchange.sendResponseHeaders(200, 1);
            exchange.getResponseBody().write('1');
            exchange.close();
        });
        // The whole lifecycle runs before the flag is answered.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        closed.countDown();
        // Joins the fetch thread so its late reply is handled before the crash check.
        awaitFetches(MainFragment.class);
        assertNull(crash.get());
    }

    @Test
    public void otherFlagsBadOrNoReplyShowNothing() throws Exception {
        serve("cleanking/xxurl.txt", base + "/xx.html");
        // Flag replies that are not 1, not a number, or missing (null deletes the file); the URL
        // file is served, so only the flag decides.
        for (String reply : new String[]{"0", "2", "abc", null}) {
            serve("cleanking/xiaomi/1.txt", reply);
            Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            awaitFetches(MainFragment.class);
            // The reply is the assertion message, telling which case failed.
            assertEquals(reply, View.INVISIBLE, home.findViewById(R.id.bxm_xx).getVisibility());
            assertEquals(reply, View.INVISIBLE, home.findViewById(R.id.bxm_qd).getVisibility());
            assertNull(reply, crash.get());
        }
    }

    @Test
    public void cleanCompleteShowsItsPromoFromTheSameServer() throws Exception {
        // This screen reads its own flag file, 2.txt, on the same server.
        serve("cleanking/xiaomi/2.txt", "1");
        serve("cleanking/jlurl.txt", base + "/jl.html");
        serve("cleanking/bxm_gif/jl.gif", GIF);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActCleanMemoryComplete.start(caller, "done", false);
        // Built from the intent start produced, so the screen gets the extras start put in.
        Activity done = Robolectric.buildActivity(ActCleanMemoryComplete.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // Waits for fetch threads nested in this screen's class, not the home screen's.
        awaitFetches(ActCleanMemoryComplete.class);
        View jl = done.findViewById(R.id.bxm_jl);
        assertEquals(View.VISIBLE, jl.getVisibility());
        assertGif((ImageView) jl);
        click(jl);
        WebView page = done.findViewById(R.id.word_web_view);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(base + "/jl.html", shadowOf(page).getLastLoadedUrl());
    }
}
