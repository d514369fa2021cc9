package com.sz.hxdz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.Map;

import com.sz.model.MyApplication;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.SupplierService;

/** Runs the app's screens in Robolectric against the web service stand-in (stubs/). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static SupplierService service;

	/** Each test has a new stand-in: the data file as shipped and no sessions. */
	@Before
	public void startService() throws Exception {
		restartService();
		MyApplication.apply = false;
		MyApplication.frequency = 5;
		MyApplication.bell = true;
		MyApplication.vibration = false;
	}

	static void restartService() throws Exception {
		stopService();
		service = new SupplierService("stubs/data.json");
		service.start(Integer.getInteger("stub.port"));
	}

	/** No stand-in: the requests fail. */
	static void stopService() {
		if (service != null) {
			service.stop();
			service = null;
		}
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

	/** Signs in through the login screen, with no account remembered for automatic sign-in, and returns the screen. */
	static ScmActivity signIn(String user, String password) throws InterruptedException {
		RuntimeEnvironment.getApplication().getSharedPreferences("loginFile", Context.MODE_PRIVATE).edit().clear().commit();
		ScmActivity login = Robolectric.buildActivity(ScmActivity.class).setup().get();
		type(login, R.id.AutoCompleteTextViewNumber, user);
		type(login, R.id.EditTextPassword, password);
		login.findViewById(R.id.ButtonLogin).performClick();
		reply();
		return login;
	}

	/**
	 * Taps a home grid entry as the signed-in user; the intent must resolve through the manifest.
	 * Returns the screen that it opens, once its first reply is handled.
	 */
	static Activity fromHome(int position) throws Exception {
		Activity home = Robolectric.buildActivity(GridMenuActivity.class).setup().get();
		((GridView) home.findViewById(R.id.grid_view)).performItemClick(null, position, position);
		Intent intent = next(home);
		ResolveInfo target = home.getPackageManager().resolveActivity(intent, 0);
		return open(Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent);
	}

	/** The search popup that the screen's search button opens, once its branch list has come. */
	static View search(Activity activity) throws InterruptedException {
		activity.findViewById(R.id.btnSearch).performClick();
		reply();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Picks a date in the date picker that the field opens. */
	static void pickDate(View field, int year, int month, int day) {
		field.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void select(View popup, int id, String item) {
		Spinner spinner = popup.findViewById(id);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals(item)) {
				spinner.setSelection(i);
				return;
			}
		}
		throw new AssertionError(item + " is not offered");
	}

	/** The list's row at that position, as its adapter makes it. */
	static View row(Activity activity, int position) {
		ListView list = activity.findViewById(R.id.lvw_data);
		return list.getAdapter().getView(position, null, list);
	}

	/** Shaded in the read colour. */
	static boolean shaded(View row) {
		return row.getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) row.getBackground()).getColor() == row.getResources().getColor(R.color.readed_bg_color);
	}

	static int rows(Activity activity) {
		ListView list = activity.findViewById(R.id.lvw_data);
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** Taps the list's row at that position and opens the screen that it starts. */
	static Activity tap(Activity activity, int position) throws Exception {
		ListView list = activity.findViewById(R.id.lvw_data);
		list.performItemClick(row(activity, position), position, position);
		Intent intent = next(activity);
		return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View view, int id) {
		return ((android.widget.TextView) view.findViewById(id)).getText().toString();
	}

	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
