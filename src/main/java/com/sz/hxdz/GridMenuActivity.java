/*
 * Shows a titleless home screen with a greeting built from the static Usertable fields and a grid
 * of menu tiles that each open a section of the app. MenuAdapter holds four arrays indexed by grid
 * position: label, intent action string, sheet type and icon. A tap reads the three strings at the
 * same position, stores the type in the static MyApplication.sheetType, and starts an Intent whose
 * action is the activity string, with the label passed as the "menu" extra. The options menu opens
 * Prefer or About, or closes this screen with RESULT_OK.
 */
package com.sz.hxdz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sz.model.MyApplication;
import com.sz.model.Usertable;

import java.util.HashMap;
import java.util.Map;

public class GridMenuActivity extends Activity {
	/**
	 * Kept as a field so the click listener can look up the adapter's arrays by position.
	 */
	MenuAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.grid_view);
		
		TextView tvwmark = (TextView)findViewById(R.id.tvw_mark);
    	TextView tvwVendor = (TextView)findViewById(R.id.tvw_vendor);
    	// Appends markname to whatever text the layout already gives this label.
    	tvwmark.setText(tvwmark.getText()+Usertable.markname);
    	// Usertable.userid and username must be set before this screen opens, since both are
    	// trimmed here.
    	tvwVendor.setText(Usertable.userid.trim()+"-"+Usertable.username.trim()+"，欢迎您使用示例供应链移动版。");
				
		GridView gridView = (GridView)findViewById(R.id.grid_view);
		adapter = new MenuAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				 
				// Position indexes every array the same way; for example position 1 yields action
				// "UnOrderActivity", type "returnmain" and the second label.
				String activity=adapter.getActivity(position).toString();
				String type=adapter.getType(position).toString();
				String menuName=adapter.getItem(position).toString();				
				startMenuActivity(activity,type,menuName);	
			}
			private void startMenuActivity(String activity,String type,String menuName)
			{
				try{
					// The one-argument constructor treats the string as an intent action; if
					// nothing handles it, startActivity throws ActivityNotFoundException and the
					// catch below shows a short toast instead.
					Intent intent = new Intent(activity);
					// Set before startActivity so the launched screen can read it; positions 0 and
					// 1 open the same action and differ only by this type.
					MyApplication.sheetType=type;
					intent.putExtra("menu", menuName);					
					startActivity(intent);
				}catch(Exception e){
					Toast.makeText(GridMenuActivity.this, "此选项菜单暂未开通", Toast.LENGTH_SHORT).show();
				}				   
				
			}     
		});
	}
	
	public class MenuAdapter extends BaseAdapter {
		
		/**
		 * These arrays stay in step by index; getCount uses only menuNameArray, so each of the
		 * other arrays needs at least that many entries.
		 */
		public String[] menuNameArray={"我的订单","退货通知单","我的验收单","我的账务","我的销售","我的库存","我的信息"};
		public String[] menuActivity={"UnOrderActivity","UnOrderActivity","CheckActivity","PayoffActivity","SaleActivity","StockActivity","MsgActivity"};
		public String[] menutype={"order","returnmain","check","payoff","sale","stock","msg" };
		public Integer[] mImageIds = {
				R.drawable.order,
				R.drawable.buy_back,
				R.drawable.check,
				R.drawable.fund_move,
				R.drawable.sell_sell,
				R.drawable.house_number,
				R.drawable.msg
		};    
		/**
		 * Caches one view per position and ignores convertView, so each tile is inflated and
		 * filled once and returned unchanged on later calls.
		 */
		private Map<Integer, View> rowViews = new HashMap<Integer, View>();
		@Override
		public int getCount() {
			return menuNameArray.length;
		}
                                                             
		@Override
		public Object getItem(int position) {
			return menuNameArray[position];
		}
		
		public Object getActivity(int position) {
			return menuActivity[position];
		}
		
		public Object getType(int position) {
			return menutype[position];
		}
        
		@Override
		public long getItemId(int position) {
			return position;
		}          
        
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = rowViews.get(position);
			if (rowView == null) {
				rowView = LayoutInflater.from(GridMenuActivity.this).inflate(R.layout.menu, null);
				ImageView menuImage = (ImageView)rowView.findViewById(R.id.itemImage);
				TextView menuName = (TextView)rowView.findViewById(R.id.itemText);
				menuImage.setImageResource(mImageIds[position]);
				menuName.setText(getItem(position).toString());      
				rowViews.put(position, rowView);   
			}
			return rowView;
		}	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		super.onCreateOptionsMenu(menu);		
		
		 //引入menu布局文件
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {  
		Intent intent;
        switch (item.getItemId())          
        {          
        case R.id.set:  
            intent = new Intent(GridMenuActivity.this,Prefer.class);
            startActivity(intent);
        	return true;  
        case R.id.version:  
             intent = new Intent(GridMenuActivity.this,About.class);
            startActivity(intent);
        	return true;        	      	    	        	
        case R.id.users:  
        {           		
        	// RESULT_OK goes to whichever activity started this one for a result; finish then
        	// closes the grid.
        	setResult(RESULT_OK);        	
        	finish();
        	return true;   
        }
        	
        }                        
        // Any other item returns false so the system may handle it.
        return false;  
	}
	

}
