/*
 * Hosts the app's web content in a WebView and controls what it may load. onCreate sets up the
 * view, its settings, cookie syncing and two callback clients, then loads one of two
 * string-resource URLs depending on isRooted. The WebViewClient cancels loads of store or non-http
 * links and, on a load error, swaps the page for an error message and sets loadFailed.
 * onBackPressed reads that flag to decide between going back in web history and asking to exit.
 * onPause and onResume stop and restart the cookie sync that onCreate starts.
 */
package com.dorrazo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import unnamed.BaseActivity;
import unnamed.NetworkUtils;

public class ResultActivity extends BaseActivity 
{
    /**
     * Set only by onReceivedError and never cleared in this class, so after any failed load Back
     * always brings up the exit dialog instead of web history.
     */
    private boolean loadFailed;
	private ProgressBar progressBar;
	private WebView webView;

	/**
	 * True only when the parsed scheme is exactly "http" or "https"; schemes such as "mailto" or
	 * "market" give false.
	 */
	private static boolean isHttpUrl(String url) {
		String scheme = Uri.parse(url).getScheme();
		return scheme.equals("http") || scheme.equals("https");
	}

	/**
	 * Matches either the "market" scheme or the play.google.com host; the host can be null for
	 * URIs without an authority, so it is null-checked before the compare.
	 */
	private static boolean isStoreUrl(String url) {
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		String scheme = uri.getScheme();
		return scheme.equals("market") ||
				host != null && host.equals("play.google.com");
	}
	
	/**
	 * createInstance must run before getInstance; onPause and onResume call getInstance and rely
	 * on this having happened first in onCreate.
	 */
	private void startCookieSync() {
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
	}
	 
    /**
     * Keeps only the entries of NetworkUtils.rootPaths that exist as files on this device; the set
     * also collapses duplicate entries.
     */
    public Set<String> findRootPaths(){
        Set<String> paths = new HashSet<String>();
        for(String path : NetworkUtils.rootPaths){
            if(new File(path).exists()) paths.add(path);
        }
        return paths;
    }
    
    public boolean isRooted() {
    	
    	// Rooted means at least one listed path exists; an empty rootPaths list always gives
    	// false.
    	boolean rooted = findRootPaths().size() > 0;
    	
    	Log.d("E", "isRooted: "+rooted);
    	
    	return rooted;
    }
	
    @Override
    public void onBackPressed(){
    	
    	// Back walks the web history while there is one and no load has failed; otherwise it asks
    	// before leaving the app.
    	if(webView.canGoBack() && !loadFailed) webView.goBack();
    	else {
    		AlertDialog.Builder dialog = new AlertDialog.Builder(ResultActivity.this);
        	dialog.setMessage(this.getResources().getString(R.string.app_exit_message));
        	dialog.setNegativeButton(android.R.string.no, null);
        	dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {          		
        		@Override
        		public void onClick(DialogInterface dialog, int which) {
        			// System.exit ends the whole process, not just this activity.
        			System.exit(0);
        		}
        	});      	       	
        	dialog.create().show();
    	}
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		
		startCookieSync();
		
		webView = findViewById(R.id.mainView);
		progressBar = findViewById(R.id.progressBar);

		webView.resumeTimers();
		final WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);
		settings.setPluginState(WebSettings.PluginState.ON);		
		settings.setGeolocationEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setBuiltInZoomControls(true);	
		// 1024*1024*200 = 209,715,200 bytes, a 200 MB cap for the app cache.
		settings.setAppCacheMaxSize(1024*1024*200);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheEnabled(true);
		
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// The base-class callback runs only for http(s) pages that are not store links.
				if (!isStoreUrl(url) && isHttpUrl(url)) {
					super.onPageFinished(view, url);	
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String url) {
				// Setting the flag first makes Back show the exit dialog; the page is then
				// replaced by the error text loaded as data, and the same text is shown in a
				// dialog.
				loadFailed = true;
				webView.loadData(getResources().getString(R.string.server_error_message), null, "UTF-8");
				AlertDialog.Builder d = new AlertDialog.Builder(ResultActivity.this);
				d.setMessage(getResources().getString(R.string.server_error_message));
				d.setNegativeButton(android.R.string.ok, null);
				d.create().show();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the URL and nothing else opens it,
				// so store and non-web links do nothing when tapped; returning false lets the
				// WebView load the page itself.
				if (isStoreUrl(url) || !isHttpUrl(url)) {
					return true;
				} else {
					return false;
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Every progress update shows the loading title; at 100 the app name comes back
				// and the bar is reset to 0, so it stays empty while idle.
				setTitle(getResources().getString(R.string.text_loading));
				progressBar.setProgress(progress);
				if (progress == 100) {
					setTitle(getResources().getString(R.string.app_name));
					progressBar.setProgress(0);
				}
			}  
		});		
		
		// Which start page loads depends on the root check: app_url normally, app_url_root when
		// any listed root path exists.
		if(!isRooted()) {
			webView.loadUrl(this.getResources().getString(R.string.app_url));
		}
		else {
			webView.loadUrl(this.getResources().getString(R.string.app_url_root));
		}		
	}

	@Override
	protected void onPause() {
		super.onPause();	
		// Sync stops while paused and restarts in onResume, which also resumes the WebView's
		// timers.
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.resumeTimers();
		CookieSyncManager.getInstance().startSync();	
	}
}
