/*
 * Finishes the activities kept in a caller-owned list, either all of them or all but one class,
 * and removes them from that list.
 */
package pri.zxw.library.tool;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ClearActivityTool {

	/** finishes every activity of the list and empties it (services keep running) */
	public static void clearActityNotServer(List<Activity> activities) {
		// Loops over a copy, so the list can be changed during the loop without a
		// ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	/** finishes and removes every activity of the list that is not of class keep */
	public static void clearOtherActityLeavingAct(List<Activity> activities, Class<? extends Activity> keep) {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			// The class must match exactly, so subclasses of keep are removed too. Null entries
			// are always dropped.
			if (activity == null || activity.getClass() != keep) {
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
				activities.remove(activity);
			}
		}
	}
}
