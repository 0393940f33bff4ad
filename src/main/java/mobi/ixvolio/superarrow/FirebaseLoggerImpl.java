/*
 * Sends the same game milestones to Firebase Analytics through the instance for the given context.
 * Each method maps to one or two logEvent calls, or to a user property for the paying-user flag,
 * using Firebase's standard event and parameter names where they exist.
 */
package mobi.ixvolio.superarrow;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import mobi.ixvolio.superarrow.core.util.FirebaseLogger;

public class FirebaseLoggerImpl implements FirebaseLogger {
    private FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseLoggerImpl(Context context) {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    @Override
    public void logEvent(String eventType, Bundle bundle) {
        mFirebaseAnalytics.logEvent(eventType, bundle);
    }

    @Override
    public void setUserProperty(String property, String value) {
        mFirebaseAnalytics.setUserProperty(property, value);
    }

    @Override
    public void logCreatedCharacter() {
        mFirebaseAnalytics.logEvent(LoggerEventsManager.CHARACTER_CREATED, null);
    }

    @Override
    public void logSignUpSuccess(String method) {
        Bundle firebaseBundle = new Bundle();
        firebaseBundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, method);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, firebaseBundle);
    }

    @Override
    public void logLevelUp(long level) {
        Bundle firebaseBundle = new Bundle();
        // Unlike the Facebook logger, the level is stored as a long. A second, parameterless event
        // named with the level suffix follows, e.g. level 12 adds "_12".
        firebaseBundle.putLong(FirebaseAnalytics.Param.LEVEL, level);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, firebaseBundle);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP + "_" + level, null);
    }

    @Override
    public void logUnlockAchievement(int level) {
        Bundle params = new Bundle();
        // The achievement id is the VIP text, e.g. 3 gives "Vip 3".
        params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, "Vip " + level);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT + "_" + level, null);
    }

    @Override
    public void logUserHadPurchase() {
        mFirebaseAnalytics.setUserProperty("PU","Android");
    }

    @Override
    public void logCompleteMobileTutorial() {
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
    }

    @Override
    public void logPurchase(int price) {
        Bundle bundle = new Bundle();
        // This is not Firebase's purchase event. The price becomes both the VALUE parameter and
        // part of a custom event name, e.g. 20000 logs "vgpevent_20000" with value 20000.0.
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
        mFirebaseAnalytics.logEvent("vgpevent_"+ price, bundle);
    }
}
