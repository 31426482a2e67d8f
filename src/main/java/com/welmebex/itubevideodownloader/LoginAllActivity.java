/*
 * Opens the Facebook or Instagram web login page in a WebView and finishes with RESULT_OK once the
 * site's session cookies appear. The "type" extra picks the site, and anything other than
 * "facebook", including no extra, means Instagram. After each page finishes loading, the cookies
 * for that URL are checked, and the activity closes as soon as the login markers are found.
 * Leaving another way keeps the default canceled result.
 */
package com.welmebex.itubevideodownloader;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.tortatia.mutils.Utils;
import com.welmebex.itubevideodownloader.databinding.ActivityLoginAllBinding;

public class LoginAllActivity extends AppCompatActivity {

    /**
     * The default is overwritten in onCreate, so a missing extra leaves this null, which the
     * checks treat as Instagram.
     */
    private String type = "facebook";
    private ActivityLoginAllBinding binding;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLoginAllBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        type = getIntent().getStringExtra("type");
       if ("facebook".equals(type)) {
           getSupportActionBar().setTitle("Login Facebook");
           binding.webView.loadUrl("https://www.facebook.com");
       } else {
           getSupportActionBar().setTitle("Login Instagram");
           binding.webView.loadUrl("https://www.instagram.com");
       }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Utils.logDebug(getClass(),"onPageFinished " + url);
                // Only whether a cookie string exists is logged, never its contents.
                String cookie = CookieManager.getInstance().getCookie(url);
                Utils.logDebug(getClass(),"cookie present = " + (cookie != null));
                if (cookie!=null) {
                    // Facebook counts as logged in when the cookie string contains c_user.
                    // Instagram needs both ds_user_id and sessionid.
                    if ("facebook".equals(type)) {
                        if (cookie.contains("c_user")) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        if (cookie.contains("ds_user_id")
                                && cookie.contains("sessionid")) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Utils.logDebug(getClass(),item.getItemId() + "id");
        if (item.getItemId() == android.R.id.home) {
            // Up navigation behaves like the back key and closes the activity.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
