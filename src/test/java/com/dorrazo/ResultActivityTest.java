/*
 * Exercises the web screen: which start page it loads, how its WebViewClient routes links, how
 * WebChromeClient progress is shown, and how Back and load errors interact. Each test runs setup
 * on its controller to create the activity and its WebView, then calls the clients the shadow
 * captured and reads the shadow's record of loads and goBack calls.
 */
package com.dorrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.NetworkUtils;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

	/**
	 * JUnit makes a new test instance for each test, so each test gets a fresh controller and
	 * activity.
	 */
	private ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class);

	private WebView webView() {
		// The view is looked up again on each call because it exists only after setup has created
		// the activity.
		return controller.get().findViewById(R.id.mainView);
	}

	@Test
	public void loadsTheSiteAndKeepsNavigationInside() {
		ResultActivity activity = controller.setup().get();
		assertEquals(activity.getString(R.string.app_url), shadowOf(webView()).getLastLoadedUrl());
		WebViewClient client = shadowOf(webView()).getWebViewClient();
		// False means the WebView loads the page itself, so the site's pages stay in the app on
		// either scheme.
		assertFalse(client.shouldOverrideUrlLoading(webView(), "http://localhost:47811/profile"));
		assertFalse(client.shouldOverrideUrlLoading(webView(), "https://localhost:47811/search"));
		// A pause and resume after loading must not throw.
		controller.pause().resume();
	}

	@Test
	public void cancelsStoreLinksAndOtherSchemes() {
		controller.setup();
		WebViewClient client = shadowOf(webView()).getWebViewClient();
		for (String url : new String[] {"market://details?id=x", "https://play.google.com/store/apps/details?id=x",
				"tel:123", "mailto:a@b.c", "intent://scan#Intent;end"}) {
			assertTrue(url, client.shouldOverrideUrlLoading(webView(), url));
		}
	}

	@Test
	public void aRootedDeviceGetsTheRootPage() throws Exception {
		File su = File.createTempFile("su-", null);
		String kept = NetworkUtils.rootPaths[0];
		// rootPaths is a shared static array: pointing its first entry at a file that exists makes
		// the device look rooted, and the finally block restores that entry so later tests see an
		// unrooted device.
		NetworkUtils.rootPaths[0] = su.getPath();
		try {
			ResultActivity activity = controller.setup().get();
			assertEquals(activity.getString(R.string.app_url_root), shadowOf(webView()).getLastLoadedUrl());
		} finally {
			NetworkUtils.rootPaths[0] = kept;
			su.delete();
		}
	}

	@Test
	public void progressShowsInTheTitleAndBar() {
		ResultActivity activity = controller.setup().get();
		WebChromeClient chrome = shadowOf(webView()).getWebChromeClient();
		ProgressBar bar = activity.findViewById(R.id.progressBar);
		// Below 100 the title reads text_loading and the bar follows the value; at 100 the title
		// returns to app_name and the bar resets to 0.
		chrome.onProgressChanged(webView(), 40);
		assertEquals(activity.getString(R.string.text_loading), activity.getTitle().toString());
		assertEquals(40, bar.getProgress());
		chrome.onProgressChanged(webView(), 100);
		assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
		assertEquals(0, bar.getProgress());
	}

	@Test
	public void backWalksHistoryUntilALoadErrorThenAsksToExit() {
		ResultActivity activity = controller.setup().get();
		for (String page : new String[] {"a", "b", "c"}) shadowOf(webView()).pushEntryToHistory("http://localhost:47811/" + page);
		activity.onBackPressed();
		// Three pushed entries leave history behind the current page, so Back calls goBack once
		// and history still remains.
		assertEquals(1, shadowOf(webView()).getGoBackInvocations());
		assertTrue(webView().canGoBack());

		// A load error replaces the page with server_error_message, loaded as data, and also shows
		// that message in a dialog.
		shadowOf(webView()).getWebViewClient().onReceivedError(webView(), -2, "unreachable", "http://localhost:47811/d");
		String error = activity.getString(R.string.server_error_message);
		assertEquals(error, shadowOf(webView()).getLastLoadData().data);
		assertEquals(error, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		// The count stays at one because after an error Back no longer walks history, even though
		// canGoBack held; the exit question appears instead.
		assertEquals(1, shadowOf(webView()).getGoBackInvocations());
		assertEquals(activity.getString(R.string.app_exit_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
