/*
 * Shows a paged sales list with grand totals, and lets the user re-run it through a drop-down
 * search panel. onCreate builds the list footer and the search popup, then calls getSale. getSale
 * posts the criteria held in var and the current pageindex to "GetSale" on a worker thread, stores
 * the raw reply in result and pings handler. The handler runs on the UI thread, reads the totals
 * part of the reply, appends the page rows to lists and refreshes SaleAdapter, which reads that
 * same list. Scrolling onto the footer asks for the next page, while the loading flag and count
 * stop duplicate or surplus requests.
 */
package com.sz.hxdz;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.sz.model.Sale;
import com.sz.model.Usertable;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 销售清单
 */
public class SaleActivity extends Activity implements UserAlertDialog,AbsListView.OnScrollListener
{
	/**
	 * Bundle key under which the tapped Sale row is passed to SaledetailActivity.
	 */
	public static final String SER_KEY = "ser";  
	/**
	 * Created only when the first page with rows arrives, and created again after each new search
	 * because index is reset.
	 */
	SaleAdapter adapter;
	TextView tvwTitle,tvwSubcost,tvwSubsale,tvwQuantity;
	ListView lvwSale;
	private Button btnSearch;
	LinearLayout loadingLayout;
	/**
	 * Position of the last visible list item, set by onScroll; it equals lists.size() when the
	 * footer is on screen.
	 */
	int lastItem;
	/**
	 * Zero means no adapter is bound to the current result set yet.
	 */
	int index=0;
	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	
	/**
	 * Search criteria (dates, keyword, branch) used by every request and also handed to the detail
	 * screen.
	 */
	ServerVar var=new ServerVar("sale");
	ProgressDialog dialog;
	private ProgressBar progressBar;
	/**
	 * Raw server reply, written by the worker thread in getSale and read by handleMessage.
	 */
	String result="";
	/**
	 * Every row loaded so far across pages; SaleAdapter holds this same list, so appends show
	 * after notifyDataSetChanged.
	 */
	LinkedList<Sale> lists=new LinkedList<Sale>();
	String menuName;//传过来的标题名
	private PopupWindow menuPop = null;
	
	/**
	 * Page sent with the next request; onScrollStateChanged increments it and a new search resets
	 * it to 0.
	 */
	int pageindex=0;
	/**
	 * Total row count taken from the summary's rowscount; it stays 0 until a summary arrives,
	 * which blocks scroll paging.
	 */
	int count=0;
	boolean loading=false;//有请求未返回时不再加载下一页
	/**
	 * 当消息线程的消息到来时要做的那些工作。 
	 */
	public Handler handler = new Handler() 
	{
		@Override 
		public void handleMessage(Message msg) 
		{
			// Cleared before any branch, so even a failed or empty reply lets scrolling request
			// again.
			loading=false;
			// An empty reply changes nothing here; only the progress dialog below is closed.
			if(result.equals(""))//空
			{//当网络不好，或者没有网络连接的时候";
				
			}
			else if(result.equals(Common.connLost))
			{//用户未登陆或者用户会话过期，要重新登陆
				Common common=new Common();
				common.getConn(SaleActivity.this);
			}
			else if(result.equals(Common.netException))//未知错误
			{
				Common.tryAgain(SaleActivity.this, result);
			}
			else
			{				
				Type listType=new TypeToken<LinkedList<Sale>>() {}.getType(); 
				Gson gson = new Gson(); 
				// The marker splits the reply into a summary JSON array and a rows JSON array; a
				// reply without it is treated as no data.
				if(result.indexOf("--stock--")>-1)//说明有数据
				{
					String[] resultArray=result.split("--stock--");
					
					String mainStr=resultArray[0];
					
					// Only the first summary element is read, for the total count and the cost,
					// quantity and sale totals; "[]" leaves the header as it was.
					if(!mainStr.equals("[]"))
					{ 
						LinkedList<Sale> listMain=gson.fromJson(mainStr, listType);
						Sale s=listMain.get(0);
						count=s.getRowscount();
						tvwTitle.setText(menuName+"("+s.getRowscount()+")");
						tvwSubcost.setText(new DecimalFormat("0.##").format(s.getSubcost()));
						tvwQuantity.setText(new DecimalFormat("0.##").format(s.getQuantity()));
						// substring(0, 2) needs a trimmed userid of at least two characters, or it
						// throws.
						if(!Usertable.userid.trim().substring(0, 2).equals("dz"))//不是dz版才显示
						{
							tvwSubsale.setText(new DecimalFormat("0.##").format(s.getSubsale()));
						}
					}
				
					String listStr=resultArray[1];
					LinkedList<Sale> listd=gson.fromJson(listStr, listType);
					
					// Rows are appended, never replaced, so earlier pages stay on screen.
					lists.addAll(listd);
					
					if(index==0)//说明是第一次加载，要新建adapter
					{
						adapter=new SaleAdapter();
						lvwSale.setAdapter(adapter);
						
						index++;
					}
					else
					{//第二次以上，即上拉时加载的，只要调用adapter数据集已更改
						adapter.notifyDataSetChanged();
					}
					
					// This checks all rows loaded so far, not only this page: a first page of 15
					// rows gives size 15 and hides the footer, while 20 or more keeps it until
					// onScrollStateChanged sees count reached.
					if(lists.size()<20)//说明加载完了
					{
						loadingLayout.setVisibility(View.GONE);
					}
					else//说明还没加载完
					{
						loadingLayout.setVisibility(View.VISIBLE);
					}
				}
				else//如果数据是查不到的
				{
					// A no-data reply for a later page leaves the rows and totals already shown
					// untouched.
					if(pageindex==0)
					{
						loadingLayout.setVisibility(View.GONE);//隐藏加载bar
						
						lists.clear();
						
						if(adapter!=null)
						{
							adapter.notifyDataSetChanged();
						}
						
						tvwTitle.setText(menuName+"(0)");
						tvwSubcost.setText("0.00");
						if(!Usertable.userid.trim().substring(0, 2).equals("dz"))//不是dz版才显示
						{
							tvwSubsale.setText("0.00");
						}
						tvwQuantity.setText("0");
						
						Toast toast=Toast.makeText(SaleActivity.this, "查无相应的数据，您可以尝试点击右上角的按钮设置条件进行搜索", Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}
			
			//取消dialog
			if(dialog!=null)
			{
				if(dialog.isShowing())
				{
					dialog.cancel();
				}
			}
		};
	};
	
	@Override   
	protected void onCreate(Bundle savedInstanceState) 
	{   
		super.onCreate(savedInstanceState);     
		// Must come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);    	
		Intent intent=this.getIntent();
		menuName=intent.getStringExtra("menu");
		setContentView(R.layout.salelist);  
		
		// Builds the footer: a spinner plus a "加载中..." label, centred, later attached to the list.
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, mLayoutParams);
		final TextView textView = new TextView(this);
		textView.setText("加载中...");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textView, FFlayoutParams);

		layout.setGravity(Gravity.CENTER);
		loadingLayout=new LinearLayout(this);
		loadingLayout.addView(layout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		
		TextView tvwmark=(TextView) findViewById(R.id.tvw_mark);
		TextView tvwVendor=(TextView) findViewById(R.id.tvw_vendor);
		
		Usertable.setVendorinfo(tvwmark, tvwVendor);//设置供应商和版本信息

		tvwTitle=(TextView) findViewById(R.id.tvw_title);
		tvwTitle.setText(menuName);
		tvwSubcost=(TextView) findViewById(R.id.tvw_subcost);
		tvwSubsale=(TextView) findViewById(R.id.tvw_subsale);
		tvwQuantity=(TextView) findViewById(R.id.tvw_quantity);
		
		TextView lblSubsale=(TextView) findViewById(R.id.lbl_subsale);
		// Same userid prefix rule as the handler: these users get no sale-total label.
		if(Usertable.userid.trim().substring(0, 2).equals("dz"))//不是dz版才显示
		{
			lblSubsale.setVisibility(View.GONE);
		}
		
		lvwSale=(ListView) findViewById(R.id.lvw_data);
		
		lvwSale.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				try
				{
					Intent intent = new Intent(SaleActivity.this, SaledetailActivity.class);
					
					// Clicking the footer gives position lists.size(), so get throws and the empty
					// catch makes the tap do nothing.
					Sale model=lists.get(position);
					
					Bundle bundle = new Bundle();  
					bundle.putSerializable(SER_KEY, model);  
					// The current criteria go along with the row so the detail screen can query
					// with them.
					bundle.putSerializable("search", var);
					intent.putExtras(bundle);  
					
					startActivity(intent);
				}
				catch(Exception ex)
				{
					
				}
				
			}
		});
		
		// The footer is attached before any adapter is set, because the adapter is only bound once
		// the first reply arrives.
		lvwSale.addFooterView(loadingLayout);
    	lvwSale.setOnScrollListener(this);
		
		btnSearch=(Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				// The popup and its input fields are built once and reused; the beginDate and
				// endDate fields are only set here.
				if(menuPop==null)
				{
					//布局
					View view = getLayoutInflater().inflate(R.layout.pop_menu, null);
					
					beginDate = (EditText)view.findViewById(R.id.begin_date);
					
					endDate = (EditText)view.findViewById(R.id.end_date);	
					
					Spinner status=(Spinner) view.findViewById(R.id.status);
					status.setVisibility(View.GONE);
					
					keyword=(EditText) view.findViewById(R.id.keyword);
					keyword.setHint("搜索名称、条码或者品牌");
					
					deptname=(Spinner) view.findViewById(R.id.deptname);
				
					keyword.setText(var.getKeyword());
					
					beginDate.setText(var.getBegindate());
					
					endDate.setText(var.getEnddate());

					ArrayAdapter<String> sAdapter=new ArrayAdapter<String>(SaleActivity.this, 
		        		android.R.layout.simple_spinner_dropdown_item,new String[]{""});
					
					deptname.setAdapter(sAdapter);
					// The spinner starts with one empty entry until Common.getDeptname fills it.
					Common.getDeptname(SaleActivity.this, deptname);
		        	
					//创建弹出框
					menuPop = new PopupWindow(view,LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					menuPop.setFocusable(true);
					menuPop.setBackgroundDrawable(new BitmapDrawable());//焦点失去时关闭
					
					Button btnOk,btnCancel;
					btnOk=(Button) view.findViewById(R.id.btnOk);
					btnCancel=(Button) view.findViewById(R.id.btnCancel);
					
					btnOk.setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) {
							var.setBegindate(beginDate.getText().toString());
							var.setEnddate(endDate.getText().toString());
							var.setKeyword(keyword.getText().toString());
							var.setDeptname(deptname.getSelectedItem().toString());
							
							closePop();
							
							// Resets paging so the next reply is treated as a first load: index 0
							// makes a fresh adapter and count 0 halts scroll paging.
							pageindex=0;
							index=0;
							count=0;
							lists.clear();
							if(adapter!=null)
							{
								adapter.notifyDataSetChanged();
							}
							
							dialog=Common.showBar(SaleActivity.this);
							getSale();
						}
					});
					
					btnCancel.setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) {
							closePop();
						}
					});
					
					beginDate.setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) {
							// Ids 0 and 1 map to the begin and end cases in onCreateDialog.
							showDialog(0);
						}

					});

					endDate.setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) {
							showDialog(1);
						}
					});
				}
				
				menuPop.showAsDropDown(btnSearch);
			}
        });

		// First load runs with the criteria var starts with.
		dialog=Common.showBar(this);
		getSale();
    } 
	
	/**
	 * 获得列表
	 * @return
	 */
	private String getSale() 
	{
			// Set on the calling thread before the worker starts, so a scroll event in between
			// cannot start a second request.
			loading=true;
			new Thread(new Runnable() 
			{
				public void run() 
				{
					//请求http
					List<NameValuePair> params = new ArrayList<NameValuePair>(); // 存放参数
					params.add(new BasicNameValuePair("responseid",Usertable.response));
					// Dashes are dropped, so text shaped like yyyy-MM-dd is sent as yyyyMMdd.
					params.add(new BasicNameValuePair("begindate",var.getBegindate().replace("-", "")));
					params.add(new BasicNameValuePair("enddate", var.getEnddate().replace("-", "")));
					params.add(new BasicNameValuePair("keyword", var.getKeyword()));
					
					// "全部分店" (all branches) is sent as an empty branch name.
					String dpt="全部分店".equals(var.getDeptname())?"":var.getDeptname();
					params.add(new BasicNameValuePair("deptname", dpt));
					params.add(new BasicNameValuePair("pageindex", pageindex+""));
					
					// A blocking network call, kept off the UI thread; the handler was created on
					// the UI thread, so the reply is processed there.
					result = ConnHelper.GetDataByHttpConn("GetSale", params);
				
					handler.sendEmptyMessage(0);// 执行耗时的方法之后发送消给handler
				}
			}).start();
	
		// Returns before the worker finishes, so this is the previous reply; the new one reaches
		// the caller only through handler.
		return result;
	}
	
	
	/**
	 * ui接口，重新加载
	 */
	public void create() 
	{
		// Retry callback from UserAlertDialog: asks again for the same pageindex with the same
		// criteria.
		dialog=Common.showBar(this);
		getSale();
	}

	/**
	 * ui接口，直接返回
	 */
	public void negative()
	{
		// Dialog's other choice: leave the screen.
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean result=false;
		 
		// Back with the search popup open only dismisses the popup; the activity stays.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			//点击返回按钮关闭二级导航菜单
			if (menuPop != null && menuPop.isShowing()) {
				menuPop.dismiss();
				result=false;
			}else{
				result=super.onKeyDown(keyCode, event);
			}
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * 关闭弹出的搜索菜单
	 */
	private void closePop() 
	{
		if (menuPop != null && menuPop.isShowing()) 
		{
			menuPop.dismiss(); 
		}
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		//判断上拉的项数大于当前集合的长度，并且上拉到尾部，并且集合的项数小于总记录的长度，才加载
		 if (lastItem == lists.size() && count>lists.size() && scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading) {
             pageindex++;
             getSale();
          }
		 
		//全部记录已加载时隐藏加载栏
		 if (count==lists.size() && lastItem!=0) {
			loadingLayout.setVisibility(View.GONE);
		 }
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount){
		// With the footer on screen, this is the footer's own position, which equals lists.size().
		lastItem = firstVisibleItem + visibleItemCount - 1;  //减1是因为上面加了个addFooterView会多算一个项数

	}
	
	
	/**
	 * 下面是界面相关的内容
	 */
	Spinner deptname;
    EditText keyword;
    TextView beginDate,endDate;
    TextView textView;
    
    /**
     * DatePicker months are zero-based, hence +1; the dashes it writes are stripped again in
     * getSale.
     */
    private DatePickerDialog.OnDateSetListener beginDateSetListener = new DatePickerDialog.OnDateSetListener() 
    {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) 
		{
			beginDate.setText(year + "-" + Common.formateTime(monthOfYear + 1)+"-"+Common.formateTime(dayOfMonth));
		}
	};
	
	private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() 
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) 
		{
			endDate.setText(year + "-" + Common.formateTime(monthOfYear + 1)+"-"+Common.formateTime(dayOfMonth));
		}
	};
	
	/**
	 * var's month is one-based, so 1 is subtracted for DatePickerDialog; both pickers open on
	 * var's date, not on the field's text, and unknown ids return null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = new DatePickerDialog(this, beginDateSetListener,var.getYear(),
					var.getMonth()-1, var.getDay());
			break;

		case 1:
			dialog = new DatePickerDialog(this, endDateSetListener,var.getYear(),
					var.getMonth()-1, var.getDay());
			break;
		}
		return dialog;
	}
	
	/**
	 * Reads the activity's lists directly rather than a copy.
	 */
	class SaleAdapter extends BaseAdapter 
	{
		private List<Sale> info = null;
		/**
		 * Caches one inflated row per position and ignores convertView; the cache lasts as long as
		 * this adapter, so a new search relies on a fresh adapter.
		 */
		private Map<Integer, View> rowViews = new HashMap<Integer, View>();
		private Context context = null;

		public SaleAdapter() 
		{
			this.info = lists;
			this.context = SaleActivity.this;
		}

		@Override
		public int getCount() 
		{
			return info.size();
		}

		@Override
		public Object getItem(int position)
		{
			return info.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Ids are simply list positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View rowView = rowViews.get(position);
			
			if (rowView == null)
			{
				rowView = LayoutInflater.from(context).inflate(R.layout.saleitem, null);
			
				TextView tvwFcomname = (TextView) rowView.findViewById(R.id.tvw_fcomname);
				TextView tvwFbarcode = (TextView) rowView.findViewById(R.id.tvw_fbarcode);
				TextView tvwFquantity = (TextView) rowView.findViewById(R.id.tvw_fquantity);
				TextView tvwcost = (TextView) rowView.findViewById(R.id.tvw_subcost);
				TextView tvwsale = (TextView) rowView.findViewById(R.id.tvw_subsale);
				TextView lblSale=(TextView) rowView.findViewById(R.id.lbl_subsale);
				// For userids starting with "dz", the row's sale value and its label are hidden.
				if(Usertable.userid.trim().substring(0, 2).equals("dz"))//不是dz版才显示
				{
					tvwsale.setVisibility(View.GONE);//设置不可见
					lblSale.setVisibility(View.GONE);//设置不可见
				}
				
				TextView tvwFunit = (TextView) rowView.findViewById(R.id.tvw_funit);
				TextView tvwSaletype=(TextView) rowView.findViewById(R.id.tvw_saletype);
				TextView tvwFtrademark=(TextView) rowView.findViewById(R.id.tvw_ftrademark);
				
				Sale model = (Sale) getItem(position);
				
				// Rows are numbered from 1, so position 0 shows as "1、" followed by the name.
				tvwFcomname.setText((position+1)+"、"+model.getFcomname());
				tvwFbarcode.setText(model.getFbarcode());
				tvwcost.setText(new DecimalFormat("0.##").format(model.getSubcost()));
				tvwsale.setText(new DecimalFormat("0.##").format(model.getSubsale()));
				tvwFquantity.setText(new DecimalFormat("0.##").format(model.getQuantity()));
				tvwFunit.setText(model.getFunit());
				tvwFtrademark.setText(model.getFtrademark());
				tvwSaletype.setText(model.getSaletype());
				
				rowViews.put(position, rowView);
			}

			return rowView;
		}
	}
}
