/*
 * Runs an in-app browser on the mobile YouTube site with a floating download action. The web view
 * client shows that action only on video pages, and the chrome client drives a progress bar. A tap
 * passes the current page URL to the base class's downloadYoutube. The web view is paused and
 * resumed with the activity, back steps through its history first, and the menu can close the
 * screen, reload the page or open the downloads list.
 */
package com.welmebex.itubevideodownloader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ggteam.itubemaster.videosdownloadersapp.R;
import com.tortatia.mutils.DownloadYtActivity;
import com.tortatia.mutils.downloads.DownloadType;
import com.welmebex.itubevideodownloader.databinding.ActivityYtubeBinding;

import us.shandian.giga.ui.DownloadActivity;

public class YtubeActivity extends DownloadYtActivity {
    private ActivityYtubeBinding binding;
    
    @Override
    protected boolean isShowOpenAds() {
        return true;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Forwarding the lifecycle lets the web view pause processing such as animations while the
        // activity is hidden.
        binding.webView.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        binding.webView.onResume();
    }
    
    @Override
    protected DownloadType getDownloadType(){
        // YOUTUBE tells the base class which download handling applies here, where MainActivity
        // reports ALL.
        return DownloadType.YOUTUBE;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityYtubeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Download Youtube");
        
        binding.webProgress.setVisibility(View.GONE);
        
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            
            // The download button is only shown on YouTube video pages
            @Override
            public void onLoadResource(WebView view, String url) {
                // This runs for every loaded resource, so visibility is re-checked throughout a
                // page load. For example m.youtube.com/watch?v=abc shows the button, while
                // m.youtube.com/ and youtu.be/abc hide it, since neither contains ?v=. Before the
                // first page has a URL, the button is hidden too.
                if (view.getUrl() != null && (view.getUrl().contains("youtube.com") || view.getUrl().contains("youtu.be"))) {
                    if (view.getUrl().contains("?v=")) {
                        binding.btnDownload.show();
                    } else {
                        binding.btnDownload.hide();
                    }
                } else {
                    binding.btnDownload.hide();
                }
            }
        });
        
        binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Example: progress 30 makes the bar visible and sets it to 30. Progress 100
                // resets it to 0 and hides it, so the next page load shows it again from the
                // start.
                if (newProgress < 100 && binding.webProgress.getVisibility() == View.GONE) {
                    binding.webProgress.setVisibility(View.VISIBLE);
                }
                
                binding.webProgress.setProgress(newProgress);
                if (newProgress == 100) {
                    binding.webProgress.setProgress(0);
                    binding.webProgress.setVisibility(View.GONE);
                }
            }
            
            @Override
            public Bitmap getDefaultVideoPoster() {
                // When the platform provides no poster, a blank transparent 50 by 50 bitmap is
                // returned instead of null.
                if (super.getDefaultVideoPoster() == null) {
                    return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
                } else {
                    return super.getDefaultVideoPoster();
                }
            }
        });
        binding.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before any page has a URL, the tap does nothing.
                if (binding.webView.getUrl() != null) {
                    downloadYoutube(binding.webView.getUrl());
                }
            }
        });
        // Starts hidden until onLoadResource decides from the first page's URL.
        binding.btnDownload.hide();
        
        // Browsing starts at the mobile site, whose youtube.com URLs the check in onLoadResource
        // matches.
        binding.webView.loadUrl("https://m.youtube.com");
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_browser, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_refresh) {
            binding.webView.reload();
        } else if (item.getItemId() == R.id.menu_browser_file) {
            startActivity(new Intent(this, DownloadActivity.class));
        }
        // The base handler still runs after each branch, including after finish.
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() {
        // Back walks the web history first and leaves the activity only when there is nothing to
        // go back to.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
    
}
