package com.jalvalia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvalia.mississippi.mississippi;
import com.jalvalia.utilities.JniBridge;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import mobi.ixvolio.superarrow.SuperArrow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host launching the app. It starts the stand-in server, builds and resumes
 * mississippi under Robolectric, and prints the channel, the config result and what the game side
 * received. With -Dgame.calls=FILE it then plays the game's C++ side and the user, one line each:
 * "JniBridge method [argument]" calls that static method; "tap TEXT" and "type HINT=TEXT" act on the
 * latest dialog. After each line it prints what changed: screen texts, dialogs, toasts, game JSON.
 * Not part of the normal test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private int seen;
    private Dialog shownDialog;
    private Toast shownToast;
    private String shownScreen = "";
    private mississippi activity;

    @Test
    public void start() throws Exception {
        seen = GameHost.gameReceived().size();
        activity = GameHost.launch();
        System.out.println("channel: " + JniBridge.getChannelID());
        GameHost.waitFor("the config", () -> SuperArrow.getInstance().getPaymentConfig() != null || GameHost.dialog() != null);
        if (SuperArrow.getInstance().getPaymentConfig() != null) {
            System.out.println("config: onLoadConfigSuccess");
        }
        report();

        String calls = System.getProperty("game.calls");
        for (String line : calls == null ? new String[0] : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8).toArray(new String[0])) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            String[] call = line.trim().split(" ", 2);
            if (call[0].equals("tap")) {
                GameHost.tap(GameHost.dialog(), call[1]);
            } else if (call[0].equals("type")) {
                GameHost.type(GameHost.dialog(), call[1].substring(0, call[1].indexOf('=')), call[1].substring(call[1].indexOf('=') + 1));
            } else if (call.length == 1) {
                print(JniBridge.class.getMethod(call[0]).invoke(null));
            } else {
                Method method = JniBridge.class.getMethod(call[0], String.class);
                print(method.invoke(null, call[1]));
            }
            GameHost.settle(1500);
            report();
        }
    }

    private static void print(Object result) {
        if (result != null) {
            System.out.println("returned: " + result);
        }
    }

    /** Prints what changed on the screen, each new dialog and toast, and each JSON at the game side. */
    private void report() throws Exception {
        List<String> found = new ArrayList<>();
        for (TextView view : GameHost.textViews(activity.findViewById(android.R.id.content))) {
            if (view.isShown() && view.getText().length() > 0) {
                found.add(view.getText().toString());
            }
        }
        if (!String.join(" | ", found).equals(shownScreen)) {
            shownScreen = String.join(" | ", found);
            System.out.println("screen: " + shownScreen);
        }
        Dialog dialog = GameHost.dialog();
        if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
            shownDialog = dialog;
            if (dialog instanceof AlertDialog) {
                ShadowAlertDialog shown = shadowOf((AlertDialog) dialog);
                System.out.println("dialog: " + shown.getTitle() + " | " + shown.getMessage());
            } else {
                System.out.println("dialog: " + dialog.getClass().getSimpleName());
            }
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != shownToast) {
            shownToast = toast;
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<String> received = GameHost.gameReceived();
        for (String json : received.subList(seen, received.size())) {
            System.out.println("game received: " + json);
        }
        seen = received.size();
    }
}
