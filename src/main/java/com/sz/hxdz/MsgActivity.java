/*
 * Lists messages for the current Usertable.response page by page, with a loading footer row at the
 * bottom of the list. onCreate builds the footer and listeners, shows a progress dialog and calls
 * getMessage, which runs the "GetMessage" HTTP request on a worker thread, stores the raw reply in
 * the shared field result and posts to handler. handler runs on the main thread: it parses the
 * JSON into Msg objects, appends them to lists, updates the title count and closes the dialog.
 * Scroll callbacks request the next pageindex once the footer is reached, more rows remain,
 * scrolling is idle and no request is in flight. The UserAlertDialog callbacks retry or close the
 * screen.
 */
package com.sz.hxdz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sz.help.Common;
import com.sz.help.ConnHelper;
import com.sz.help.ServerVar;
import com.sz.help.UserAlertDialog;
import com.sz.model.Msg;
import com.sz.model.Usertable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MsgActivity extends Activity implements UserAlertDialog,
		OnScrollListener {
	/**
	 * Stays 0 until the first page with data creates and attaches the adapter; later pages only
	 * notify it.
	 */
	int index = 0;
	MsgAdapter adapter;
	EditText keyword;
	TextView beginDate, endDate, tvwSubsale, tvwQuantity, tvwSubcost,
			tvwTitle;
	Spinner deptname;
	ListView lvwMsg;
	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);
	ServerVar var = new ServerVar("sale");

	private Button btnSend;
	/**
	 * Shared between threads: the worker writes the reply here before sending the message, and
	 * handler reads it afterwards.
	 */
	String result = "";
	String menuName;
	ProgressDialog dialog;
	LinearLayout loadingLayout;
	private ProgressBar progressBar;
	TextView textView;
	// list的最后一个index
	int lastItem;
	/**
	 * Passed by reference to MsgAdapter, so rows appended here show up after notifyDataSetChanged.
	 */
	LinkedList<Msg> lists = new LinkedList<Msg>();
	private PopupWindow menuPop = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		menuName = this.getIntent().getStringExtra("menu");
		setContentView(R.layout.msglist);
		// Builds the footer: a progress bar beside a loading label, wrapped in loadingLayout so
		// its visibility can be switched as pages arrive.
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, mLayoutParams);
		TextView tvwText = new TextView(this);
		tvwText.setText("加载中...");
		tvwText.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(tvwText, FFlayoutParams);
		layout.setGravity(Gravity.CENTER);

		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(layout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);

		TextView tvwmark = (TextView) findViewById(R.id.tvw_mark);
		TextView tvwVendor = (TextView) findViewById(R.id.tvw_vendor);
		Usertable.setVendorinfo(tvwmark, tvwVendor);
		tvwTitle = (TextView) findViewById(R.id.tvw_title);
		tvwTitle.setText(menuName);
		lvwMsg = (ListView) findViewById(R.id.lvw_data);
		lvwMsg.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					TextView tvwUsername = (TextView) view
							.findViewById(R.id.tvw_username);
					// Recolours the tapped row as read at once, before the detail screen opens.
					tvwUsername.setTextColor(getResources().getColor(R.color.readed_text_color));
					Intent intent = new Intent(MsgActivity.this,
							MsgdetailActivity.class);
					// A tap on the footer row gives position lists.size(), so lists.get throws
					// IndexOutOfBoundsException, the empty catch ignores it and nothing opens.
					Msg model = lists.get(position);
					Bundle myBundle = new Bundle();
					// MsgdetailActivity reads the Msg back under the same "ser" key.
					myBundle.putSerializable(SER_KEY, model);
					intent.putExtras(myBundle);
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
		// Added here, before handler sets the adapter, because on older platform versions ListView
		// only accepts footers before setAdapter.
		lvwMsg.addFooterView(loadingLayout);
		lvwMsg.setOnScrollListener(this);

		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MsgActivity.this, MsgsendActivity.class);
				startActivity(intent);
			}
		});
		dialog = Common.showBar(this);
		getMessage();
	}
	
	public static final String SER_KEY = "ser";

	/**
	 * pageindex is the zero-based page to request next; count is the total row count the server
	 * reports in the first Msg of each page.
	 */
	int pageindex = 0;
	int count = 0;
	// 有请求未返回时不再加载下一页
	boolean loading = false;

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cleared first, so every outcome, including errors, allows another page request.
			loading = false;
			if (result.equals("")) {
				// The empty state appears only for the first page; an empty reply for a later page
				// leaves the loaded rows as they are.
				if (pageindex == 0) {
					loadingLayout.setVisibility(View.GONE);
					lists.clear();
					if (adapter != null)
						adapter.notifyDataSetChanged();
					tvwTitle.setText(menuName + "(0)");
					Toast.makeText(MsgActivity.this, "没有信息", Toast.LENGTH_SHORT).show();
				}
			} else if (result.equals(Common.connLost)) {
				Common common = new Common();
				common.getConn(MsgActivity.this);
			} else if (result.equals(Common.netException)) {
				Common.tryAgain(MsgActivity.this, result);
			} else {
				Type listType = new TypeToken<LinkedList<Msg>>() {
				}.getType();
				Gson gson = new Gson();
				LinkedList<Msg> listd = gson.fromJson(result, listType);
				// Takes the total from the first element, so each non-empty reply needs at least
				// one Msg in its array.
				count = listd.getFirst().getRowscount();
				lists.addAll(listd);
				tvwTitle.setText(menuName + "(" + lists.size() + ")");
				// First page with data: create and attach the adapter and move index to 1; every
				// later page just calls notifyDataSetChanged.
				if (index == 0) {
					adapter = new MsgAdapter();
					lvwMsg.setAdapter(adapter);
					index++;
				} else {
					adapter.notifyDataSetChanged();
				}
				// The footer stays visible only once at least 50 rows are loaded; with 30 rows it
				// is hidden, with 50 it shows.
				if (lists.size() < 50) {
					loadingLayout.setVisibility(View.GONE);
				} else
					loadingLayout.setVisibility(View.VISIBLE);
			}
			// The dialog closes on every branch, including the error ones.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
		}
	};

	/**
	 * Requests the current pageindex; the returned value is read right after the thread starts, so
	 * it need not be this request's reply, and the data reaches the list through handler.
	 */
	private String getMessage() {
		loading = true;
		new Thread(new Runnable() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("responseid",
						Usertable.response));
				params.add(new BasicNameValuePair("pageindex", pageindex + ""));
				result = ConnHelper.GetDataByHttpConn("GetMessage", params);
				// handler was created on the main thread when the activity was built, so
				// handleMessage runs there and may touch views.
				handler.sendEmptyMessage(0);
			}
		}).start();
		return result;
	}

	/**
	 * Retry callback: shows the progress dialog again and requests the same pageindex.
	 */
	public void create() {
		dialog = Common.showBar(this);
		this.getMessage();
	}

	public void negative() {
		this.finish();
	}

	class MsgAdapter extends BaseAdapter {
		private List<Msg> info = null;
		/**
		 * Caches a view per position and ignores convertView; once a position is cached its view
		 * is returned unchanged, so later notifyDataSetChanged calls only build views for new
		 * positions.
		 */
		private Map<Integer, View> rowViews = new HashMap<Integer, View>();
		private Context context = null;

		public MsgAdapter() {
			this.info = lists;
			this.context = MsgActivity.this;
		}

		public int getCount() {
			return this.info.size();
		}

		public Object getItem(int position) {
			return this.info.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = rowViews.get(position);
			if (rowView == null) {
				rowView = LayoutInflater.from(this.context).inflate(
						R.layout.msgitem, null);
			} else {
				return rowView;
			}
			TextView tvwUsername = (TextView) rowView
					.findViewById(R.id.tvw_username);
			TextView tvwCreatetime = (TextView) rowView
					.findViewById(R.id.tvw_createtime);
			TextView tvwTitle = (TextView) rowView.findViewById(R.id.tvw_title);

			Msg model = (Msg) getItem(position);
			tvwUsername.setText(model.getUsername().trim());
			// Keeps the first ten characters of the creation time; a shorter string would throw
			// StringIndexOutOfBoundsException.
			tvwCreatetime.setText(model.getCreatetime().substring(0, 10));
			tvwTitle.setText(model.getTitle());
			// A positive fandroidstatus shows the sender in the read colour.
			if (model.getFandroidstatus() > 0)
				tvwUsername.setTextColor(this.context.getResources().getColor(R.color.readed_text_color));
			rowViews.put(position, rowView);
			return rowView;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastItem counts the footer, so with 50 rows loaded it reaches 50 when the footer is
		// visible; if count is, say, 120, the list is idle and nothing is loading, pageindex moves
		// to 1 and the next page is fetched.
		if (this.lastItem == lists.size() && count > lists.size()
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE && !loading) {
			pageindex++;
			getMessage();
		}
		// Hides the footer once every reported row is loaded and the list has been scrolled.
		if (count == lists.size() && lastItem != 0)
			loadingLayout.setVisibility(View.GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row, with the footer included, as used by
		// onScrollStateChanged.
		this.lastItem = firstVisibleItem + visibleItemCount - 1;
	}

}
