/*
 * Watches the accelerometer and, on a strong enough shake, runs a memory clean through
 * CoreService. The constructor loads preferences, registers the sensor listener, binds CoreService
 * and subscribes to EventBus. Shakes are ignored until the binding connects. A shake calls
 * startProcessLoad; onScanCompleted filters the list, kills the chosen processes on a worker
 * thread and records the total in CleanSizeHistoryDao. It then toasts and optionally vibrates on
 * the main thread. The cleaning flag spans that whole chain, so no second clean starts until the
 * toast step clears it. UserShakePrefChangeEvent reloads the settings.
 */
package com.galnelix.cleanking.service;

import de.greenrobot.event.EventBus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.widget.Toast;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.bean.AppProcessInfo;
import com.galnelix.cleanking.settings.PackageWhiteList;
import com.galnelix.cleanking.settings.UserPrefs;
import com.galnelix.cleanking.dao.CleanSizeHistoryDao;
import com.galnelix.cleanking.util.StorageUtils;
import com.galnelix.cleanking.event.UserShakePrefChangeEvent;

import java.util.ArrayList;
import java.util.List;

public class ShakeCleaner implements CoreService.CoreCallback {
    private final Context context;
    private final Sensor accelerometer;
    private boolean enabled;
    private float lastX;
    private float lastY;
    private float lastZ;
    /**
     * Threshold compared against the computed force; replaced from preferences in the constructor.
     */
    private int sensitivity = 30;
    /**
     * 0 means no shake has been accepted yet, which disables the cooldown check.
     */
    private long lastShakeTime;
    private long lastSampleTime;
    private boolean cleaning;
    /**
     * In seconds; multiplied by 1000 for the millisecond cooldown comparison.
     */
    private int shakeInterval;
    private SensorManager sensorManager;
    private CoreService coreService;
    private boolean vibrateEnabled;
    private Vibrator vibrator;
    /**
     * Bound to the constructing thread and used to post the result toast from the worker thread.
     */
    private Handler handler = new Handler();

    public ShakeCleaner(Context c) {
        this.context = c;
        sensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        vibrator = ((Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE));
        enabled = UserPrefs.getInstance().getBoolean("4");
        // Stored indexes, defaulting to 1, select values from UserPrefs' arrays rather than being
        // used directly.
        sensitivity = UserPrefs.shakeSensitivities[UserPrefs.getInstance().getInt("7", 1)];
        shakeInterval = UserPrefs.intervalSeconds[UserPrefs.getInstance().getInt("6", 1)];
        vibrateEnabled = UserPrefs.getInstance().getBoolean("5");
        // SENSOR_DELAY_GAME delivers samples quickly; the listener throttles them to one per 50
        // ms.
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        // BIND_AUTO_CREATE creates CoreService if needed; coreService stays null until
        // onServiceConnected runs.
        c.bindService(new Intent(c, CoreService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        // EventBus delivers UserShakePrefChangeEvent to onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            coreService = ((CoreService.CoreBinder) service).getService();
            coreService.setCallback(ShakeCleaner.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the callback before dropping the reference so the disconnected service stops
            // reporting here.
            coreService.setCallback(null);
            coreService = null;
        }
    };
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (!enabled) {
                return;
            }
            if (coreService == null) {
                return;
            }

            final long now = System.currentTimeMillis();
            long timespan = now - lastSampleTime;
            // Samples under 50 ms apart are discarded without updating the stored axes, so the
            // next delta spans the longer gap.
            if (timespan < 50) {
                return;
            }

            lastSampleTime = now;

            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // Per-axis change since the last kept sample, in m/s².
            float xSpeed = x - lastX;
            float ySpeed = y - lastY;
            float zSpeed = z - lastZ;

            lastX = x;
            lastY = y;
            lastZ = z;

            // E.g. deltas (12, 9, 0) over 50 ms give 15 / 50 × 100 = 30, meeting a threshold of
            // 30. On the first sample lastSampleTime is 0, so timespan is huge and the force is
            // near zero.
            double force = Math.sqrt(xSpeed * xSpeed + ySpeed * ySpeed + zSpeed * zSpeed) / timespan * 100;
            if (force >= sensitivity) {
                // Cooldown: with a 5 s interval, shakes within 5000 ms of the last accepted one
                // are ignored; lastShakeTime only moves when a clean actually starts.
                if (lastShakeTime > 0 && (now - lastShakeTime < shakeInterval * 1000)) {
                    return;
                }
                if (cleaning) return;
                lastShakeTime = now;

                startClean();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    private void startClean() {
        // Set before the load starts so shakes during the whole scan and kill chain are rejected.
        cleaning = true;
        coreService.setCallback(this);
        coreService.startProcessLoad();
    }

    @Override
    public void onScanStarted(Context c) {

    }

    @Override
    public void onCleanStarted(Context c) {

    }

    /**
     * Written by the kill thread and read by the delayed toast.
     */
    long cleanedSize = 0;

    @Override
    public void onScanCompleted(Context c, List<AppProcessInfo> runningAppProcesses) {
        final Context context = c;
        final List<AppProcessInfo> processes = new ArrayList<>();
        for (AppProcessInfo process : runningAppProcesses) {
            // Keeps only non-system processes that are neither this app nor whitelisted.
            if (process.isSystem) {
                continue;
            }
            if (process.processName.equals(c.getPackageName()) || PackageWhiteList.getInstance().isWhiteListed(process.processName)) {
                continue;
            }

            processes.add(process);
        }
        // Kills run on a new thread so the main thread that delivered onScanCompleted is not
        // blocked.
        new Thread(() -> {
            cleanedSize = 0;
            for (int i = processes.size() - 1; i >= 0; i--) {
                // Only entries with checked set are killed, and their scanned memory, in bytes, is
                // summed as the cleaned size.
                if (processes.get(i).checked) {
                    long memory = processes.get(i).memory;
                    cleanedSize += memory;
                    coreService.killProcess(processes.get(i).processName);
                }
            }
            CleanSizeHistoryDao.getInstance().addSize(cleanedSize);

            // Posts the toast, flag reset and vibration 100 ms later on the handler's thread.
            handler.postDelayed(() -> {
                Toast.makeText(context, String.format(context.getResources().getString(R.string.shake_clean_success, StorageUtils.formatSize(cleanedSize))), Toast.LENGTH_SHORT).show();
                // Clearing the flag here is what lets the next shake start another clean.
                cleaning = false;
                if (vibrateEnabled)
                    vibrator.vibrate(300);
            }, 100);
        }).start();
    }

    @Override
    public void onScanProgressUpdated(Context c, int progress, int total) {

    }

    @Override
    public void onCleanCompleted(Context c, long cleanedSize) {

    }

    /**
     * Reloads all four shake settings from the same keys and arrays as the constructor, so changes
     * apply without rebuilding the object.
     */
    public void onEventMainThread(UserShakePrefChangeEvent eventChanged) {
        vibrateEnabled = UserPrefs.getInstance().getBoolean("5");
        sensitivity = UserPrefs.shakeSensitivities[UserPrefs.getInstance().getInt("7", 1)];
        shakeInterval = UserPrefs.intervalSeconds[UserPrefs.getInstance().getInt("6", 1)];
        enabled = UserPrefs.getInstance().getBoolean("4");
    }
}
