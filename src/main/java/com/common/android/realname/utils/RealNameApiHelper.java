/*
 * Checks a name and ID number against a real-name verification web service and reports the outcome
 * through a listener. verify starts a background thread, which either builds a fixed passing
 * answer for tester pairs or calls doVerify. doVerify sends the HTTP request to the server given
 * by RealNameUtils and reads the body through read. The JSON answer is parsed into
 * VerifiedRealNameUser, and a respCode of "0000" is the only outcome reported as passed;
 * everything else, including no answer at all, goes to the failure callback.
 */
package com.common.android.realname.utils;

import android.text.TextUtils;

import com.common.android.utils.TLog;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * 阿里云实名制 api 调用
 */
public class RealNameApiHelper {

    /**
     * Both callbacks are invoked on the worker thread started by verify, not on the caller's
     * thread, so UI work inside them must be moved to the main thread.
     */
    public interface RealNameVerifyListener {
        void onRealNameVerifyPassed(VerifiedRealNameUser realNameUser);
        void onRealNameVerifyFailed(VerifiedRealNameUser realNameUser);
    }

    /***
     * goto verify
     */
    public static void verify(final String appCode ,final String name, final String idNo, final RealNameVerifyListener listener) {
        Map<String, String> querys = new HashMap<>();
        querys.put("idNo", idNo);
        querys.put("name", name);

        // Each call starts its own thread, so verify returns at once and its result arrives only
        // through the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                // For pairs that IDCardUtils.isTester accepts, no request is made and the locally
                // generated answer goes through the same parsing below.
                if (IDCardUtils.isTester(name, idNo)) {
                    //内网测试用户
                    TLog.i("RealName", "Tester Info------->>:");
                    result = generateTesterJson(name, idNo);
                } else {
                    try {
                        // An IOException leaves result null and a non-200 reply gives an empty
                        // string; both reach the failure callback with a user whose fields are all
                        // empty.
                        result = doVerify(appCode, name, idNo);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                VerifiedRealNameUser verifiedRealNameUser = null;
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    try {
                        verifiedRealNameUser = gson.fromJson(result, VerifiedRealNameUser.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
                // no answer, an error status or an unreadable answer: verification failed
                if (verifiedRealNameUser == null) {
                    verifiedRealNameUser = new VerifiedRealNameUser();
                }
                // Calling equals on the constant also copes with a null respCode when the JSON
                // carries an explicit null.
                if ("0000".equals(verifiedRealNameUser.respCode)) {
                    // A null listener is allowed; the outcome is then simply dropped.
                    if (listener != null) {
                        listener.onRealNameVerifyPassed(verifiedRealNameUser);
                    }
                } else {
                    if (listener != null) {
                        listener.onRealNameVerifyFailed(verifiedRealNameUser);
                    }
                }

            }
        }).start();

    }

    /**
     * 向阿里云发起 POST 请求
     *
     * @param host
     * @param appcode
     * @param querys  请求参数
     * @return 响应内容
     */
    private static String doPost(String host, String appcode, Map<String, String> querys) {
        BufferedReader reader = null;
        PrintWriter out = null;
        String result = "";
        try {
            URL realUrl = new URL(host);
            HttpsURLConnection connection = null;
            connection = (HttpsURLConnection) realUrl.openConnection();

            //请求的header
            Map<String, String> requestHeader = new HashMap<>();
            requestHeader.put("Authorization", "APPCODE " + appcode);
            requestHeader.put("accept", "*/*");
            requestHeader.put("connection", "Keep-Alive");
            requestHeader.put("Content-Type", "application/x-www-form-urlencoded");
            requestHeader.put("Accept-Charset", "UTF-8");

            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);

            for (String key : requestHeader.keySet()) {
                connection.setRequestProperty(key, requestHeader.get(key));
            }

            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000);

            StringBuilder postBody = new StringBuilder();
            if (querys != null) {
                Iterator<Map.Entry<String, String>> it = querys.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    postBody.append(entry.getKey()).append('=').append(entry.getValue());
                    if (it.hasNext()) {
                        postBody.append('&');
                    }
                }
            }
            out = new PrintWriter(connection.getOutputStream());
            out.print(postBody);

            out.flush();
            TLog.i("API", "conn.getResponseCode():" + connection.getResponseCode());

            reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null) {
                result += line;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Joins lines with no separator, so a body of two lines "a" and "b" becomes "ab"; closing the
     * reader also closes the stream.
     */
    private static String read(InputStream is) throws IOException {
        StringBuffer sb = new StringBuffer();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line = null;
        while ((line = br.readLine()) != null) {
            line = new String(line.getBytes(),"utf-8");
            sb.append(line);
        }
        br.close();
        return sb.toString();
    }

    /**
     * The name is URL-encoded as UTF-8 while idNo is appended as given; the base address comes
     * from manifest meta-data or the default in RealNameUtils.
     */
    private static String doVerify(String appcode, String name, String idNo) throws IOException {
        String url = RealNameUtils.getRealNameVerifyServer() + "/idenAuthentication?idNo=" + idNo + "&name=" + URLEncoder.encode(name,"UTF-8");
        URL realUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection)realUrl.openConnection();

        connection.setRequestProperty("Authorization", "APPCODE " + appcode);
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setDoOutput(true);
        connection.setDoInput(true);

        try {
            // Only status 200 yields a body; any other status returns an empty string, which
            // verify treats as a failed check, and network errors from getResponseCode propagate
            // as IOException.
            if(connection.getResponseCode() == 200) {
                return read(connection.getInputStream());
            }
            return "";
        } finally {
            // The connection is released in every case, including after a thrown IOException.
            connection.disconnect();
        }
    }

    /**
     * 仅供内网 测试用户测试
     * @return tester json from local
     */
    private static String generateTesterJson(String name, String idNo) {
        // Builds a fixed answer with respCode "0000", so tester pairs always pass; only age
        // varies, "20" when name equals the name set just below and "10" otherwise. It is
        // serialized to JSON so it takes the same parse path as a server reply.
        VerifiedRealNameUser realNameUser = new VerifiedRealNameUser();
        realNameUser.name = "张三";
        realNameUser.idNo = "110000199905060000";
        realNameUser.respMessage = "身份证信息匹配";
        realNameUser.respCode = "0000";
        realNameUser.province = "安徽省";
        realNameUser.city = "淮南市";
        realNameUser.county = "凤台县";
        realNameUser.birthday = "19990506";
        realNameUser.sex = "M";
        realNameUser.age = "张三".equals(name) ? "20" : "10";
        Gson gson = new Gson();
        return gson.toJson(realNameUser);
    }

    /**
     * Fields start as empty strings; Gson builds the object through its no-argument constructor,
     * so keys missing from the JSON keep those defaults, and a fresh instance counts as a failure
     * because of its empty respCode.
     */
    public static class VerifiedRealNameUser {
        @SerializedName("name")
        public String name = "";
        @SerializedName("idNo")
        public String idNo = "";
        @SerializedName("respMessage")
        public String respMessage = "";
        @SerializedName("respCode")
        public String respCode = "";
        @SerializedName("province")
        public String province = "";
        @SerializedName("city")
        public String city = "";
        @SerializedName("county")
        public String county = "";
        @SerializedName("birthday")
        public String birthday = "";
        @SerializedName("sex")
        public String sex = "";
        @SerializedName("age")
        public String age = "";
    }

}
