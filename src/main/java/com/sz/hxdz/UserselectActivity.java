/*
 * Lets the user tick message recipients from a list fetched from the server and hands their ids
 * back to the caller. getUsers shows a progress dialog and runs the "GetUsers" request on a worker
 * thread, which stores the reply text in result. It then signals a main-thread handler that parses
 * the reply into items, the list behind the adapter. OK joins the ids of the ticked rows into the
 * "users" extra and finishes with RESULT_OK.
 */
package com.sz.hxdz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sz.help.Common;
import com.sz.help.ConnHelper;
import com.sz.help.UserAlertDialog;
import com.sz.model.Usertable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 选择收信人：返回选中的用户编号，以","隔开，放在"users"里。
 */
public class UserselectActivity extends Activity implements UserAlertDialog {
	/**
	 * Reply text of the last request, written by the worker thread and read by the handler; ""
	 * means there is nothing to show.
	 */
	String result = "";
	Handler handler;
	ListView lvwData;
	SimpleAdapter adapter;
	/**
	 * Each row map holds "cb_box" as a Boolean plus the user id and name, under the keys the
	 * adapter binds to view ids in the same order.
	 */
	List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userselect);

		lvwData = (ListView) findViewById(R.id.lvw_data);
		adapter = new SimpleAdapter(this, items, R.layout.useritem,
				new String[] { "cb_box", "tvw_userid", "tvw_username" },
				new int[] { R.id.cb_box, R.id.tvw_userid, R.id.tvw_username });
		lvwData.setAdapter(adapter);
		lvwData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> item = items.get(position);
				// The Boolean cast holds because only Booleans are stored under "cb_box"; the map
				// is changed in place, so the adapter must be told to redraw.
				item.put("cb_box", !(Boolean) item.get("cb_box"));
				adapter.notifyDataSetChanged();
			}
		});

		((Button) findViewById(R.id.btnAll)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkAll(true);
			}
		});
		((Button) findViewById(R.id.btnNo)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkAll(false);
			}
		});
		((Button) findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StringBuilder users = new StringBuilder();
				for (HashMap<String, Object> item : items) {
					if ((Boolean) item.get("cb_box")) {
						// The comma goes in only once something has been added: ticking 1002 and
						// cg01 gives "1002,cg01", and with nothing ticked the extra is "".
						users.append(users.length() > 0 ? "," : "").append(item.get("tvw_userid"));
					}
				}
				setResult(RESULT_OK, new Intent().putExtra("users", users.toString()));
				finish();
			}
		});
		getUsers();
	}

	private void checkAll(boolean checked) {
		for (HashMap<String, Object> item : items) {
			item.put("cb_box", checked);
		}
		adapter.notifyDataSetChanged();
	}

	private void getUsers() {
		final ProgressDialog dialog = Common.showBar(this);
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!result.equals("")) {
					// The two marker replies are errors, not data: a lost connection goes to
					// Common.getConn, a network error to Common.tryAgain.
					if (result.equals(Common.connLost)) {
						Common common = new Common();
						common.getConn(UserselectActivity.this);
					} else if (result.equals(Common.netException)) {
						Common.tryAgain(UserselectActivity.this, result);
					} else {
						Type listType = new TypeToken<LinkedList<Usertable>>() {
						}.getType();
						LinkedList<Usertable> users = new Gson().fromJson(result, listType);
						// Clearing first keeps a reload from appending a second copy of the users.
						items.clear();
						for (Usertable user : users) {
							HashMap<String, Object> item = new HashMap<String, Object>();
							// A row starts ticked only when the server's flag is exactly "1".
							item.put("cb_box", "1".equals(user.getIscheck()));
							item.put("tvw_userid", user.getFuserid());
							item.put("tvw_username", user.getFusername());
							items.add(item);
						}
						adapter.notifyDataSetChanged();
					}
				}
				// The dialog closes on every path, including an empty reply.
				dialog.cancel();
			}
		};
		new Thread(new Runnable() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("responseid", Usertable.response));
				result = ConnHelper.GetDataByHttpConn("GetUsers", params);
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * UserAlertDialog callbacks: create runs the whole load again, and negative closes the screen.
	 */
	public void create() {
		getUsers();
	}

	public void negative() {
		finish();
	}
}
