/*
 * Static helpers for an ad SDK that handle four jobs: rationing config pulls through a private
 * preferences file, picking one ad source for a slot by a weighted random draw over the loaded
 * config, posting an sdk check to a backend on a worker thread with the result sent to a
 * LoadCallback, and filling device-id placeholders in tracking URLs. recordPull and canPullConfig
 * share three preference keys, so the count, the success flag and the time they keep only make
 * sense together. The static checkJson is written by sendSdkCheck and read by
 * replaceIdPlaceholders, so placeholders are filled only after a check has built its payload.
 * Smaller network, display and bitmap helpers sit beside these.
 */
package com.fenvezo.polyunion.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import com.fenvezo.polyunion.report.AdConfig;

import static com.fenvezo.polyunion.view.AdConfig.*;

public class AdUtil {

    private static boolean checking = false;
    /**
     * Holds the most recent check payload, with the source slot id added. Each sendSdkCheck call
     * overwrites it, so with several checks in flight, replaceIdPlaceholders sees whichever one
     * wrote last.
     */
    public static String checkJson = "";

    public static Bitmap loadBitmap(String name) {
        // Loads from the class path under /res/, not from Android resources. The close is guarded
        // because the stream is null when no such entry exists.
        InputStream input = AdUtil.class.getResourceAsStream("/res/" + name);
        Bitmap bitmap = BitmapFactory.decodeStream(input);
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            Logger.error(e);
        }
        return bitmap;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        // Uses the application context's window manager, so the result describes the default
        // display whatever kind of context the caller passes.
        Context ctx = context.getApplicationContext();
        WindowManager wm = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static boolean isNotBlank(String sz) {
        // Returns false for null, empty and whitespace-only strings, so "  " counts as blank.
        return (sz != null && !"".equals(sz.trim()));
    }

    //在perf文件中记录config拉取次数与时间
    public static void recordPull(Context context, boolean isSuccess){

        // A failure raises the daily count and a success resets it to 0 and marks the pull
        // successful. The pull time is stored in both cases, and canPullConfig uses it for its
        // daily reset.
        SharedPreferences perf = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
        int pullCount = perf.getInt("polyconfigpullcount", 0);
        SharedPreferences.Editor editor = perf.edit();
        if(!isSuccess){
            pullCount++;
            editor.putInt("polyconfigpullcount", pullCount);
        }else{
            editor.putInt("polyconfigpullcount", 0);
            editor.putBoolean("polyconfigissuccess", true);
        }
        editor.putLong("polyconfigpulltime", System.currentTimeMillis());
        editor.commit();
    }

    //config是否可更新的判断
    public static boolean canPullConfig(Context context) {

        SharedPreferences perf = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
        // A missing time reads as 0. Since nightTimeStamp can be at most 24 hours, a first call
        // always takes the reset branch below.
        long pullTime = perf.getLong("polyconfigpulltime", 0);
        boolean isPullSuccess = perf.getBoolean("polyconfigissuccess", false);
        SharedPreferences.Editor editor = perf.edit();
        //将上次更新请求时间戳对应成时间点
        int[] hour_min = PolySdkHelper.getHourAndMinute(pullTime);
        int hour = hour_min[0];
        int min =hour_min[1];
        //上次请求时间距当天结束的毫秒数
        long nightTimeStamp = (23 - hour) * 60 * 60 * 1000 + (60 - min) * 60 * 1000;
        long timeNow = System.currentTimeMillis();
        int pullCount = perf.getInt("polyconfigpullcount", 0);
        //如果现在的时刻超过了上次请求的同一天内的23:59:59，则重置perf中的对应请求成功状态和请求次数
        if(timeNow - pullTime > nightTimeStamp){
            isPullSuccess =false;
            pullCount = 0;
            editor.putInt("polyconfigpullcount", pullCount);
            editor.putBoolean("polyconfigissuccess", false);
            editor.commit();
        }

        // Pulling stops for the rest of the day after three recorded failures or after one
        // success. Otherwise the method returns true.
        if(pullCount >= 3){
            return false;
        }else if(isPullSuccess){
            return false;
        }else {
            return true;
        }
    }

    public static AdConfig chooseAdSlot(Context c, String id, int adType,
                                        ArrayList<Integer> channels) {
        AdConfig ac = null;

        // Every failure below is caught and logged, including a parse error, a missing result or
        // Slots key, or a non-numeric type or channel. In each case the method returns null.
        String json = PolyConfigLoader.getConfig(c);
        try {
            JSONObject jRespone = new JSONObject(json);
            Logger.debug("" + json);
            int type = 2;

            // Any adType not listed maps to type 4.
            switch (adType) {
                case 4:
                    type = 4;
                    break;
                case AD_TYPE_BANNER:
                    type = 1;
                    break;
                case AD_TYPE_SPLASH:
                    type = 2;
                    break;
                case AD_TYPE_INTERSTITIAL:
                    type = 3;
                    break;
                case AD_TYPE_REWARDVIDEO:
                    type = 7;
                    break;
                case AD_TYPE_FASTSPLASH:
                    type = 2;
                    break;
                default:
                    type = 4;
                    break;
            }
            JSONObject jResult = jRespone.getJSONObject("result");
            JSONArray slots = jResult.getJSONArray("Slots");
            JSONArray config = new JSONArray();
            for(int i = 0; slots != null && i < slots.length(); i++){
                JSONObject slot = slots.getJSONObject(i);
                if(type == 0){
                    break;
                }
                // Only the first slot whose numeric type and adroiid both match is used. If none
                // matches, config stays empty, total stays 0 and the method returns null.
                if(Integer.parseInt(slot.getString("type")) == type && slot.getString("adroiid").equals(id)){
                    config = slot.getJSONArray("config");
                    break;
                }
            }
            float total = 0F;
            AdConfig mobac = null, ownac = null, gdtac = null, sougouac = null,
                    oadac = null,toutiaoac = null;
            float mobd = 0, ownd = 0, gdtd = 0, soguoud = 0, oadd = 0,toutiaoD = 0;
            if(config != null && config.length() > 0){
                for (int i = 0; i < config.length(); i++) {
                    JSONObject slotI = config.getJSONObject(i);
                    // Each entry is matched to one of six sources by its channel number. Entries
                    // with any other channel are ignored, and a later entry for the same channel
                    // replaces the earlier one.
                    int sourceid = Integer.parseInt(slotI.getString("channel"));
                    if (sourceid == SDK_SOURCE_FENVEZO) {
                        ownd = Float.valueOf(slotI.getString("devide"));
                        // Channels listed in the caller's list keep their AdConfig but get weight
                        // 0, so they take no part in the draw below. The zeroed weight is the one
                        // stored in the AdConfig.
                        if (channels.contains(sourceid)) {
                            ownd = 0F;
                        }
                        ownac = new AdConfig(slotI.getString("appid"), slotI
                                .getString("id"), id, ownd,SDK_SOURCE_FENVEZO,"fenvezo", "", "", "");

                    } else if (sourceid == SDK_SOURCE_BAIDU) {
                        mobd = Float.valueOf(slotI.getString("devide"));
                        if (channels.contains(sourceid)) {
                            mobd = 0F;
                        }
                        mobac = new AdConfig(slotI.getString("appid"), slotI
                                .getString("id"), id, mobd,SDK_SOURCE_BAIDU,"baidu",slotI.optString("viewTrackUrl"),
                                slotI.optString("clickTrackUrl"),slotI.optString("adreqTrackUrl"));
                    } else if (sourceid == SDK_SOURCE_GDT) {
                        gdtd = Float.valueOf(slotI.getString("devide"));
                        if (channels.contains(sourceid)) {
                            gdtd = 0F;
                        }
                        gdtac = new AdConfig(slotI.getString("appid"), slotI
                                .getString("id"), id, gdtd,SDK_SOURCE_GDT,"gdt",slotI.optString("viewTrackUrl"),
                                slotI.optString("clickTrackUrl"),slotI.optString("adreqTrackUrl"));
                    } else if (sourceid == 35) {
                        soguoud = Float.valueOf(slotI.getString("devide"));
                        if (channels.contains(sourceid)) {
                            soguoud = 0F;
                        }
                        sougouac = new AdConfig(slotI.getString("appid"), slotI
                                .getString("id"), id, soguoud,35,"sougou",slotI.optString("viewTrackUrl"),
                                slotI.optString("clickTrackUrl"),slotI.optString("adreqTrackUrl"));
                    } else if (sourceid == SDK_SOURCE_OAD) {
                        oadd = Float.valueOf(slotI.getString("devide"));
                        if (channels.contains(sourceid)) {
                            oadd = 0F;
                        }
                        oadac = new AdConfig(slotI.getString("appid"), slotI
                                .getString("id"), id, oadd,SDK_SOURCE_OAD,"oad",slotI.optString("viewTrackUrl"),
                                slotI.optString("clickTrackUrl"),slotI.optString("adreqTrackUrl"));
                    } else if (sourceid == SDK_SOURCE_TOUTIAO) {
                        toutiaoD = Float.valueOf(slotI.getString("devide"));
                        if (channels.contains(sourceid)) {
                            toutiaoD = 0F;
                        }
                        toutiaoac = new AdConfig(slotI.getString("appid"), slotI
                                .getString("id"), id, toutiaoD,SDK_SOURCE_TOUTIAO,"toutiao",slotI.optString("viewTrackUrl"),
                                slotI.optString("clickTrackUrl"),slotI.optString("adreqTrackUrl"));
                    }

                }

                total = ownd + mobd + gdtd + soguoud + oadd+toutiaoD;
            }
            // 按各渠道权重随机选择一个渠道
            int n = (int) (Math.random() * 1000f * total) + 1;
            // When total is 0, n is 1 and every upper bound is 0, so no branch matches and ac
            // stays null.
            if (n > 0 && n <= ownd * 1000f) {
                ac = ownac;
            } else if (n > ownd * 1000f && n <= (ownd + mobd) * 1000f) {
                ac = mobac;
            } else if (n > (ownd + mobd) * 1000f

                    && n <= (ownd + mobd + gdtd) * 1000f) {
                ac = gdtac;
            } else if (n > (ownd + mobd + gdtd) * 1000f

                    && n <= (ownd + mobd + gdtd + soguoud) * 1000f) {
                ac = sougouac;
            } else if (n > (ownd + mobd + gdtd + soguoud) * 1000f

                    && n <= (ownd + mobd + gdtd + soguoud + oadd) * 1000f) {
                ac = oadac;
            } else if (n > (ownd + mobd + gdtd + soguoud + oadd) * 1000f

                    && n <= (ownd + mobd + gdtd + soguoud + oadd + toutiaoD) * 1000f) {
                ac = toutiaoac;
            }
            if (ac != null) {
                Logger.debug(ac.getAppId() + "---" + ac.getCodeId() + "---" + ac.getSdkName() + "----" + ac.getSdkSource() + "----" + ac.getCodeId());
            }
        } catch (Exception e) {
            Logger.debug(e);
        }
        return ac;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean bNetworkIsOk = false;

        try {
            // The result is false when the service is missing, when there is no active network, or
            // when the call throws. The logged hint names the network-state permission as one
            // cause of that exception.
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {
                NetworkInfo mNetworkInfo = mConnectivityManager
                        .getActiveNetworkInfo();
                bNetworkIsOk = (mNetworkInfo != null && mNetworkInfo
                        .isConnected());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("The android.permission.ACCESS_NETWORK_STATE needed!");
        }
        return bNetworkIsOk;
    }

    public static void applyRoundedBackground(Context c, View v) {
        DisplayMetrics dm = getDisplayMetrics(c);
        // The radius is 45 dp in pixels. Example: density 2.0 gives a 90 px radius.
        int radius = (int) (dm.density * 45);
        int solidColor = Color.parseColor("#80000000");
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(solidColor);
        gd.setCornerRadius(radius);
        gd.setStroke(1, Color.TRANSPARENT);
        // View.setBackground exists only from API 16 on, so on older devices the view keeps its
        // background unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(gd);
        }
    }

    public static void httpGet(final Context c, final String url){
        // A new client is built for every request. enqueue returns at once, and both callbacks run
        // on OkHttp's own threads, not the caller's.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback(){

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.debug("AdUtil.httpGet onFailure: " + url);
                if(e != null){
                    Logger.error(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response != null && response.isSuccessful()){
                    // string() reads the whole body and closes it, so the successful branch needs
                    // no separate close.
                    Logger.info("AdUtil.httpGet onResponse: " + response.code() + " msg: " + response.body().string()
                            + " url: " + url);
                }else{
                    Logger.info("AdUtil.httpGet onResponse failed---url: " + url);
                    if (response != null) {
                        response.close();
                    }
                }
            }

        });
    }

    /**
     * Asks the sdk check whether the source may serve: without a network the callback hears
     * onNetworkFailed at once, otherwise sendSdkCheck answers it.
     */
    public static void requestSdkAd(Context context, String appId, String slotId, AdConfig adConfig, AdView.LoadCallback callback) {
        if (!isNetworkConnected(context)) {
            callback.onNetworkFailed();
            return;
        }
        sendSdkCheck(context, appId, slotId, adConfig, callback);
    }

    //向后台发送sdk校验请求
    public static void sendSdkCheck(final Context context, final String appId, final String slotId, final AdConfig adConfig, final AdView.LoadCallback callback){

        // The network call runs on a new plain thread, and callback methods are called from that
        // thread, so a callback that touches views must switch to the main thread itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sent through doJsonPost, which installs the SSL context before it connects.
                String url = "https://ads.adnetwork.example/sdkcheck.shtml";
                try {
                    checkJson = com.fenvezo.union.AdView.getOtherSDKCheckJson(context, appId, slotId, adConfig.getSdkSource());
                    //在checkjson里面追加广告请求源的slotid
                    JSONObject jo = new JSONObject(checkJson);
                    // A payload without a media object throws here and is reported through
                    // onNetworkFailed.
                    JSONObject media = jo.optJSONObject("media");
                    // The source's own code id is added, so the backend sees which source slot is
                    // being checked.
                    media.put("sdkSourceSlotId", adConfig.getCodeId());
                    checkJson = jo.put("media", media).toString();
                    Logger.debug("Channel: " + adConfig.getSdkName() + "---" + adConfig.getAppId() + "-----" + adConfig.getCodeId() + "----checkJson: " + checkJson);
                    // doJsonPost returns an empty string for non-200 responses. The JSON parse
                    // below then throws and ends in onNetworkFailed.
                    String respones = doJsonPost(url, checkJson);
                    JSONObject jsonO = new JSONObject(respones);
                    int msgValue = -1;
                    try{
                        // msgValue stays -1 when msg is missing or not an integer, and that -1 is
                        // what onSuccess or onFailure then receive.
                        msgValue = Integer.parseInt(jsonO.optString("msg"));
                    }catch (Exception e){}
                    // Boolean.parseBoolean ignores case, so only the text "true" in any case
                    // counts as success. A missing or other value goes to onFailure.
                    if(Boolean.parseBoolean(jsonO.optString("success"))){
                        callback.onSuccess(msgValue);
                    }else{
                        callback.onFailure(msgValue);
                    }

                } catch (Exception e) {
                    Logger.error(e);
                    callback.onNetworkFailed();
                }
            }
        }).start();
    }

    public static String doJsonPost(String urlPath, String json) throws IOException{
        String result = "";
        byte[] data = new byte[1024];
        URL url = new URL(urlPath);
        // Setting the default socket factory is process-wide. Every HttpsURLConnection created
        // after this call uses it, not just this one.
        installSslContext();
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // POST
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setDoInput(true);
        // Both timeouts are 6 seconds. A timeout or connection error leaves as an IOException,
        // which sendSdkCheck turns into onNetworkFailed.
        conn.setReadTimeout(6000);
        conn.setConnectTimeout(6000);
        conn.setUseCaches(false);

        // set header
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        conn.setRequestProperty("accept", "application/json");

        InputStream is = null;
        ByteArrayOutputStream baos = null;
        // With a null or empty payload, nothing is sent and no response is read, so the method
        // returns "".
        if (json != null && !TextUtils.isEmpty(json)) {
            // getBytes uses the platform default charset, which on Android is UTF-8, so it matches
            // the declared Content-Type. Content-Length is the byte count, not the character
            // count.
            byte[] entitydata = json.getBytes();
            conn.setRequestProperty("Content-Length", String
                    .valueOf(entitydata.length));
            OutputStream outStream = conn.getOutputStream();
            outStream.write(entitydata);
            outStream.flush();
            outStream.close();

            Logger.info("doJsonPost: conn" + conn.getResponseCode());
            // Only a 200 status has its body read. Every other status returns "".
            if (conn.getResponseCode() == 200) {
                is = conn.getInputStream();
                baos = new ByteArrayOutputStream();
                int len;
                // Reads in 1024-byte chunks into the buffer until end of stream, then decodes the
                // whole buffer at once, so a multi-byte character split across two chunks is still
                // decoded correctly.
                while ((len = is.read(data)) != -1) {
                    baos.write(data, 0, len);
                }
                baos.flush();
                result = baos.toString();
            }
        }

        conn.disconnect();

        if (is != null){
            is.close();
        }

        if(baos != null){
            baos.close();
        }
        return result;
    }

    public static String replaceIdPlaceholders(String url){
        // Without a stored check payload or with a blank url, the url is returned untouched.
        if(isNotBlank(checkJson) && isNotBlank(url)){
            String imei = "";
            String mac = "";
            String androidid = "";
            String chipid = "";
            try{
                JSONObject jsonO = new JSONObject(checkJson);
                JSONArray jA = jsonO.optJSONArray("ids");
                // Id types 1 to 4 fill the four slots, and a later entry of the same type wins.
                // When the payload has no ids array, this loop throws, the catch logs it, and the
                // url comes back unchanged.
                for(int i = 0; i < jA.length(); i++){
                    JSONObject ids = jA.getJSONObject(i);
                    if(ids.optInt("type") == 1){
                        imei = ids.optString("id");
                    }else if(ids.optInt("type") == 2){
                        mac = ids.optString("id");
                    }else if(ids.optInt("type") == 3){
                        androidid = ids.optString("id");
                    }else if(ids.optInt("type") == 4){
                        chipid = ids.optString("id");
                    }
                }
                // A placeholder whose id type was absent is replaced by an empty string, not left
                // in place.
                if(url.contains(TRACK_URL_IMEI)){
                    url = url.replace(TRACK_URL_IMEI, imei == null ? "" : imei);
                }
                if(url.contains(TRACK_URL_MAC)){
                    url = url.replace(TRACK_URL_MAC, mac == null ? "" : mac);
                }
                if(url.contains(TRACK_URL_ANDROIDID)){
                    url = url.replace(TRACK_URL_ANDROIDID, androidid == null ? "" : androidid);
                }
                if(url.contains(TRACK_URL_CHIPID)){
                    url = url.replace(TRACK_URL_CHIPID, chipid == null ? "" : chipid);
                }

            }catch(Exception e){
                Logger.error(e);
            }
            return url;
        }else{
            return url;
        }
    }

    // 系统默认的证书校验器
    private static X509TrustManager getSystemTrustManager() {
        try {
            // Initialising with a null KeyStore makes the factory use the platform's default
            // certificate store. The first X509 manager found is returned, and null comes back if
            // none is found or setup throws.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void installSslContext() {

        // The wrapper below logs each check and then hands it to the system manager. If that
        // manager could not be obtained, both checks throw, so every TLS handshake that uses this
        // context fails.
        final X509TrustManager systemTrustManager = getSystemTrustManager();
        TrustManager[] trustAllCerts = new TrustManager[1];
        TrustManager tm = new X509TrustManager() {
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                if (systemTrustManager == null) {
                    return new X509Certificate[0];
                }
                return systemTrustManager.getAcceptedIssuers();
            }

            @Override
            public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                Logger.logWithTag("skyapp", "checkClientTrusted");
                if (systemTrustManager == null) {
                    throw new CertificateException("No system trust manager");
                }
                systemTrustManager.checkClientTrusted(certs, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                Logger.logWithTag("skyapp", "checkServerTrusted");
                if (systemTrustManager == null) {
                    throw new CertificateException("No system trust manager");
                }
                systemTrustManager.checkServerTrusted(certs, authType);
            }
        };
        trustAllCerts[0] = tm;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            // This replaces the process-wide default factory, and it does so again on every
            // doJsonPost call.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
