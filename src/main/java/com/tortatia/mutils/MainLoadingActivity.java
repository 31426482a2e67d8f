package com.tortatia.mutils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The first screen: loads the client config from the backend (or the last one kept, or a default
 * one), then hands it on: onClientConfigLoaded, the banner, and onUpdateAlert for a newer build.
 */
public class MainLoadingActivity extends DownloadYtActivity {
    private WebView tiktokWebView;

    protected void onClientConfigLoaded() {
    }

    /** The default config, used when none could be had, may be changed here before it is used. */
    protected void onFakeClientConfig(ClientConfig clientConfig) {
    }

    protected void onUpdateAlert(boolean isAlwaysShow) {
    }

    public ViewGroup getBannerView() {
        return null;
    }

    public AdViewListener getAdViewListener() {
        return new AdViewListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailed() {
            }

            @Override
            public void onNoAds() {
            }
        };
    }

    public void addMediationBannerAds() {
        ViewGroup bannerView = getBannerView();
        if (bannerView != null) {
            AdsManager.getInstance().showBanner(bannerView, getAdViewListener());
        }
    }

    /** Loads the TikTok site once in a hidden WebView, so that its cookies are there before a fetch. */
    public void preloadTiktokWebview(Activity activity) {
        if (tiktokWebView == null) {
            tiktokWebView = new WebView(activity);
            tiktokWebView.getSettings().setJavaScriptEnabled(true);
            tiktokWebView.loadUrl("https://www.tiktok.com");
        }
    }

    protected void initConfigApp() {
        AdsManager adsManager = AdsManager.getInstance();
        if (!adsManager.billingStarted) {
            adsManager.billingStarted = true;
            PurchaseUtils.getSharedInstance().init(this);
        }
        Request request = new Request.Builder()
                .url(Constants.BACKEND_URL + "/api/config?app_id=" + AdsManager.APPLICATION_ID)
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Utils.logDebug(MainLoadingActivity.class, "config not loaded: " + e.getMessage());
                useConfig(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String json = null;
                try (Response answer = response) {
                    if (answer.isSuccessful()) json = answer.body().string();
                } catch (IOException e) {
                    Utils.logDebug(MainLoadingActivity.class, "config not read: " + e.getMessage());
                }
                useConfig(json);
            }
        });
    }

    /**
     * A config from the backend is kept; without one the kept config is used, and without that the
     * default one.
     */
    private void useConfig(String json) {
        SharedPreferences prefs = getSharedPreferences(AdsManager.PREFERENCE_NAME, Context.MODE_PRIVATE);
        ClientConfig config = parse(json);
        if (config != null) {
            prefs.edit().putString(Constants.tag_data, json).apply();
        } else {
            config = parse(prefs.getString(Constants.tag_data, null));
        }
        ClientConfig loaded = config;
        runOnUiThread(() -> {
            ClientConfig client = loaded;
            if (client == null) {
                client = new ClientConfig();
                onFakeClientConfig(client);
            }
            AdsManager.getInstance().setClient(client);
            onClientConfigLoaded();
            addMediationBannerAds();
            if (client.data.current_build > Utils.getAppBuild(this)) {
                onUpdateAlert(false);
            }
        });
    }

    private static ClientConfig parse(String json) {
        try {
            ClientConfig config = new Gson().fromJson(json, ClientConfig.class);
            return config != null && config.data != null ? config : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
