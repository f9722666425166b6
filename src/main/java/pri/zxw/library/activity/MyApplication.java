/*
 * Tracks the open activities so the whole app can be closed in one call. MyBaseActivity adds
 * itself in onCreate and removes itself in onDestroy. exit hands the current list to
 * ClearActivityTool. Every list method locks the instance.
 */
package pri.zxw.library.activity;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

import pri.zxw.library.tool.ClearActivityTool;

/**
 * The library's application: it keeps the list of living MyBaseActivity screens, so exit()
 * can close them all.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	/**
	 * Activities are kept in the order they were created.
	 */
	private final List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// This overwrites any instance getInstance created earlier, so from here on every caller
		// shares this object's list.
		instance = this;
	}

	/**
	 * The running MyApplication. When the app's Application is another class, an instance that
	 * only keeps the activity list stands in, so callers never get null.
	 */
	public static synchronized MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		// The contains check keeps each activity in the list only once, so exit never finishes the
		// same one twice.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/** finishes every activity of the list (the process is left running) */
	public synchronized void exit() {
		// The list itself is passed, not a copy.
		ClearActivityTool.clearActityNotServer(activityList);
	}
}
