/*
 * Drives the login screen end to end: good, wrong and unknown credentials, guest sign-in, the two
 * remember ticks and what they write to the passwordFile and loginFile preferences, and automatic
 * sign-in on the next start. It also checks how an order list copes when its session is lost, when
 * a second sign-in is refused, or when the service cannot be reached. Each case runs through the
 * AppTest helpers and then checks the intent the login screen starts and the static Usertable and
 * MyApplication state that the screens share.
 */
package com.sz.hxdz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sz.help.SafeHelper;
import com.sz.model.MyApplication;
import com.sz.model.Usertable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScmActivityTest extends AppTest {

	/**
	 * Opens the app's private preference file of that name, so a test can see what sign-in stored;
	 * an empty getAll() means nothing was written.
	 */
	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void signInOpensHomeWithTheUser() throws Exception {
		ScmActivity login = signIn("1001", "123456");
		Intent home = next(login);
		assertEquals(GridMenuActivity.class.getName(), home.getComponent().getClassName());
		// setup() takes the grid through create, start and resume with the login's intent, so the
		// texts checked below are built from the signed-in user.
		Activity grid = Robolectric.buildActivity(GridMenuActivity.class, home).setup().get();
		assertEquals("1001-示例食品有限公司，欢迎您使用示例供应链移动版。", text(grid, R.id.tvw_vendor));
		assertEquals("好味", text(grid, R.id.tvw_mark));
	}

	@Test
	public void wrongPasswordOrUnknownUserIsRefused() throws Exception {
		ScmActivity login = signIn("1001", "12345");
		assertEquals("账号或者密码错误", ShadowToast.getTextOfLatestToast());
		// A refused sign-in stays on the login screen and starts no activity, whether the password
		// is wrong or, as next, the user id is unknown.
		assertNull(next(login));
		assertNull(next(signIn("nobody", "123456")));
	}

	@Test
	public void guestSignsInWithAWarningAndNothingSaved() throws Exception {
		ScmActivity login = Robolectric.buildActivity(ScmActivity.class).setup().get();
		login.findViewById(R.id.GuestLogin).performClick();
		reply();
		assertEquals("注意，您正在使用游客试用账户！", ShadowToast.getTextOfLatestToast());
		assertEquals(GridMenuActivity.class.getName(), next(login).getComponent().getClassName());
		assertEquals("guest", Usertable.userid);
		// Guest sign-in leaves both preference files empty, so nothing about the guest remains for
		// the next start.
		assertTrue(prefs("passwordFile").getAll().isEmpty());
		assertTrue(prefs("loginFile").getAll().isEmpty());
	}

	@Test
	public void rememberedAccountFillsTheFormAndTheList() throws Exception {
		ScmActivity login = Robolectric.buildActivity(ScmActivity.class).setup().get();
		CheckBox savePwd = login.findViewById(R.id.CheckRecordPassword);
		CheckBox saveLogin = login.findViewById(R.id.CheckRecordlogin);
		saveLogin.performClick();
		assertTrue(savePwd.isChecked());
		type(login, R.id.AutoCompleteTextViewNumber, "1001");
		type(login, R.id.EditTextPassword, "123456");
		login.findViewById(R.id.ButtonLogin).performClick();
		reply();
		// The remembered entry is keyed by user id and holds the mark name, a comma and the
		// encoded password, not the typed one.
		assertEquals("好味," + SafeHelper.UserAsc("123456"), prefs("passwordFile").getString("1001", null));
		// loginFile is still empty after this sign-in, which is why the screen opened below has
		// nothing to sign in with.
		assertTrue(prefs("loginFile").getAll().isEmpty());
		assertNotNull(next(login));

		// no automatic sign-in: typing the id fills its password
		ScmActivity again = Robolectric.buildActivity(ScmActivity.class).setup().get();
		assertNull(next(again));
		type(again, R.id.AutoCompleteTextViewNumber, "1001");
		assertEquals("123456", text(again, R.id.EditTextPassword));
		// Only the whole id matches a remembered account; the prefix 100 clears the password field
		// again.
		type(again, R.id.AutoCompleteTextViewNumber, "100");
		assertEquals("", text(again, R.id.EditTextPassword));

		// the account list
		again.findViewById(R.id.popupwindow).performClick();
		ListView accounts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
		assertEquals(1, accounts.getAdapter().getCount());
		assertEquals("好味", text(accounts.getAdapter().getView(0, null, accounts), R.id.fmakename));
		accounts.performItemClick(null, 0, 0);
		assertEquals("1001", text(again, R.id.AutoCompleteTextViewNumber));
		assertEquals("123456", text(again, R.id.EditTextPassword));

		// unticking remember password unticks sign in automatically
		CheckBox againPwd = again.findViewById(R.id.CheckRecordPassword);
		againPwd.performClick();
		assertFalse(againPwd.isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.CheckRecordlogin)).isChecked());
	}

	@Test
	public void signInAutomaticallyOnTheNextStart() throws Exception {
		signIn("1001", "123456");
		assertEquals(1, prefs("loginFile").getAll().size());
		// Cleared so that the assertion below can pass only if the automatic sign-in set the user
		// again.
		Usertable.userid = null;
		ScmActivity again = Robolectric.buildActivity(ScmActivity.class).setup().get();
		reply();
		assertEquals(GridMenuActivity.class.getName(), next(again).getComponent().getClassName());
		assertEquals("1001", Usertable.userid);
	}

	@Test
	public void lostSessionSignsInAgainAndReloads() throws Exception {
		signIn("1001", "123456");
		String before = Usertable.response;
		// The test expects a new sign-in after the restart: Usertable.response must change, and
		// the four orders must still load.
		restartService();
		MyApplication.sheetType = "order";
		UnOrderActivity orders = open(UnOrderActivity.class, new Intent().putExtra("menu", "我的订单"));
		assertNotNull(Usertable.response);
		assertFalse(before.equals(Usertable.response));
		assertEquals("我的订单(4)", text(orders, R.id.tvw_title));
	}

	@Test
	public void aRefusedSignInAgainStopsThere() throws Exception {
		signIn("1001", "123456");
		restartService();
		// With this password the repeated sign-in is refused, so the single toast is that refusal,
		// and the title has no count because the list never loaded.
		Usertable.password = SafeHelper.UserAsc("changed"); // the password changed since sign-in
		MyApplication.sheetType = "order";
		UnOrderActivity orders = open(UnOrderActivity.class, new Intent().putExtra("menu", "我的订单"));
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("我的订单", text(orders, R.id.tvw_title));
	}

	@Test
	public void aFailedRequestOffersARetry() throws Exception {
		signIn("1001", "123456");
		stopService();
		MyApplication.sheetType = "order";
		UnOrderActivity orders = open(UnOrderActivity.class, new Intent().putExtra("menu", "我的订单"));
		AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
		// ProgressDialog extends AlertDialog, so this check tells the retry prompt apart from a
		// loading dialog left on screen.
		assertFalse(retry instanceof ProgressDialog);
		assertTrue(retry.isShowing());
		restartService();
		// Retrying once the service is back loads the orders, so the count appears in the title.
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		reply();
		assertEquals("我的订单(4)", text(orders, R.id.tvw_title));
	}
}
