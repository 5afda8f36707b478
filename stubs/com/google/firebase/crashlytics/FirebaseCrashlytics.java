package com.google.firebase.crashlytics;

/**
 * Stand-in for Firebase Crashlytics (a crash-report service, not served here): it keeps only
 * whether collection is enabled and sends nothing.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private boolean collectionEnabled;

    /**
     * This stub works without FirebaseApp, unlike Firebase's getInstance, which throws when no
     * default app is initialized.
     */
    public static FirebaseCrashlytics getInstance() { return INSTANCE; }

    public void setCrashlyticsCollectionEnabled(boolean enabled) { collectionEnabled = enabled; }

    public boolean isCrashlyticsCollectionEnabled() { return collectionEnabled; }
}
