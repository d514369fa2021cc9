/*
 * Renders each sheet summary as a list row. getView inflates a sheetitem row once per position and
 * caches it in rowViews. On each call it binds the sheet name, an icon chosen by keywords in that
 * name, and an HTML notice that shows the sheet's row count.
 */
package com.sz.hxdz;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sz.model.Sheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SheetAdapter extends BaseAdapter {

    private List<Sheet> info = null;
    /**
     * Row views keyed by list position. An entry is added for each new position and none is ever
     * removed, so the cache lasts as long as the adapter.
     */
    private Map<Integer, View> rowViews = new HashMap<Integer, View>();
    private Context context = null;


    public SheetAdapter(List<Sheet> info, Context context) {
        // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
        this.info = info==null?new ArrayList<Sheet>():info;
        this.context = context;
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
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        //得到目标视图
        View rowView = rowViews.get(position);
        //如果内存中没有
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.sheetitem, null);
            //保存试图
            rowViews.put(position, rowView);
        }
        // Each row view is kept in rowViews per position and filled again on every call, so it
        // shows the sheet now at that position.
        TextView tvwSheetname = (TextView) rowView.findViewById(R.id.tvw_sheetname);
        TextView tvwDescription = (TextView) rowView.findViewById(R.id.tvw_description);
        Sheet model = (Sheet) getItem(position);
        tvwSheetname.setText(model.getSheetname());

        ImageView ivImageid = (ImageView) rowView.findViewById(R.id.iv_imgid);
        String description = "";
        // The keyword checks run in order and the first match wins. A name containing both 订单 and
        // 退货 gets the order icon, and a name with none of the three keywords gets the statement
        // icon.
        if (model.getSheetname().indexOf("订单") > -1) {
            ivImageid.setImageResource(R.drawable.order);
            description = "订单";
        } else if (model.getSheetname().indexOf("退货") > -1) {
            ivImageid.setImageResource(R.drawable.buy_back);
            description = "退货通知单";
        } else if (model.getSheetname().indexOf("验收") > -1) {
            ivImageid.setImageResource(R.drawable.check);
            description = "验收入库单";
        } else {
            ivImageid.setImageResource(R.drawable.fund_move);
            description = "对账单";
        }

        // The row count is wrapped in a bold tag and parsed by Html.fromHtml, so the number
        // appears bold inside the notice.
        tvwDescription.setText(Html.fromHtml("您有<b color='red'> " + model.getRowscount() + " </b>条未读的新" + description + "！"));
        return rowView;
    }
}
