/*
 * Checks shake-to-clean end to end with accelerometer samples sent through the SensorManager
 * shadow, while ShadowProcessHost supplies three installed packages and the app's own process. The
 * test writes the prefs, posts UserShakePrefChangeEvent, then shakes below and above the
 * sensitivity, twice inside the interval, again after it and once more with the feature off. A
 * clean is seen through the success toast, the killed list, the growth of the cleaned-size history
 * and the vibrator's duration. Time moves with idleMainLooper, since the cleaner's clock follows
 * the looper.
 */
package com.galnelix.cleanking.clean;

import static com.galnelix.cleanking.clean.ShadowProcessHost.await;
import static com.galnelix.cleanking.clean.ShadowProcessHost.install;
import static com.galnelix.cleanking.clean.ShadowProcessHost.killed;
import static com.galnelix.cleanking.clean.ShadowProcessHost.run;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.dao.CleanSizeHistoryDao;
import com.galnelix.cleanking.event.UserShakePrefChangeEvent;
import com.galnelix.cleanking.settings.PackageWhiteList;
import com.galnelix.cleanking.settings.UserPrefs;
import com.galnelix.cleanking.util.StorageUtils;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The service package is instrumented so that ShakeCleaner's clock is the looper's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessHost.class, instrumentedPackages = "com.galnelix.cleanking.service")
public class ShakeCleanTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** 60 ms after the last sample, the phone reads x. */
    private void sample(float x) {
        // Moving the looper first puts 60 ms between this sample and the previous one, the time
        // base of the speeds worked out in this file.
        ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
        // The event goes to the listeners the SensorManager shadow holds; only the x axis carries
        // a value.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                        .setValues(new float[]{x, 0, 0}).build());
    }

    /** A shake of 10 in 60 ms: 10 / 60 ms * 100 = 16.7. */
    private void shake() {
        sample(0);
        sample(10);
    }

    @Test
    public void shakeAboveTheSensitivityCleansOncePerInterval() throws Exception {
        // Empties the static kill and process lists that other tests may have filled.
        ShadowProcessHost.clearHost();
        // A pid is also its private dirty KB, so the game's 3000 gives the 3000 KB the toast and
        // history expect.
        install("com.example.game", false, 0, 3000);
        install("com.example.sys", true, 0, 4000);
        install("com.example.note", false, 0, 5000);
        // The app's own process is running too; the expected kill list leaves it out, along with
        // the system package and the white-listed note.
        run(app.getPackageName(), 600);
        PackageWhiteList.getInstance().addToWhiteList("com.example.note");
        // The settings screen's choice: sensitivity 10, interval 10 s, vibration on.
        UserPrefs.getInstance().putInt("7", 0);
        UserPrefs.getInstance().putInt("6", 0);
        UserPrefs.getInstance().putBoolean("5", true);
        EventBus.getDefault().post(new UserShakePrefChangeEvent());
        // The history can already hold sizes from earlier tests, so only the growth from this
        // baseline is checked.
        long before = CleanSizeHistoryDao.getInstance().getTotalSize();
        sample(0);
        sample(0.5f); // 0.5 / 60 ms * 100 = 0.8: below the sensitivity
        // A second of looper time in which no clean shows up: no toast is shown.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, ShadowToast.shownToastCount());
        shake();
        // 3000 KB is 3,072,000 bytes, formatted by the app's own helper so the expected text
        // matches exactly.
        String toast = app.getString(R.string.shake_clean_success, StorageUtils.formatSize(3000 * 1024));
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[com.example.game]", killed.toString());
        assertEquals(3000 * 1024, CleanSizeHistoryDao.getInstance().getTotalSize() - before);
        // With vibration on, the clean vibrates for 300 ms.
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        shake(); // within the interval
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Still one kill: the second shake came inside the 10 s interval.
        assertEquals(1, killed.size());
        // Ten more seconds of looper time take the next shake past the interval counted from the
        // first clean.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        shake();
        // The allowed clean kills again, so killed holds a second entry.
        await(() -> killed.size() == 2);
        // Turned off: no clean.
        UserPrefs.getInstance().putBoolean("4", false);
        EventBus.getDefault().post(new UserShakePrefChangeEvent());
        // 11 s is past the interval, so a missing clean below can only come from the feature being
        // off.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        shake();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, killed.size());
    }
}
