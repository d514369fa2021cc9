/*
 * Shows one sale record passed in by Intent and loads its per-department breakdown from the
 * server. onCreate fills the header fields from the Sale extra, reads the ServerVar search
 * criteria and starts getSaleDetail. getSaleDetail sends a GetSaleDetail request on a worker
 * thread, using the date range, the commodity id and the department filter. The worker stores the
 * reply in the shared result field and signals a Handler. On the UI thread, the Handler reacts to
 * a lost connection or a network error, or turns the JSON into numbered rows for the ListView. The
 * UserAlertDialog callbacks either rerun the request or close the screen.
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
import com.sz.help.ServerVar;
import com.sz.help.UserAlertDialog;
import com.sz.model.Sale;
import com.sz.model.Usertable;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SaledetailActivity extends Activity implements UserAlertDialog {
	public static final String SER_KEY = "ser";
	/**
	 * Written by the worker thread and read by the Handler; while it is empty, the Handler leaves
	 * the list untouched.
	 */
	String result = "";
	Sale model;
	ListView lvwData;
	LinkedList<Sale> lists;
	ServerVar var;
	Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.saledetail);
		
		TextView tvwmark = (TextView) findViewById(R.id.tvw_mark);
		TextView tvwVendor = (TextView) findViewById(R.id.tvw_vendor);
		Usertable.setVendorinfo(tvwmark, tvwVendor);			
		
		TextView tvwFcomname = (TextView) findViewById(R.id.tvw_fcomname);
		TextView tvwFbarcode = (TextView) findViewById(R.id.tvw_fbarcode);
		TextView tvwFquantity= (TextView) findViewById(R.id.tvw_fquantity);
		TextView tvwcost = (TextView) findViewById(R.id.tvw_subcost);
		TextView tvwsale = (TextView) findViewById(R.id.tvw_subsale);
		TextView tvwFunit = (TextView) findViewById(R.id.tvw_funit);
		TextView lblSale=(TextView) findViewById(R.id.lbl_subsale);
		
		// User ids whose first two characters are "dz" get no sale amount or label. The trimmed id
		// needs at least two characters, or substring throws.
		if (Usertable.userid.trim().substring(0, 2).equals("dz")) {
			tvwsale.setVisibility(View.GONE);
			lblSale.setVisibility(View.GONE);
		}
		TextView tvwSaletype=(TextView) findViewById(R.id.tvw_saletype);
		TextView tvwFtrademark=(TextView) findViewById(R.id.tvw_ftrademark);
		// The caller must put a Sale under SER_KEY, because every header field below reads from
		// it.
		model = (Sale)getIntent().getSerializableExtra(SER_KEY);
		tvwFcomname.setText(model.getFcomname());
		tvwFbarcode.setText(model.getFbarcode());
		// "0.##" keeps at most two decimals and drops trailing zeros, so 12.50 shows as "12.5" and
		// 3.0 as "3".
		tvwcost.setText(new DecimalFormat("0.##").format(model.getSubcost()));
		tvwsale.setText(new DecimalFormat("0.##").format(model.getSubsale()));
		tvwFquantity.setText(new DecimalFormat("0.##").format(model.getQuantity()));
		tvwFunit.setText(model.getFunit());	
		tvwFtrademark.setText(model.getFtrademark());
		tvwSaletype.setText(model.getSaletype());
		var = (ServerVar) getIntent().getSerializableExtra("search");
		lvwData = (ListView) findViewById(R.id.lvw_data);
		// Runs last because the worker thread reads model, var and lvwData.
		getSaleDetail();
	}
	private String getSaleDetail() {
		final ProgressDialog dialog = Common.showBar(SaledetailActivity.this);
		
		// Built on the UI thread, so handleMessage runs there and may touch views. Each call to
		// getSaleDetail replaces it.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!result.equals("")) {
					if (result.equals(Common.connLost)) {
						Common c=new Common();
						c.getConn(SaledetailActivity.this);
						
					} else if (result.equals(Common.netException)) {
						Common.tryAgain(SaledetailActivity.this, result);
					} else {
						Type listType = new TypeToken<LinkedList<Sale>>() {
						}.getType();
						Gson gson = new Gson();						
						// The TypeToken keeps the generic LinkedList<Sale> type, which erasure
						// would otherwise lose when Gson deserialises.
						lists = gson.fromJson(result, listType);
						List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
						int num = 1;
						for (Sale m : lists) {
							HashMap<String, Object> item = new HashMap<String, Object>();
							// Rows are numbered from 1, so the first department shows as "1、"
							// followed by its name.
							item.put("tvw_deptname", num++ + "、" + m.getDeptname());
							item.put("tvw_saledate", m.getSaledate());
							item.put("tvw_fquantity", new DecimalFormat("0.##").format(m.getQuantity()));
							item.put("tvw_subcost", new DecimalFormat("0.##").format(m.getSubcost()));
							item.put("tvw_subsale", new DecimalFormat("0.##").format(m.getSubsale()));
							items.add(item);
						}
						
						int layout=R.layout.saledetailitem;
	                    String[] listKey=new String[]{"tvw_deptname", "tvw_saledate", "tvw_fquantity", "tvw_subcost","tvw_subsale"};  					 
						int[] listItem=new int[]{R.id.tvw_deptname, R.id.tvw_saledate, R.id.tvw_fquantity,R.id.tvw_subcost,R.id.tvw_subsale};	                  					
						
						SimpleAdapter adapter;
						// The same "dz" prefix test as in onCreate picks the list layout without
						// the sale column.
						if (Usertable.userid.trim().substring(0, 2).equals("dz")) {
							layout=R.layout.dz_saledetailitem;
							listKey= new String[] { "tvw_deptname",
									"tvw_saledate", "tvw_fquantity", "tvw_subcost",
									"tvw_subsale" };
							listItem= new int[] { R.id.tvw_deptname,
									R.id.tvw_saledate, R.id.tvw_fquantity,
									R.id.tvw_subcost };

							adapter = new SimpleAdapter(SaledetailActivity.this,
									items, layout, listKey, listItem);
						} else {
							adapter = new SimpleAdapter(SaledetailActivity.this,
									items, layout, listKey, listItem);
						}
						
						lvwData.setAdapter(adapter);
						
						
						
					}
					
				}
				dialog.cancel();
			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("responseid",
						Usertable.response));
				// Dashes are stripped, so a yyyy-MM-dd value is sent as yyyyMMdd.
				params.add(new BasicNameValuePair("begindate", var.getBegindate().replace("-", "")));
				params.add(new BasicNameValuePair("enddate", var.getEnddate().replace("-", "")));
				params.add(new BasicNameValuePair("comid", model.getFcomid()));
				// The all-branches choice 全部分店 is sent as an empty deptname.
				params.add(new BasicNameValuePair("deptname",var.getDeptname().equals("全部分店") ? "" : var.getDeptname()));
				
				result = ConnHelper
						.GetDataByHttpConn("GetSaleDetail", params);
				// Signals only after result is assigned, so the Handler sees the reply.
				handler.sendEmptyMessage(0);
			}
		}).start();
		return result;
	}
	@Override
	public void create() {
		// Called through UserAlertDialog to rerun the whole request with a new progress dialog.
		getSaleDetail();
		
		
	}
	@Override
	public void negative() {
		this.finish();
	}
}
