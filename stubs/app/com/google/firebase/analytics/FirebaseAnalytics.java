package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

// Stand-in for Firebase Analytics (the real one needs a configured FirebaseApp and Play
// services): it records nothing.
public class FirebaseAnalytics {

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
    }
}
