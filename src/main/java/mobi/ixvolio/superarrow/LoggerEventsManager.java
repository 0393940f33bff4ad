/*
 * Fans each analytics call out to both a Facebook and a Firebase logger, so one call reaches both
 * services. getInstance creates a shared instance lazily from the context stored by init, so init
 * must run before the first getInstance. Later init calls do not affect an instance already built.
 * Both loggers are created in the constructor and live as long as the instance.
 */
package mobi.ixvolio.superarrow;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import mobi.ixvolio.superarrow.core.util.FacebookLogger;
import mobi.ixvolio.superarrow.core.util.FirebaseLogger;

public class LoggerEventsManager {
    public static LoggerEventsManager loggerEventsManager;
    private FacebookLogger facebookLogger = null;
    private FirebaseLogger firebaseLogger = null;
    /**
     * Set only by init, and read only when getInstance first builds the shared instance.
     */
    private static Context context = null;
    private String TAG = "LoggerEventsManager";
    public static final String SIGNUP_SUCCESS = "signup_success";
    public static final String LOGIN_SUCCESS = "login_success";
    public static final String CHARACTER_CREATED = "character_created";

    public LoggerEventsManager(Context context) {
        // Both loggers are built from the constructor's context argument, not the static context,
        // so a direct constructor call does not need init.
        if (firebaseLogger == null) {
            firebaseLogger = new FirebaseLoggerImpl(context);
        }
        if (facebookLogger == null) {
            facebookLogger = new FacebookLoggerImpl(context);
        }
    }

    public static LoggerEventsManager getInstance() {
        if (loggerEventsManager != null) {
            return loggerEventsManager;
        }
        loggerEventsManager = new LoggerEventsManager(context);
        return loggerEventsManager;
    }

    public static void init(Context pactivity) {
        context = pactivity;
    }

    public void logEvent(String eventType, Bundle bundle) {
        facebookLogger.logEvent(eventType, bundle);
        firebaseLogger.logEvent(eventType, bundle);
    }

    public void logSingleEvent(String eventName) {
        // Passes a null Bundle, so both loggers send the event without parameters.
        logEvent(eventName, null);
    }

    public void logPurchase(int money) {
        Log.d(TAG, "purchase " + money);
        facebookLogger.logPurchase(money);
        firebaseLogger.logPurchase(money);
        // Every purchase also marks the user as a payer on both services.
        logUserHadPurchase();
    }

    public void logUserHadPurchase() {
        Log.d(TAG, "had purchase");
        firebaseLogger.logUserHadPurchase();
        facebookLogger.logUserHadPurchase();
    }

    public void logCreatedCharacter() {
        Log.d(TAG, "created character");
        facebookLogger.logCreatedCharacter();
        firebaseLogger.logCreatedCharacter();
    }

    public void logSignUpSuccess(String method) {
        facebookLogger.logSignUpSuccess(method);
        firebaseLogger.logSignUpSuccess(method);
    }

    public void logLevelUp(long level) {
        Log.d(TAG, "level up " + level);
        facebookLogger.logLevelUp(level);
        firebaseLogger.logLevelUp(level);
    }

    public void logUnlockAchievement(int level) {
        Log.d(TAG, "unlock achievement " + level);
        facebookLogger.logUnlockAchievement(level);
        firebaseLogger.logUnlockAchievement(level);
    }


    public void logCompleteMobileTutorial() {
        Log.d(TAG, "tutorial completed");
        facebookLogger.logCompleteMobileTutorial();
        firebaseLogger.logCompleteMobileTutorial();
    }


}
