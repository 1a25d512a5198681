package com.talnevo.videoextractor.utils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Holds the remote config that App sets up at start, so AdsUtils, BillingHelper and BillActivity
 * read their values from the same instance.
 */
public class FirebaseConfig {
    private static FirebaseConfig instance;
    private FirebaseRemoteConfig config;

    private FirebaseConfig() {
    }

    public static synchronized FirebaseConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseConfig();
        }
        return instance;
    }

    public FirebaseRemoteConfig getConfig() {
        return config;
    }

    public void setConfig(FirebaseRemoteConfig config) {
        this.config = config;
    }
}
