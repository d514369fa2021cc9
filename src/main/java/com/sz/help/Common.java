/*
 * Shows progress and retry dialogs, pads numbers to two digits, loads branch names and re-logs in
 * for the screens. tryAgain and getConn cast the Context to UserAlertDialog, so the caller must
 * implement it or a ClassCastException follows. getConn runs the Login call on a worker thread and
 * stores the reply in the instance field result. A Handler created on the calling thread then
 * reads result, stores the new response id and calls the caller's create() to repeat its request.
 */
package com.sz.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sz.model.Usertable;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Common {
	/**
	 * Sentinels returned by ConnHelper.GetDataByHttpConn: "-1" when the server reports a lost
	 * session, "-2" on a non-200 status or any exception.
	 */
	public static final String connLost = "-1";
	public static final String netException = "-2";
	Handler handler;
	String result = "";

	public static ProgressDialog showBar(Context context) {
		ProgressDialog bar = new ProgressDialog(context);
		bar.setMessage("");
		bar.show();

		return bar;
	}

	/**
	 * The positive button retries through the caller's create(), and the negative button gives up
	 * through negative().
	 */
	public static void tryAgain(Context context, String result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		Dialog d = builder.setMessage("").setPositiveButton("",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((UserAlertDialog) context).create();
					}
				}).setNegativeButton("",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						((UserAlertDialog) context).negative();
					}
				}).create();
		d.show();

	}

	public void getConn(Context context) {
		final ProgressDialog dialog = showBar(context);
		// The handler must exist before the worker thread can post to it
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// 重新登录成功才重新加载，否则会一直重复登录
				if (result.equals("")) {
					Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
				} else if (!result.equals(netException)) {
					Gson gson = new Gson();

					Usertable user = gson.fromJson(result, Usertable.class);
					// Stores the new response id in the static field that later requests send as
					// responseid.
					Usertable.response = user.getResponseid();
					((UserAlertDialog) context).create();
				} else {
					tryAgain(context, result);
				}
				dialog.cancel();
			}
		};
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", Usertable.userid));
				params.add(new BasicNameValuePair("pwd", Usertable.password));
				// Passing 1 makes ConnHelper slice the reply as a single JSON object rather than
				// as an array.
				result = ConnHelper.GetDataByHttpConn("Login", params,1);
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	public static String formateTime(int time) {
		String timeStr = null;
		// Pads to two digits: 7 gives "07", while 12 stays "12".
		if (time < 10) {
			timeStr = "0" + String.valueOf(time);
		} else {
			timeStr = String.valueOf(time);
		}

		return timeStr;
	}

	// 分店列表在工作线程中取得，取到后放入下拉框
	public static void getDeptname(final Activity activity, final Spinner spinner) {
		new Thread() {
			@Override
			public void run() {
				final String[] ss = getDeptname();
				// The adapter is set through runOnUiThread because views may only be touched on
				// the UI thread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						spinner.setAdapter(new ArrayAdapter<String>(activity,
								android.R.layout.simple_spinner_dropdown_item, ss));
					}
				});
			}
		}.start();
	}

	public static String[] getDeptname() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("responseid", Usertable.response));
		String jsonStr = ConnHelper.GetDataByHttpConn("GetDeptNames",
				params);
		String[] ss = null;
		// The sentinel replies "-1" and "-2" and an empty reply contain no "[", so they fall
		// through to the fallback.
		if (jsonStr.indexOf("[") > -1) {
			JSONArray js;
			try {
				js = new JSONArray(jsonStr);
				if (js.length() > 0) {
					// Slot 0 holds an empty first entry, followed by one fdeptname per element:
					// two branches give an array of length 3.
					ss = new String[js.length() + 1];
					ss[0] = "";
					for (int i = 0; i < js.length(); i++) {
						JSONObject obj = js.getJSONObject(i);
						ss[i + 1] = obj.getString("fdeptname");
					}
					return ss;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// An empty array, a non-array reply or a parse failure all yield a one-element array
		// holding only the empty entry.
		ss = new String[] { "" };
		return ss;
	}

}
