package com.evrabex.fantasyNFL.utils;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking HTTP calls for the models, run on worker threads. Each returns the response body, also
 * for 4xx/5xx answers (the body then carries "error"), or null when no answer arrives.
 */
public class NetworkUtilities {

    private static final String TAG = "NetworkUtilities";
    private static final int TIMEOUT = 15000;

    /**
     * GET with the params as a URL-encoded query string.
     */
    public static String SendHttpGet(String url, List<NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            String query = buildQuery(params);
            if (query.length() > 0) {
                url = url + (url.contains("?") ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");
            return readBody(connection);
        } catch (IOException e) {
            Log.e(TAG, "GET " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * POST with the JSON object as the request body.
     */
    public static String SendHttpPost(String url, JSONObject body) {
        HttpURLConnection connection = null;
        try {
            byte[] bytes = body.toString().getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return readBody(connection);
        } catch (IOException e) {
            Log.e(TAG, "POST " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String buildQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                query.append('=');
                query.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        return query.toString();
    }

    /**
     * The body of any answer, error statuses included; null when there is none.
     */
    private static String readBody(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
