/*
 * Robolectric test that starts the app from its launcher intent with a local promo server, fixed
 * storage figures and a set free-memory figure. It follows each activity the previous one starts,
 * saves a screenshot of each, and asserts the chain ends at MainActivity.
 */
package com.galnelix.cleanking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.galnelix.cleanking.ui.MainActivity;
import com.galnelix.cleanking.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

import promoserver.PromoServer;

/** The start command: runs the launcher as Android does and writes a PNG of each screen it shows to target/screens/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void launcherReachesHome() throws Exception {
        // The promo servers point at the stand-in, serving an empty folder: no promo, and no outside address.
        File promo = Files.createTempDirectory("promo").toFile();
        // Port 0 lets the system choose a free port, which is read back for the saved server
        // address.
        HttpServer server = PromoServer.start(promo, 0);
        RuntimeEnvironment.getApplication().getSharedPreferences("cache", Context.MODE_PRIVATE).edit()
                .putString("promo_server", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        // The host's device: 64 GB of storage with 20 GB free, and a quarter of the host's memory free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16 * 1024 * 1024, 5 * 1024 * 1024, 5 * 1024 * 1024);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = AppUtil.getTotalMemory(RuntimeEnvironment.getApplication()) / 4;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Activity activity = null;
        // At most five activities are followed; the loop also ends when an activity starts no
        // other.
        for (int i = 0; intent != null && i < 5; i++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs the activity through create, start and resume and makes it visible.
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Idling five seconds of looper time runs delayed posts, such as a timed hand-off to
            // the next screen, before the next started activity is read.
            ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
            screenshot(activity, i + "-" + cls.getSimpleName());
            intent = shadowOf(activity).getNextStartedActivity();
        }
        server.stop(0);
        // activity is the last one built, so this checks where the chain stopped.
        assertEquals(MainActivity.class, activity.getClass());
    }

    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measure and layout at exactly 1080 by 1920 give every screenshot the same size, matching
        // the bitmap below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Drawing produces real pixels only because the class runs in native graphics mode.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
