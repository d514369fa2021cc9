/*
 * Wraps HTTP calls to the service at webUrl. GetDataByHttpConn posts form parameters and unwraps
 * the JSON text that the service returns inside an XML string element. It maps a lost session and
 * failures to Common's sentinels. The two GET helpers fetch a file path either as a stream or as
 * trimmed text.
 */
package com.sz.help;

import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ConnHelper {
	// 服务地址：系统属性 hxdz.weburl，默认为本机的服务
	public static final String webUrl=System.getProperty("hxdz.weburl","http://127.0.0.1:8089/");

	public static String GetDataByHttpConn(String method,
			List<NameValuePair> params,int... isSingleObject) {
		String result="";
		String url=webUrl+method;
		HttpPost request = new HttpPost(url);
		try {
			if (params != null) {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						"UTF-8");
				request.setEntity(entity);

			}
			request.getParams().setParameter("http.connection.timeout", 45000);
			HttpResponse response = new DefaultHttpClient().execute(request);
			// 请求成功
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				result = EntityUtils.toString(response.getEntity());
				// 会话失效时服务返回 -1
				if (result.indexOf(">-1</string>") >= 0) {
					result = Common.connLost;
				} else {
					// Example: for <string>[{"a":1}]</string>, begin points at ">[" and end at
					// "</string>". With the flag, begin+2 to end-1 yields {"a":1}; without it,
					// begin+1 to end keeps the whole [{"a":1}].
					int begin = result.indexOf(">[");
					int end = result.indexOf("</string>");
					//判断是否是条对象的json，如果是返回内容的开始位置会是少一位，而且自带","号
					if (isSingleObject.length>0) {
						result = result.substring(begin + 2, end - 1);
					} else {
						 result = result.substring(begin + 1, end);
						 // An empty array becomes "", which callers treat as no data.
						 result=(!result.equals("[]"))?result:"";
					}
				}
			} else {
				result = Common.netException;
			}

		} catch (Exception e) {
			// Any exception gives netException, including substring failing when "</string>" is
			// absent and end is -1.
			e.printStackTrace();
			result = Common.netException;
		}
		return result;
	}

	/**
	 * Returns the open response stream, which the caller must close, or null if the request
	 * throws.
	 */
	public static InputStream GetInputStreamByHttpGet(String fileName) {

		String url = webUrl+fileName;
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		InputStream is = null;
		get.getParams().setParameter("http.connection.timeout", 15000);
		try {
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}

	public static String download(String fileName) {
		String url = webUrl + fileName;
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		String result = null;
		get.getParams().setParameter("http.connection.timeout", 15000);
		try {
			HttpResponse response = client.execute(get);

			result = EntityUtils.toString(response.getEntity(), "UTF-8");
			// Drops the first character of the body and trims whitespace; result stays null on any
			// exception.
			result = result.substring(1).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
