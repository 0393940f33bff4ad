/*
 * Declares the calls that report game events to Firebase Analytics: a generic event with a Bundle,
 * a user property, a purchase price, and fixed milestones such as sign-up, level-up and tutorial
 * completion.
 */
package mobi.ixvolio.superarrow.core.util;

import android.os.Bundle;

/**
 * Game events sent to Firebase Analytics.
 */
public interface FirebaseLogger {
    void logEvent(String eventType, Bundle bundle);

    void setUserProperty(String property, String value);

    void logCreatedCharacter();

    void logSignUpSuccess(String method);

    void logLevelUp(long level);

    void logUnlockAchievement(int level);

    void logUserHadPurchase();

    void logCompleteMobileTutorial();

    void logPurchase(int price);
}
