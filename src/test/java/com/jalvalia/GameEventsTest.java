/*
 * Sends game analytics messages through JniBridge.jsonToJava and checks what reaches the Facebook,
 * Firebase and Umeng SDKs by reading the log that Robolectric's ShadowLog captures. setUp launches
 * the activity and switches each SDK to debug logging, because every check reads events back from
 * the log rather than from the SDKs. dot wraps a function name and its parameters in a "Dot"
 * command, seen polls the log for a fragment, and facebookEvents parses the Facebook app-event
 * lines back into names and parameters. The last test calls FacebookLoggerImpl directly to pin
 * down how it turns keys and values into event parameters.
 */
package com.jalvalia;

import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.jalvalia.utilities.JniBridge;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mobi.ixvolio.superarrow.FacebookLoggerImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameEventsTest {

    @Before
    public void setUp() throws Exception {
        // The "FA" tag's verbose lines must be captured, because the Firebase checks below match
        // its "Logging event (FE)" and "Setting user property (FE)" messages.
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        GameHost.launch();
        // The Facebook assertions parse app events from the "FacebookSDK.AppEvents" log tag, so
        // debug mode and the APP_EVENTS behaviour have to be on before any event is sent.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        MobclickAgent.setDebugMode(true);
    }

    private static void dot(String func, String params) {
        // params is spliced in raw, so it must already be JSON object text, while func is quoted
        // without escaping; dot("vipUp", "{\"p1\":\"3\"}") sends
        // {"cmd":"Dot","func":"vipUp","params":{"p1":"3"}}.
        JniBridge.jsonToJava("{\"cmd\":\"Dot\",\"func\":\"" + func + "\",\"params\":" + params + "}");
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static void seen(String tag, String text) throws InterruptedException {
        // Keeps running the main looper through GameHost.waitFor until some message under the tag
        // contains the text, so asynchronous logging has time to arrive.
        GameHost.waitFor(text, () -> logs(tag).stream().anyMatch(m -> m.contains(text)));
    }

    /** Each Facebook event by name, with its own parameters as "key=value". */
    private static Map<String, String> facebookEvents() throws Exception {
        Map<String, String> events = new HashMap<>();
        for (String message : logs("FacebookSDK.AppEvents")) {
            // Keeps the text from the first '{' to the last '}', which drops the SDK's prefix; a
            // line under this tag without braces would make substring throw.
            JSONObject event = new JSONObject(message.substring(message.indexOf('{'), message.lastIndexOf('}') + 1));
            StringBuilder params = new StringBuilder();
            for (Iterator<String> keys = event.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Keys starting with an underscore, such as _eventName, are skipped, and pairs are
                // joined with no separator, so the expected strings hold only zero or one
                // parameter, and "" means the event was logged without parameters.
                params.append(key.startsWith("_") ? "" : key + "=" + event.get(key));
            }
            // Events are keyed by name, so if one name is logged twice, the later line wins.
            events.put(event.getString("_eventName"), params.toString());
        }
        return events;
    }

    @Test
    public void gameEventsReachFacebookFirebaseAndUmeng() throws Exception {
        dot("vgp_levelup", "{\"p1\":\"5\"}");
        dot("vipUp", "{\"p1\":\"3\"}");
        dot("recharge_result", "{\"p1\":\"20000\"}");
        JniBridge.jsonToJava("{\"cmd\":\"setGameInfo\",\"param\":{\"isCreatePlayer\":true}}");
        // Taken together, the three Dot calls and the new-player message must produce all six
        // Facebook events checked below; level 5 yields both a parameterised event and a name with
        // the level appended.
        Map<String, String> facebook = facebookEvents();
        assertEquals("", facebook.get("fb_mobile_tutorial_completion"));
        assertEquals("fb_level=5", facebook.get("fb_mobile_level_achieved"));
        assertEquals("", facebook.get("fb_mobile_level_achieved_5"));
        assertEquals("fb_description=Vip 3", facebook.get("fb_mobile_achievement_unlocked"));
        assertEquals("fb_currency=VND", facebook.get("fb_mobile_purchase"));
        assertEquals("", facebook.get("character_created"));
        // The level_up entry also matches the printed Bundle, so its parameter text and order must
        // stay exactly as Firebase writes them.
        for (String event : new String[]{"tutorial_complete", "level_up, Bundle[{firebase_event_origin(_o)=app, level=5}]",
                "unlock_achievement_3", "vgpevent_20000", "character_created"}) {
            seen("FA", "Logging event (FE): " + event);
        }
        seen("FA", "Setting user property (FE): PU, Android");

        // The second half checks Umeng: the custom event's p1 becomes the event id and p2 is
        // logged as the value under that id.
        dot("start", "{}");
        dot("event", "{\"p1\":\"boss\",\"p2\":\"won\"}");
        dot("pause", "{}");
        dot("levelup", "{\"p1\":\"7\"}");
        seen("MobclickAgent", "{\"id\":\"boss\"");
        seen("MobclickAgent", "\"boss\":\"won\"");
        // String.valueOf lets the check pass whether "userlevel" is stored as text or as a number;
        // a missing key would show up as "null".
        assertEquals("7", String.valueOf(RuntimeEnvironment.getApplication()
                .getSharedPreferences("umeng_general_config", 0).getAll().get("userlevel")));
    }

    @Test
    public void levelZeroNoNewPlayerAndBrokenOrUnknownMessagesLogNothing() throws Exception {
        // Each message here lacks something: a zero level, a false or missing isCreatePlayer, no
        // params, an unknown cmd or an unknown func.
        dot("vgp_levelup", "{\"p1\":\"0\"}");
        JniBridge.jsonToJava("{\"cmd\":\"setGameInfo\",\"param\":{\"isCreatePlayer\":false}}");
        JniBridge.jsonToJava("{\"cmd\":\"setGameInfo\",\"param\":{}}");
        JniBridge.jsonToJava("{\"cmd\":\"Dot\",\"func\":\"vipUp\"}");
        JniBridge.jsonToJava("{\"cmd\":\"quit\"}");
        dot("no_such_func", "{}");
        // There is nothing to wait for when nothing should happen, so the looper runs for a fixed
        // 300 ms; anything logged after that would go unnoticed.
        GameHost.settle(300);
        assertTrue(logs("LoggerEventsManager").isEmpty());
        assertTrue(facebookEvents().isEmpty());
    }

    @Test
    public void facebookLoggerPutsOnlyNonEmptyKeysAndTheLastValueOfARepeatedOne() throws Exception {
        // The varargs calls pass alternating keys and values; empty or null keys and a null map
        // must still log the event, only without those parameters.
        FacebookLoggerImpl logger = new FacebookLoggerImpl(RuntimeEnvironment.getApplication());
        logger.logEvent("empty_key", "", "v");
        logger.logEvent("one_key", "k", "v");
        logger.logEvent("same_key", "k", "a", "k", "b");
        logger.logEvent("no_keys", null, "a", "", "b");
        logger.logEvent("no_map", (HashMap<String, String>) null);
        Map<String, String> events = facebookEvents();
        // An empty string, rather than null, shows the event was logged even though its empty key
        // was dropped.
        assertEquals("", events.get("empty_key"));
        assertEquals("k=v", events.get("one_key"));
        // With "k" given twice, only the last value is kept.
        assertEquals("k=b", events.get("same_key"));
        assertEquals("", events.get("no_keys"));
        assertEquals("", events.get("no_map"));
    }
}
