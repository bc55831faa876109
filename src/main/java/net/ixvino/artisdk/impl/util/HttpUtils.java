/*
 * Performs small blocking HTTP tasks on java.net connections: reading a response body as UTF-8
 * text, finding where a URL finally lands after redirects, fetching a Content-Type header, and
 * firing a request on a background thread whose reply is only logged. It also opens a URL in
 * whichever app handles a view intent. Failures are logged through Logger and turned into fallback
 * return values rather than thrown, except in openInBrowser. sendRequest is the only method that
 * uses openConnection and the only one that does not block the caller.
 */
package net.ixvino.artisdk.impl.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtils {
    private static final String TAG = "HDK:: " + HttpUtils.class.getSimpleName();

    /**
     * Each line is followed by "\n", so the result ends with a newline whenever the body is
     * non-empty. A read error keeps the text read so far, and the stream is closed in every case.
     */
    public static String readStream(InputStream stream) {
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            while((line = reader.readLine()) != null){
                sb.append(line).append("\n");
            }
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        } finally {
            try {
                stream.close();
            } catch (Exception f) {
                Logger.error(TAG, "", f);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the final URL, or the input URL when the request fails. An error status usually
     * makes getInputStream throw, so that case also falls back to the input.
     */
    public static String resolveRedirect (String url) {
        HttpURLConnection urlConnection = null;
        InputStream stream = null;
        String newURL = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.connect();
            stream = urlConnection.getInputStream();
            int statusCode = urlConnection.getResponseCode();
            // A 3xx status only reaches here when the connection did not follow the redirect
            // itself, and then Location is taken unmodified. When no Location is found, getURL
            // gives the URL the connection ended on.
            if (statusCode / 100 == 3) {
                newURL = urlConnection.getHeaderField("Location");
            }
            if (newURL == null) {
                newURL = urlConnection.getURL().toString();
            }
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        } finally {
            if ( urlConnection != null ) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    Logger.error(TAG, "", e);
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception f) {
                    Logger.error(TAG, "", f);
                }
            }
        }
        if (newURL == null) {
            return url;
        } else {
            return newURL;
        }
    }

    /**
     * Throws from startActivity when the intent cannot be started, for example when no app handles
     * it, and nothing here catches that.
     */
    public static void openInBrowser(Context context, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

    /**
     * Returns at once, because the request runs on a new thread. The body is written after connect
     * and before the response is read, and the response is only logged, so callers never learn the
     * outcome.
     */
    public static void sendRequest(final String url, final String body, final String method) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = openConnection(url);
                    connection.setRequestMethod(method);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);

                    connection.connect();
                    if (body != null) {
                        OutputStream os = connection.getOutputStream();
                        os.write(body.getBytes("UTF-8"));
                    }

                    // Nested so that a failure to read the response is logged separately from a
                    // failure to open the connection or send the body.
                    try {
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        String result = readStream(in);

                        Logger.debug(TAG, "RESPONSE: " + result);
                    } catch (IOException e) {
                        Logger.error(TAG, "FAILED to get response to " + url, e);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "FAILED to send request from " + url, e);
                } finally {
                    if(connection != null) {
                        try {
                            connection.disconnect();
                        } catch (Exception e) {
                            Logger.error(TAG, "", e);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Returns the Content-Type header of the given url, or the url itself if the request failed.
     */
    public static String getContentType(String url ) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.connect();

            // Returns null when the response has no Content-Type header, so a null result means
            // the request succeeded without that header.
            return urlConnection.getHeaderField( "Content-Type" );
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        } finally {
            if ( urlConnection != null ) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    Logger.error(TAG, "", e);
                }
            }
        }
        return url;
    }

    /**
     * Both branches open the URL the same way. A URL starting with "https" (case-sensitive) also
     * gets a cast to HttpsURLConnection, and both results are returned as HttpURLConnection.
     */
    private static HttpURLConnection openConnection(String url) throws IOException {
        if(url.startsWith("https")) {
            return (HttpsURLConnection) new URL(url).openConnection();
        } else {
            return (HttpURLConnection) new URL(url).openConnection();
        }
    }
}
