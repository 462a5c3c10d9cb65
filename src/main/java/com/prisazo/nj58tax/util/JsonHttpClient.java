/*
 * Performs blocking HTTP calls that return parsed JSON, or null on any connection, read or parse
 * failure. Each call builds a fresh client with 5000 ms connect and socket timeouts. If AppLog
 * holds a login cookie, it is sent as a name=value Cookie header. postJson is also where that
 * cookie is captured: after a POST it stores the response cookie named user in AppLog, so a login
 * request must come before calls that need the session.
 */
package com.prisazo.nj58tax.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHttpClient {

    /**
     * Timeouts are in milliseconds and are shared by all three methods.
     */
    private static int connectTimeout = 5000;
    private static int socketTimeout = 5000;

    /**
     * Issues a GET and parses the whole body as one JSON object.
     */
    public static JSONObject fetchJsonObject(String url) {
        InputStream is = null;

        try {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
            HttpConnectionParams.setSoTimeout(params, socketTimeout);

            HttpClient client = new DefaultHttpClient(params);
            HttpGet req = new HttpGet(url);
            if (AppLog.loginCookie != null) {
                // Only the stored cookie's name and value are sent, without its domain or path
                // attributes.
                req.addHeader("Cookie", AppLog.loginCookie.getName() + "=" + AppLog.loginCookie.getValue());
            }

            // The status code is never examined, so any reply whose body parses as JSON is
            // returned the same way.
            HttpResponse resp = client.execute(req);

            HttpEntity entity = resp.getEntity();
            is = entity.getContent();
        } catch (Exception e) {
            // Any exception from setup or execution, including an unreachable host or a timeout,
            // ends here and yields null.
            AppLog.logError(JsonHttpClient.class.toString(), "Connection/Socket exception: " + e.toString());
            return null;
        }

        String jText = null;
        // readLine strips line endings, so each line gets a newline back before the whole body is
        // parsed.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8)) {
            StringBuilder builder = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }

            is.close();
            jText = builder.toString();
        } catch (Exception e) {
            return null;
        }

        JSONObject json = null;
        try {
            // A body that is not a JSON object, such as an array or an error page, leaves json
            // null.
            json = new JSONObject(jText);
        } catch (JSONException ignored) {

        }
        return json;
    }

    /**
     * Sends jsonObject as a UTF-8 JSON body; a null jsonObject throws inside the try and so also
     * returns null.
     */
    public static JSONObject postJson(String url, JSONObject jsonObject) {
        InputStream is = null;

        try {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
            HttpConnectionParams.setSoTimeout(params, socketTimeout);

            DefaultHttpClient client =  new DefaultHttpClient(params);

            // A new cookie store per call, together with the easy policy, collects the cookies
            // this response sets so they can be read after execute.
            BasicCookieStore cookieStore = new BasicCookieStore();
            client.setCookieStore(cookieStore);
            client.getCookieSpecs().register("easy", new EasyCookieSpecFactory());
            client.getParams().setParameter(ClientPNames.COOKIE_POLICY, "easy");

            HttpPost post = new HttpPost(url);

            post.setEntity(new StringEntity(jsonObject.toString(), HTTP.UTF_8));
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            post.addHeader("charset", HTTP.UTF_8);
            if (AppLog.loginCookie != null) {
                post.addHeader("Cookie", AppLog.loginCookie.getName() + "=" + AppLog.loginCookie.getValue());
            }

            HttpResponse resp = client.execute(post);

            HttpEntity entity = resp.getEntity();
            is = entity.getContent();

            // get cookie
            List<Cookie> cookieList = client.getCookieStore().getCookies();
            for (int i = 0; i < cookieList.size(); i++) {
                AppLog.logInfo(JsonHttpClient.class.toString(), "cookie => " + cookieList.get(i).getName());
                // If several cookies are named user, the last one in the store wins; when none is,
                // the earlier login cookie is kept.
                if ("user".equals(cookieList.get(i).getName())) {
                    AppLog.loginCookie = cookieList.get(i);
                    AppLog.logInfo(JsonHttpClient.class.toString(), "Login cookie is => " + AppLog.loginCookie.getName());
                }
            }
        } catch (Exception e) {
            AppLog.logError(JsonHttpClient.class.toString(), "Connection/Socket exception: " + e.toString());
            return null;
        }

        String jText = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8)) {
            StringBuilder builder = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }

            is.close();
            jText = builder.toString();
        } catch (Exception e) {
            return null;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(jText);
        } catch (JSONException ignored) {
        }
        return json;
    }

    /**
     * Same flow as fetchJsonObject, but the body must parse as a JSON array, so an object reply
     * yields null.
     */
    public static JSONArray fetchJsonArray(String url) {
        InputStream is = null;

        try {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
            HttpConnectionParams.setSoTimeout(params, socketTimeout);

            HttpClient client = new DefaultHttpClient(params);
            HttpGet req = new HttpGet(url);
            if (AppLog.loginCookie != null) {
                req.addHeader("Cookie", AppLog.loginCookie.getName() + "=" + AppLog.loginCookie.getValue());
            }

            HttpResponse resp = client.execute(req);

            HttpEntity entity = resp.getEntity();
            is = entity.getContent();
        } catch (Exception e) {
            AppLog.logError(JsonHttpClient.class.toString(), "Connection/Socket exception: " + e.toString());
            return null;
        }

        String jText = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8)) {
            StringBuilder builder = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }

            is.close();
            jText = builder.toString();
        } catch (Exception e) {
            return null;
        }

        JSONArray json = null;
        try {
            // An empty body throws a JSONException here and so also returns null.
            json = new JSONArray(jText);
        } catch (JSONException ignored) {

        }
        return json;
    }

}
