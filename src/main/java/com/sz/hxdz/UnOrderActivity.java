/*
 * Lists open order or return sheets fetched from the server and lets the user filter them and open
 * one in a detail screen. Each search runs an HTTP request on a worker thread, which stores the
 * raw reply in `result` and then signals a Handler created on the main thread. That Handler parses
 * the reply into `orders`, updates the title count and money total, and rebuilds the list adapter.
 * The search criteria live in `var`. A drop-down popup, built once on the first click, writes its
 * fields into `var` when OK is pressed and then starts a new fetch.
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
import android.view.ViewGroup;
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
import com.sz.model.MyApplication;
import com.sz.model.Usertable;
import com.sz.model.ordermain;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UnOrderActivity extends Activity implements UserAlertDialog{
	
	/**
	 * Current search criteria. The popup's OK button writes them and the worker thread reads them
	 * to build the request; the date pickers also take their starting date from here.
	 */
	ServerVar var = new ServerVar();
	/**
	 * Shared between threads: the worker thread assigns the server reply, and the Handler reads it
	 * only after the worker's message arrives. The initial "" selects the no-data branch.
	 */
	String result = "";
	Handler handler;
	
	/**
	 * Holds the last parsed reply, in the same order as the adapter's rows, so a clicked position
	 * indexes straight into it; it is null after an empty reply.
	 */
	LinkedList<ordermain> orders;
	
	ListView lvwOrder;
	String menuName;
	TextView tvwTitle;
	TextView tvwTotalmoney;
	private Button btnSearch;
	private PopupWindow menuPop = null;
	/**
	 * The key under which the clicked order is put into the Intent; UnOrderdetailActivity reads
	 * its extra with the same "ser" key.
	 */
	public static final String SER_KEY = "ser";
	EditText beginDate;
	EditText endDate;
	EditText keyword;
	Spinner status;
	Spinner deptname;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		/**
		 * 获取intent的值
		 */
		menuName = getIntent().getStringExtra("menu");
		setContentView(R.layout.datalist);
		TextView tvwmark = (TextView)findViewById(R.id.tvw_mark);
		TextView tvwVendor = (TextView)findViewById(R.id.tvw_vendor);
		Usertable.setVendorinfo(tvwmark, tvwVendor);
		
		tvwTitle = (TextView)findViewById(R.id.tvw_title);
		tvwTitle.setText(menuName);
		tvwTotalmoney = (TextView)findViewById(R.id.tvw_totalmoney);
		
		lvwOrder = (ListView)findViewById(R.id.lvw_data);
		lvwOrder.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
				// The clicked row is tinted as read. The whole ordermain is passed as a
				// Serializable extra, so the detail screen can fill its header without another
				// request.
				view.setBackgroundResource(R.color.readed_bg_color);
				ordermain order = orders.get(position);
				Intent intent = new Intent(UnOrderActivity.this,UnOrderdetailActivity.class);
			    Bundle bundle = new Bundle();
			    bundle.putSerializable(SER_KEY,order);
			    intent.putExtras(bundle);
				startActivity(intent);	
			}			
		});
		
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The popup and its input fields are built on the first click only. Later clicks
				// reuse them, so the fields keep what the user last entered.
				if (menuPop == null) {
					View popMenuView = getLayoutInflater().inflate(
							R.layout.pop_menu, null);
					
					beginDate = (EditText)popMenuView.findViewById(R.id.begin_date);
					endDate = (EditText)popMenuView.findViewById(R.id.end_date);
					keyword = (EditText)popMenuView.findViewById(R.id.keyword);
					status = (Spinner)popMenuView.findViewById(R.id.status);
					deptname = (Spinner)popMenuView.findViewById(R.id.deptname);
					
					// The inputs are prefilled from var, which holds the criteria used by the
					// initial load.
					beginDate.setText(var.getBegindate());
					endDate.setText(var.getEnddate());
					keyword.setText(var.getKeyword());
					
					ArrayAdapter<String> statusAdapter =new ArrayAdapter<String>(
							UnOrderActivity.this,
							android.R.layout.simple_spinner_dropdown_item,
							new String[]{"全部(读取状态)","未读","已读"});
					status.setAdapter(statusAdapter);
					// The single empty entry gives getSelectedItem() something to return at OK,
					// even if the list is never filled with branch names.
					ArrayAdapter<String> deptAdapter =new ArrayAdapter<String>(
							UnOrderActivity.this,
							android.R.layout.simple_spinner_dropdown_item,
							new String[] { "" });
					deptname.setAdapter(deptAdapter);
					Common.getDeptname(UnOrderActivity.this, deptname);
					
					menuPop = new PopupWindow(popMenuView,
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					menuPop.setFocusable(true);
					// With a background drawable set, the focusable popup can be dismissed by
					// touches outside it.
					menuPop.setBackgroundDrawable(new BitmapDrawable());
					Button btnOk = (Button) popMenuView.findViewById(R.id.btnOk);
					Button btnCancel = (Button) popMenuView.findViewById(R.id.btnCancel);
					
					btnOk.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Criteria are copied into var before getUnOrder(), because the worker
							// thread reads var and not the views.
							var.setBegindate(beginDate.getText().toString());
							var.setEnddate(endDate.getText().toString());
							var.setKeyword(keyword.getText().toString());
							var.setStatus(status.getSelectedItem().toString());
							var.setDeptname(deptname.getSelectedItem().toString());
							closePop();
							getUnOrder();
						}
					});

					btnCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							closePop();
						}
					});
					
					beginDate.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Dialog ids 0 and 1 select the begin and end pickers in
							// onCreateDialog.
							showDialog(0);
						}
					});
					
					endDate.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							showDialog(1);
						}
					});
				}
				menuPop.showAsDropDown(btnSearch);
			}
		});
		
		// The first load runs with var's initial criteria, before the popup has ever been opened.
		getUnOrder();
	}
	
	/**
	 * Shows a progress bar, installs a new main-thread Handler and starts the request thread. It
	 * returns result at once, before the thread has replied, and every caller here ignores that
	 * value.
	 */
	private String getUnOrder(){
		final ProgressDialog dialog = Common.showBar(this);
		
		handler = new Handler(){
			public void handleMessage(Message msg) {
				// Result codes: an empty string means no data, connLost means the session was lost,
				// netException means the request failed, and anything else is parsed as a JSON list.
				if(result.equals("")){
					tvwTitle.setText(menuName + "(0)");
					tvwTotalmoney.setText("￥0.00");
					orders = null;
					bindListView();
					Toast.makeText(UnOrderActivity.this, "查无相应的数据，您可以尝试点击右上角的按钮设置条件进行搜索", Toast.LENGTH_LONG).show();
			    } else if(result.equals(Common.connLost)){
			    	Common common = new Common();
			    	common.getConn(UnOrderActivity.this);
			    } else if(result.equals(Common.netException)){//数据异常
			    	//提醒再次尝试
			    	Common.tryAgain(UnOrderActivity.this,result);
			    } else {
			    	// A TypeToken is needed because Gson cannot see the element type of a generic
			    	// LinkedList at runtime.
			    	Type listType = new TypeToken<LinkedList<ordermain>>() {}.getType();  
			        Gson gson = new Gson();
			        orders = gson.fromJson(result, listType);
					tvwTitle.setText(menuName + "(" + orders.size() + ")");
			        // Summed as a double and shown with two decimals, so 12.5 and 3 display as
			        // "￥15.50".
			        double totalMoney = 0;
					for(ordermain order : orders ){
						totalMoney += order.getFmoneyamt();
					}
					tvwTotalmoney.setText("￥"+new DecimalFormat("0.00").format(totalMoney));
					bindListView();
			    }
				// The progress dialog is cancelled in every branch, including the reconnect and
				// retry paths.
				dialog.cancel();
			}
		};
		
		new Thread(new Runnable(){
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("responseid",Usertable.response));
				// Dashes are stripped, so dates held as year-month-day with dashes reach the
				// server as plain digit strings.
				params.add(new BasicNameValuePair("begindate",var.getBegindate().replace("-", "")));
				params.add(new BasicNameValuePair("enddate",var.getEnddate().replace("-", "")));
				params.add(new BasicNameValuePair("keyword",var.getKeyword()));
				params.add(new BasicNameValuePair("status",var.getStatus()));
				// The "all branches" choice is sent as an empty deptname.
				params.add(new BasicNameValuePair("deptname",var.getDeptname().equals("全部分店")?"":var.getDeptname()));
				// The endpoint depends on the global sheet type. For any other value no request is
				// made, result keeps its previous content and the Handler shows that again.
				if(MyApplication.sheetType.equals("order")){
					result = ConnHelper.GetDataByHttpConn("GetUnOrder", params);
				} else if(MyApplication.sheetType.equals("returnmain")){
					result = ConnHelper.GetDataByHttpConn("GetReturnMain", params);
				}
				// The message is sent only after result has been assigned, so handleMessage sees
				// the new reply.
				handler.sendEmptyMessage(0);
			}
		}).start();
		return result;
	}
	
	private void bindListView(){
		// A fresh adapter is built for each reply, so the rows always mirror the current orders
		// list.
		OrderAdapter adapter = new OrderAdapter(orders,UnOrderActivity.this);
		lvwOrder.setAdapter(adapter);
	}

	/**
	 * UserAlertDialog callbacks: create() repeats the request with the same criteria, and
	 * negative() closes this screen.
	 */
	public void create() {
		getUnOrder();
	}

	public void negative() {
		finish();
	}
	
    @SuppressWarnings("deprecation")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// A first back press while the popup is open only dismisses it. Skipping super.onKeyDown
    	// keeps the activity from closing on that press.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && menuPop != null) {
    		if(menuPop.isShowing()){
    			menuPop.dismiss();
    			return false;
    		}
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    private void closePop(){
    	if(menuPop != null&&menuPop.isShowing()){
    		menuPop.dismiss();
    	}
    }
    
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
				// var keeps a 1-based month, while DatePickerDialog expects 0-11, hence the -1.
				// Activity keeps each managed dialog after it is first created, so later
				// showDialog calls reopen it without reading var again.
				dialog = new DatePickerDialog(this, beginDateSetListener, var.getYear(), var.getMonth()-1, var.getDay());
				break;
			case 1:
				dialog = new DatePickerDialog(this, endDateSetListener, var.getYear(), var.getMonth()-1, var.getDay());
				break;
		}
		return dialog;
	}
    /*
	 * 日期控件事件
	 */
	private DatePickerDialog.OnDateSetListener beginDateSetListener =
		new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker dp, int year,
					int monthOfYear, int dayOfMonth) {
				// Picker months arrive as 0-11 and are shifted back to 1-12 before formatting,
				// giving a date with dashes that getUnOrder strips again.
				beginDate.setText(new StringBuilder().append(year).append("-")
				.append(Common.formateTime(monthOfYear+1)).append("-")
				.append(Common.formateTime(dayOfMonth)));
			}
	};
	
	private DatePickerDialog.OnDateSetListener endDateSetListener =
		new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker dp, int year,
					int monthOfYear, int dayOfMonth) {
				endDate.setText(new StringBuilder().append(year).append("-")
				.append(Common.formateTime(monthOfYear+1)).append("-")
				.append(Common.formateTime(dayOfMonth)));
			}
	};

}
