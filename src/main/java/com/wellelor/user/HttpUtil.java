/*
 * Sends a form-encoded POST to a URL and returns the response body as one string. The caller
 * passes the body already encoded, and it is written only when it is not blank. The status code
 * then decides the result: the body text for 200, null for any other code, and an empty or partial
 * string when an exception is caught.
 */
package com.wellelor.user;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Http访问公用方法
 */
public class HttpUtil {

    public static String postForm(String urlString, String param) {
        String result = "";
        PrintWriter out = null;
        BufferedReader in = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "utf-8");
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setDoInput(true);

            conn.setReadTimeout(25 * 1000);
            conn.setConnectTimeout(25 * 1000);

            // A null or whitespace-only param skips opening the output stream, so the request goes
            // out with no body.
            if (param != null && !param.trim().equals("")) {
                // 获取URLConnection对象对应的输出流
                out = new PrintWriter(conn.getOutputStream());
                // 发送请求参数
                out.print(param);
                // flush输出流的缓冲
                out.flush();
            }
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 定义BufferedReader输入流来读取URL的响应
                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String line;
                // readLine strips line endings, so a body of "a\nb" comes back as "ab".
                while ((line = in.readLine()) != null) {
                    result += line;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            // Failures such as a malformed URL or a timeout land here. The method then returns
            // whatever result held, which is "" if nothing was read yet.
            e.printStackTrace();
        } finally { // 使用finally块来关闭输出流、输入流
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }


}
