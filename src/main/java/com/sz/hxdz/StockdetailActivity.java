/*
 * Shows the per-department stock rows that StockActivity passes in the detail extra. A
 * SimpleAdapter binds each map's four values to the matching text views of a stockdetailitem row.
 */
package com.sz.hxdz;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class StockdetailActivity extends Activity {
    public static final String SER_KEY = "ser";
    ListView lvwData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.stockdetail);

        lvwData = (ListView) findViewById(R.id.lvw_data);

        ArrayList<HashMap<String, String>> lists = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("detail");
        // The key array and the view-id array are paired by position, so their order must match.
        SimpleAdapter adapter = new SimpleAdapter(this, lists, R.layout.stockdetailitem, new String[]{"tvw_deptname", "tvw_fquantity", "tvw_avgprice", "tvw_total"}, new int[]{R.id.tvw_deptname, R.id.tvw_fquantity, R.id.tvw_avgprice, R.id.tvw_total});
        lvwData.setAdapter(adapter);
    }
}
