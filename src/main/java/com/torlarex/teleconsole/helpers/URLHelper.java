/*
 * Talks to the app's backend over HTTP with Volley. Every call sends a JSON body, adds the stored
 * JWT as a Bearer token when there is one, and hands the parsed reply (object, array or string) or
 * a TeleConsoleError to its callbacks on the main thread. The server address is the
 * "com.torlarex.settings.server.url" setting; paths starting with "/" are resolved against it.
 * It also reads the expiry out of a JWT and schedules JWTRefreshWorker near that expiry.
 */
package com.torlarex.teleconsole.helpers;

import android.app.Activity;
import android.util.Base64;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.controller.AppController;
import com.torlarex.teleconsole.workers.JWTRefreshWorker;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class URLHelper {

    /**
     * A relative path; send prefixes it with getBaseUrl because it starts with "/".
     */
    public static final String FEEDBACK_URL = "/v0/feedback";
    /**
     * Used both as the unique work name and as the tag of the refresh request, so each new
     * schedule replaces the pending one.
     */
    private static final String REFRESH_WORK_NAME = "JWTRefreshWorker";
    /**
     * Created on first use by queue() and kept for the life of the process.
     */
    private static RequestQueue queue;

    public static String getBaseUrl() {
        // Trailing slashes are stripped, so a stored address ending in "//" joined with
        // "/v0/feedback" gets exactly one slash between them.
        return SettingsHelper.getString("com.torlarex.settings.server.url", "https://api.example").replaceAll("/+$", "");
    }

    public static void request(int method, String url, HashMap<String, String> params, Consumer<JsonElement> onResult, Consumer<TeleConsoleError> onError) {
        // Each map entry becomes a string property of the JSON body; null params send no body at
        // all.
        send(method, url, params == null ? null : new Gson().toJsonTree(params).getAsJsonObject(), onResult, onError);
    }

    public static void sendOTPRequest(String method, int index, Consumer<JsonElement> onResult, Consumer<TeleConsoleError> onError) {
        // The request carries the stored user name and password along with the chosen delivery
        // method and its index.
        JsonObject body = credentials();
        body.addProperty("method", method);
        body.addProperty("index", index);
        send(Request.Method.POST, "/v0/auth/otp/request", body, onResult, onError);
    }

    public static void sendOTP(String otp, Consumer<JsonElement> onResult, Consumer<TeleConsoleError> onError) {
        JsonObject body = credentials();
        body.addProperty("otp", otp);
        send(Request.Method.POST, "/v0/auth/otp/verify", body, onResult, onError);
    }

    /** Signs in with the stored user name and password. */
    public static void requestJWTAuth(Consumer<JsonElement> onResult, Consumer<TeleConsoleError> onError) {
        send(Request.Method.POST, "/v0/auth/login", credentials(), onResult, onError);
    }

    public static void requestRefreshToken(Consumer<JsonElement> onResult, Consumer<TeleConsoleError> onError) {
        JsonObject body = new JsonObject();
        // The stored refresh token is sent, or "" when none is stored; the Bearer header is still
        // added by JsonRequest if a JWT is stored.
        body.addProperty("refreshToken", SettingsHelper.getString("com.torlarex.settings.jwt.refresh.token", ""));
        send(Request.Method.POST, "/v0/auth/refresh", body, onResult, onError);
    }

    public static void sendClearIPLimitationRequest(Consumer<JsonElement> onResult, Consumer<TeleConsoleError> onError) {
        // An empty object, so the body sent is "{}".
        send(Request.Method.POST, "/v0/auth/clear-ip-limitation", new JsonObject(), onResult, onError);
    }

    /** The JWT's exp claim in epoch milliseconds, or 0 when the token can't be read. */
    public static long getExpFromToken(String jwt) {
        try {
            // The payload is the middle dot-separated part in URL-safe Base64 without padding; a
            // token with no dot, bad Base64 or a null jwt throws a RuntimeException that lands in
            // the catch below.
            String payload = new String(Base64.decode(jwt.split("\\.")[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8);
            // exp is in seconds, so an exp of 3600 becomes 3600000; a missing exp gives null here
            // and the call throws into the catch.
            return JsonParser.parseString(payload).getAsJsonObject().get("exp").getAsLong() * 1000L;
        } catch (RuntimeException e) {
            Utils.logToFile("getExpFromToken failed: " + e);
            return 0;
        }
    }

    /** Enqueues one JWTRefreshWorker run at the expiry (10 s at least), under the name the worker re-enqueues itself. */
    public static void scheduledRefresh(long expEpochMs) {
        // Example: an exp already past, or the 0 from a failed parse, gives a 10000 ms delay; an
        // exp five minutes ahead gives 300000 ms.
        long delay = Math.max(expEpochMs - System.currentTimeMillis(), 10_000L);
        OneTimeWorkRequest req = new OneTimeWorkRequest.Builder(JWTRefreshWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .addTag(REFRESH_WORK_NAME)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .build();
        // REPLACE cancels any run still pending under this name; because of the network
        // constraint, the run may start later than the delay.
        WorkManager.getInstance(AppController.getInstance()).enqueueUniqueWork(REFRESH_WORK_NAME, ExistingWorkPolicy.REPLACE, req);
    }

    public static void showBlockedError(Activity activity) {
        // A dialog with only an OK button, which just dismisses it.
        new MaterialAlertDialogBuilder(activity, R.style.DialogStyle)
                .setTitle(R.string.blocked_error_title)
                .setMessage(R.string.blocked_error_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static JsonObject credentials() {
        JsonObject body = new JsonObject();
        // Missing settings send empty strings rather than omitting the fields.
        body.addProperty("username", SettingsHelper.getString("com.torlarex.settings.torlarex.username", ""));
        body.addProperty("password", SettingsHelper.getString("com.torlarex.settings.torlarex.password", ""));
        return body;
    }

    private static synchronized RequestQueue queue() {
        if (queue == null) {
            // Built by hand: Volley.newRequestQueue also links the Apache HTTP client, which newer Android lacks.
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            // The queue's threads must be started before added requests are processed.
            queue.start();
        }
        return queue;
    }

    private static void send(int method, String url, JsonObject body, Consumer<JsonElement> onResult, Consumer<TeleConsoleError> onError) {
        // Only URLs starting with "/" are joined to the base address; anything else is used as
        // given.
        JsonRequest request = new JsonRequest(method, url.startsWith("/") ? getBaseUrl() + url : url, body, onResult, onError);
        request.setShouldCache(false);
        // No retry, so a POST is never sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(15_000, 0, 1f));
        // The request times out after 15 s and then goes to the error listener.
        queue().add(request);
    }

    /** Turns a failed reply into the known server error it names, or a plain error with its message. */
    private static TeleConsoleError toError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        // No response means the request never got an HTTP reply, e.g. a timeout or no connection,
        // so the Volley error text becomes the details.
        if (response == null) {
            return new TeleConsoleError("Network error", String.valueOf(error));
        }
        String message = "HTTP " + response.statusCode;
        String code = "";
        // A reply that is not a JSON object, or has non-string fields, leaves message as "HTTP
        // <status>" and code as "".
        try {
            JsonObject reply = JsonParser.parseString(new String(response.data, StandardCharsets.UTF_8)).getAsJsonObject();
            message = reply.has("message") ? reply.get("message").getAsString() : message;
            code = reply.has("code") ? reply.get("code").getAsString() : "";
        } catch (RuntimeException ignored) {
        }
        // Example: a 403 with code "blocked" returns the shared BLOCKED_ERROR object and drops the
        // server's message; a 500 with a non-JSON body gives "HTTP 500: HTTP 500" as its full
        // message.
        switch (code) {
            case "login": return TeleConsoleError.ServerError.LOGIN_ERROR;
            case "blocked": return TeleConsoleError.ServerError.BLOCKED_ERROR;
            case "no_phones": return TeleConsoleError.ServerError.NO_PHONES_ERROR;
            case "disabled": return TeleConsoleError.ServerError.DISABLED_USER_ERROR;
            default: return new TeleConsoleError(message, "HTTP " + response.statusCode);
        }
    }

    private static class JsonRequest extends Request<JsonElement> {
        private final JsonObject body;
        private final Consumer<JsonElement> onResult;

        JsonRequest(int method, String url, JsonObject body, Consumer<JsonElement> onResult, Consumer<TeleConsoleError> onError) {
            // Every failure passes through toError, including a ParseError from
            // parseNetworkResponse, which has no network response and so is reported as a network
            // error.
            super(method, url, error -> onError.accept(toError(error)));
            this.body = body;
            this.onResult = onResult;
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<>();
            // The token is read from settings when Volley asks for the headers, not when the
            // request is built; an absent or empty token sends no Authorization header.
            String token = SettingsHelper.getString("com.torlarex.settings.jwt.token");
            if (token != null && !token.isEmpty()) {
                headers.put("Authorization", "Bearer " + token);
            }
            return headers;
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        @Override
        public byte[] getBody() {
            // A null body, as request gives for null params, sends no body.
            return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
        }

        @Override
        protected Response<JsonElement> parseNetworkResponse(NetworkResponse response) {
            try {
                // The reply may be an object, an array or a bare string; its bytes are read as
                // UTF-8 whatever charset the server names.
                return Response.success(JsonParser.parseString(new String(response.data, StandardCharsets.UTF_8)), HttpHeaderParser.parseCacheHeaders(response));
            } catch (RuntimeException e) {
                // This error reaches the error listener given to the constructor, not onResult.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(JsonElement response) {
            // Volley delivers on the main thread, so onResult may touch views directly.
            onResult.accept(response);
        }
    }
}
