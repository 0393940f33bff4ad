package com.jalvalia;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvalia.mississippi.mississippi;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import mobi.ixvolio.superarrow.core.listener.OnProcessDoneListener;
import mobi.ixvolio.superarrow.server.SuperArrowServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, shared by the start and the tests: the stand-in server, the activity, the main
 * looper, what the game side received, and the user's taps and typing.
 */
public final class GameHost {
    /** Keeps what one SDK call answered. */
    public static class Answer<T> implements OnProcessDoneListener<T> {
        public T value;
        public String failure;

        public void onSuccess(T result) {
            value = result;
        }

        public void onFailure(String message) {
            failure = message;
        }
    }

    private static SuperArrowServer server;

    /** Starts the stand-in server, grants what the analytics SDKs need, builds and resumes mississippi. */
    public static mississippi launch() throws Exception {
        server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(mississippi.class).setup().get();
    }

    public static synchronized SuperArrowServer server() throws Exception {
        if (server == null) {
            server = SuperArrowServer.start();
        }
        return server;
    }

    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper for a while, for results that may or may not come. */
    public static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Every JSON that the native stand-in received, one a line (system property game.cpp.log). */
    public static List<String> gameReceived() throws IOException {
        Path log = Paths.get(System.getProperty("game.cpp.log"));
        return Files.exists(log) ? Files.readAllLines(log, StandardCharsets.UTF_8) : Collections.<String>emptyList();
    }

    /** Waits for a JSON with this command to reach the game side after the first `seen` lines. */
    public static String waitForGame(final String cmd, final int seen) throws Exception {
        final String[] found = new String[1];
        waitFor(cmd + " at the game side", () -> {
            try {
                List<String> lines = gameReceived();
                for (String line : lines.subList(Math.min(seen, lines.size()), lines.size())) {
                    if (line.contains("\"cmd\":\"" + cmd + "\"")) {
                        found[0] = line;
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Every TextView under a view, in layout order. */
    public static List<TextView> textViews(View root) {
        List<TextView> found = new ArrayList<>();
        if (root instanceof TextView) {
            found.add((TextView) root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(textViews(((ViewGroup) root).getChildAt(i)));
        }
        return found;
    }

    /** The views under a view whose text or hint is this text. */
    public static List<TextView> find(View root, String text) {
        List<TextView> found = new ArrayList<>();
        for (TextView view : textViews(root)) {
            if (text.equals(String.valueOf(view.getText())) || text.equals(String.valueOf(view.getHint()))) {
                found.add(view);
            }
        }
        return found;
    }

    /** The user taps the clickable view of the dialog with this text. */
    public static void tap(Dialog dialog, String text) {
        for (TextView view : find(dialog.getWindow().getDecorView(), text)) {
            if (view.isClickable()) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" to tap");
    }

    /** The user types into the field of the dialog with this hint. */
    public static void type(Dialog dialog, String hint, String text) {
        find(dialog.getWindow().getDecorView(), hint).get(0).setText(text);
    }
}
