/*
 * Login screen that keeps remembered accounts in two SharedPreferences files. "passwordFile" maps
 * each user id to "markname," plus the stored password, and "loginFile" holds the one id chosen
 * for auto-login. Login sends a Login request on a worker thread. Its Handler then checks the
 * reply, updates both files, copies the user into the static Usertable state, starts the polling
 * loop once and opens GridMenuActivity. NotificationLoad sleeps, asks IsCheckSheet whether new
 * sheets exist, logs in again when the session is lost, posts a notification when the reply
 * contains "true", and then schedules itself again until this activity is finishing. A popup under
 * the id field lists the saved accounts.
 */
package com.sz.hxdz;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sz.help.Common;
import com.sz.help.ConnHelper;
import com.sz.help.SafeHelper;
import com.sz.model.MyApplication;
import com.sz.model.Usertable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ScmActivity extends Activity {

	AutoCompleteTextView actvUserId;
	EditText etPwd;
	CheckBox cSavePwd;
	CheckBox cSaveLogin;
	Button loginBt;
	Button guestLogin;
	ImageButton popupwindow;
	UserAdapter uadapter;
	SharedPreferences sp;
	SharedPreferences spLogin;
	List<Usertable> userList;
	/**
	 * Set by the buttons or by auto-login before Login, and read by its worker thread.
	 */
	String userId;
	String pwd;
	/**
	 * Shared by the Login worker and the background re-login thread in NotificationLoad; each
	 * overwrites it.
	 */
	String result = "";
	/**
	 * Latest IsCheckSheet reply, written by the polling thread just before it signals
	 * notificationHandler.
	 */
	String notificonn;
	Handler handler;
	Handler notificationHandler;
	Context context;
	int icon;
	CharSequence tickerText;
	/**
	 * Known only after layout, which is why onWindowFocusChanged reads it. It sets the width of
	 * the account popup.
	 */
	private int pwidth;
	CharSequence contentTitle;
	CharSequence contentText;
	Intent notificationIntent;
	Notification notification;
	PendingIntent contentIntent;
	/**
	 * Marks a guest login so the Handler skips saving credentials; it is reset to false after use.
	 */
	boolean guest = false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		RelativeLayout rela = (RelativeLayout) findViewById(R.id.EditTextNumberLinearlayout);
		// The popup matches the width of the layout around the id field.
		pwidth = rela.getWidth();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		TextView xieyi = (TextView) findViewById(R.id.xieyi);
		String content = "本软件的安装使用受<a href=\"http://www.scm-portal.example/scmws//Agreement.htm\">《示例供应链管理平台移动版服务协议》</a>的约束。";
		xieyi.setText(Html.fromHtml(content));
		// LinkMovementMethod makes the agreement link in the HTML text clickable.
		xieyi.setMovementMethod(LinkMovementMethod.getInstance());
		actvUserId = (AutoCompleteTextView) findViewById(R.id.AutoCompleteTextViewNumber);
		etPwd = (EditText) findViewById(R.id.EditTextPassword);
		cSavePwd = (CheckBox) findViewById(R.id.CheckRecordPassword);
		cSaveLogin = (CheckBox) findViewById(R.id.CheckRecordlogin);
		loginBt = (Button) findViewById(R.id.ButtonLogin);
		guestLogin = (Button) findViewById(R.id.GuestLogin);
		cSavePwd.setChecked(true);
		cSaveLogin.setChecked(true);

		// With a threshold of 50, suggestions appear only once 50 characters are typed.
		actvUserId.setThreshold(50);

		spLogin = getSharedPreferences("loginFile", MODE_PRIVATE);
		sp = getSharedPreferences("passwordFile", MODE_PRIVATE);
		//避免第一次登陆帐号数据错误造成
		if (sp.getAll().keySet().size() > 0) {
			String[] key = sp.getAll().keySet().toArray(
					new String[sp.getAll().size()]);
			// Only the first key is checked. A value with no comma is not in "markname,password"
			// form, so both files are wiped.
			if (sp.getString(key[0], "").indexOf(",") < 0) {
				sp.edit().clear().commit();
				spLogin.edit().clear().commit();
			}
		}
		//绑定帐号输入框
		actvUserId.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The suggestion list is rebuilt from the current saved ids on every text change.
				String[] ss = new String[sp.getAll().size()];

				String[] allUserName = sp.getAll().keySet().toArray(ss);

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						ScmActivity.this,
						android.R.layout.simple_dropdown_item_1line,
						allUserName);
				actvUserId.setAdapter(adapter);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// When the typed id is a saved account, its password is filled in through
				// SafeHelper.UserDesc. If it was saved without one, the field is cleared.
				if (!sp.getString(actvUserId.getText().toString(), "")
						.equals("")) {
					// an account saved without its password is stored as "markname,"
					String[] saved = sp
							.getString(actvUserId.getText().toString(), "")
							.split(",", -1);
					etPwd.setText(saved[1].equals("") ? "" : SafeHelper
							.UserDesc(saved[1]));
				} else {
					etPwd.setText("");
				}
			}

		});
		//登陆按钮事件
		loginBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				userId = actvUserId.getText().toString();
				pwd = etPwd.getText().toString();
				// A normal login clears any guest flag left from before.
				guest = false;
				Login();

			}
		});
		//游客登陆
		guestLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				userId = "guest";
				pwd = "guest";
				guest = true;
				Login();
			}
		});
		//记住密码和记住帐号事件
		cSavePwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turning off "save password" also turns off auto-login. Together with the
				// listener below, auto-login is never on without a saved password.
				if (!cSavePwd.isChecked()) {
					cSaveLogin.setChecked(false);
				}

			}
		});
		//记住帐号密码
		cSaveLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cSaveLogin.isChecked()) {
					cSavePwd.setChecked(true);
				}

			}
		});

		popupwindow = (ImageButton) findViewById(R.id.popupwindow);
		popupwindow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup and its account list are built only on the first click. Later openings
				// show the accounts as they were at that moment.
				if (menuPop == null) {
					LayoutInflater uInflater = getLayoutInflater();
					View userView = uInflater.inflate(R.layout.options, null);
					ListView lvUser = (ListView) userView
							.findViewById(R.id.list);
					lvUser.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Usertable u = userList.get(position);
							// Setting the id fires afterTextChanged, which already fills the
							// password. The next line then sets the same value from the list.
							actvUserId.setText(u.getFuserid());
							etPwd.setText(u.getFpassword());
							menuPop.dismiss();
						}
					});
					String[] ss = new String[sp.getAll().size()];

					String[] allUserName = sp.getAll().keySet().toArray(ss);
					userList = new ArrayList<Usertable>();
					for (int i = 0; i < sp.getAll().size(); i++) {
						Usertable u = new Usertable();
						// split with limit -1 keeps a trailing empty field, so "name," gives
						// ["name", ""] and temp[1] exists.
						String[] temp = sp.getString(allUserName[i], "").split(
								",", -1);
						u.setFuserid(allUserName[i]);
						u.setFmarkname(temp[0]);
						if (!temp[1].equals(""))
							u.setFpassword(SafeHelper.UserDesc(temp[1]));
						else
							u.setFpassword("");
						userList.add(u);
					}
					// With no saved accounts, the list has no adapter and stays empty.
					if (userList.size() > 0) {
						uadapter = new UserAdapter();
						lvUser.setAdapter(uadapter);
					}

					menuPop = new PopupWindow(userView, pwidth,
							LayoutParams.WRAP_CONTENT);
					menuPop.setFocusable(true);
					// A background drawable together with setFocusable lets an outside touch or
					// back dismiss the popup.
					menuPop.setBackgroundDrawable(new BitmapDrawable());
				}
				menuPop.showAsDropDown(actvUserId, 0, -7);

			}
		});
		// Login.
		if (spLogin != null && spLogin.getAll().size() == 1) {
			try {
				userId = spLogin.getAll().keySet()
						.toArray(new String[spLogin.getAll().size()])[spLogin
						.getAll().size() - 1];
				// Without the -1 limit, an account saved as "name," splits to one element. Index 1
				// then throws, and the catch skips auto-login.
				pwd = SafeHelper.UserDesc(sp.getString(userId, "").split(",")[1]);
				actvUserId.setText(userId);
				etPwd.setText(pwd);
				// Auto-login runs only when the restored password is not blank.
				if (!etPwd.getText().toString().trim().equals(""))
					Login();
			} catch (Exception e) {
			}
		}

	}

	private PopupWindow menuPop = null;

	/**
	 * Login.
	 */
	private String Login() {
		final ProgressDialog dialog = Common.showBar(ScmActivity.this);
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// An empty reply is shown as a wrong account or password.
				if (result.equals("")) {
					Toast.makeText(ScmActivity.this, "账号或者密码错误",
							Toast.LENGTH_SHORT).show();
				} else if (result.equals(Common.connLost) || result.equals(Common.netException)) {
					Toast.makeText(ScmActivity.this, "网络连接异常",
							Toast.LENGTH_SHORT).show();
				} else {
					Gson gson = new Gson();
					Usertable usertable = gson.fromJson(result, Usertable.class);
					if (!guest) {
						if (cSavePwd.isChecked()) {
							// Stored as "markname,"+UserAsc(pwd), the form that the popup,
							// autofill and auto-login split on the comma.
							sp.edit()
									.putString(
											userId,
											usertable.getFmarkname().trim()
													+ ","
													+ SafeHelper.UserAsc(pwd))
									.commit();

						} else {
							sp.edit()
									.putString(
											userId,
											usertable.getFmarkname().trim()
													+ ",").commit();

						}

						// Cleared before the optional put, so loginFile holds at most one id. That
						// matches the size()==1 test for auto-login.
						spLogin.edit().clear().commit();
						if (cSaveLogin.isChecked())
							spLogin.edit().putString(userId, "").commit();
					} else {
						Toast.makeText(ScmActivity.this, "注意，您正在使用游客试用账户！",
								Toast.LENGTH_LONG).show();
						guest = false;
					}
					Usertable.setUsertable(usertable);
					// The same transformed password is kept for the background re-login in
					// NotificationLoad.
					Usertable.password = SafeHelper.UserAsc(pwd);
					if (MyApplication.apply && notificationHandler == null)// 只启动一次检测
						NotificationLoad();
					Intent intent = new Intent();
					intent.setClass(ScmActivity.this, GridMenuActivity.class);
					// Request code 0; onActivityResult closes this screen when the menu returns
					// RESULT_OK.
					startActivityForResult(intent, 0);

				}
				dialog.cancel();
			}
		};
		new Thread() {

			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", userId));
				// The password is sent through SafeHelper.UserAsc, the same form that is saved to
				// passwordFile.
				params.add(new BasicNameValuePair("pwd", SafeHelper
						.UserAsc(pwd)));
				result = ConnHelper.GetDataByHttpConn("Login", params, 1);
				handler.sendEmptyMessage(0);
			}
		}.start();

		return result;
	}

	private void NotificationLoad() {

		// Each cycle makes a new Handler and thread, so after the first call notificationHandler
		// is never null again.
		notificationHandler = new Handler() {
			public void handleMessage(Message msg) {
				// 登录界面关闭后不再检测
				if (isFinishing())
					return;
				// On a lost connection, the saved id and password log in again on a new thread.
				// Only a usable reply replaces Usertable.response for the next poll.
				if (notificonn.equals(Common.connLost)) {
					new Thread() {

						@Override
						public void run() {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("userId",
									Usertable.userid));
							params.add(new BasicNameValuePair("pwd",
									Usertable.password));
							result = ConnHelper.GetDataByHttpConn("Login",
									params, 1);
							// 登录失败时留待下次检测再登录
							if (!result.equals("") && !result.equals(Common.connLost)
									&& !result.equals(Common.netException)) {
								Gson gson = new Gson();
								Usertable usertable = gson.fromJson(result,
										Usertable.class);
								Usertable.response = usertable.getResponseid();
							}

						}
					}.start();
				} else if (!notificonn.equals(Common.netException)) {
					// Any reply containing "true" counts as new sheets; a network error skips both
					// branches.
					if (notificonn.indexOf("true") > -1) {
						String ns = Context.NOTIFICATION_SERVICE;
						NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

						// 建立Notification 和 圖示 純文字敘述及時間
						icon = R.drawable.hxdz1;
						tickerText = "您有新的单据，请注意查收！";
						long when = System.currentTimeMillis();
						notification = new Notification(icon, tickerText, when);
						// 一些屬性
						if (MyApplication.bell)
							notification.defaults |= Notification.DEFAULT_SOUND;
						if (MyApplication.vibration)
							notification.defaults |= Notification.DEFAULT_VIBRATE;
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						// 設置通知初接收的Activity
						context = getApplicationContext();
						contentTitle = Usertable.username;

						Calendar c = Calendar.getInstance();
						// Hour and minute are not zero-padded, so 09:05 shows as "9:5".
						contentText = "您有新的单据，请查收！" + c.get(Calendar.HOUR_OF_DAY)
								+ ":" + c.get(Calendar.MINUTE);
						notificationIntent = new Intent(ScmActivity.this,
								SheetByTypeActivity.class);

						notificationIntent
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						contentIntent = PendingIntent.getActivity(
								ScmActivity.this, 0, notificationIntent, 0);
						notification.setLatestEventInfo(context,
								contentTitle, contentText, contentIntent);

						// Id 0 is reused, so a newer notice replaces the earlier one.
						mNotificationManager.notify(0, notification);
					}
				}
				// Schedules the next poll after every outcome, including a network error.
				NotificationLoad();

			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 多久检测一次
				try {
					// The interval is frequency minutes; a frequency of 5 sleeps 300000 ms.
					Thread.sleep(1000 * 60 * MyApplication.frequency);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("responseid",
						Usertable.response));
				notificonn = ConnHelper.GetDataByHttpConn("IsCheckSheet",
						params, 1);
				notificationHandler.sendEmptyMessage(0);
			}

		}).start();
	}

	/**
	 * Back first closes an open popup, and only otherwise finishes. It returns false in every
	 * case.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				if (menuPop != null && menuPop.isShowing()) {
					menuPop.dismiss();
				} else {
					finish();
				}
			}
			break;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		switch (resultCode) {
		case RESULT_OK:
			finish();
			break;
		}
	}

	/**
	 * Row views are cached by position in rowViews and convertView is ignored, so each row is
	 * inflated once. The list is the userList built when the popup was created.
	 */
	class UserAdapter extends BaseAdapter {
		private List<Usertable> info = null;
		private Map<Integer, View> rowViews = new HashMap<Integer, View>();
		private Context context = null;

		public UserAdapter() {

			info = userList;
			context = ScmActivity.this;
		}

		@Override
		public int getCount() {
			return info.size();
		}

		@Override
		public Object getItem(int position) {
			return info.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View rowView = rowViews.get(position);
			if (rowView == null) {
				rowView = LayoutInflater.from(context).inflate(
						R.layout.option_item, null);
				TextView fuserid = (TextView) rowView
						.findViewById(R.id.fuserid);
				TextView fmakename = (TextView) rowView
						.findViewById(R.id.fmakename);
				Usertable u = info.get(position);
				fuserid.setText(u.getFuserid());
				fmakename.setText(u.getFmarkname());
				rowViews.put(position, rowView);
			}
			return rowView;
		}

	}
}
