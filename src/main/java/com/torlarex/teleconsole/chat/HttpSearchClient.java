/*
 * Runs a team search against the chat API and publishes the resulting array into a LiveData that
 * the caller supplies. sendSearchRequest builds a new OkHttp client for each call and sends the
 * stored token as the Authorization header. It enqueues the request through the Firebase
 * Performance wrapper, so the response arrives on a callback rather than on the calling thread.
 * The callback parses the body as a JSON array and hands it to Utils.updateLiveData. Failed
 * requests and non-2xx responses are only logged, so the LiveData keeps whatever value it held
 * before.
 */
package com.torlarex.teleconsole.chat;

import android.net.Uri;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.torlarex.teleconsole.helpers.SettingsHelper;
import com.torlarex.teleconsole.helpers.URLHelper;
import com.torlarex.teleconsole.helpers.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.http.GET;
import retrofit2.http.Query;

public class HttpSearchClient {
    private static final String TAG = "HttpSearchClient";

    /**
     * Retrofit description of the same search endpoint, taking the term and the result size as the
     * Term and Size query parameters.
     */
    public interface ApiService {
        @GET("/v0/teams/search")
        retrofit2.Call<String> searchTeams(@Query("Term") String term, @Query("Size") int size);
    }


    public void sendSearchRequest(String term, int size, MutableLiveData<JsonArray> searchResultsLiveData) {
        OkHttpClient client = new OkHttpClient();

        // When no token is stored, the header is still added with an empty value rather than being
        // left out.
        Headers headers = new Headers.Builder()
                .add("Authorization", SettingsHelper.getString("com.torlarex.settings.jwt.token") != null ? SettingsHelper.getString("com.torlarex.settings.jwt.token") : "")
                .build();
        // The term is encoded so that characters like '&' or '#' can't alter the query
        String url = String.format(URLHelper.getBaseUrl() + "/v0/teams/search??Topic=&Term=%s&From=&Size=%d", Uri.encode(term), size);
        Request request = new Request.Builder()
                .url(url)
                .headers(headers)
                .build();

        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "HTTP request failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful covers 2xx codes; any other status is logged with its code and the
                // response closed, and no LiveData update happens.
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();

                    // The body is read as a top-level JSON array, for example [{...},{...}], and
                    // the whole array becomes the new LiveData value.
                    JsonArray jsonArray = new JsonParser().parse(responseBody).getAsJsonArray();

                    try {
                        // Any exception thrown while Utils.updateLiveData delivers the array is
                        // caught here and logged.
                        Utils.updateLiveData(searchResultsLiveData, jsonArray);
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to parse search results: " + e.getMessage());
                    }
                } else {
                    Log.e(TAG, "HTTP request completed but got an error response: " + response.code());
                    response.close();
                }
            }
        });
    }
}
