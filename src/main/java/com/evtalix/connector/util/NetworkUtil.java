/*
 * Performs a blocking HTTP GET and returns the whole body decoded as UTF-8, or null on a non-200
 * status or any exception. The connection is disconnected in the finally block whenever one was
 * opened.
 */
package com.evtalix.connector.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单 HTTP 请求; 须在工作线程调用
 */
public class NetworkUtil {

    /**
     * GET 请求, 返回响应内容; 失败时返回 null
     */
    public static String sendGetRequest(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            // Any status other than 200 counts as failure, including other 2xx codes such as 204.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                H5GameLog.showLogW("sendGetRequest -> responseCode:" + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Reads in 4096-byte chunks until read returns -1 at end of stream, so a body of any
            // length is collected.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            H5GameLog.showLogW("sendGetRequest -> " + e.toString());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
