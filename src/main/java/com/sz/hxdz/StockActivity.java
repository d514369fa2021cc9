/*
 * Lists stock per item for the current vendor in pages, with a search popup and a drill-down into
 * per-department detail. getStock sends the keyword, department and page index to GetStock on a
 * worker thread and then signals handler. The handler splits the reply on --stock-- into a
 * summary, the page's rows and optional detail rows. Rows are appended to lists, which
 * StockAdapter shares by reference, and the scroll callbacks request the next page once the footer
 * comes into view. pageindex, index, count and loading hold the paging state, and a search resets
 * them before page 0 loads again.
 */
package com.sz.hxdz;

import android.app.Activity;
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.sz.model.Stock;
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

public class StockActivity extends Activity implements UserAlertDialog, OnScrollListener {
    public static final String SER_KEY = "ser";
    private Button btnSearch;
    EditText keyword;
    Spinner deptname;
    ListView lvwStock;
    StockAdapter adapter;
    ProgressDialog dialog;
    int index = 0;
    TextView tvwTitle;
    TextView tvwTotalmoney;
    TextView tvwQuantity;
    TextView textView;
    private ProgressBar progressBar;
    /**
     * Layout parameters for the footer: the progress bar and the footer container wrap their
     * content, while the loading text fills its parent.
     */
    private LinearLayout.LayoutParams mLayoutParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams FFlayoutParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
    LinearLayout loadingLayout;
    /**
     * Holds the current keyword and department. It is filled from the search popup and read by
     * each getStock request.
     */
    ServerVar var = new ServerVar();

    /**
     * 服务器返回的结果
     */
    String result = "";

    /**
     * lists holds every summary row loaded so far across pages. listdetails holds the
     * per-department rows from each reply's third part, which are matched to a summary row by
     * fcomid on click.
     */
    LinkedList<Stock> lists = new LinkedList<Stock>();
    LinkedList<Stock> listdetails = new LinkedList<Stock>();

    //页码
    int pageindex = 0;

    //最后一条数据位置
    int lastItem;

    boolean itemVisable = false;

    //总数据条
    int count = 0;

    //有请求未返回时不再加载下一页
    boolean loading = false;
    String menuName;
    private PopupWindow menuPop = null; //菜单

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The menu extra from the starting intent becomes the title, and the prefix of the
        // row-count title that the handler sets.
        menuName = this.getIntent().getStringExtra("menu");
        setContentView(R.layout.stocklist);

        //加载效果
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        progressBar=new ProgressBar(this);
        progressBar.setPadding(0, 0, 15, 0);
        layout.addView(progressBar,mLayoutParams);

        //最下「加载中……」提示文字
        TextView textView=new TextView(this);
        textView.setText("加载中...");
        textView.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(textView,FFlayoutParams);

        layout.setGravity(Gravity.CENTER);
        // loadingLayout wraps the horizontal row of progress bar and text, so it can be added as
        // the list footer and shown or hidden as a whole.
        loadingLayout=new LinearLayout(this);
        loadingLayout.addView(layout, mLayoutParams);
        loadingLayout.setGravity(Gravity.CENTER);

        TextView tvwmark = (TextView) findViewById(R.id.tvw_mark);
        TextView tvwVendor = (TextView) findViewById(R.id.tvw_vendor);
        Usertable.setVendorinfo(tvwmark, tvwVendor);

        tvwTitle = (TextView) findViewById(R.id.tvw_title);
        tvwTitle.setText(menuName);

        tvwTotalmoney = (TextView) findViewById(R.id.tvw_totalmoney);
        tvwQuantity = (TextView) findViewById(R.id.tvw_quantity);
        this.lvwStock = (ListView) findViewById(R.id.lvw_data);

        lvwStock.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                try {
                    // Collects the detail rows whose fcomid matches the clicked summary row, one
                    // map per department. The maps are keyed by the names StockdetailActivity
                    // binds to its text views.
                    ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < listdetails.size(); i++) {
                        Stock dmodel = listdetails.get(i);
                        if (lists.get(position).getFcomid().equals(dmodel.getFcomid()) ) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("tvw_deptname", dmodel.getDeptname());
                            // The 0.## pattern keeps at most two decimals and drops trailing
                            // zeros: 7.126 becomes 7.13 and 3.0 becomes 3.
                            map.put("tvw_fquantity", new DecimalFormat("0.##").format(dmodel.getQuantity()));
                            map.put("tvw_avgprice", new DecimalFormat("0.##").format(dmodel.getAvgprice()));
                            map.put("tvw_total", new DecimalFormat("0.##").format(dmodel.getTotalmoney()));

                            items.add(map);
                        }
                    }
                    // The detail screen opens only when at least one department row matched. The
                    // list of HashMaps travels as a serializable extra.
                    if (items.size() > 0) {
                        Intent intent = new Intent(StockActivity.this, StockdetailActivity.class);
                        intent.putExtra("detail", items);
                        startActivity(intent);
                    }
                } catch (Exception ex) {

                }
            }
        });
        // The footer sits after the last row, at position lists.size(). onScrollStateChanged
        // compares lastItem against this position.
        lvwStock.addFooterView(loadingLayout);
        lvwStock.setOnScrollListener(this);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The popup is built on the first tap and reused afterwards, so its fields and the
                // department spinner are set up only once.
                if (menuPop == null) {
                    View view = getLayoutInflater().inflate(R.layout.pop_menu, null);
                    EditText beginDate = (EditText) view.findViewById(R.id.begin_date);
                    // Only the keyword and department inputs of the pop_menu layout are used here;
                    // the date and status inputs are hidden.
                    beginDate.setVisibility(View.GONE);

                    EditText endDate = (EditText) view.findViewById(R.id.end_date);
                    endDate.setVisibility(View.GONE);

                    Spinner status = (Spinner) view.findViewById(R.id.status);
                    status.setVisibility(View.GONE);

                    keyword = (EditText) view.findViewById(R.id.keyword);
                    keyword.setHint("搜索条码或者品牌");
                    deptname = (Spinner) view.findViewById(R.id.deptname);
                    keyword.setText(var.getKeyword());

                    // The spinner starts with a single empty entry and is then passed to
                    // Common.getDeptname together with this activity.
                    ArrayAdapter<String> sAdapter = new ArrayAdapter<String>(StockActivity.this, android.R.layout.simple_spinner_dropdown_item, new String[]{""});
                    deptname.setAdapter(sAdapter);
                    Common.getDeptname(StockActivity.this, deptname);

                    menuPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    menuPop.setFocusable(true);
                    // A focusable popup with a background drawable can be dismissed by touching
                    // outside it.
                    menuPop.setBackgroundDrawable(new BitmapDrawable());

                    Button btnOk = (Button) view.findViewById(R.id.btnOk);
                    Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
                    btnOk.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A new search resets the page, index and count and clears both
                            // lists. The handler then builds a fresh adapter, which also drops its
                            // cached rows.
                            var.setKeyword(keyword.getText().toString());
                            // The selected item is read as a string. The value 全部分店 is later sent
                            // as an empty department.
                            var.setDeptname(deptname.getSelectedItem().toString());
                            closePop();
                            pageindex = 0;
                            index = 0;
                            count = 0;

                            lists.clear();
                            listdetails.clear();
                            if (adapter != null) {
                                // Notifying the old adapter right after clearing lets the list
                                // show as empty while the new page loads.
                                adapter.notifyDataSetChanged();
                            }
                            dialog = Common.showBar(StockActivity.this);
                            getStock();
                        }

                    });
                    btnCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            closePop();
                        }
                    });
                }
                menuPop.showAsDropDown(btnSearch);
            }
        });
        // The progress dialog is kept in a field so the handler can cancel it after the reply.
        dialog = Common.showBar(StockActivity.this);
        //调用方法
        getStock();
    }

    private String getStock() {
        // Set before the thread starts, so a scroll event during the request cannot start a second
        // one. The handler clears it.
        loading = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("responseid", Usertable.response));
                params.add(new BasicNameValuePair("keyword", var.getKeyword()));
                // The 全部分店 choice means no department filter and is sent as an empty string.
                params.add(new BasicNameValuePair("deptname", "全部分店".equals(var.getDeptname()) ? "" : var.getDeptname()));
                // pageindex is read when the thread runs, so it carries the value the caller set
                // just before calling getStock.
                params.add(new BasicNameValuePair("pageindex", pageindex + ""));
                result = ConnHelper.GetDataByHttpConn("GetStock", params);
                handler.sendEmptyMessage(0);
            }
        });
        thread.start();
        // Returns the result field from before this request completes; the new reply reaches only
        // the handler.
        return result;
    }


    /**
     * Created with the activity on the main thread, so messages from the worker are handled there
     * and the handler can update the views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cleared first, so the next page can be requested even when the reply is an error.
            loading = false;
            if (!result.equals(""))
            {
                if (result.equals(Common.connLost) )
                {
                    //重新登陆
                    Common common = new Common();
                    common.getConn(StockActivity.this);
                }else
                {
                    if (result.equals(Common.netException))
                    {
                        Common.tryAgain(StockActivity.this, result);
                    }
                    else
                    {
                        Type listType = new TypeToken<LinkedList<Stock>>() {
                        }.getType();
                        Gson gson = new Gson();
                        // A data reply has the form summary--stock--rows, with an optional third
                        // part of detail rows. A reply without the marker is treated as no data.
                        if (result.indexOf("--stock--") > -1)
                        {
                            String[] resultArray = result.split("--stock--");
                            String mainStr = resultArray[0];
                            //设置总数量和金额
                            if (!mainStr.equals("[]")) {
                                Stock s = ((LinkedList<Stock>) gson.fromJson(mainStr, listType)).get(0);
                                count = s.getRowscount();
                                tvwTitle.setText(menuName+"("+ s.getRowscount()+")");
                                float total = s.getTotalmoney();
                                float quantity = s.getQuantity();
                                tvwTotalmoney.setText("￥" + total);
                                tvwQuantity.setText(quantity + "");
                            }

                            String listStr = resultArray[1];
                            LinkedList<Stock> listd = gson.fromJson(listStr, listType);
                            // Page rows are appended, so lists grows by one page per request and
                            // earlier positions keep their cached row views.
                            lists.addAll(listd);

                            // With only two parts, no detail rows are added for this page.
                            if (resultArray.length == 2)
                            {
                                itemVisable = true;
                            }else
                            {
                                String detailStr = resultArray[2];
                                listdetails.addAll(gson.fromJson(detailStr, listType));
                            }
                            // index is 0 only for the first reply after start or after a new
                            // search, so a new StockAdapter is made then. Later pages only notify
                            // the existing adapter.
                            if (index == 0) {
                                adapter = new StockAdapter();
                                lvwStock.setAdapter(adapter);
                                index++;
                            } else {
                                adapter.notifyDataSetChanged();
                            }

                            // The footer shows only when at least 20 rows are loaded in total. A
                            // first page of 15 rows hides it, and one of 20 rows keeps it visible
                            // for the next load.
                            if (lists.size() < 20) {
                                loadingLayout.setVisibility(View.GONE);
                            } else {
                                loadingLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            //重置列表
                            if (pageindex == 0)
                            {
                                loadingLayout.setVisibility(View.GONE);
                                lists.clear();
                                if (adapter != null)
                                {
                                    adapter.notifyDataSetChanged();
                                }
                                tvwTitle.setText(menuName+"(0)");
                                tvwTotalmoney.setText("￥0.0");
                                tvwQuantity.setText("0");
                                Toast.makeText(StockActivity.this, "查无相应的数据，您可以尝试点击右上角的按钮设置条件进行搜索", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }

            // The dialog is cancelled after every reply, including errors, whenever one is
            // showing.
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
        }
    };


    @Override
    public void create() {
        // Repeats the request with the current pageindex, keyword and department.
        dialog = Common.showBar(StockActivity.this);
        getStock();
    }

    @Override
    public void negative() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retValue;
        // Back with the popup open only closes the popup. Any other key goes to the normal
        // activity handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && null != menuPop && menuPop.isShowing()) {
            menuPop.dismiss();
            retValue = false;
        } else {
            retValue = super.onKeyDown(keyCode, event);

        }
        return retValue;
    }

    private void closePop() {
        if (null != menuPop && menuPop.isShowing()) {
            menuPop.dismiss();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // The next page is requested only when the footer is the last visible item, more rows
        // exist than are loaded, and no request is pending. For example, with 20 of 45 rows loaded
        // and lastItem at 20, an idle scroll requests page 1.
        if (lastItem == lists.size() && (count > lists.size()) && !loading) {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                //滚动到底部时请求下一页数据
                pageindex++;
                getStock();
            }
        }
        // Hides the footer once lists holds all count rows. The lastItem check skips this while
        // lastItem is still 0, as at start, when count and size are both 0.
        if (count == lists.size() && lastItem != 0) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index of the last visible item, counting the footer. With first item 12 and 9 items
        // visible it is 20, which is the footer position when 20 rows are loaded.
        this.lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Reads StockActivity.lists directly, so appended pages appear after notifyDataSetChanged
     * without any copying.
     */
    class StockAdapter extends BaseAdapter {

        private List<Stock> info = null;
        private Map<Integer, View> rowViews = new HashMap<Integer, View>();
        private Context context = null;


        public StockAdapter() {
            this.info = StockActivity.this.lists;
            this.context = StockActivity.this;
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

                rowView = LayoutInflater.from(context).inflate(R.layout.stockitem, null);

                TextView tvwFcomname = (TextView) rowView.findViewById(R.id.tvw_fcomname);
                TextView tvwFbarcode = (TextView) rowView.findViewById(R.id.tvw_fbarcode);
                TextView tvwFquantity = (TextView) rowView.findViewById(R.id.tvw_fquantity);
                TextView tvwAvgprice = (TextView) rowView.findViewById(R.id.tvw_avgprice);
                TextView tvwTotal = (TextView) rowView.findViewById(R.id.tvw_total);

                TextView tvwFunit = (TextView) rowView.findViewById(R.id.tvw_funit);
                TextView tvwFstandards = (TextView) rowView.findViewById(R.id.tvw_fstandards);
                TextView tvwFtrademark = (TextView) rowView.findViewById(R.id.tvw_ftrademark);

                Stock model = (Stock) getItem(position);
                // Rows are numbered from 1 in front of the item name.
                tvwFcomname.setText((position + 1) + "、" + model.getFcomname());
                tvwFbarcode.setText(model.getFbarcode());
                // Numbers are shown by plain string concatenation, unlike the 0.## format used for
                // the detail screen.
                tvwFquantity.setText(model.getQuantity() + "");
                tvwAvgprice.setText(model.getAvgprice() + "");
                tvwTotal.setText(model.getTotalmoney() + "");

                tvwFunit.setText(model.getFunit());
                tvwFstandards.setText(model.getFstandards());
                tvwFtrademark.setText(model.getFtrademark());

                //保存试图
                rowViews.put(position, rowView);
            }
            return rowView;
        }
    }
}
