/*
 * Runs the app's started services and a few standalone helpers under Robolectric. CoreService is
 * built from the start the application made at launch. It is run while the SharedPreferences lock
 * is held, to show that a second start mid-scan changes nothing, and is then left to save the
 * folders it found. UpdateService is driven through the shadow DownloadManager: requests are
 * inspected, completion broadcasts carry a status, and the installer Intent and stopSelf are
 * checked. AdLoadMgr and FlowEntranceUtil are called directly, and @After clears AppManager's
 * config before the next test.
 */
package com.galnelix.cleanking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.FrameLayout;

import com.galnelix.cleanking.R;
import com.galnelix.cleanking.ad.AdLoadMgr;
import com.galnelix.cleanking.ad.IAdListener;
import com.galnelix.cleanking.bean.AppConfig;
import com.galnelix.cleanking.settings.AppManager;
import com.galnelix.cleanking.ui.ShortCutActivity;
import com.xys.shortcut_lib.FlowEntranceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The started services (folder pre-scan, update download) and the helpers nothing in the app calls. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** AppManager, a singleton the test application leaves alone, keeps its config past a test. */
    @After
    public void reset() {
        AppManager.getInstance().setConfig(null);
    }

    @Test
    public void startedCoreServiceSavesTheFoldersDeepCleanScans() throws Exception {
        File sd = Environment.getExternalStorageDirectory();
        // A folder holding an APK and a folder holding a log are expected in the saved list, but
        // Pictures with an image is not.
        new File(sd, "Download/old").mkdirs();
        new File(sd, "Download/old/setup.apk").createNewFile();
        new File(sd, "logs").mkdirs();
        new File(sd, "logs/app.log").createNewFile();
        new File(sd, "Pictures").mkdirs();
        new File(sd, "Pictures/a.jpg").createNewFile();
        // The application started CoreService at launch, and its recorded Intent is reused for
        // both starts.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CoreService.class.getName(), started.getComponent().getClassName());
        ServiceController<CoreService> service = Robolectric.buildService(CoreService.class, started).create();
        SharedPreferences config = app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        // No scan has been saved yet.
        assertFalse(config.contains("nFolderScanTime"));
        // While the test holds the store's lock, the scan cannot save: a second start comes mid-scan.
        synchronized ((Object) ReflectionHelpers.getField(config, "mLock")) {
            service.startCommand(0, 1);
            // After the 5 ms pause a newly stamped time would differ from the first, so equality
            // shows the second start recorded none.
            long first = config.getLong("nFolderScanTime", 0);
            Thread.sleep(5);
            service.startCommand(0, 2);
            assertEquals(first, config.getLong("nFolderScanTime", 0));
        }
        // Once the lock is released the scan can save; up to 10 seconds are allowed.
        AlarmReceiverTest.waitFor(() -> config.contains("sFolderScanPaths"), 10000);
        // Paths are stored relative to the storage root and separated by commas, and exactly two
        // folders must be listed.
        List<String> folders = java.util.Arrays.asList(config.getString("sFolderScanPaths", "").split(","));
        assertEquals(2, folders.size());
        assertTrue(folders.contains("/Download/old"));
        assertTrue(folders.contains("/logs"));
        assertFalse(folders.contains("/Pictures"));
    }

    ServiceController<UpdateService> startUpdate(Intent intent) {
        // Creates the service and delivers one start with id 1.
        return Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
    }

    /** The one download enqueued, and its id. */
    long onlyDownload() {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Fails unless exactly one request was enqueued, then takes the id from the first row of
        // an unfiltered query.
        assertEquals(1, shadowOf(dm).getRequestCount());
        android.database.Cursor c = dm.query(new DownloadManager.Query());
        c.moveToFirst();
        return c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
    }

    DownloadManager.Request request(long id) {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
    }

    /** DownloadManager ends download id with the given status. */
    void complete(long id, int status) {
        shadowOf(request(id)).setStatus(status);
        // The status is set on the request before the completion broadcast names its id, so the
        // receiver reads that status.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void updateDownloadsTheConfiguredApkAndOpensTheInstaller() {
        AppConfig config = new AppConfig();
        config.updateUrl = "http://example.com/app.apk";
        // Version 2.5 names the destination file, which must end in 2.5.apk.
        config.setVersionName("2.5");
        AppManager.getInstance().setConfig(config);
        // No url extra is given, so the configured updateUrl is downloaded.
        ServiceController<UpdateService> service = startUpdate(new Intent(app, UpdateService.class));
        long id = onlyDownload();
        assertEquals(config.updateUrl, shadowOf(request(id)).getUri().toString());
        assertTrue(shadowOf(request(id)).getDestination().getPath().endsWith("2.5.apk"));
        assertEquals(app.getString(R.string.update_service_downloading_apk), ShadowToast.getTextOfLatestToast());
        // Success opens the package installer on the downloaded file, and the service stops
        // itself.
        complete(id, DownloadManager.STATUS_SUCCESSFUL);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertNotNull(installer.getData());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aFailedDownloadOpensNoInstallerAndTheServiceWaitsForTheOther() {
        ServiceController<UpdateService> service = startUpdate(new Intent(app, UpdateService.class).putExtra("url", "http://example.com/a.apk"));
        long failed = onlyDownload();
        // A second start enqueues b.apk, whose id is taken to be one above the first.
        service.withIntent(new Intent(app, UpdateService.class).putExtra("url", "http://example.com/b.apk")).startCommand(0, 2);
        assertEquals("http://example.com/b.apk", shadowOf(request(failed + 1)).getUri().toString());
        // A failure starts nothing and leaves the service running for the other download; that
        // download's success then stops it.
        complete(failed, DownloadManager.STATUS_FAILED);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        complete(failed + 1, DownloadManager.STATUS_SUCCESSFUL);
        assertNotNull(shadowOf(app).getNextStartedActivity().getData());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void updateWithoutConfigOrAfterARestartDownloadsNothing() {
        // Without a config or a url the service stops at once.
        assertTrue(shadowOf(startUpdate(new Intent(app, UpdateService.class)).get()).isStoppedBySelf());
        // a START_STICKY restart hands onStartCommand a null Intent
        Robolectric.buildService(UpdateService.class).create().get().onStartCommand(null, Service.START_FLAG_RETRY, 1);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Neither start enqueued a download or showed a toast.
        assertEquals(0, shadowOf(dm).getRequestCount());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adLoadMgrReportsNoAdForExpressAndSplash() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        // Records the callbacks in order; ticks are not recorded.
        IAdListener listener = new IAdListener() {
            public void onAdLoaded(Object ad) { calls.add("loaded"); }
            public void onAdLoadFailed() { calls.add("failed"); }
            public void onSplashAdDismiss() { calls.add("dismiss"); }
            public void onSplashAdTick(long millisUntilFinished) { }
        };
        new AdLoadMgr(activity, AdLoadMgr.TYPE_EXPRESS, new FrameLayout(activity), listener).loadAd();
        ShadowLooper.idleMainLooper();
        // Express loading reports one failure and nothing loaded.
        assertEquals("[failed]", calls.toString());
        calls.clear();
        new AdLoadMgr(activity, AdLoadMgr.TYPE_SPLASH, new FrameLayout(activity), listener).loadAd();
        // The looper is advanced five seconds so that delayed work from the splash load runs;
        // again only one failure is reported.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("[failed]", calls.toString());
    }

    @Test
    public void toggleFlowEntranceFlipsTheComponent() {
        PackageManager pm = app.getPackageManager();
        ComponentName cn = new ComponentName(app, ShortCutActivity.class);
        // Each call flips the component: default becomes disabled, and disabled goes back to
        // default.
        FlowEntranceUtil.toggleFlowEntrance(app, ShortCutActivity.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(cn));
        FlowEntranceUtil.toggleFlowEntrance(app, ShortCutActivity.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(cn));
    }
}
