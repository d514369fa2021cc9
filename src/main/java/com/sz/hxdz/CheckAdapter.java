/*
 * Turns a list of Checkmain records into list rows. getView inflates and fills each row once,
 * keyed by position in rowViews. On later calls it returns that same view and ignores convertView.
 * A new adapter starts with an empty cache.
 */
package com.sz.hxdz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sz.model.Checkmain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckAdapter extends BaseAdapter {

	private List<Checkmain> info = null;
	private Map<Integer, View> rowViews = new HashMap<Integer, View>();

	private Context context = null;

	public CheckAdapter(List<Checkmain> list, Context context) {
		// A null list is treated as empty, so getCount returns 0.
		this.info = (list == null ? new ArrayList<Checkmain>() : list);
		this.context = context;
	}

	public int getCount() {
		return info.size();
	}

	public Object getItem(int position) {
		return info.get(position);
	}

	public long getItemId(int position) {
		// Item ids are positions, not record keys.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A cached row is returned as is, so changes made to it elsewhere, such as the read
		// background set on a tap, persist.
		View rowView = rowViews.get(position);
		if (rowView == null) {
			rowView = LayoutInflater.from(context).inflate(
					R.layout.checkitem, null);
			TextView tvwOrderid = (TextView) rowView
					.findViewById(R.id.lvw_orderid);
			TextView tvwMakedate = (TextView) rowView
					.findViewById(R.id.lvw_makedate);
			TextView tvwDeptname = (TextView) rowView
					.findViewById(R.id.lvw_deptname);
			TextView tvwMoney = (TextView) rowView.findViewById(R.id.lvw_money);
			
			TextView tvwSaletype=(TextView) rowView.findViewById(R.id.tvw_saletype);
			TextView tvwChecktype=(TextView) rowView.findViewById(R.id.tvw_checktype);

			Checkmain model = (Checkmain) getItem(position);

			tvwOrderid.setText(model.getCheckid() + "" + model.getRowscount()
					+ ")");
			tvwMakedate.setText(model.getMakedate());
			tvwDeptname.setText(model.getDeptname());
			tvwMoney.setText(model.getMoneyamt() + "");
			tvwSaletype.setText(model.getSaletype());
			tvwChecktype.setText(model.getChecktype());
			

			// Rows whose fandroidstatus is above zero start with the read background.
			if (model.getFandroidstatus() > 0) {
				rowView.setBackgroundResource(R.color.readed_bg_color);
			}
			rowViews.put(position, rowView);
		}

		return rowView;
	}

}
