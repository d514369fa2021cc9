/*
 * Feeds a list of ordermain records to a list view, building each row from the lvw_custom layout
 * with order id and row count, make date, department, money and remark. Each row is built once,
 * cached by position and returned as is afterwards, so an item's data is read only the first time
 * its row is shown.
 */
package com.sz.hxdz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sz.model.ordermain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderAdapter extends BaseAdapter {
	
	private List<ordermain> info = null;
	/**
	 * Rows keyed by position; once stored, a row is returned unchanged by getView, so later edits
	 * to that list item do not show in it.
	 */
	private Map<Integer,View> rowViews = new HashMap<Integer,View>();
	private Context context = null;
	
	public OrderAdapter(List<ordermain> _info,Context _context) {
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		info = (_info == null ? new ArrayList<ordermain>() : _info);
		context = _context;
	}
	
	@Override
	public int getCount() {
		return info.size();
	}

	@Override
	public Object getItem(int position) {
		return info.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled convertView is not used; reuse comes only from this per-position cache.
		View rowView = rowViews.get(position);
		
		if(rowView == null){
			rowView = LayoutInflater.from(context).inflate(R.layout.lvw_custom, null);
			TextView tvwOrderid = (TextView)rowView.findViewById(R.id.lvw_orderid);
			TextView tvwMakedate = (TextView)rowView.findViewById(R.id.lvw_makedate);
			TextView tvwDeptname = (TextView)rowView.findViewById(R.id.lvw_deptname);
			TextView tvwMoney = (TextView)rowView.findViewById(R.id.lvw_money);
			TextView tvwRemark = (TextView)rowView.findViewById(R.id.lvw_fremark);
			
			
			ordermain order = (ordermain)getItem(position);
			
			tvwOrderid.setText(order.getForderid()+ " (行数:" + order.getRowscount() + ")");
			tvwMakedate.setText(order.getFmakedate());
			tvwDeptname.setText(order.getFdeptname());
			tvwMoney.setText("￥" + order.getFmoneyamt());
			// A remark that is blank after trimming, such as "  ", hides its view with GONE so it
			// takes no space in the row.
			if(order.getFremark().trim().equals("")){
				tvwRemark.setVisibility(View.GONE);
			}else{
				tvwRemark.setText(order.getFremark());
			}
			
			// A positive android status gives the row the read background; other rows keep the
			// layout's default.
			if(order.getFandroidstatus()>0){
				rowView.setBackgroundResource(R.color.readed_bg_color);
			}
			
			rowViews.put(position, rowView);
		}
		
		return rowView;
	}
	

}
