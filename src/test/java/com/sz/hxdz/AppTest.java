package com.sz.hxdz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Map;

import com.sz.model.MyApplication;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stub.SupplierService;

/** Runs the app's screens in Robolectric against the web service stand-in (stubs/). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static SupplierService service;

	@Before
	public void startService() throws Exception {
		if (service == null) {
			restartService();
		}
		MyApplication.apply = false;
	}

	/** A new stand-in: the data file as shipped and no sessions. */
	static void restartService() throws Exception {
		if (service != null) {
			service.stop();
		}
		service = new SupplierService("stubs/data.json");
		service.start(Integer.getInteger("stub.port"));
	}

	/**
	 * Runs the screens' handlers until no worker thread of the app is busy: each reply, and the
	 * requests that the replies start (a new sign-in, a reload), are then handled.
	 */
	static void reply() throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		do {
			looper.idle();
			Thread.sleep(5);
		} while ((busy() || !looper.isIdle()) && System.currentTimeMillis() < end);
	}

	/** A worker of the app's that is starting or in its request (the new-sheet check's sleep aside). */
	private static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = thread.getValue();
			if (thread.getKey().getName().startsWith("Thread-") && (stack.length == 0
					|| !stack[0].getMethodName().startsWith("sleep") && Arrays.stream(stack)
							.anyMatch(frame -> frame.getClassName().startsWith("com.sz.")))) {
				return true;
			}
		}
		return false;
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		reply();
		return activity;
	}

	/** Signs in through the login screen and returns the screen. */
	static ScmActivity signIn(String user, String password) throws InterruptedException {
		ScmActivity login = Robolectric.buildActivity(ScmActivity.class).setup().get();
		type(login, R.id.AutoCompleteTextViewNumber, user);
		type(login, R.id.EditTextPassword, password);
		login.findViewById(R.id.ButtonLogin).performClick();
		reply();
		return login;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(View view, int id) {
		return ((android.widget.TextView) view.findViewById(id)).getText().toString();
	}

	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
