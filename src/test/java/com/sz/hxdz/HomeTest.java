/*
 * Checks the home screen and what hangs off it; before each test the base class restarts the
 * service and resets the settings held in MyApplication. Grid taps are checked by the intent they
 * start and the sheetType they set. The options menu, the preference screen and the new-sheet
 * notice are driven directly. The sheets-by-type screen is checked for its rows, and for what it
 * does when one kind of sheet or none is unread.
 */
package com.sz.hxdz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.sz.help.SafeHelper;
import com.sz.model.MyApplication;
import com.sz.model.Usertable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** The home grid, its menu, settings, about, the new-sheet notice and the unread sheets by type. */
public class HomeTest extends AppTest {

	@Test
	public void homeGridOpensEachScreenByItsAction() throws Exception {
		signIn("1001", "123456");
		Activity home = Robolectric.buildActivity(GridMenuActivity.class).setup().get();
		GridView grid = home.findViewById(R.id.grid_view);
		// The four arrays below are parallel, with one slot per grid position.
		assertEquals(7, grid.getAdapter().getCount());
		String[] names = { "我的订单", "退货通知单", "我的验收单", "我的账务", "我的销售", "我的库存", "我的信息" };
		String[] types = { "order", "returnmain", "check", "payoff", "sale", "stock", "msg" };
		int[] icons = { R.drawable.order, R.drawable.buy_back, R.drawable.check, R.drawable.fund_move,
				R.drawable.sell_sell, R.drawable.house_number, R.drawable.msg };
		Class<?>[] screens = { UnOrderActivity.class, UnOrderActivity.class, CheckActivity.class, PayoffActivity.class,
				SaleActivity.class, StockActivity.class, MsgActivity.class };
		for (int i = 0; i < 7; i++) {
			View entry = grid.getAdapter().getView(i, null, grid);
			assertEquals(names[i], text(entry, R.id.itemText));
			assertEquals(icons[i], shadowOf(((ImageView) entry.findViewById(R.id.itemImage)).getDrawable()).getCreatedFromResId());
			// The order and return entries resolve to the same UnOrderActivity, so only
			// MyApplication.sheetType, set by the tap, tells them apart; the intent is resolved
			// through the manifest because it names an action, not a class.
			grid.performItemClick(entry, i, i);
			Intent intent = next(home);
			assertEquals(names[i], intent.getStringExtra("menu"));
			assertEquals(types[i], MyApplication.sheetType);
			assertEquals(screens[i].getName(), home.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		}
	}

	@Test
	public void optionsMenuOpensSettingsAboutAndChangesUser() throws Exception {
		ScmActivity login = signIn("1001", "123456");
		// Home is built from the intent that the login screen started, so that its result can be
		// handed back to login below.
		Intent homeIntent = next(login);
		Activity home = Robolectric.buildActivity(GridMenuActivity.class, homeIntent).setup().get();
		// Filling a RoboMenu directly lets the titles be read without showing the menu.
		Menu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		assertEquals("设置", menu.findItem(R.id.set).getTitle());
		assertEquals("关于", menu.findItem(R.id.version).getTitle());
		assertEquals("切换用户", menu.findItem(R.id.users).getTitle());

		shadowOf(home).clickMenuItem(R.id.set);
		assertEquals(Prefer.class.getName(), next(home).getComponent().getClassName());
		shadowOf(home).clickMenuItem(R.id.version);
		Intent about = next(home);
		assertEquals(About.class.getName(), about.getComponent().getClassName());
		assertNotNull(Robolectric.buildActivity(About.class, about).setup().get().findViewById(android.R.id.content));

		shadowOf(home).clickMenuItem(R.id.users);
		assertTrue(home.isFinishing());
		// Passing home's result code back to login makes login finish as well, so changing user
		// leaves neither screen open.
		shadowOf(login).receiveResult(homeIntent, shadowOf(home).getResultCode(), null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void settingsChangeTheAppAtOnce() throws Exception {
		PreferenceActivity prefer = Robolectric.buildActivity(Prefer.class).setup().get();
		ListPreference frequency = (ListPreference) prefer.findPreference("frequency");
		assertEquals("检测是否有新单据的频率;当前的值为 5 分钟", frequency.getSummary());
		// Setting the value writes through to MyApplication.frequency at once and rebuilds the
		// summary.
		frequency.setValue("10");
		assertEquals(10, MyApplication.frequency);
		assertEquals("检测是否有新单据的频率;当前的值为 10 分钟", frequency.getSummary());

		((CheckBoxPreference) prefer.findPreference("apply")).setChecked(false);
		assertFalse(MyApplication.apply);
		assertEquals("重新登录之后设置生效。", ShadowToast.getTextOfLatestToast());
		((CheckBoxPreference) prefer.findPreference("bell")).setChecked(false);
		assertFalse(MyApplication.bell);
		((CheckBoxPreference) prefer.findPreference("vibration")).setChecked(true);
		assertTrue(MyApplication.vibration);
	}

	@Test
	public void newSheetNoticeAfterSignInAndQuietSignInAgain() throws Exception {
		// With apply set, sign-in starts the periodic new-sheet check; vibration adds
		// DEFAULT_VIBRATE to the notice, and bell, left true by the base class, adds
		// DEFAULT_SOUND.
		MyApplication.apply = true;
		MyApplication.vibration = true;
		signIn("1001", "123456");
		NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(notices).getNotification(0)); // not before `frequency` minutes
		wakeTheSheetCheck();
		Notification notice = shadowOf(notices).getNotification(0);
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notice.defaults);
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(SheetByTypeActivity.class.getName(), open.getComponent().getClassName());

		notices.cancelAll();
		String session = Usertable.response;
		// A restarted service has no sessions, so the next wake signs in again, which changes the
		// session id, and posts no notice; only the wake after that finds sheets and notifies.
		restartService();
		wakeTheSheetCheck();
		assertFalse(session.equals(Usertable.response));
		assertNull(shadowOf(notices).getNotification(0));
		wakeTheSheetCheck();
		assertNotNull(shadowOf(notices).getNotification(0));

		// a refused sign-in again ends the check's worker quietly
		restartService();
		// With the stored password changed, the new sign-in is refused; the default handler
		// records any crash of the worker, and the previous handler comes back even if the wake
		// throws.
		Usertable.password = SafeHelper.UserAsc("changed");
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			wakeTheSheetCheck();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(0, crashes.size());
	}

	/** Ends the wait of the new-sheet check, as `frequency` minutes passing would. */
	private static void wakeTheSheetCheck() throws Exception {
		// Each thread running code of ScmActivity or of its inner classes, whose names share that
		// prefix, is interrupted to cut its sleep short; reply then waits for the request that
		// follows.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (frame.getClassName().startsWith(ScmActivity.class.getName())) {
					thread.interrupt();
				}
			}
		}
		reply();
	}

	@Test
	public void unreadSheetsByTypeOpenTheirLists() throws Exception {
		signIn("1001", "123456");
		Activity sheets = open(SheetByTypeActivity.class, new Intent());
		ListView list = sheets.findViewById(R.id.lvw_data);
		// This user has four kinds of unread sheet, one row for each.
		assertEquals(4, list.getAdapter().getCount());
		View orders = row(sheets, 0);
		assertEquals("我的订单", text(orders, R.id.tvw_sheetname));
		assertEquals("您有 3 条未读的新订单！", text(orders, R.id.tvw_description));
		assertEquals(R.drawable.order, shadowOf(((ImageView) orders.findViewById(R.id.iv_imgid)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.fund_move, shadowOf(((ImageView) row(sheets, 3).findViewById(R.id.iv_imgid)).getDrawable()).getCreatedFromResId());

		// Opening a kind drops its row at once: four rows become three, and the return notices
		// move to the top.
		list.performItemClick(orders, 0, 0);
		Intent intent = next(sheets);
		assertEquals(UnOrderActivity.class.getName(), sheets.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		assertEquals("order", MyApplication.sheetType);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("退货通知单", text(row(sheets, 0), R.id.tvw_sheetname));
	}

	@Test
	public void aSingleKindOpensAtOnceAndNoneGivesTheToast() throws Exception {
		// dz01 has a single kind of unread sheet, so the screen starts it without showing a list;
		// cg01 has none, so it toasts and starts nothing. The outer next only takes the home
		// intent that sign-in started.
		assertNotNull(next(signIn("dz01", "dz01")));
		Activity sheets = open(SheetByTypeActivity.class, new Intent());
		Intent intent = next(sheets);
		assertEquals("我的订单", intent.getStringExtra("menu"));
		assertEquals(UnOrderActivity.class.getName(), sheets.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

		assertNotNull(next(signIn("cg01", "cg01")));
		sheets = open(SheetByTypeActivity.class, new Intent());
		assertEquals("单据已经被读取或者注销！", ShadowToast.getTextOfLatestToast());
		assertNull(next(sheets));
	}
}
