/*
 * Shows one message passed in as a Serializable extra under "ser": sender name and id, the first
 * ten characters of the creation time, the title, the HTML-rendered body, and an attachment label
 * that is hidden when annex is 0. After filling the views it calls GetMessageDetail, which posts
 * "GetMessageDetail" with the response id and message id on a worker thread. Its handler acts only
 * on the connLost and netException replies, then closes the progress dialog. The reply button
 * passes the same Msg to MsgsendActivity under the same key, which puts the compose screen into
 * reply mode.
 */
package com.sz.hxdz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sz.help.Common;
import com.sz.help.ConnHelper;
import com.sz.help.UserAlertDialog;
import com.sz.model.Msg;
import com.sz.model.Usertable;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MsgdetailActivity extends Activity implements UserAlertDialog{
	public static final String SER_KEY = "ser";
	Handler handler;
	String result="";
	Msg model;
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);     
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msgdetail);
        
        TextView tvwmark = (TextView)findViewById(R.id.tvw_mark);
    	TextView tvwVendor = (TextView)findViewById(R.id.tvw_vendor);
    	Usertable.setVendorinfo(tvwmark, tvwVendor);
        
        TextView tvwUsername = (TextView)findViewById(R.id.tvw_username);
		TextView tvwCreatetime = (TextView)findViewById(R.id.tvw_createtime);
		TextView tvwTitle = (TextView)findViewById(R.id.tvw_title);
		TextView tvwMessagetext = (TextView)findViewById(R.id.tvw_messagetext);
		TextView tvwAnnex = (TextView)findViewById(R.id.tvw_annex);
		
        Intent intent = getIntent();
        // The extra must be present, because every line below dereferences model.
        model=(Msg)intent.getSerializableExtra(SER_KEY);
        
        tvwUsername.setText(model.getUsername().trim()+"@"+model.getSenderuserid().trim());
        tvwCreatetime.setText(model.getCreatetime().substring(0, 10));		
		tvwTitle.setText(model.getTitle());
		// Html.fromHtml turns the body's HTML markup into styled text.
		tvwMessagetext.setText(Html.fromHtml(model.getMessagetext()));
		if(model.getAnnex()==0)
			tvwAnnex.setVisibility(View.GONE);
				
		Button btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(MsgdetailActivity.this, MsgsendActivity.class);
            	Bundle myBundle = new Bundle();                    
            	myBundle.putSerializable(SER_KEY, model);
            	intent.putExtras(myBundle);
            	startActivity(intent);
            }
        });
                
		GetMessageDetail();
	}
	
	private String GetMessageDetail() {
		// final so the handler below can close this call's dialog.
		final ProgressDialog dialog= Common.showBar(MsgdetailActivity.this);
		// A new handler is created on each call, on the main thread, and assigned before the
		// worker starts, so the worker's sendEmptyMessage always finds it.
		handler = new Handler() {
			@Override 
			public void handleMessage(Message msg) {    
				// Any other non-empty reply, and an empty one, only closes the dialog.
				if(!result.equals("")){
					if(result.equals(Common.connLost)){
						Common common=new Common();
						common.getConn(MsgdetailActivity.this);
					}
					else if(result.equals(Common.netException))
					{
						Common.tryAgain(MsgdetailActivity.this,result);
					}				
				}  
				dialog.cancel();
			}
		}; 	
		new Thread(new Runnable(){
			public void run() {		      	
				List<NameValuePair> params =new ArrayList<NameValuePair>();
	          	params.add(new BasicNameValuePair("responseid",Usertable.response)); 
	          	params.add(new BasicNameValuePair("messageid",model.getMessageid()+""));
		        result=ConnHelper.GetDataByHttpConn("GetMessageDetail", params);
				handler.sendEmptyMessage(0);	
	        }
	    }).start();
		// Read right after the thread starts, so the value returned need not be this request's
		// reply.
		return result;
	}
	@Override
	public void create()
	{
		// Retry callback: repeats the request with a new progress dialog.
		GetMessageDetail();
	}
	@Override
	public void negative() {
		this.finish();		
	}
}
