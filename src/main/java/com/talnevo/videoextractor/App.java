/*
 * On start, stores itself in a static field, hands the Remote Config instance to the shared config
 * holder, loads XML defaults, then fetches with a 3600-second cache limit and, on success, fetches
 * and activates.
 */
package com.talnevo.videoextractor;

import android.app.Application;

import com.talnevo.videoextractor.utils.FirebaseConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class App extends Application {
    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        final FirebaseRemoteConfig mRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseConfig.getInstance().setConfig(mRemoteConfig);
        mRemoteConfig.setDefaultsAsync(R.xml.default_config);
        mRemoteConfig.fetch(3600).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                FirebaseConfig.getInstance().getConfig().fetchAndActivate();
            }
        });
    }
}
