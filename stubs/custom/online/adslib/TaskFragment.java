package custom.online.adslib;

import android.app.Activity;

/** Stand-in for the ad library's request at start: it requests no ad. */
public class TaskFragment {
	public static void StartAddRequest(Activity activity) {
	}
}
