/*
 * Compose screen for a new message or a reply. When a Msg arrives under "ser", it fills the
 * recipient with the sender id and the title with a reply prefix, locks both, and moves focus to
 * the body. The send button checks recipient, title and body in that order and shows a toast for
 * the first empty field; otherwise sendMsg posts "SendMsg" on a worker thread. On a non-empty,
 * non-error reply handler shows a success toast and closes the screen. Tapping the recipient field
 * opens UserselectActivity for a result, and its "users" extra fills the field.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sz.help.Common;
import com.sz.help.ConnHelper;
import com.sz.help.UserAlertDialog;
import com.sz.model.Msg;
import com.sz.model.Usertable;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MsgsendActivity extends Activity implements UserAlertDialog{
	public static final String SER_KEY = "ser";
	Handler handler;
	String result="";
	Msg model;
	EditText etReceiveuserid,etTitle,etMessagetext;
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);     
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msgsend);
        
        TextView tvwmark = (TextView)findViewById(R.id.tvw_mark);
    	TextView tvwVendor = (TextView)findViewById(R.id.tvw_vendor);
    	Usertable.setVendorinfo(tvwmark, tvwVendor);
    	
        etReceiveuserid = (EditText)findViewById(R.id.et_receiveuserid);
		etTitle = (EditText)findViewById(R.id.et_title);
		etMessagetext = (EditText)findViewById(R.id.et_messagetext);
		Intent intent = getIntent();
        Msg model=(Msg)intent.getSerializableExtra(SER_KEY);
        if(model!=null){
        	TextView tvwType = (TextView)findViewById(R.id.tvw_type);
    		tvwType.setText("回复信息");
    		etReceiveuserid.setText(model.getSenderuserid());
    		// Disabled views do not perform clicks, so in reply mode the recipient picker below
    		// cannot be opened.
    		etReceiveuserid.setEnabled(false);
    		etTitle.setText("回复:"+model.getTitle());
    		etTitle.setEnabled(false);
    		etMessagetext.requestFocus();
        }
        
        Button btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Concatenating with "" turns each Editable into a String; the checks only reject
            	// empty text, so text of spaces alone passes.
            	if((""+etReceiveuserid.getText()).equals(""))
            		Toast.makeText(MsgsendActivity.this, "收信者不能为空",Toast.LENGTH_SHORT).show();
            	else if((""+etTitle.getText()).equals(""))
            		Toast.makeText(MsgsendActivity.this, "主题不能为空",Toast.LENGTH_SHORT).show();
            	else if((""+etMessagetext.getText()).equals(""))
            		Toast.makeText(MsgsendActivity.this, "内容不能为空",Toast.LENGTH_SHORT).show();
            	else
            		sendMsg();
            }
        });
        
        // The request code is 0; onActivityResult checks only the result code.
        etReceiveuserid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent();
        		intent.setClass(MsgsendActivity.this, UserselectActivity.class);
        		startActivityForResult(intent, 0);
            }
        });
                    		
	}
	
	private String sendMsg() {
		final ProgressDialog dialog= Common.showBar(MsgsendActivity.this);
		// Assigned before the worker starts, so the worker's sendEmptyMessage always finds this
		// handler on the main thread.
		handler = new Handler() {
			@Override 
			public void handleMessage(Message msg) {    
				// An empty reply shows nothing and keeps the screen open; only the dialog closes.
				if(!result.equals("")){
					if(result.equals(Common.connLost)){
						Common common=new Common();
						common.getConn(MsgsendActivity.this);
					}
					else if(result.equals(Common.netException))
					{
						Common.tryAgain(MsgsendActivity.this,result);
					}
					else
					{
						Toast.makeText(MsgsendActivity.this, "发送成功",Toast.LENGTH_SHORT).show();
						// Closes the compose screen after a successful send, returning to the
						// screen below.
						MsgsendActivity.this.finish();
					}
				}  
				dialog.cancel();
			}
		}; 	
		new Thread(new Runnable(){
			public void run() {		      	
				List<NameValuePair> params =new ArrayList<NameValuePair>();
	          	params.add(new BasicNameValuePair("responseid",Usertable.response)); 
	          	// The fields are read on the worker thread when the request is built, so the
	          	// values sent are the ones present at that moment.
	          	params.add(new BasicNameValuePair("receiveuserids",(""+etReceiveuserid.getText())));
	          	params.add(new BasicNameValuePair("title",(""+etTitle.getText())));
	          	params.add(new BasicNameValuePair("messagetext",(""+etMessagetext.getText())));
		        result=ConnHelper.GetDataByHttpConn("SendMsg", params);
				handler.sendEmptyMessage(0);	
	        }
	    }).start();
		return result;
	}
	@Override
	public void create()
	{
		// Retry callback: sends again with the fields' current text.
		sendMsg();
	}
	@Override
	public void negative() {
		this.finish();		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		// Only RESULT_OK copies the selected "users" value; a cancelled picker leaves the
		// recipient unchanged.
		case RESULT_OK:
			etReceiveuserid.setText(data.getStringExtra("users"));
			break;
		default:
			break;
		}
	}
}
