/*
 * Runs the launch path end to end: it resolves the launcher activity from the manifest, starts it,
 * answers YES to the age question, which can't be cancelled, and waits for the next screen. A
 * local HttpServer listens on app_url's host and port, so the splash's site check reaches it. A
 * 200 answer leads to ResultActivity; no server, or a 500 answer, leads to SearchActivity. The
 * check runs off the main thread, and nextScreen polls the main looper until its result arrives.
 */
package com.dorrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android's launcher does and answers YES to the age question.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private HttpServer site;

	@After
	public void stopSite() {
		// Stopping with no delay frees the port, so the next test can bind the same address.
		if (site != null) site.stop(0);
	}

	/** Serves app_url on this machine, answering every request with status. */
	private void startSite(int status) throws Exception {
		startSite(exchange -> {
			// A length of -1 sends the status with no body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
	}

	private void startSite(HttpHandler handler) throws Exception {
		Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.app_url));
		// Binding to app_url's own host and port is what makes the app's request land here; a
		// backlog of 0 leaves the queue size to the system.
		site = HttpServer.create(new InetSocketAddress(InetAddress.getByName(url.getHost()), url.getPort()), 0);
		site.createContext("/", handler);
		site.start();
	}

	/** Launches the manifest's launcher activity, checks the age question and answers YES. */
	private SplashActivity launchAndAnswerYes() {
		Context context = RuntimeEnvironment.getApplication();
		// Resolving MAIN/LAUNCHER within this package finds what the home screen would start, so
		// the test follows the manifest rather than naming the class.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
		assertEquals(SplashActivity.class.getName(), launcher.activityInfo.name);
		launch.setClassName(context, launcher.activityInfo.name);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string.question_of_age), shadowOf(question).getMessage());
		question.onBackPressed();
		assertTrue("the age question can't be cancelled", question.isShowing());

		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return splash;
	}

	/** Waits for the site check to come back to the main thread; returns the screen the splash opened. */
	private String nextScreen(SplashActivity splash) throws InterruptedException {
		Intent next = null;
		// Polls every 10 ms for up to 10 seconds, idling the main looper each time so that a
		// result posted from the background check can run; if the deadline passes, next stays null
		// and the return line throws.
		for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
			ShadowLooper.idleMainLooper();
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertTrue(splash.isFinishing());
		return next.getComponent().getClassName();
	}

	@Test
	public void yesWithTheSiteUpOpensTheWebScreen() throws Exception {
		startSite(200);
		assertEquals(ResultActivity.class.getName(), nextScreen(launchAndAnswerYes()));
	}

	@Test
	public void yesWithTheSiteDownOrFailingOpensTheSearchForm() throws Exception {
		// No server has been started yet, so the connection fails; the second launch, against a
		// server answering 500, must fall back the same way.
		assertEquals(SearchActivity.class.getName(), nextScreen(launchAndAnswerYes()));
		startSite(500);
		assertEquals(SearchActivity.class.getName(), nextScreen(launchAndAnswerYes()));
	}

	@Test
	public void yesWithASlowSiteLeavesTheMainThreadFree() throws Exception {
		CountDownLatch answer = new CountDownLatch(1);
		startSite(exchange -> {
			try {
				// The handler holds back its response until the test counts down, for at most 10
				// seconds, which keeps the site check pending.
				answer.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that catching the exception cleared.
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		SplashActivity splash = launchAndAnswerYes();
		// The splash has returned with nothing started while the request is still held, which
		// could not happen if the check blocked the main thread.
		assertNull("the site check held the main thread", shadowOf(splash).getNextStartedActivity());
		answer.countDown();
		assertEquals(ResultActivity.class.getName(), nextScreen(splash));
	}
}
