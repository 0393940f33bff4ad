/*
 * Declares the calls that report game events to Facebook App Events: a purchase amount, events
 * with no parameters, one or two string pairs or a Bundle, and fixed milestones such as sign-up,
 * level-up, achievement, tutorial completion and a first purchase.
 */
package mobi.ixvolio.superarrow.core.util;

import android.os.Bundle;

/**
 * Game events sent to Facebook App Events.
 */
public interface FacebookLogger {
    void logPurchase(int money);

    void logEvent(String eventType);

    void logEvent(String eventType, String key, String value);

    void logEvent(String eventType, Bundle bundle);

    void logEvent(String eventType, String key1, String value1, String key2, String value2);

    void logCreatedCharacter();

    void logSignUpSuccess(String method);

    void logLevelUp(long level);

    void logUnlockAchievement(int level);

    void logCompleteMobileTutorial();

    void logUserHadPurchase();
}
