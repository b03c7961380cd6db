package com.galnelix.cleanking.base;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.galnelix.cleanking.service.CoreService;

import org.robolectric.Robolectric;

/** Robolectric's stand-in for the app: it binds no service by itself, so bindService gets the real CoreService's binder. */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, CoreService.class),
                Robolectric.setupService(CoreService.class).onBind(null));
        super.onCreate();
    }
}
