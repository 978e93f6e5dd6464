/*
 * Sends one form-encoded POST to the login API on a background thread and reports the result to a
 * callback. callLoginAPI builds an instance, which fixes its URL at construction, and runs it on
 * the thread-pool executor. doInBackground encodes the parameter map, sends it, reads the whole
 * response and records any exception in ex. onPostExecute then uses ex to choose between
 * onLoginAPICompleted and onLoginAPIFail, and passes back the API name so one listener can serve
 * several calls.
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
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CallLoginAPI extends AsyncTask<String,String,String> {
    /**
     * onLoginAPICompleted receives the response body. onLoginAPIFail receives the fixed cause
     * "other error", with the exception message in its stack argument.
     */
    public interface loginAPICallBack {
        void onLoginAPICompleted(String apiuri ,String message);
        void onLoginAPIFail(String apiuri, String cause, String stack);
    }

    private loginAPICallBack listener = null;
    //呼び出しのインスタンス
    private CallLoginAPI(loginAPICallBack loginapiCallBackListener, String urlpathcategory,String apiuri,Map<String, String> paramList){
        // The URL is endpoint/category/api; for example, category "a" with INIT_API gives
        // LOGIN_API_ENDPOINT + "/a/init". The system property swsdk.loginApiEndpoint, when set,
        // takes the endpoint's place.
        m_api = apiuri;
        m_url = System.getProperty("swsdk.loginApiEndpoint", LOGIN_API_ENDPOINT) + "/" + urlpathcategory + "/" + m_api;
        this.listener = loginapiCallBackListener;
        this.params = paramList;
    }
    private final String m_api;
    private final String m_url;
    /**
     * doInBackground sets this on any failure. A non-null value selects the failure callback even
     * if part of the response was read.
     */
    private Exception ex = null;
    private Map<String, String> params = null;
    public  static final String LOGIN_API_ENDPOINT = "https://account-api.publisher.example/v1";
    public  static final String INIT_API = "init";
    public  static final String GET_USER_API = "getuser";
    public  static final String NEW_USER_API = "newuser";
    public  static final String RESTORE_USER_API = "restoreuser";

    public static void callLoginAPI(String api,loginAPICallBack listener, String apipath,Map<String, String> api_prms) {
        SwsdkAPI.debugLog("LoginAPI CALL(POST):" + api);
        CallLoginAPI callLoginAPI = new CallLoginAPI(listener,apipath, api,api_prms);
        // THREAD_POOL_EXECUTOR lets several login calls run in parallel instead of queuing one
        // after another on AsyncTask's default serial executor.
        callLoginAPI.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
    }
    @Override
    protected String doInBackground(String... strings) {
        String tempstr = "";

        final StringBuilder output = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            StringBuilder postData = new StringBuilder();
            // Joins key=value pairs with '&' and URL-encodes each side as UTF-8. String.valueOf
            // turns a null value into the text null. For example, a map with id "a b" and os "1"
            // gives id=a+b&os=1, in the map's iteration order. A null params map throws here, and
            // the failure is reported through ex.
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if(postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8.toString()));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8.toString()));
            }

            SwsdkAPI.debugLog("LoginAPI postData:" + postData);
            JSONObject jsObject = new JSONObject(params);
            SwsdkAPI.debugLog("LoginAPI params:\n" + jsObject.toString(4));
            SwsdkAPI.debugLog("LoginAPI test link:" + m_url + "?" + postData );

            URL url = new URL(m_url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // URL-encoded text is plain ASCII, so this default-charset byte count matches the
            // UTF-8 bytes written below.
            connection.setRequestProperty("Content-Length", "" + postData.toString().getBytes().length);
            connection.setRequestProperty("Accept","*/*");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // Connect and read each give up after 10 seconds, and the timeout exception leads to
            // the failure callback.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            OutputStream os = new BufferedOutputStream(connection.getOutputStream());
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os,StandardCharsets.UTF_8));
            writer.write(postData.toString());
            writer.flush();
            writer.close();
            os.close();

            // HttpURLConnection throws here for HTTP error statuses, so a 4xx or 5xx reply also
            // goes to onLoginAPIFail. Each line read is followed by a carriage return, so a reply
            // of ok becomes ok plus '\r'.
            InputStream in = connection.getInputStream();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            while ((tempstr = reader.readLine()) != null) {
                output.append(tempstr).append('\r');
            }

            reader.close();

        } catch (Exception e) {
            e.printStackTrace();
            ex = e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        tempstr = output.toString();
        SwsdkAPI.debugLog("LoginAPI response:" + tempstr);
        return tempstr;
    }
    @Override
    protected void onPostExecute(String message){
        // Runs on the main thread. After the callback, the exception, parameters and listener
        // references are dropped. An AsyncTask runs only once, so the instance is not reused.
        if (ex == null) {
            listener.onLoginAPICompleted(m_api,message);
        } else {
            listener.onLoginAPIFail(m_api, "other error", ex.getMessage());
        }
        ex = null;
        params = null;
        listener = null;
    }

}
