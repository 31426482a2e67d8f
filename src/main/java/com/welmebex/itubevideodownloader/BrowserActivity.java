/*
 * Shows the mobile Facebook or Instagram site in a WebView, chosen by the "download_type" extra,
 * and turns video URLs reported by page scripts into a download dialog. The WebViewClient keeps
 * navigation on those two domains and, on each resource load, injects a site script from
 * ScriptUtil; that script calls getData through the "browser" JavaScript interface. getData moves
 * to the UI thread, stores the URL in currentStream, may show an interstitial ad, then opens
 * DownloadOtherDialog. If the activity is not visible at that moment, the dialog is deferred
 * through isPendingShowDownload and shown from onResume.
 */
package com.welmebex.itubevideodownloader;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.ggteam.itubemaster.videosdownloadersapp.R;
import com.tortatia.mutils.AdCloseListener;
import com.tortatia.mutils.AdOverlayActivity;
import com.tortatia.mutils.AdsManager;
import com.tortatia.mutils.DownloadOtherDialog;
import com.tortatia.mutils.Utils;
import com.tortatia.mutils.downloads.DownloadType;
import com.welmebex.itubevideodownloader.databinding.ActivityBrowserBinding;

import java.util.Date;
import java.util.Locale;

import us.shandian.giga.ui.DownloadActivity;

@SuppressLint("SetJavaScriptEnabled")
public class BrowserActivity extends AdOverlayActivity {

	private ActivityBrowserBinding binding;
	/**
	 * Last video URL accepted by getData. It is read only when the dialog is built, so a newer
	 * report replaces one that is still waiting.
	 */
	private String currentStream;
	/**
	 * Set by onLoadResource from the host of the current page, and used to label the download as
	 * Facebook or Instagram.
	 */
	private boolean isFbLink;
	/**
	 * Set when showDirectDialogDownload runs while the activity is not visible. onResume clears it
	 * and retries once.
	 */
	private boolean isPendingShowDownload = false;

	@Override
	public void onPause() {
		super.onPause();
		binding.webView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		binding.webView.onResume();
		// The flag is cleared before the retry so the deferred dialog is shown once. If the
		// activity is still not visible, showDirectDialogDownload sets the flag again.
		if (isPendingShowDownload) {
			isPendingShowDownload = false;
			showDirectDialogDownload();
		}
	}

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = ActivityBrowserBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Download video");
		binding.webProgress.setVisibility(View.GONE);
		binding.webView.getSettings().setJavaScriptEnabled(true);
		// Exposes getData to page scripts under the name browser, which the injected scripts use
		// to report a video URL.
		binding.webView.addJavascriptInterface(this, "browser");
		binding.webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("adsdk", "shouldOverrideUrlLoading " + url);
				// Returning false lets the WebView follow links whose host is facebook.com,
				// instagram.com or one of their subdomains. For example, a link on l.facebook.com
				// loads, while any other site is blocked with a toast.
				if (isHostOf(url, "facebook.com") || isHostOf(url, "instagram.com")) {
					return false;
				}
				Toast.makeText(BrowserActivity.this, "Not support this url!!!", Toast.LENGTH_SHORT).show();
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				try {
					// This runs for every resource the page loads, so the script is injected many
					// times per page. The host of the page (view.getUrl), not of the resource,
					// picks the script and isFbLink. A null page URL makes both checks false.
					if (isHostOf(view.getUrl(), "instagram.com")) {
						isFbLink = false;
						view.loadUrl(ScriptUtil.INSTAGRAM_SCRIPT);
					}
					else if (isHostOf(view.getUrl(), "facebook.com")) {
						isFbLink = true;
						binding.webView.loadUrl(ScriptUtil.FACEBOOK_SCRIPT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}


		});

		binding.webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView wv, int prog) {
				// The bar appears for any progress below 100 and is reset to 0 and hidden at 100,
				// so a reload makes it reappear.
				if (prog < 100 && binding.webProgress.getVisibility() == View.GONE) {
					binding.webProgress.setVisibility(View.VISIBLE);
				}

				binding.webProgress.setProgress(prog);
				if (prog == 100) {
					binding.webProgress.setProgress(0);
					binding.webProgress.setVisibility(View.GONE);
				}
			}

			public Bitmap getDefaultVideoPoster() {
				// Supplies a blank 50x50 ARGB bitmap when the WebView has no default poster, so
				// video elements always get a non-null poster.
				if (super.getDefaultVideoPoster() == null) {
					return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
				}
				return super.getDefaultVideoPoster();
			}
		});
		// Any value other than "facebook", including a missing extra, opens Instagram.
		String type = getIntent().getStringExtra("download_type");
		if ("facebook".equals(type)) {
			setTitle("Facebook");
			binding.webView.loadUrl("https://m.facebook.com");
		} else {
			setTitle("Instagram");
			binding.webView.loadUrl("https://m.instagram.com");
		}
	}

	@Override
	protected boolean isShowOpenAds() {
		return true;
	}

	/**
	 * Matches the exact domain or any subdomain, ignoring case. "M.Facebook.com" matches
	 * "facebook.com", but "notfacebook.com" does not, because a dot must come before the domain. A
	 * null URL, or a URL with no host, gives false.
	 */
	private static boolean isHostOf(String url, String domain) {
		if (url == null) return false;
		String host = Uri.parse(url).getHost();
		if (host == null) return false;
		host = host.toLowerCase(Locale.ROOT);
		return host.equals(domain) || host.endsWith("." + domain);
	}

	@JavascriptInterface
	public void getData(final String path) {
		Utils.logDebug(getClass(), "pathvideo:" + path);
		runOnUiThread(() -> {
			if (path != null && !path.contains("blob")) {
				currentStream = path;
				downloadFbandInsta();
			} else {
				Toast.makeText(BrowserActivity.this, "Can not get data", Toast.LENGTH_SHORT).show();
			}
		});

	}

	private void downloadFbandInsta() {
		// Both ad outcomes, closed or no ad available, lead to the same dialog, so the ad never
		// blocks the download.
		if (AdsManager.getInstance().isHaveFullAds()) {
			showInterstitialAds(new AdCloseListener() {
				@Override
				public void onAdClose() {
					showDirectDialogDownload();
				}

				@Override
				public void onNoAd() {
					showDirectDialogDownload();
				}
			});
		} else {
			showDirectDialogDownload();
		}
	}

	private void showDirectDialogDownload() {
		// activityVisible comes from AdOverlayActivity. When it is false, the request is stored
		// and replayed by onResume instead of showing a dialog on a hidden activity.
		if (activityVisible) {
			FragmentManager fm = getSupportFragmentManager();
			DownloadOtherDialog downloadDialog = DownloadOtherDialog.newInstance(BrowserActivity.this);
			if (isFbLink) {
				// Appending the current time in milliseconds gives each download a distinct
				// default name.
				downloadDialog.setInfo(currentStream, "Facebook video" + new Date().getTime(), binding.webView.getUrl(), DownloadType.FACEBOOK);

			} else {
				downloadDialog.setInfo(currentStream, "Instagram video" + new Date().getTime(), binding.webView.getUrl(), DownloadType.INSTA);
			}
			downloadDialog.show(fm, "downloadOtherDialog");
			fm.beginTransaction().commitAllowingStateLoss();
		} else {
			isPendingShowDownload = true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_browser, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch still falls through to the superclass handler, which receives the same
		// item.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.menu_refresh) {
			binding.webView.reload();
		} else if (item.getItemId() == R.id.menu_browser_file) {
			startActivity(new Intent(BrowserActivity.this, DownloadActivity.class));
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back walks the WebView history first and leaves the activity only when there is no
		// earlier page.
		if (binding.webView.canGoBack()) {
			binding.webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

}
