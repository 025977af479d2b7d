/*
 * Stand-in for the Countly analytics client: it keeps the server and app key given to init,
 * counts the activities between onStart and onStop as the open session, and keeps each recorded
 * event with its count. The analytics server is not rebuilt and nothing is sent.
 */
package ly.count.android.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Countly {

	private static final Countly sharedInstance = new Countly();

	private String serverURL;
	private String appKey;
	private int activityCount;
	private final Map<String, Integer> events = new HashMap<String, Integer>();

	public static Countly sharedInstance() {
		return sharedInstance;
	}

	public void init(Context context, String serverURL, String appKey) {
		this.serverURL = serverURL;
		this.appKey = appKey;
	}

	public void onStart() {
		activityCount++;
	}

	public void onStop() {
		if (activityCount > 0) {
			activityCount--;
		}
	}

	public void recordEvent(String key, int count) {
		Integer sum = events.get(key);
		events.put(key, (sum == null ? 0 : sum) + count);
	}

	/** The count recorded for key so far, 0 when none. */
	public int getEventCount(String key) {
		Integer sum = events.get(key);
		return sum == null ? 0 : sum;
	}
}
