/*
 * Test helper: starts the backend stand-in (with the chat stand-in mounted on it) once per JVM on
 * 127.0.0.1, points the app's server setting at it, signs a seeded user in, and waits for the
 * app's asynchronous HTTP replies while running the main looper, and finds a screen's menu items;
 * tests read the stand-in's state through its own endpoints as alice.
 */
package com.torlarex.teleconsole;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torlarex.teleconsole.helpers.SettingsHelper;
import com.torlarex.teleconsole.helpers.URLHelper;
import com.torlarex.teleconsole.model.TeleConsoleProfile;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.backend.BackendServer;

public final class StandIns {

    private StandIns() {
    }

    /** The running backend; the app's server setting (and a test WorkManager) are set for this test's app. */
    public static BackendServer backend() {
        BackendServer server = BackendServer.start(0);
        SettingsHelper.putString("com.torlarex.settings.server.url", server.url());
        WorkManagerTestInitHelper.initializeTestWorkManager(ApplicationProvider.getApplicationContext());
        return server;
    }

    /** Stores a seeded user's credentials and tokens (password is "<user>-pass") and loads the profile. */
    public static void signIn(String username) {
        JsonObject tokens = backend().issueTokens(username);
        String token = tokens.get("token").getAsString();
        SettingsHelper.putString("com.torlarex.settings.torlarex.username", username);
        SettingsHelper.putString("com.torlarex.settings.torlarex.password", username + "-pass");
        SettingsHelper.putString("com.torlarex.settings.jwt.token", token);
        SettingsHelper.putString("com.torlarex.settings.jwt.refresh.token", tokens.get("refreshToken").getAsString());
        SettingsHelper.putLong("com.torlarex.settings.jwt.exp.time", URLHelper.getExpFromToken(token));
        boolean[] done = {false};
        TeleConsoleProfile.signIn(error -> {
            if (error != null) fail("sign-in of " + username + " failed: " + error);
            done[0] = true;
        });
        await(() -> done[0]);
    }

    /** Calls the backend stand-in directly as alice and gives its JSON reply. */
    public static JsonElement asAlice(String method, String path) {
        Request request = new Request.Builder().url(backend().url() + path).method(method, null)
                .header("Authorization", "Bearer " + backend().tokenFor("alice")).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The item of a screen's options menu with the given title. */
    public static MenuItem menuItem(Activity activity, int title) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (activity.getString(title).contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
        }
        throw new AssertionError("no menu item " + activity.getString(title));
    }

    /** Runs the main looper (advancing its clock) until done is true; fails after 10 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for the stand-in");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
