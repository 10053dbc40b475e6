package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network and device checks for the activities.
 */
public class NetworkUtils {

	/**
	 * Usual places of the su binary and Superuser.apk on a rooted device.
	 */
	public static final String[] rootPaths = {
		"/system/app/Superuser.apk",
		"/sbin/su",
		"/system/bin/su",
		"/system/xbin/su",
		"/data/local/xbin/su",
		"/data/local/bin/su",
		"/system/sd/xbin/su",
		"/system/bin/failsafe/su",
		"/data/local/su",
		"/su/bin/su"
	};

	/**
	 * Requests url and returns when the site answers; throws IOException when it can't be reached
	 * or answers with an HTTP error status.
	 */
	public static void checkUrl(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			int code = connection.getResponseCode();
			// Any status below 400, such as 200, returns normally; 400 and up, such as 500, throw.
			if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
				throw new IOException(url + " answered " + code);
			}
		} finally {
			// Runs on both the normal and the throwing path, so every call releases its
			// connection.
			connection.disconnect();
		}
	}
}
