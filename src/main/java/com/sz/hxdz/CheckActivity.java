/*
 * Lists Checkmain records from the GetCheck service, with a record count in the title and a money
 * total. getCheck shows a progress dialog and sends the criteria held in var from a worker thread.
 * The worker stores the reply in the shared field result, and a Handler created on the UI thread
 * reads it after the worker posts. A lost session triggers Common.getConn, whose successful
 * re-login calls create() and so runs getCheck again. A network failure shows Common.tryAgain,
 * whose negative button finishes the screen. The search popup writes new criteria into var before
 * refetching.
 */
package com.sz.hxdz;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sz.help.Common;
import com.sz.help.ConnHelper;
import com.sz.help.ServerVar;
import com.sz.help.UserAlertDialog;
import com.sz.model.Checkmain;
import com.sz.model.Usertable;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckActivity extends Activity implements UserAlertDialog {

	/**
	 * Bundle key under which the tapped Checkmain is passed to UnOrderdetailActivity.
	 */
	public static final String SER_KEY = "ser";

	String menuName;

	TextView tvwTitle;

	TextView tvwTotalmoney;

	ListView lvwOrder;

	/**
	 * Parsed rows; set to null when a query returns nothing, and indexed by position when a row is
	 * tapped.
	 */
	LinkedList<Checkmain> lists;

	private Button btnSearch;

	/**
	 * Holds the search criteria across popup openings and supplies the defaults for the first load
	 * and for the date pickers.
	 */
	ServerVar var = new ServerVar();

	/**
	 * Built on the first search tap and reused afterwards, so its fields keep their values between
	 * openings.
	 */
	private PopupWindow menuPop = null;
	EditText beginDate;
	EditText endDate;
	EditText keyword;
	Spinner status;
	Spinner deptname;
	Spinner checktype;

	Handler handler;

	/**
	 * Written by the worker thread and read by the handler after the message arrives.
	 */
	String result = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		menuName = this.getIntent().getStringExtra("menu");
		setContentView(R.layout.datalist);

		TextView tvwmark = (TextView) findViewById(R.id.tvw_mark);
		TextView tvwVendor = (TextView) findViewById(R.id.tvw_vendor);
		Usertable.setVendorinfo(tvwmark, tvwVendor);

		tvwTitle = (TextView) findViewById(R.id.tvw_title);
		tvwTitle.setText(menuName);

		tvwTotalmoney = (TextView) findViewById(R.id.tvw_totalmoney);

		lvwOrder = (ListView) findViewById(R.id.lvw_data);
		lvwOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// CheckAdapter caches this row view, so the read background stays on later
				// redraws.
				view.setBackgroundResource(R.color.readed_bg_color);
				// The position indexes lists directly, which matches the adapter built from that
				// same list.
				Checkmain model = lists.get(position);

				Intent intent = new Intent(CheckActivity.this,
						UnOrderdetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(SER_KEY, model);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (menuPop == null) {
					View searchView = CheckActivity.this.getLayoutInflater()
							.inflate(R.layout.pop_menu, null);
					beginDate = (EditText) searchView
							.findViewById(R.id.begin_date);
					endDate = (EditText) searchView.findViewById(R.id.end_date);
					keyword = (EditText) searchView.findViewById(R.id.keyword);
					status = (Spinner) searchView.findViewById(R.id.status);
					deptname = (Spinner) searchView
							.findViewById(R.id.deptname);
					checktype = (Spinner) searchView
							.findViewById(R.id.checktype);
					checktype.setVisibility(View.VISIBLE);
					beginDate.setText(var.getBegindate());
					endDate.setText(var.getEnddate());
					keyword.setText(var.getKeyword());

					ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(
							CheckActivity.this,
							android.R.layout.simple_spinner_dropdown_item,
							new String[] { "", "", "" });
					status.setAdapter(statusAdapter);
					ArrayAdapter<String> deptAdapter = new ArrayAdapter<String>(
							CheckActivity.this,
							android.R.layout.simple_spinner_dropdown_item,
							new String[] { "" });
					deptname.setAdapter(deptAdapter);
					// The spinner starts with a one-entry placeholder adapter that
					// Common.getDeptname replaces once the branch names arrive.
					Common.getDeptname(CheckActivity.this, deptname);
					
					ArrayAdapter<String> checktypeAdapter = new ArrayAdapter<String>(
							CheckActivity.this,
							android.R.layout.simple_spinner_dropdown_item,
							new String[] { "", "" ,""});
					checktype.setAdapter(checktypeAdapter);
					

					menuPop = new PopupWindow(searchView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					menuPop.setFocusable(true);
					// A non-null background together with setFocusable lets outside touches and
					// the back key dismiss the popup.
					menuPop.setBackgroundDrawable(new BitmapDrawable());
					Button btnOk = (Button) searchView.findViewById(R.id.btnOk);
					Button btnCancel = (Button) searchView
							.findViewById(R.id.btnCancel);
					btnOk.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The criteria are copied into var before getCheck runs because the
							// worker thread reads them from var.
							var.setBegindate(beginDate.getText().toString());
							var.setEnddate(endDate.getText().toString());
							var.setKeyword(keyword.getText().toString());
							var.setStatus(status.getSelectedItem().toString());
							var.setDeptname(deptname.getSelectedItem()
									.toString());
							var.setChecktype(checktype.getSelectedItem()
									.toString());

							closePop();
							getCheck();
						}
					});

					btnCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							closePop();
						}
					});

					beginDate.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Ids 0 and 1 select the begin and end pickers in onCreateDialog.
							showDialog(0);

						}
					});

					endDate.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showDialog(1);

						}
					});
				}

				menuPop.showAsDropDown(btnSearch);

			}
		});
		getCheck();
	}

	/**
	 * The returned value is whatever result held at the time of the call, because the fetch
	 * finishes later on the worker thread; callers here ignore it.
	 */
	private String getCheck() {
		final ProgressDialog dialog = Common.showBar(this);

		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (result.equals("")) {
					tvwTitle.setText(menuName + "(0)");
					tvwTotalmoney.setText("");
					// A null lists makes bindListView show an empty list.
					lists = null;
					bindListView();
					Toast.makeText(
							CheckActivity.this,
							"\u67e5\u65e0\u76f8\u5e94\u7684\u6570\u636e\uff0c\u60a8\u53ef\u4ee5\u5c1d\u8bd5\u70b9\u51fb\u53f3\u4e0a\u89d2\u7684\u6309\u94ae\u8bbe\u7f6e\u6761\u4ef6\u8fdb\u884c\u641c\u7d22",
							Toast.LENGTH_LONG)
							.show();
				} else if (result.equals(Common.connLost)) {

					// Re-login; on success Common calls create(), which reruns getCheck with the
					// new response id.
					Common common = new Common();
					common.getConn(CheckActivity.this);
				} else if (!result.equals(Common.netException)) {
					// TypeToken keeps the generic element type that erasure would drop, so Gson
					// builds Checkmain objects.
					Type listType = new TypeToken<LinkedList<Checkmain>>() {
					}.getType();
					// 解析json
					Gson gson = new Gson();

					lists = gson.fromJson(result, listType);
					tvwTitle.setText(menuName + "(" + lists.size() + ")");

					double total = 0;
					for (Checkmain check : lists) {
						total += check.getMoneyamt();
					}
					// Example: amounts 12.5 and 3 sum to 15.5, which is shown as "15.50".
					tvwTotalmoney.setText(new DecimalFormat("0.00").format(total));
					bindListView();
				} else {
					Common.tryAgain(CheckActivity.this,
							result);
				}
				// The dialog is cancelled on every branch, including the re-login path, which
				// shows its own progress dialog.
				dialog.cancel();
			}
		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("responseid",
						Usertable.response));
				// Dates entered as yyyy-MM-dd are sent with the dashes removed, as yyyyMMdd.
				params.add(new BasicNameValuePair("begindate", var
						.getBegindate().replace("-", "")));
				params.add(new BasicNameValuePair("enddate", var.getEnddate()
						.replace("-", "")));
				params.add(new BasicNameValuePair("keyword", var.getKeyword()));
				params.add(new BasicNameValuePair("status", var.getStatus()));
				params.add(new BasicNameValuePair("deptname", var.getDeptname()
						.equals("") ? "" : var.getDeptname()));
				params.add(new BasicNameValuePair("checktype", var
						.getChecktype().indexOf("") > -1 ? ""
						: var.getChecktype()));

				result = ConnHelper.GetDataByHttpConn(
						 "GetCheck", params);

				handler.sendEmptyMessage(0);

			}
		}).start();

		return result;
	}

	private void bindListView() {
		// A new adapter per load resets CheckAdapter's row cache; a null list is shown as empty.
		CheckAdapter adapter = new CheckAdapter(lists, this);
		lvwOrder.setAdapter(adapter);
	}

	@Override
	public void create() {
		getCheck();
	}

	@Override
	public void negative() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first back press while the popup is open dismisses it instead of reaching super;
		// auto-repeats pass through.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& menuPop != null && menuPop.isShowing()) {
			menuPop.dismiss();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void closePop() {
		// The null check covers the state before the first search tap builds the popup.
		if (menuPop != null) {
			if (menuPop.isShowing()) {
				menuPop.dismiss();
			}
		}
	}

	private DatePickerDialog.OnDateSetListener beginDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// DatePicker months count from 0, so one is added. formateTime then pads, turning
			// month 0 into "01" and day 9 into "09" in yyyy-MM-dd.
			beginDate.setText(new StringBuilder().append(year).append("-")
					.append(Common.formateTime(monthOfYear + 1)).append("-")
					.append(Common.formateTime(dayOfMonth)));
		}
	};

	private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			endDate.setText(new StringBuilder().append(year).append("-")
					.append(Common.formateTime(monthOfYear + 1)).append("-")
					.append(Common.formateTime(dayOfMonth)));
		}
	};

	/**
	 * Android caches managed dialogs, so each picker is created once per id and starts at var's
	 * date as it was at that moment. Unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = new DatePickerDialog(this, beginDateSetListener,
					var.getYear(), var.getMonth() - 1, var.getDay());
			break;
		case 1:
			dialog = new DatePickerDialog(this, endDateSetListener,
					var.getYear(), var.getMonth() - 1, var.getDay());
			break;

		default:
			break;
		}
		return dialog;
	}
}
