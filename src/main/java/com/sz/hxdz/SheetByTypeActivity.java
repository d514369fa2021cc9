/*
 * Shows the sheets that GetSheetByType returns for Usertable.response and opens the one the user
 * picks. onCreate wires the list and calls getSheetByType, which runs the request on a worker
 * thread and passes the reply to a main-thread Handler through the shared result field. The
 * handler either asks Common to reconnect or retry, or parses the JSON into lists and rebinds a
 * SheetAdapter. A row click, or a reply holding a single sheet, starts that sheet's activity. The
 * create and negative callbacks reload or close the screen.
 */
package com.sz.hxdz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sz.help.Common;
import com.sz.help.ConnHelper;
import com.sz.help.UserAlertDialog;
import com.sz.model.MyApplication;
import com.sz.model.Sheet;
import com.sz.model.Usertable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SheetByTypeActivity extends Activity implements UserAlertDialog {
    public static final String SER_KEY = "ser";
    LinkedList<Sheet> lists;
    ListView lvwData;
    /**
     * Written by the worker thread and read by the handler after the empty message arrives. An
     * empty value makes the handler show the already-read toast.
     */
    String result = "";
    Handler handler;
    BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sheet_view);

        TextView tvwmark = (TextView) findViewById(R.id.tvw_mark);
        tvwmark.setText(tvwmark.getText() + Usertable.markname);

        lvwData = (ListView) findViewById(R.id.lvw_data);
        lvwData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                Sheet st = lists.get(position);
                // The clicked sheet is removed and the list rebound before the next screen starts,
                // so the row is gone when the user comes back.
                lists.remove(position);
                bindListView();

                Intent intent = new Intent(st.getActivity());
                // The type is passed through the static MyApplication.sheetType field, and the
                // menu extra carries the sheet name to the started activity.
                MyApplication.sheetType = st.getType();
                intent.putExtra("menu", st.getSheetname());
                startActivity(intent);
            }
        });
        getSheetByType();
    }

    /**
     * Returns the result field as it is at call time, before the worker thread has answered. The
     * new reply is only seen in the handler.
     */
    private String getSheetByType() {
        final ProgressDialog dialog = Common.showBar(this);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!result.equals("")) {
                    if (result.equals(Common.connLost))
                    {
                        //重新登陆
                        Common common = new Common();
                        common.getConn(SheetByTypeActivity.this);
                    } else
                    if (result.equals(Common.netException))
                    {
                        Common.tryAgain(SheetByTypeActivity.this, result);
                    }
                    else
                    {
                        Type listType = new TypeToken<LinkedList<Sheet>>() {
                        }.getType();
                        Gson gson = new Gson();
                        lists = gson.fromJson(result, listType);
                        bindListView();
                        //自动打开单据
                        if (lists.size() == 1)
                        {
                            Sheet st = lists.get(0);
                            Intent intent = new Intent(st.getActivity());
                            MyApplication.sheetType = st.getType();
                            intent.putExtra("menu", st.getSheetname());
                            startActivity(intent);
                        }
                    }
                } else {
                    Toast.makeText(SheetByTypeActivity.this, "单据已经被读取或者注销！", Toast.LENGTH_SHORT).show();
                }
                // Runs after every branch, so the progress dialog closes whether the reply was
                // empty, an error or data.
                dialog.cancel();
            }
        };
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("responseid", Usertable.response));

                result = ConnHelper.GetDataByHttpConn("GetSheetByType", params);
                handler.sendEmptyMessage(0);
            }
        });
        thread.start();
        return result;
    }

    private void bindListView() {
        // A new adapter is built on each rebind, so the row cache of the previous adapter is
        // dropped with it.
        adapter = new SheetAdapter(lists, this);
        lvwData.setAdapter(adapter);
    }

    @Override
    public void create() {
        getSheetByType();
    }

    @Override
    public void negative() {
        finish();
    }
}
