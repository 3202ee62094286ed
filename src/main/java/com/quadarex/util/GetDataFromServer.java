/*
 * Opens a URL with a User-Agent that describes the app and the device, then returns the response
 * stream. It returns null when the URL is malformed or when connecting or reading throws, so the
 * caller must check for null and must close the stream.
 */
package com.quadarex.util;

import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public abstract class GetDataFromServer {

    public static final InputStream getData(String url) {
        InputStream inputStream = null;        
        try {
            URL getUrl = new URL(url);
            URLConnection urlConnection = getUrl.openConnection();
            // Builds "Alilive/2.3.3/AliLive_Normal (Linux; Android <release>; <manufacturer>
            // Build/<id>)" from the constants and the device's Build fields.
            String userAgent = String.format(
                    "%s/%s/%s (Linux; Android %s; %s Build/%s)",
                    Constant.APP_NAME,
                    Constant.APP_VERSION,
                    Constant.APP_CHANNEL,
                    Build.VERSION.RELEASE,
                    Build.MANUFACTURER, 
                    Build.ID);  
            urlConnection.setRequestProperty("User-Agent", userAgent);
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }
}
