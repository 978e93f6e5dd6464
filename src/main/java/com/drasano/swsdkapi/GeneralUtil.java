/*
 * Gathers device, app and player identifiers into ordered parameter maps for login and REST
 * requests, reads bundled JSON assets and a private save file, and converts JSON into Bundles,
 * maps and lists. init stores the generated id, clears the player and custom ids, and starts a
 * background task that fetches the advertising id. Until that task's onPostExecute runs, getAdid
 * returns the previous value and getAdidCompleted reports false. The context given to init or
 * setAppContext backs getAndroidID and the app version lookups, so those need init or
 * setAppContext first and must not run after dispose clears it. Player server and game ids from
 * setPlayerServerIDGameID, and the custom id when enabled, flow into both parameter maps.
 */
package com.drasano.swsdkapi;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralUtil {
    /**
     * Written only by GetAdid.onPostExecute on the main thread; it stays empty until a fetch
     * finishes, and a failed or null fetch also leaves it empty.
     */
    private String adid = "";
    private Context appContext;
    /**
     * Set by init, and replaced with a fresh random UUID when loadSdkSaveFile has to create a new
     * save file.
     */
    private String genID = "";
    private String playerServerID = "";
    private String playerGameID = "";
    /**
     * Reset to false whenever a GetAdid is constructed, and set to true once its onPostExecute has
     * stored the result.
     */
    private boolean isFetchAdidCompleted = false;

    // custom id
    private String customId = null;
    /**
     * When true, getRestApiParam sends customId as gudid instead of the caller's user id.
     * setCustomId turns it back off on empty input.
     */
    private boolean enableCustomId = false;

    /**
     * Resets the per-player state and starts the advertising id fetch with no listener. The fetch
     * is asynchronous, so getAdid can still return the old value right after this returns.
     */
    public void init(String genId, final Context context) {
        this.genID = genId;
        playerGameID = "";
        playerServerID = "";
        customId = null;

        //update adid
        GetAdid adidTask = new GetAdid(context,null);
        // AsyncTask.execute must be called on the main thread, so init has the same requirement.
        adidTask.execute();

        appContext = context;
    }

    protected void dispose() {
        appContext = null;
    }

    public void setAppContext(Context context) { appContext = context;}

    public boolean getAdidCompleted() {
        return isFetchAdidCompleted;
    }

    public synchronized String getAdid() {
        return adid;
    }

    /**
     * Uses insertion order (LinkedHashMap) so callers iterating the map see a fixed key order.
     * udid carries the Android id, idfa the advertising id, and idfv is always empty. appver has
     * the form versionName(versionCode), for example 1.2.0(45).
     */
    protected Map<String, String> getGeneralLoginApiParam() {
        Map<String, String> paramMap = new LinkedHashMap<>();

        paramMap.put("udid", getAndroidID());//android id
        paramMap.put("idfa",getAdid());
        paramMap.put("idfv","");

        paramMap.put("genid", getGenID());

        paramMap.put("pf", "android");
        paramMap.put("dev", getDeviceManufacturer() + "_" + getDeviceName());
        paramMap.put("osver", getOsVersion());
        paramMap.put("appver", getAppVersion() + "(" + getAppBuildNumber() + ")");
        paramMap.put("ser", playerServerID);
        paramMap.put("gameuid", playerGameID);

        return paramMap;
    }

    /**
     * gudid is customId while custom ids are enabled, and the given userId otherwise. ts is the
     * current epoch time in milliseconds, so two calls rarely produce equal maps.
     */
    protected Map<String, String> getRestApiParam(String token, String userId) {
        Map<String, String> paramMap = new LinkedHashMap<>();

        paramMap.put("v", "1");
        paramMap.put("appid", token);
        paramMap.put("app_version", getAppVersion() + "(" + getAppBuildNumber() + ")");
        paramMap.put("dm", getDeviceManufacturer() + "_" + getDeviceName());
        paramMap.put("os", getOsVersion());
        paramMap.put("t", "android");

        if (enableCustomId){
            paramMap.put("gudid", customId);
        }
        else {
            paramMap.put("gudid", userId);
        }

        paramMap.put("udid",getAndroidID());
        paramMap.put("vid",getAdid());

        paramMap.put("ts", String.valueOf(System.currentTimeMillis()));
        paramMap.put("ser", playerServerID);
        paramMap.put("gameuid",playerGameID);

        return paramMap;
    }

    /**
     * Copies nine delivery fields from a JSON string into an ordered string map. Every getter runs
     * before any put, so when any field is missing or has the wrong type, the map comes back empty
     * rather than partly filled.
     */
    public Map<String, String> getItemDeliveryParm(String paramJson) {

        Map<String, String> result = new LinkedHashMap<>();

        try {
            JSONObject json = new JSONObject(paramJson);

            String transactionId = json.getString("transactionId");
            // Read as an int and turned back into decimal text, so a value like 1700000000 arrives
            // as the string 1700000000.
            String transactionTime = Integer.toString(json.getInt("transactionTime"));
            String pspReference = json.getString("pspReference");
            String status = json.getString("status");
            String key = json.getString("key");
            String userId = json.getString("userId");
            // Formatted with Locale.US, so 12.5 becomes "12.50" in every device locale and parses
            // back as a double.
            String price = String.format(Locale.US, "%.2f", json.getDouble("price"));
            String priceCurrency = json.getString("priceCurrency");
            String sig = json.getString("sig");

            result.put("transactionId", transactionId);
            result.put("transactionTime", transactionTime);
            result.put("pspReference", pspReference);
            result.put("status", status);
            result.put("key", key);
            result.put("userId", userId);
            result.put("price", price);
            result.put("priceCurrency", priceCurrency);
            result.put("sig", sig);

        } catch (JSONException e) {
            SwsdkAPI.debugLog("fail to parse item delivery json.");
            e.printStackTrace();
        }

        return result;
    }

    // a missing id or the known shared placeholder id is reported as empty
    public String getAndroidID() {
        // Reads through appContext, so a context must already have been supplied by init or
        // setAppContext.
        String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (androidId == null || androidId.equals("9774d56d682e549c"))
            return "";
        else
            return androidId;
    }

    public String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    protected String getGenID() {
        return genID;
    }

    protected String getDeviceName() {
        return android.os.Build.DEVICE;
    }

    protected String getDeviceManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    protected int getTimezoneOffset() {
        // getRawOffset is in milliseconds and leaves out daylight saving, so dividing by 1000
        // gives the standard offset in seconds; for UTC+9 that is 32400000 / 1000 = 32400.
        return (new GregorianCalendar().getTimeZone().getRawOffset()) / 1000;
    }

    /**
     * Any failure in the package lookup, such as NameNotFoundException, falls through to the
     * string unknown.
     */
    public String getAppVersion() {
        PackageManager pm = appContext.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(appContext.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "unknown";
    }

    /**
     * versionCode is the integer build number, returned as text, with the same unknown fallback as
     * getAppVersion.
     */
    public String getAppBuildNumber() {
        PackageManager pm = appContext.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(appContext.getPackageName(), 0);
            return Integer.toString(packageInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "unknown";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Sizes the buffer from available(), reads the asset into it and decodes the bytes as UTF-8.
     * The text is also written to the debug log.
     */
    protected static String loadJSONFromAsset(Context context, String fileName) throws IOException {
        InputStream is = context.getAssets().open(fileName);

        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        String json = new String(buffer, StandardCharsets.UTF_8);
        SwsdkAPI.debugLog("sdkconfig:" + json);
        return json;
    }

    /**
     * Same read as the named overload, with the asset name fixed to sdkConfig.json.
     */
    protected static String loadJSONFromAsset(Context context) throws IOException {
        InputStream is = context.getAssets().open("sdkConfig.json");

        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        String json = new String(buffer, StandardCharsets.UTF_8);
        SwsdkAPI.debugLog("sdkconfig:" + json);
        return json;
    }

    /**
     * Same read pattern for iapconfig.json, logged with an items: prefix.
     */
    protected static String loadIAPConfigJSONFromAsset(Context context) throws IOException {
        InputStream is = context.getAssets().open("iapconfig.json");

        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        String json = new String(buffer, StandardCharsets.UTF_8);
        SwsdkAPI.debugLog("items:" + json);
        return json;
    }

    /**
     * Same read pattern for itemdeliveryconfig.json.
     */
    protected static String loadItemDeliveryJSONFromAsset(Context context) throws IOException {
        String fileName = "itemdeliveryconfig.json";

        InputStream is = context.getAssets().open(fileName);

        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        String json = new String(buffer, StandardCharsets.UTF_8);
        SwsdkAPI.debugLog("items:" + json);
        return json;
    }

    /**
     * Returns the saved state when sdkSave.json exists. Otherwise it builds fresh state: an empty
     * token, a new random genId that is also stored in genID, and five level_ timestamps set to
     * the current epoch milliseconds. It then writes that state to disk and returns it. When the
     * file already exists, genID is not updated from it.
     */
    protected JSONObject loadSdkSaveFile(Context context) throws JSONException {
        JSONObject result;
        String fileName = "sdkSave.json";

        if (isFilePresent(context, fileName)){
            String sdkSaveStr = readSdkSaveFile(context);

            SwsdkAPI.debugLog("save file:"+sdkSaveStr);
            // An empty or malformed save file makes this throw JSONException to the caller.
            result = new JSONObject(sdkSaveStr);            //parse json ...
        }
        else {
            genID = UUID.randomUUID().toString();

            //create new
            result = new JSONObject();
            result.put("token", "");
            result.put("genId", genID);



            SwsdkAPI.debugLog("device system time:"+Long.toString(System.currentTimeMillis()));
            // Each timestamp calls currentTimeMillis separately, so the five values can differ by
            // a millisecond or so.
            result.put("level_user", System.currentTimeMillis());
            result.put("level_map", System.currentTimeMillis());
            result.put("level_pvp", System.currentTimeMillis());
            result.put("level_guild", System.currentTimeMillis());
            result.put("level_kingdom", System.currentTimeMillis());
            // Writing at once means the next call finds the file and reuses this genId instead of
            // generating another.
            writeSdkSaveFile(context,result);
        }

        return result;
    }

    /**
     * Overwrites sdkSave.json in app-private storage with the object's compact JSON text. A write
     * failure is only logged, and nothing is returned to the caller.
     */
    protected void writeSdkSaveFile(Context context, JSONObject obj) {
        try {
            SwsdkAPI.debugLog("save to file:" + obj.toString());
            // try-with-resources closes the writer, which flushes the text into the file.
            try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("sdkSave.json", Context.MODE_PRIVATE))) {
                outputStreamWriter.write(obj.toString());
            }
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Joins the lines without separators, which keeps JSON valid because raw newlines can only be
     * whitespace between tokens. Returns null when the file cannot be opened or read.
     */
    private String readSdkSaveFile(Context context) {
        String ret = "";

        try (InputStream inputStream = context.openFileInput("sdkSave.json")) {

            // this will execute even if file is empty
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString = "";
            StringBuilder stringBuilder = new StringBuilder();

            while ( (receiveString = bufferedReader.readLine()) != null ) {
                stringBuilder.append(receiveString);
            }

            ret = stringBuilder.toString();
        }
        catch (IOException e) {
            ret = null;
        }

        return ret;
    }

    /**
     * Probes by opening the asset. An IOException, for example a missing file, yields false; a
     * successful open is closed at once before returning true.
     */
    public boolean isAssetExists(Context context, String filePath) {
        AssetManager assetManager = context.getResources().getAssets();
        InputStream istr;
        try {
            istr = assetManager.open(filePath);
            if (istr != null) {
                istr.close();
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * Looks in the app's internal files directory, the same place openFileOutput and openFileInput
     * use, so it detects the save file written by writeSdkSaveFile.
     */
    public boolean isFilePresent(Context context, String fileName) {
        String path = context.getFilesDir().getAbsolutePath() + "/" + fileName;
        File file = new File(path);
        return file.exists();
    }

    /**
     * Fetches the advertising id from Google Play services off the main thread, then stores it in
     * the enclosing instance's adid on the main thread and notifies an optional listener. Creating
     * one resets the completion flag before the task starts.
     */
    public class GetAdid extends AsyncTask<String,String,String> {
        Context m_context;
        AdidHelper m_listener;

        public GetAdid(Context context,AdidHelper listener){
            m_context = context;
            m_listener = listener;
            isFetchAdidCompleted = false;
        }

        @Override
        protected String doInBackground(String... uri){
            String adidStr = "";
            try {
                // getAdvertisingIdInfo blocks and must not be called on the main thread, which is
                // why it sits in doInBackground.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(m_context);
                adidStr = adInfo.getId();
            } catch (IOException | IllegalStateException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                SwsdkAPI.debugLog("fail to fetch android adid");
                e.printStackTrace();
            }
            return adidStr;
        }

        @Override
        protected void onPostExecute(String adidStr){
            // A null id is stored as empty, so getAdid never returns null.
            if(adidStr != null) {
                SwsdkAPI.debugLog("device adid:" + adidStr);
                adid = adidStr;
            }
            else
                adid = "";

            // Dropping the context reference lets it be collected once the task has finished.
            m_context = null;

            // The flag is set before the listener runs, so a listener that checks getAdidCompleted
            // sees true.
            isFetchAdidCompleted = true;
            if (m_listener != null)
                m_listener.onGetAdid(adid);
        }
    }

    /**
     * Replaces the current clip with text as plain text under the label Restore Code.
     */
    public void copyToClipBoard(Context context, String text){
        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Restore Code", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * These values fill the ser and gameuid entries of both parameter maps until init clears them
     * back to empty.
     */
    public void setPlayerServerIDGameID(String svrID, String uid){
        playerServerID = svrID;
        playerGameID = uid;
    }

    //JSON to bundles
    public static Bundle convertJsonToBundle(JSONObject jsonObject) {
        Bundle bundle = new Bundle();
        try {
            Iterator<String> iter = jsonObject.keys();
            while(iter.hasNext()){
                String key = iter.next();
                Object value = jsonObject.get(key);

                switch (value.getClass().getSimpleName()){
                    case "String":
                        bundle.putString(key,(String)value);
                        break;
                    case "Integer":
                        bundle.putInt(key, (Integer)value);
                        break;
                    case "Long":
                        bundle.putLong(key,(Long)value);
                        break;
                    case "Boolean":
                        bundle.putBoolean(key,(Boolean)value);
                        break;
                    case "JSONObject":
                        Bundle subBundle = convertJsonToBundle((JSONObject) value);
                        bundle.putBundle(key,subBundle);
                        break;
                    case "JSONArray":
                        SwsdkAPI.errorLog("JSON Array is not supported!! json key: " +key);
                        break;
                    case "Float":
                        bundle.putFloat(key,(Float)value);
                        break;
                    case "Double":
                        bundle.putDouble(key,(Double)value);
                        break;
                    default:
                        bundle.putString(key,value.getClass().getSimpleName());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * Converts recursively into a HashMap in which nested objects become maps and arrays become
     * lists, so key order is not kept. The JSONObject.NULL sentinel yields an empty map.
     */
    public Map<String, Object> jsonObjectToMap(JSONObject jsonObject) throws JSONException {

        Map<String, Object> keys = null;

        if(jsonObject != JSONObject.NULL) {
            keys = jsonToMap(jsonObject);

        } else {
            keys = new HashMap<String, Object>();
        }

        return keys;
    }

    /**
     * Serializes a string map to compact JSON text.
     */
    public static String mapToString(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    /**
     * Leaf values such as strings, numbers, booleans and JSONObject.NULL are copied unchanged.
     */
    private Map<String, Object> jsonToMap(JSONObject jobject) throws JSONException {

        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = jobject.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = jobject.get(key);

            if(value instanceof JSONArray) {
                value = jsonToList((JSONArray)value);
            }

            else if(value instanceof JSONObject) {
                value = jsonToMap((JSONObject)value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Keeps array order. Nested arrays and objects go through the same two helpers, so any nesting
     * depth is converted.
     */
    private List<Object> jsonToList(JSONArray jarray) throws JSONException {

        List<Object> list = new ArrayList<Object>();
        for(int i = 0; i < jarray.length(); i++) {
            Object value = jarray.get(i);
            if(value instanceof JSONArray) {
                value = jsonToList((JSONArray)value);
            }
            else if(value instanceof JSONObject) {
                value = jsonToMap((JSONObject)value);
            }
            list.add(value);
        }
        return list;
    }

    //custom id
    protected void setEnableCustomId(boolean enable){
        enableCustomId = enable;

        if (enable)
            SwsdkAPI.debugLog("custom Id enabled");
    }

    /**
     * Returns null whenever custom ids are disabled, even if a value was stored earlier.
     */
    protected String getCustomId(){
        if (enableCustomId && customId != null)
            return customId;
        else
            return null;
    }

    /**
     * Stores id only while custom ids are enabled. A null or empty id turns custom ids off and
     * returns false, so the caller must enable them again before retrying. The return value
     * reports whether custom ids remain enabled.
     */
    protected boolean setCustomId(String id){
        if (enableCustomId) {
            if (id == null || id.length() == 0) {
                SwsdkAPI.errorLog("custom id cannot be empty or nil");
                enableCustomId = false;
            }
            else {
                customId = id;
            }
        }
        else {
            SwsdkAPI.debugLog("custom id not allowed");
        }

        return enableCustomId;
    }

}
