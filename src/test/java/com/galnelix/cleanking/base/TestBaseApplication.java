package com.galnelix.cleanking.base;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.galnelix.cleanking.service.CoreService;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import butterknife.internal.DebouncingOnClickListener;
import de.greenrobot.event.EventBus;

/** Robolectric's stand-in for the app: it binds no service by itself, so bindService gets the real CoreService's binder. */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        // Each test gets a new application, while the app's bus and ButterKnife's click debounce (re-enabled by a post
        // that a test's end drops) are static: start both afresh.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, CoreService.class),
                Robolectric.setupService(CoreService.class).onBind(null));
        super.onCreate();
    }
}
