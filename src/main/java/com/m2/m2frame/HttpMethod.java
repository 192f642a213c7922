/*
 * Sends a blocking form-encoded POST to the given URL and returns the whole response body as text,
 * or null if any step throws; it keeps no state between calls.
 */
package com.m2.m2frame;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpMethod {
    public static String post(String url,List<NameValuePair> params) {
        HttpClient httpClient = null;
        HttpPost httppost =null;
        BufferedReader br = null;
        try {
            httpClient = new DefaultHttpClient();
            httppost = new HttpPost(url);
            // Each name/value pair becomes one field of an application/x-www-form-urlencoded
            // request body.
            httppost.setEntity(new UrlEncodedFormEntity(params));
            HttpResponse response = httpClient.execute(httppost);
            br = new BufferedReader(new InputStreamReader((response.getEntity().getContent())));

            String line;
            StringBuffer buffer = new StringBuffer("");
            String ls = System.getProperty("line.separator");
            while ((line = br.readLine()) != null) {
                // Every line, the last included, gets the platform separator, so a body "a\nb"
                // comes back as "a" + ls + "b" + ls.
                buffer.append(line+ ls);
            }
            br.close();
            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
            if (br != null){
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only after an exception was caught and printed, so callers must handle null.
        return null;

    }
}
