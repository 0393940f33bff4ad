/*
 * Sends game analytics events to Facebook App Events through one AppEventsLogger created from the
 * given context. The logEvent overloads differ only in how they build the parameter Bundle. The
 * named methods map milestones such as sign-up, level-up and VIP unlocks to standard App Events
 * names, often adding a second event whose name carries the number. Purchases are reported in VND,
 * and the paying-user flag is set as a user property rather than an event.
 */
package mobi.ixvolio.superarrow;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mobi.ixvolio.superarrow.core.util.FacebookLogger;

public class FacebookLoggerImpl implements FacebookLogger {
    private AppEventsLogger logger;

    public FacebookLoggerImpl(Context context) {
        logger = AppEventsLogger.newLogger(context);
    }

    @Override
    public void logPurchase(int money) {
        Bundle parameters = new Bundle();
        // The amount is taken as whole VND units, e.g. 50000 becomes a purchase of 50000 VND. The
        // empty Bundle adds no extra parameters.
        logger.logPurchase(BigDecimal.valueOf(money), Currency.getInstance("VND"), parameters);
    }

    @Override
    public void logEvent(String eventType) {
        logger.logEvent(eventType);
    }

    @Override
    public void logEvent(String eventType, String key, String value) {
        // A null or empty key sends the bare event, so an empty key never becomes a parameter
        // name.
        if (key != null && key.length() > 0) {
            Bundle parameters = new Bundle();
            parameters.putString(key, value);
            logger.logEvent(eventType, parameters);
        } else {
            logger.logEvent(eventType);
        }
    }

    public void logEvent(String eventType, HashMap<String, String> hashMapKey) {
        // Copies every map entry as a string parameter. A null map sends the event with no
        // parameters.
        if (hashMapKey != null) {
            Bundle parameters = new Bundle();
            Iterator<Map.Entry<String, String>> it = hashMapKey.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> e = it.next();
                parameters.putString(e.getKey(), e.getValue());
            }
            logger.logEvent(eventType, parameters);
        } else {
            logger.logEvent(eventType);
        }
    }
    @Override
    public void logEvent(String eventType, Bundle bundle){
        logger.logEvent(eventType,bundle);
    }
    @Override
    public void logEvent(String eventType, String key1, String value1, String key2, String value2){
        Bundle parameters = new Bundle();
        // Each pair is added only when its key is non-empty, so with both keys empty the event
        // still goes out with an empty Bundle rather than none.
        if (key1 != null && key1.length() > 0) {
            parameters.putString(key1, value1);
        }
        if (key2 != null && key2.length() > 0) {
            parameters.putString(key2, value2);
        }
        logger.logEvent(eventType, parameters);
    }

    @Override
    public void logCreatedCharacter() {
        logger.logEvent(LoggerEventsManager.CHARACTER_CREATED, null);
    }

    @Override
    public void logSignUpSuccess(String method) {
        Bundle facebookBundle = new Bundle();
        facebookBundle.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, method);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, facebookBundle);
    }

    @Override
    public void logLevelUp(long level) {
        Bundle params = new Bundle();
        // The level is stored as text, e.g. 12 becomes "12".
        params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, "" + level);
        logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);

        // A second, parameterless event whose name ends in the level, e.g. level 12 appends "_12",
        // lets each level be counted as its own event.
        logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL + "_" + level, null);
    }

    @Override
    public void logUnlockAchievement(int level) {
        Bundle params = new Bundle();
        // The description is the VIP level as text, e.g. 3 gives "Vip 3". The next event repeats
        // the per-number naming used for levels.
        params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, "Vip " + level);
        logger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, params);

        logger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT + "_" + level, null);
    }

    @Override
    public void logCompleteMobileTutorial() {
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, null);
    }

    @Override
    public void logUserHadPurchase() {
        Bundle user_props = new Bundle();
        user_props.putString("PU","Android");
        // updateUserProperties is static, so the property is set without going through the logger
        // field. The callback only logs and ignores the response.
        AppEventsLogger.updateUserProperties(user_props, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                Log.e("debug","good");
            }
        });
    }
}
