/*
 * Sends one request built from a Send and a HeaderInfo as an HTTP POST on its own thread and
 * passes the reply to native code. request copies the URL and protocol from the Send, then starts
 * a thread whose run sets the session headers, posts strSendMsg as UTF-8 and forwards the body
 * text with the protocol number to CUserDefined.nativeResponseServer. Status 401, 403 or 404 and
 * transport errors set the native network state to error.
 */
package com.daldavel.imhero.normal.freefull.google.global.android.common.network;

import com.daldavel.imhero.normal.freefull.google.global.android.common.CUserDefined;
import com.daldavel.imhero.normal.freefull.google.global.android.common.MainActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ServerPost extends Thread {
	private static AsyncHttpClient client = new AsyncHttpClient();
	public String ServerURL;
	public int i32Protocol;
	public RequestParams Params;

	public Send ptSend;

	private HeaderInfo headerInfo;

	protected MainActivity mainActivity;
	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	/**
	 * Depends on request having set ptSend and headerInfo first; starting this thread any other
	 * way leaves them null.
	 */
	public void run() {
		super.run();

		StringBuilder sb = new StringBuilder();

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(this.ServerURL);
		httpPost.setHeader("USERNO", String.valueOf(headerInfo.i32UserNo));
		httpPost.setHeader("SESSIONKEY", headerInfo.strSessionKey);
		httpPost.setHeader("CLIENTVERSION", headerInfo.strClientVersion);
		httpPost.setHeader("CLIENTBUNDLEIDENTIFIER", headerInfo.strBundleID);
		httpPost.setHeader("CLIENTLANGUAGE", headerInfo.strLanguage);
		httpPost.setHeader("TIMESTAMP", String.valueOf(ptSend.i64SendTime));
		httpPost.setHeader("TIMESIGNATURE", ptSend.strSendTimeSignature);

		try
		{
			StringEntity entity = new StringEntity(ptSend.strSendMsg, "UTF-8");
			httpPost.setEntity(entity);

			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity httpEntity = null;
			
			int statusCode = response.getStatusLine().getStatusCode();

	        // Status Code Checking
	        switch(statusCode){
	        	case 401:
	            case 403:
	            case 404: {
	            	CUserDefined.nativeSetNetState(JAVA_Network.NET_STATE.NET_STATE_ERROR.getOrder());
				}
				break;
	        }

			httpEntity = response.getEntity();

			if (httpEntity != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpEntity.getContent()));
				char[] buff = new char[1024];
				int read = 0;

				while ( (read = reader.read(buff)) != -1) {
					sb.append(buff, 0, read);
				}

				// The reply text is converted to bytes with the platform default charset and
				// passed with its byte count and the protocol number taken from the Send.
				byte[] data = sb.toString().getBytes();
				CUserDefined.nativeResponseServer(data, data.length, this.i32Protocol);
			}
		}
		catch(ClientProtocolException e) {
			CUserDefined.nativeSetNetState(JAVA_Network.NET_STATE.NET_STATE_ERROR.getOrder());
		}
		catch(IOException e) {
			CUserDefined.nativeSetNetState(JAVA_Network.NET_STATE.NET_STATE_ERROR.getOrder());
		}
	}

	public boolean request(Send ptSend, HeaderInfo ptHeaderInfo) {
		this.ptSend = ptSend;
		this.headerInfo = ptHeaderInfo;

		this.ServerURL = this.ptSend.strSendURL;
		this.i32Protocol = this.ptSend.i32SendProtocol;

		// ServerPost is itself a Thread but runs here as the Runnable of a new Thread; the
		// returned true says nothing about the outcome of the request.
		Thread t = new Thread(this);
		t.start();

		return true;
	}
}
