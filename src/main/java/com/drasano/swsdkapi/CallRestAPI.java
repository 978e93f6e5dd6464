/*
 * Sends one analytics event to a REST endpoint as a URL-encoded form POST on a background thread,
 * then reports the outcome to a callback. The static callRestAPI entry point tags the caller's
 * parameter map with an "event" key and starts a new task on the thread-pool executor.
 * doInBackground builds the form body, posts it and collects the response text, storing any
 * exception in a field. onPostExecute then uses that field to pick the success or failure callback
 * and clears the task's references.
 */
package com.drasano.swsdkapi;

import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * SWSDKのRest APIへリクエストを送るクラス
 */
public class CallRestAPI extends AsyncTask<String, String, String>{
	
	/**
	 * Called exactly once, in onPostExecute, then set to null, so each task instance reports a
	 * single result.
	 */
	private restAPICallBack listener;
	
	/**
	 * Written only by the catch block in doInBackground and read in onPostExecute; non-null means
	 * the failure callback is chosen.
	 */
	protected Exception ex=null;
	
	private final String m_api;
	private final String m_url;
	/**
	 * Holds the caller's own map, not a copy, so it already includes the "event" entry added by
	 * callRestAPI.
	 */
	private Map<String, String> params;

	// イベント名の定数
	public static final String LOG_LEVEL_API = "lvl"; // レベルアップイベント
	public static final String LOG_VIPURCHASE_API = "vi"; // vi購入イベント
	public static final String LOG_IAPPURCHASE_API = "purchase"; // IAP購入イベント
	public static final String LOG_TUTORIALCOMPLETE_API = "tutorial"; // チュートリアル完了イベント
	public static final String LOG_HEARTBEAT_API = "heartbeat"; // ユーザーハートビートイベント
	public static final String LOG_FTUE_API = "ftue"; // ユーザーFTUEイベント
	public static final String LOG_ACCESS_API = "access"; // ユーザーアクセスイベント
	public static final String LOG_ITEM_DELIVERY = "itemDelivery"; // 課金アイテム配信の記録

	// RestAPIのエンドポイント
	public static final String REST_API_ENDPOINT = "https://api-rest.tracker.example/trk/rest.php";	
	
	/// callback for CallRestAPI
	public interface restAPICallBack{
		/**
		 * Receives the event constant the caller passed, so an itemDelivery call reports
		 * "itemDelivery" even though "purchase" was sent. data holds the response with each line
		 * ending in '\r'.
		 */
		void onRestAPICompleted(String api, String data);
		/**
		 * err is always "other error"; msg comes from getMessage() and may be null.
		 */
		void onRestAPIFail(String api, String err, String msg);
	}

	/**
	 * private constructor
	 */
	private CallRestAPI(restAPICallBack _listener, String _api, Map<String, String> _params){
		m_api=_api;
		// The system property swsdk.restApiEndpoint, when set, takes the endpoint's place.
		m_url=System.getProperty("swsdk.restApiEndpoint", REST_API_ENDPOINT);
		listener=_listener;
		this.params = _params;
 	}
	
	/**
	 * 各種イベント呼び出し
	 * itemDeliveryはpurchaseイベントとして送信する
	 */
	public static void callRestAPI(String _api, restAPICallBack _listener, Map<String, String> params){
		SwsdkAPI.debugLog("RestAPI CALL(POST):" + _api);
		// The map must be non-null and mutable, because the put alters the caller's map; an
		// unmodifiable map throws here before any task starts.
		if (_api.equals(LOG_ITEM_DELIVERY)) {
			params.put("event", "purchase");
		} else {
			params.put("event", _api);
		}
		// The thread-pool executor lets several events post in parallel. The empty argument array
		// is passed because doInBackground reads only fields.
		new CallRestAPI(_listener, _api, params).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
				new String[0]);
	}
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
	}

	/**
	 * リクエストを送り出す
	 */
	@Override
	protected String doInBackground(String... arg0) {
		HttpURLConnection connection = null;
		StringBuilder builder = new StringBuilder();
		try {
			StringBuilder postData = new StringBuilder();
			// Example: {event=lvl, level=5} gives "event=lvl&level=5". Pair order follows the
			// map's iteration, and a null value is sent as the text "null" through String.valueOf.
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (postData.length() != 0) postData.append('&');
				postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
				postData.append('=');
				postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			}
			//Debug
			SwsdkAPI.debugLog("RestAPI postData:"+postData);
			SwsdkAPI.debugLog("RestAPI params:\n"+new JSONObject(this.params).toString(4));
			// Logs a GET-style URL for manual testing only; the real request below is a POST with
			// the data in the body.
			SwsdkAPI.debugLog("RestAPI test link:" + this.m_url + "?" + postData);

			// Create connection POST
			URL url = new URL(this.m_url);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length", "" + postData.toString().getBytes().length);
			connection.setRequestProperty("Accept", "*/*");
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			// Each timeout is 10 seconds; hitting one throws into the catch block and ends in
			// onRestAPIFail.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);

			// Passing parameters POST
			OutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());
			BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
			bufferedWriter.write(postData.toString());
			bufferedWriter.flush();
			bufferedWriter.close();
			outputStream.close();

			// Get response
			InputStream inputStream = connection.getInputStream();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String line = null;
			while ((line = bufferedReader.readLine()) != null){
				// readLine drops line terminators, and each line is re-terminated with '\r';
				// "a\nb" becomes "a\rb\r".
				builder.append(line + '\r');
			}
			bufferedReader.close();

		} catch (Exception e) {
			e.printStackTrace();
			ex=e;
		} finally {
			// Runs on both success and failure so the connection is released either way.
			if (connection != null) connection.disconnect();
		}
		// Debug
		SwsdkAPI.debugLog("RestAPI response:"+builder);
		return builder.toString();
	}

	/**
	 * コールバック
	 */
	@Override
	protected void onPostExecute(String result)
	{
		// Runs on the main thread after doInBackground returns.
		if (ex==null)
			listener.onRestAPICompleted(m_api, result);
		else
			listener.onRestAPIFail(m_api, "other error", ex.getMessage());
		
		// Clearing the fields drops references to the caller's map and listener once the callback
		// is done.
		ex=null;
		params = null;
		listener = null;
	}
}
