/*
 * Shows the header of one receipt or payment record passed in through the launching intent, then
 * loads that record's line items from the server and lists them below. onCreate fills the header
 * views from a serialized Payoffmain, then calls getPayoffdetail. That method starts a worker
 * thread that posts the payoff id and Usertable.response. The reply goes into the shared field
 * result, and the worker signals handler, which parses the JSON or shows an error and closes the
 * progress dialog. create() runs the fetch again and negative() closes the screen.
 */
package com.sz.hxdz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sz.help.Common;
import com.sz.help.ConnHelper;
import com.sz.help.UserAlertDialog;
import com.sz.model.Payoffdetail;
import com.sz.model.Payoffmain;
import com.sz.model.Usertable;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

//收付款明细界面

public class PayoffdetailActivity extends Activity implements UserAlertDialog{
	
	/**
	 * Raw server reply, written by the worker thread and read in handleMessage; an empty string
	 * means nothing is parsed and only the dialog is closed.
	 */
	String result="";

	Handler handler;

	/**
	 * Extra key under which the caller must put a serialized Payoffmain.
	 */
	public static final String SER_KEY = "ser";

	TextView tvwCheckoutid;//结算单ID
	
	TextView tvwPayoffid;//收付款ID

	TextView tvwPayoffdate;//业务日期
	
	TextView tvwDeptname;//往来单位名称
	
	TextView tvwShouldpay;//应收款
	
	TextView tvwSubtraction;//优惠减免
	
	TextView tvwCheckoutpay;//本次收款
	
	TextView tvwRemark;//说明
	
	TextView tvwSaletype;//收款方式

	ListView lvwData;// 数据列表

	LinkedList<Payoffdetail> payoffdetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.payoffdetail);

		TextView tvwmark = (TextView) findViewById(R.id.tvw_mark);
		TextView tvwVendor = (TextView) findViewById(R.id.tvw_vendor);
		Usertable.setVendorinfo(tvwmark, tvwVendor);

		tvwCheckoutid = (TextView) findViewById(R.id.tvw_checkoutid);
		tvwPayoffid = (TextView) findViewById(R.id.tvw_payoffid);
		tvwPayoffdate = (TextView) findViewById(R.id.tvw_payoffdate);
		tvwDeptname = (TextView) findViewById(R.id.tvw_deptname);
		tvwShouldpay = (TextView) findViewById(R.id.tvw_shouldpay);
		tvwSubtraction = (TextView) findViewById(R.id.tvw_subtraction);
		tvwCheckoutpay = (TextView) findViewById(R.id.tvw_checkoutpay);
		tvwSaletype = (TextView) findViewById(R.id.tvw_saletype);
		tvwRemark = (TextView) findViewById(R.id.tvw_fremark);

		// Nothing checks this for null, so starting the activity without the extra fails on the
		// next line.
		Payoffmain model = (Payoffmain) getIntent().getSerializableExtra(PayoffdetailActivity.SER_KEY);

		tvwCheckoutid.setText(model.getCheckoutid()+"(行数:"+model.getRowscount()+")");
		tvwPayoffid.setText(model.getPayoffid());
		// The date 1900-01-01 is shown as 0000-00-00.
		tvwPayoffdate.setText(model.getPayoffdate().equals("1900-01-01")?"0000-00-00":model.getPayoffdate());
		// A department name of "(  )" leaves the view with its layout text.
		if(!model.getDeptname().equals("(  )")){tvwDeptname.setText(model.getDeptname());}
		tvwShouldpay.setText("￥"+model.getShouldpay());
		tvwSubtraction.setText("￥"+model.getSubtraction());
		tvwCheckoutpay.setText("￥"+model.getCheckoutpay());
		// An empty remark hides the view entirely instead of showing a blank line.
		if(model.getRemark().equals("")){
			tvwRemark.setVisibility(View.GONE);
		}else{
			tvwRemark.setText(model.getRemark());
		}
		tvwSaletype.setText(model.getVouchertype());
		
		lvwData= (ListView) this.findViewById(R.id.lvw_data);
		// This must come after tvwPayoffid is filled, because the worker thread reads the payoff
		// id from that view.
		this.getPayoffdetail();
	}
	
	private String getPayoffdetail() {

		// The dialog is cancelled at the end of handleMessage in every branch, including the error
		// branches and an empty result.
		final ProgressDialog dialog = Common.showBar(this);

		// A new Handler is made on each call; the worker sends to whatever handler holds when it
		// finishes.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!result.equals("")) {
					if (result.equals(Common.connLost)) {
						// 异常提示
						Common common = new Common();
						common.getConn(PayoffdetailActivity.this);
					} else if (result.equals(Common.netException)) {
						// 异常提示,显示重试
						Common.tryAgain(PayoffdetailActivity.this,result);
					} else {
						// A TypeToken keeps the generic element type, so Gson builds Payoffdetail
						// objects rather than maps.
						Type listType = new TypeToken<LinkedList<Payoffdetail>>() {
						}.getType();
						Gson gson = new Gson();
						payoffdetails = gson.fromJson(result, listType);

						ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
						int i = 1;
						for (Payoffdetail payoffdetail : payoffdetails) {
							HashMap<String, Object> item = new HashMap<String, Object>();
							// Rows are numbered from 1 in list order, as in "1、", "2、".
							item.put("tvw_id", i + "、");
							item.put("tvw_item", payoffdetail.getItem());
							item.put("tvw_itemtype", payoffdetail.getItemtype());
							// "0.##" drops trailing zeros and keeps at most two decimals: 12.0
							// shows as "￥12" and 3.456 as "￥3.46".
							item.put("tvw_amount", "￥"+new DecimalFormat("0.##").format(payoffdetail.getAmount()));
							items.add(item);
							i++;
						}

						int resource = R.layout.payoffdetailitem;

						// Each map key is bound by position to the view id at the same index in
						// payoffdetailitem.
						SimpleAdapter adapter = new SimpleAdapter(
								PayoffdetailActivity.this, items, resource,
								new String[] { "tvw_id", "tvw_item",
										"tvw_itemtype", "tvw_amount" }, new int[] {
										R.id.tvw_id, R.id.tvw_item,
										R.id.tvw_itemtype, R.id.tvw_amount });
						lvwData.setAdapter(adapter);
					}
				}
				dialog.cancel();
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("responseid",Usertable.response));
				// The view text is the payoff id that onCreate copied from the model.
				params.add(new BasicNameValuePair("payoffid",tvwPayoffid.getText().toString()));
				result = ConnHelper.GetDataByHttpConn("GetPayoffdetail",params);
				handler.sendEmptyMessage(0);
			}
		}).start();
		return result;
	}
	
	@Override
	public void create() {
		// Runs the whole fetch again, with a new progress dialog and a new handler.
		this.getPayoffdetail();
	}

	@Override
	public void negative() {
		// Closes this screen and returns to the previous one.
		this.finish();
	}
}
