/*
 * Shows one sheet in detail: the header comes from the object passed in the Intent, and the lines
 * are fetched from the server. The global sheet type decides everything. A check sheet is read as
 * Checkmain and queried with its check type, while order and return sheets are read as ordermain.
 * The type also picks the endpoint and the row layout. As in the list screen, a worker thread
 * stores the reply in `result` and signals a main-thread Handler. The Handler parses the reply
 * into `orderdetails`, numbers the lines, formats the numbers and binds a SimpleAdapter.
 */
package com.sz.hxdz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sz.help.Common;
import com.sz.help.ConnHelper;
import com.sz.help.UserAlertDialog;
import com.sz.model.Checkmain;
import com.sz.model.MyApplication;
import com.sz.model.Orderdetail;
import com.sz.model.Usertable;
import com.sz.model.ordermain;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UnOrderdetailActivity extends Activity implements UserAlertDialog{
	
	/**
	 * Written by the worker thread and read by the Handler after the message. An empty reply
	 * leaves the list unbound.
	 */
	String result = "";
	Handler handler;
	LinkedList<Orderdetail> orderdetails;
	
	TextView tvwOrderid;
	TextView tvwMakedate;
	TextView tvwChecktype;
	TextView tvwDeptname;
	TextView tvwMoney;
	TextView tvwFremark;
	
	ListView lvwOrder;
	/**
	 * Must match the key the list screen uses when it puts the sheet into the Intent.
	 */
	public static final String SER_KEY = "ser";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.datadetail);
		TextView tvwmark = (TextView)findViewById(R.id.tvw_mark);
		TextView tvwVendor = (TextView)findViewById(R.id.tvw_vendor);
		Usertable.setVendorinfo(tvwmark, tvwVendor);
		
		tvwOrderid = (TextView)findViewById(R.id.lvw_orderid);
		tvwMakedate = (TextView)findViewById(R.id.lvw_makedate);
		tvwDeptname = (TextView)findViewById(R.id.lvw_deptname);
		tvwMoney = (TextView)findViewById(R.id.lvw_money);
		tvwFremark = (TextView)findViewById(R.id.lvw_fremark);
		
		// For check sheets the remark row is hidden and the check panel is shown. tvwChecktype is
		// assigned only in this branch, and the worker thread reads it only when the sheet type is
		// check.
		if(MyApplication.sheetType.equals("check")){
			tvwFremark.setVisibility(View.GONE);
			LinearLayout lyCheck = (LinearLayout)findViewById(R.id.linear_check);
			lyCheck.setVisibility(View.VISIBLE);
			TextView tvwSaletype = (TextView)findViewById(R.id.tvw_saletype);
			tvwChecktype = (TextView)findViewById(R.id.tvw_checktype);
			
			Checkmain check = (Checkmain)getIntent().getSerializableExtra(SER_KEY);
			tvwOrderid.setText(check.getCheckid());
			tvwMakedate.setText(check.getMakedate());
			tvwDeptname.setText(check.getDeptname());
			tvwMoney.setText("￥"+check.getMoneyamt());
			tvwSaletype.setText(check.getSaletype());
			tvwChecktype.setText(check.getChecktype());
		} else {
			ordermain order = (ordermain)getIntent().getSerializableExtra(SER_KEY);
			tvwOrderid.setText(order.getForderid());
			tvwMakedate.setText(order.getFmakedate());
			tvwDeptname.setText(order.getFdeptname());
			tvwMoney.setText("￥"+order.getFmoneyamt());
			// The remark row appears only when the remark is non-empty.
			if(!order.getFremark().equals("")){
				tvwFremark.setText(order.getFremark());
			} else {
				tvwFremark.setVisibility(View.GONE);
			}
		}
		
		lvwOrder = (ListView)findViewById(R.id.lvw_data);
		// The header must be filled first, because the request thread reads the sheet id from
		// tvwOrderid.
		getUnOrderdetail();
	}
	
	private String getUnOrderdetail(){
		final ProgressDialog dialog = Common.showBar(this);
		
		handler = new Handler(){
			public void handleMessage(Message msg) {
				// An empty reply falls through to the dialog cancel, leaving the list empty with
				// no message.
				if(!result.equals("")){
					if(result.equals(Common.connLost)){
				    	Common common = new Common();
				    	common.getConn(UnOrderdetailActivity.this);
				    } else if(result.equals(Common.netException)){//数据异常
				    	//提醒再次尝试
				    	Common.tryAgain(UnOrderdetailActivity.this,result);
				    } else {
						// A TypeToken gives Gson the element type of the generic list.
						Type listType = new TypeToken<LinkedList<Orderdetail>>() {}.getType();
						Gson gson = new Gson();
						orderdetails = gson.fromJson(result, listType);
						
						// The line count is appended to the id shown in the header, e.g. 5 lines
						// gives "<id> (行数:5)".
						tvwOrderid.setText(tvwOrderid.getText() + " (行数:" + orderdetails.size() + ")");
						ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
						// Rows are numbered from 1 inside the name column, so the first item shows
						// as "1、" followed by its name.
						int ri=1;
						for(Orderdetail orderdetail: orderdetails){
							HashMap<String,String> map = new HashMap<String,String>();
							map.put("tvw_fcomid",orderdetail.getFcomid());
							map.put("tvw_fbarcode",orderdetail.getFbarcode());
							map.put("tvw_fcomname",ri + "、" + orderdetail.getFcomname());
							map.put("tvw_funit",orderdetail.getFunit());
							map.put("tvw_fstandards",orderdetail.getFstandards());
							map.put("tvw_fpackage",orderdetail.getFpackage());
							// "0.##" drops trailing zeros and keeps at most two decimals, so 2.50
							// shows "2.5", 3.0 shows "3" and 1.234 shows "1.23".
							map.put("tvw_fquantity",new DecimalFormat("0.##").format(orderdetail.getFquantity()));
							map.put("tvw_fprice",new DecimalFormat("0.##").format(orderdetail.getFprice()));
							// The line total is price times quantity, formatted the same way: 2.5
							// × 4 = 10.0 shows as "10".
							map.put("tvw_total",new DecimalFormat("0.##").format(orderdetail.getFprice()*orderdetail.getFquantity()));
							
							list.add(map);
							ri++;
						}
						SimpleAdapter adapter = null;
						int listLayout=R.layout.datadetailitem;
						// Only order sheets of a user whose id starts with "dz" get the layout without
						// price and total.
						boolean isReturnOrCheck = false;
						// Return sheets get their own row layout, and check sheets keep the
						// default one. The flag lets both skip the "dz" test.
						if(MyApplication.sheetType.equals("returnmain")){
							listLayout=R.layout.returndetailitem;
							isReturnOrCheck = true;
						} else if(MyApplication.sheetType.equals("check")){
							isReturnOrCheck = true;
						}
						// Because of the short-circuit, userid is read only for order sheets.
						// There its trimmed value needs at least two characters, or substring
						// throws.
						if(!isReturnOrCheck&&Usertable.userid.trim().substring(0, 2).equals("dz")){
							listLayout=R.layout.dz_datadetailitem;
							adapter = new SimpleAdapter(UnOrderdetailActivity.this,list,listLayout,new String[] {"tvw_fbarcode","tvw_fcomname","tvw_funit","tvw_fstandards","tvw_fpackage","tvw_fquantity"},
								new int[] {R.id.tvw_fbarcode,R.id.tvw_fcomname,R.id.tvw_funit,R.id.tvw_fstandards,R.id.tvw_fpackage,R.id.tvw_fquantity});
						} else {
							adapter = new SimpleAdapter(UnOrderdetailActivity.this,list,listLayout,new String[] {"tvw_fbarcode","tvw_fcomname","tvw_funit","tvw_fstandards","tvw_fpackage","tvw_fquantity","tvw_fprice","tvw_total"},
									new int[] {R.id.tvw_fbarcode,R.id.tvw_fcomname,R.id.tvw_funit,R.id.tvw_fstandards,R.id.tvw_fpackage,R.id.tvw_fquantity,R.id.tvw_fprice,R.id.tvw_total});
						}
						lvwOrder.setAdapter(adapter);
					}
				}
	            dialog.cancel();
			}
		};
		
		new Thread(new Runnable(){
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("responseid",Usertable.response));
				// The sheet id is read from the header TextView, which onCreate filled before
				// starting this thread.
				params.add(new BasicNameValuePair("orderid",tvwOrderid.getText().toString()));
				if(MyApplication.sheetType.equals("order")){
					result = ConnHelper.GetDataByHttpConn("GetUnOrderdetail", params);
				} else if(MyApplication.sheetType.equals("returnmain")){
					result = ConnHelper.GetDataByHttpConn("GetReturndetail", params);
				} else if(MyApplication.sheetType.equals("check")){
					// Check sheets send their check type as an extra parameter. Other sheet types
					// never touch tvwChecktype.
					params.add(new BasicNameValuePair("checktype",tvwChecktype.getText().toString()));
					result = ConnHelper.GetDataByHttpConn("GetCheckdetail", params);
				}
				// The message is sent after result is set. For a sheet type matching none of the
				// branches, the previous result is shown again.
				handler.sendEmptyMessage(0);
			}
		}).start();
		return result;
	}

	/**
	 * UserAlertDialog callbacks: create() repeats the line request, and negative() closes the
	 * detail screen.
	 */
	public void create() {
		getUnOrderdetail();
	}

	public void negative() {
		finish();
	}
}
