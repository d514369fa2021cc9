/*
 * Supplies Payoffmain records to the payoff list, inflating payoffitem once per position and
 * caching it, with checkout id and row count, payoff date, department, three amounts, voucher type
 * and remark. Records with a positive android status get the read background. getItem returns the
 * list element itself, so PayoffActivity can index its own list with the tapped position.
 */
package com.sz.hxdz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sz.model.Payoffmain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayoffAdapter extends BaseAdapter {
	
	private List<Payoffmain> info = null;
	/**
	 * Rows are built once per position for the life of this adapter; PayoffActivity replaces the
	 * whole adapter on each load.
	 */
	private Map<Integer,View> rowViews = new HashMap<Integer,View>();
	private Context context = null;
	
	public PayoffAdapter(List<Payoffmain> _info,Context _context) {
		// A null list, as after an empty response, is treated as empty so getCount returns 0.
		info = (_info == null ? new ArrayList<Payoffmain>() : _info);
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
		View rowView = rowViews.get(position);
		
		if(rowView == null){
			rowView = LayoutInflater.from(context).inflate(R.layout.payoffitem, null);
			TextView tvwCheckoutid = (TextView)rowView.findViewById(R.id.tvw_checkoutid);
			TextView tvwPayoffdate = (TextView)rowView.findViewById(R.id.tvw_payoffdate);
			TextView tvwDeptname = (TextView)rowView.findViewById(R.id.tvw_deptname);
			TextView tvwShouldpay = (TextView)rowView.findViewById(R.id.tvw_shouldpay);
			TextView tvwSubtraction = (TextView)rowView.findViewById(R.id.tvw_subtraction);
			TextView tvwCheckoutpay = (TextView)rowView.findViewById(R.id.tvw_checkoutpay);
			TextView tvwSaletype = (TextView)rowView.findViewById(R.id.tvw_saletype);
			TextView tvwRemark = (TextView)rowView.findViewById(R.id.tvw_fremark);
			
			
			Payoffmain model = (Payoffmain)getItem(position);
			
			tvwCheckoutid.setText(model.getCheckoutid()+ "(行数:" + model.getRowscount() + ")");
			// "1900-01-01" is treated as no date and shown as "0000-00-00"; any other value is
			// shown as given.
			tvwPayoffdate.setText(model.getPayoffdate().equals("1900-01-01")?"0000-00-00":model.getPayoffdate());
			// The value "(  )" leaves the department view with its layout text.
			if(!model.getDeptname().equals("(  )")){
				tvwDeptname.setText(model.getDeptname());
			}
			// Amounts use the double's plain string form, e.g. 14.5 shows as "￥14.5", not the
			// two-decimal footer format.
			tvwShouldpay.setText("￥" + model.getShouldpay());
			tvwSubtraction.setText("￥" + model.getSubtraction());
			tvwCheckoutpay.setText("￥" + model.getCheckoutpay());
			// Only an exactly empty remark hides the view; unlike OrderAdapter there is no trim,
			// so a remark of spaces stays visible.
			if(model.getRemark().equals("")){
				tvwRemark.setVisibility(View.GONE);
			}else{
				tvwRemark.setText(model.getRemark());
			}
			tvwSaletype.setText(model.getVouchertype());			
			
			// A positive android status gives the row the read background.
			if(model.getFandroidstatus()>0){
				rowView.setBackgroundResource(R.color.readed_bg_color);
			}
			
			rowViews.put(position, rowView);
			
		}
		
		return rowView;
	}
	

}
