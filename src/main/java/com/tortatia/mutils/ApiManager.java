/*
 * Reports purchases to the backend as a form post to Constants.BACKEND_URL plus /api/purchase,
 * through one lazily made shared instance with a single OkHttpClient. The call is enqueued, so
 * purchase returns at once, and OrderCallback logs the answer or the failure on an OkHttp thread.
 */
package com.tortatia.mutils;

import android.content.Context;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Reports a purchase to the backend.
 */
public class ApiManager {
    private static ApiManager sharedInstance;
    private final OkHttpClient client = new OkHttpClient();

    public static ApiManager getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new ApiManager();
        }
        return sharedInstance;
    }

    /**
     * Posts the package name, the item bought and the saved Google email; the answer is logged.
     */
    public void purchase(Context context, String item) {
        // An email that was never saved is sent as an empty string, not left out.
        String email = context.getSharedPreferences(AdsManager.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getString("email_gg", "");
        FormBody formBody = new FormBody.Builder()
                .add("packageId", context.getPackageName())
                .add("item", item)
                .add("email", email)
                .build();
        Request request = new Request.Builder()
                .url(Constants.BACKEND_URL + "/api/purchase")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new OrderCallback());
    }
}
