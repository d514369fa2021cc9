/*
 * Shows payoff records fetched from the server, with the record count in the title and footer
 * totals of should-pay, subtraction and checkout amounts. onCreate wires the views and starts the
 * first load; the search button builds a popup on first use, whose OK button copies its fields
 * into the shared ServerVar and reloads. getPayoff runs the HTTP request on a worker thread,
 * stores the response text in result and signals a Handler that parses it on the UI thread and
 * rebinds the list. Tapping a row opens PayoffdetailActivity with that record passed as a
 * serializable extra.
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
import android.view.Window;
import android.view.WindowManager;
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
import com.sz.model.Payoffmain;
import com.sz.model.Usertable;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayoffActivity extends Activity implements UserAlertDialog{
	TextView tvwTitle,tvwShouldpay,tvwSubtraction,tvwCheckoutpay;
	ListView lvwOrder;
	Handler handler;
	/**
	 * Parsed records in row order; set to null after an empty response, which the adapter then
	 * shows as no rows.
	 */
	LinkedList<Payoffmain> lists;
	String menuName;
	/**
	 * Extras key under which the tapped Payoffmain is handed to the detail screen.
	 */
	public final static String SER_KEY = "ser";
	
	/**
	 * Current search conditions: filled into the popup, written by its OK button and read by the
	 * worker when building request parameters.
	 */
	ServerVar var = new ServerVar();
	/**
	 * Response text written by the worker thread and read by the handler once the message arrives;
	 * starts as empty.
	 */
	String result = "";
	
	//菜单项
	private Button btnSearch;
	/**
	 * Built on the first search click and then reused, so typed values stay between openings.
	 */
	private PopupWindow menuPop = null;
	
	//查询控件
	EditText beginDate,endDate,keyword;
	Spinner status,deptname;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.menuName = this.getIntent().getStringExtra("menu");
		this.setContentView(R.layout.payofflist);
		
		//标识及供应商信息
		TextView tvwmark = (TextView)findViewById(R.id.tvw_mark);
		TextView tvwVendor = (TextView)findViewById(R.id.tvw_vendor);
		Usertable.setVendorinfo(tvwmark, tvwVendor);
		
		//标题
		tvwTitle = (TextView)findViewById(R.id.tvw_title);
		tvwTitle.setText(menuName);
		
		//底部栏
		tvwShouldpay = (TextView)findViewById(R.id.tvw_shouldpay);
		tvwSubtraction = (TextView)findViewById(R.id.tvw_subtraction);
		tvwCheckoutpay = (TextView)findViewById(R.id.tvw_checkoutpay);
		
		//内容列表
		lvwOrder = (ListView)findViewById(R.id.lvw_data);
		lvwOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// 点背景后变色
				view.setBackgroundResource(R.color.readed_bg_color);
				
				// The adapter maps positions straight to list elements, so the row index is also
				// the index into lists.
				Payoffmain model = lists.get(index);
				Intent intent = new Intent(PayoffActivity.this, PayoffdetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(PayoffActivity.SER_KEY, model); 
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
		
		btnSearch = (Button)this.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(menuPop==null){
					View pop = PayoffActivity.this.getLayoutInflater().inflate(R.layout.pop_menu, null);
					
					beginDate = (EditText)pop.findViewById(R.id.begin_date);
					endDate = (EditText)pop.findViewById(R.id.end_date);
					keyword = (EditText)pop.findViewById(R.id.keyword);
					status = (Spinner)pop.findViewById(R.id.status);
					deptname = (Spinner)pop.findViewById(R.id.deptname); 
					
					// Fields start with the conditions of the last query held in var.
					beginDate.setText(var.getBegindate());
					endDate.setText(var.getEnddate());
					keyword.setText(var.getKeyword());
					ArrayAdapter<String> statusAdapter=new ArrayAdapter<String>(PayoffActivity.this, android.R.layout.simple_spinner_dropdown_item, new String[]{"全部(读取状态)","未读","已读"});
					status.setAdapter(statusAdapter);
					// The department spinner starts with one empty entry and is passed to
					// Common.getDeptname to be filled.
					ArrayAdapter<String> deptAdapter=new ArrayAdapter<String>(PayoffActivity.this,android.R.layout.simple_spinner_dropdown_item,new String[]{""});
					deptname.setAdapter(deptAdapter);
					Common.getDeptname(PayoffActivity.this, deptname);
					
					menuPop=new PopupWindow(pop, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
					menuPop.setFocusable(true);
					// Focusable plus a background drawable lets the popup take input and be
					// dismissed by touching outside it.
					menuPop.setBackgroundDrawable(new BitmapDrawable());
					
					Button btnOk = (Button)pop.findViewById(R.id.btnOk);
					Button btnCancel = (Button)pop.findViewById(R.id.btnCancel);
					
					btnOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Conditions must be stored in var before getPayoff, because its
							// worker reads them from there.
							var.setBegindate(beginDate.getText().toString());
							var.setEnddate(endDate.getText().toString());
							var.setKeyword(keyword.getText().toString());
							var.setStatus(status.getSelectedItem().toString());
							var.setDeptname(deptname.getSelectedItem().toString());
							
							closePop();
							getPayoff();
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
							// Ids 0 and 1 pick the begin- or end-date case in onCreateDialog;
							// showDialog builds each dialog only once, so its starting date is
							// taken from var at first opening.
							PayoffActivity.this.showDialog(0);
						}
					});
					
					endDate.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PayoffActivity.this.showDialog(1);
						}
					});
					
				}
				
				
				// Shown below the search button on every click, whether just built or reused.
				menuPop.showAsDropDown(btnSearch);
			}
		});
		
		
		// First load uses whatever defaults var holds.
		this.getPayoff();
	}
	
	private String getPayoff(){
		// Stays up until handleMessage cancels it, which happens at its end in every branch.
		final ProgressDialog dialog = Common.showBar(this);
		
		// Created here on the UI thread, so handleMessage runs there and may update views.
		handler = new Handler(){
			public void handleMessage(Message message){
				//Gson转换
				if(result.equals("")){
					tvwTitle.setText(menuName+"(0)");
					tvwShouldpay.setText("0.00");
					tvwSubtraction.setText("0.00");
					tvwCheckoutpay.setText("0.00");
					lists = null;
					bindListView();
					
					Toast.makeText(PayoffActivity.this, "查无相应的数据，您可以尝试点击右上角的按钮设置条件进行搜索", Toast.LENGTH_LONG).show();
				}else if(result.equals(Common.connLost)){					
					Common common = new Common();
					common.getConn(PayoffActivity.this);			
				}else if(result.equals(Common.netException)){
					Common.tryAgain(PayoffActivity.this, result);
				}else{
					// The anonymous TypeToken subclass keeps the generic type, so Gson builds
					// Payoffmain objects rather than plain maps.
					Type listType = new TypeToken<LinkedList<Payoffmain>>(){}.getType();
					Gson gson = new Gson();
					lists = gson.fromJson(result, listType);				
					
					tvwTitle.setText(menuName+"("+lists.size()+")");
					
					// Sums over all records, e.g. should-pay values 10.5 and 4 give 14.5, shown by
					// the "0.00" format as "14.50".
					double shouldpay=0,subtraction=0,checkoutpay=0;
					Iterator<Payoffmain> iterator = lists.iterator();
					while(iterator.hasNext()) {
						Payoffmain model = iterator.next();
						shouldpay += model.getShouldpay();
						subtraction += model.getSubtraction();
						checkoutpay += model.getCheckoutpay();
					}
					tvwShouldpay.setText(new DecimalFormat("0.00").format(shouldpay));
					tvwSubtraction.setText(new DecimalFormat("0.00").format(subtraction));
					tvwCheckoutpay.setText(new DecimalFormat("0.00").format(checkoutpay));		
					
					bindListView();
				}

				dialog.cancel();
			}
		};
		
		
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				// Runs off the UI thread because the HTTP call blocks until the server answers.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("responseid", Usertable.response));
				// Dates typed as yyyy-MM-dd are sent as yyyyMMdd by stripping the hyphens.
				params.add(new BasicNameValuePair("begindate", var.getBegindate().replace("-", "")));
				params.add(new BasicNameValuePair("enddate", var.getEnddate().replace("-", "")));
				params.add(new BasicNameValuePair("keyword", var.getKeyword()));
				params.add(new BasicNameValuePair("status", var.getStatus()));
				// The all-branches label 全部分店 is sent as an empty deptname; any other label is
				// sent as chosen.
				params.add(new BasicNameValuePair("deptname", var.getDeptname().equals("全部分店")?"":var.getDeptname()));
				
				result = ConnHelper.GetDataByHttpConn("GetPayoff", params);
				// The message carries nothing; the handler reads the response from result.
				handler.sendEmptyMessage(0);
			}
		};
		new Thread(runnable).start();
		
		return result;
	}

	
	//绑定数据
	private void bindListView(){
		// A new adapter each time drops every row cached by the previous one, so all rows are
		// rebuilt from the new data.
		PayoffAdapter adapter = new PayoffAdapter(lists, this);
		lvwOrder.setAdapter(adapter);
	}
	
	//实现委托
	@Override
	public void create() {
		// As the UserAlertDialog retry callback, reruns the query with the conditions now in var.
		getPayoff();
	}

	@Override
	public void negative() {
		// The other choice leaves the screen instead of retrying.
		finish();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         // Only the first back event is checked; if the popup is open it is closed and super is
         // skipped, so the activity stays open.
         if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {
              if (menuPop != null && menuPop.isShowing()) {
                   menuPop.dismiss();
                   return false;
              }
         }
         return super.onKeyDown(keyCode, event);
    }
	
    private void closePop(){
		// Guards both before the first search, when no popup exists, and when it is already
		// closed.
		if(menuPop!=null 
				&& menuPop.isShowing()){
			menuPop.dismiss();
		}
	}
	
    
    
    //日历
    protected Dialog onCreateDialog(int id) {  
        // var keeps months 1-based while DatePickerDialog wants 0-based ones, hence the minus one;
        // any other id gives no dialog.
        switch (id) {  
        case 0:  
            return new DatePickerDialog(this, beginDateSetListener, var.getYear(), var.getMonth() - 1, var.getDay());  
        case 1:  
            return new DatePickerDialog(this, endDateSetListener, var.getYear(), var.getMonth() -1, var.getDay());  
        }  
        return null;  
    }  



    private DatePickerDialog.OnDateSetListener beginDateSetListener =  
        new DatePickerDialog.OnDateSetListener() {  
  
            @Override  
            public void onDateSet(DatePicker view, int year, int monthOfYear,  
                    int dayOfMonth) {     
            	// monthOfYear is zero-based, so +1 restores the calendar month; the hyphenated
            	// text is what getPayoff later strips.
            	beginDate.setText(year + "-" + Common.formateTime(monthOfYear+1) + "-" + Common.formateTime(dayOfMonth));
            }  
    };  
    
    private DatePickerDialog.OnDateSetListener endDateSetListener =  
        new DatePickerDialog.OnDateSetListener() {  
  
            @Override  
            public void onDateSet(DatePicker view, int year, int monthOfYear,  
                    int dayOfMonth) {     
            	endDate.setText(year + "-" + Common.formateTime(monthOfYear+1) + "-" + Common.formateTime(dayOfMonth));
            }  
    };  
}
