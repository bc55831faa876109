package net.ixvino.artisdk.impl.plugin;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;
import java.util.ArrayList;

import net.ixvino.artisdk.api.AMInitParams;
import net.ixvino.artisdk.impl.report.ErrorReporter;
import net.ixvino.artisdk.impl.util.FormatUtil;
import net.ixvino.artisdk.impl.util.GeoPoint;
import net.ixvino.artisdk.impl.util.HdkConfig;
import net.ixvino.artisdk.impl.util.JavascriptCalls;
import net.ixvino.artisdk.impl.util.Logger;

import org.json.JSONObject;

public class HdkWebView extends WebView implements AdController
{
  private static final String TAG = "HDK:: " + HdkWebView.class.getSimpleName();

  private static final String HDK_PROTOCOL = "hdk://";

  private static final String PLUGIN_URL = HdkConfig.getProtocol() + "://cdn.adhost.example/CDN/hdk/HDKPlugin.html";

  private boolean initialized;
  private AMInitParams initParams;
  private PluginListener listener;
  /**
   * Computed once when the class loads, so the cache-buster timestamp is fixed for the process and
   * shared by every instance. It must stay declared after PLUGIN_URL, whose value is not a
   * compile-time constant and would otherwise still be null here.
   */
  private static String cachedPluginUrl = getHdkPluginUrl();

  public HdkWebView(Context context)
  {
    super(context);
  }

  private void onWebViewError(WebView view, int code, String desc, String failingUrl) {
    Logger.error(TAG, "onWebViewError:\nError Code: " + code + "\nError Description: " + desc + "\nFailing Url: " + failingUrl);
    if(listener!=null) listener.onWebViewError(view, code, desc, failingUrl);
  }

  /**
   * Failures while building the call string are logged and the call is dropped; sendJson and
   * sendEvent behave the same way.
   */
  private void sendList(String function, ArrayList arr)
  {
    try
    {
      postLoadUrl(JavascriptCalls.buildCallWithList(function, arr));
    }
    catch (Exception e) {
      Logger.error(TAG, "", e);
    }
  }

  private void sendJson(String function, JSONObject json)
  {
    try
    {
      postLoadUrl(JavascriptCalls.buildCallWithJson(function, json));
    }
    catch (Exception e) {
      Logger.error(TAG, "", e);
    }
  }

  /**
   * WebView methods must be called on the UI thread, so every JavaScript call and the plugin load
   * are queued on the main looper. A load that throws is reported through ErrorReporter with the
   * failing URL rather than rethrown.
   */
  private void postLoadUrl(final String url) {
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      @Override
      public void run() {
        try
        {
          loadUrl(url);
        }
        catch (Exception e) {
          ErrorReporter errorReporter = new ErrorReporter(getContext());
          errorReporter.sendError("Failed to load: " + url + ":\n" + e.getMessage());
        }
      }
    });
  }

  private boolean handleUrl(final String url) {
    return processHdkUrl(FormatUtil.substringFrom(url, HdkWebView.HDK_PROTOCOL));
  }

  public void configure(AMInitParams initParams)
  {
    this.initParams = initParams;

    setBackgroundColor(Color.TRANSPARENT);
    getSettings().setLoadsImagesAutomatically(true);
    getSettings().setJavaScriptEnabled(true);
    getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

    this.setHorizontalScrollBarEnabled(false);
    this.setVerticalScrollBarEnabled(false);

    this.setWebViewClient(new WebViewClient() {
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logger.debug(TAG, "onPageFinished: "+url);
        try {
          if( !initialized ) sendInit();
          else handleUrl(url);
        }
        catch (Exception e) {
          // Exceptions from init or command handling are reported as ERROR_UNKNOWN errors for the
          // finished URL.
          onWebViewError(view, WebViewClient.ERROR_UNKNOWN, e.getMessage(), url);
        }

      }

      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Logger.debug(TAG, "onPageStarted: " + url);
      }

      @SuppressWarnings("all")
      public void onReceivedError(WebView view, int errorCode, final String description, final String failingUrl)
      {
        onWebViewError(view, errorCode, description, failingUrl);
      }

      // Overload for API 23 and above; older devices use the one above, which hears only the
      // main frame. Both end in onWebViewError; here only the main frame's errors do.
      @TargetApi(23)
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
      {
        if (request.isForMainFrame())
          onWebViewError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
      }

      // Both overloads defer to handleUrl; returning true tells the WebView the app has handled
      // the URL and that it should not load it.
      @SuppressWarnings("all")
      @Override
      @TargetApi(21)
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        return handleUrl(uri.toString());
      }

      @SuppressWarnings("all")
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, final String url)
      {
        return handleUrl(url);
      }

    });

    // Remote debugging of the page is turned on only for debuggable builds on API 19 or later,
    // where the call exists.
    if (Build.VERSION.SDK_INT >= 19
        && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
      WebView.setWebContentsDebuggingEnabled(true);
    }

    // initParams must not be null: it is dereferenced here and again by sendInit.
    Log.d(TAG, "HDK INIT PARAMS: " + initParams.toJSONObject().toString());
  }

  private void sendInit() {
    JSONObject json = initParams.toJSONObject();
    Logger.debug(TAG, "+++++ init(" + json.toString() + ")");
    sendJson("init", json);
    // Set once the init call has been queued, not once the page has run it.
    initialized = true;
  }

  private boolean processHdkUrl(String url)
  {
    // Before init, returning false lets the WebView load the URL normally.
    if( !initialized ) return false;

    if (url.toLowerCase().startsWith(HDK_PROTOCOL))
    {
      String decodedUrl;
      try
      {
        decodedUrl = URLDecoder.decode(url, "UTF-8");
        Log.d(TAG, "processHdkUrl: " + decodedUrl);
      }
      catch (Exception e)
      {
        Logger.error(TAG, "URL decoding FAILED:\n", e);
        // A decoding failure returns false, so the WebView goes on to load the URL.
        return false;
      }

      // Command is everything after the protocol
      String foundCommand = decodedUrl.substring(HDK_PROTOCOL.length());

      if (this.listener != null) {
        this.listener.onHdkCommand(foundCommand);
      }
    } else Logger.debug(TAG, "NOT HDK Format: " + url);
    return true;
  }

  private void sendEvent(String function){
    try
    {
      postLoadUrl(JavascriptCalls.buildCall(function));
    }
    catch (Exception e) {
      Logger.error(TAG, "", e);
    }
  }

  /**
   * Creates the URL for the HDKPlugin
   * @return String
   */
  private static String getHdkPluginUrl()
  {
    // Writes the static field as well as returning it. The result is PLUGIN_URL, then "?cb=" with
    // the current time in milliseconds (e.g. "?cb=123456"), then whatever HdkConfig.getConfigText
    // returns.
    cachedPluginUrl = PLUGIN_URL;

    // Add cache buster to the tail of the URL
    cachedPluginUrl += ("?cb=" + System.currentTimeMillis());

    // Add arguments to the tail of the URL
    cachedPluginUrl += HdkConfig.getConfigText();
    return cachedPluginUrl;
  }

  public void setAdCoverWebViewListener(PluginListener listener) {
    this.listener = listener;
  }

  /**
   * Hides the view and drops the listener; the WebView itself is not destroyed, so later commands
   * and errors are logged but reach no one.
   */
  public void release()
  {
    setVisibility(View.GONE);
    listener = null;
  }

  @Override
  public void stopAdBreak() {
    Logger.debug(TAG, "+++++ stopAdBreak");
    sendEvent("stopAdBreak");
  }

  @Override
  public void startAdBreak(float durationSec) {
    Logger.debug(TAG, "+++++ startAdBreak(" + durationSec + ")");
    ArrayList<Object> args = new ArrayList<>();
    args.add(durationSec);
    sendList("startAdBreak", args);
  }

  @Override
  public void updateVideoAdTime(float currentSec, float totalSec) {
    // Calls with a total of zero or less send nothing: (3.0, 0.0) is dropped, while (3.0, 30.0) is
    // sent with both values.
    if (totalSec > 0) {
      Logger.debug(TAG, "+++++ updateVideoAdTime(" + currentSec + ", " + totalSec + ")");
      ArrayList<Object> args = new ArrayList<>();
      args.add(currentSec);
      args.add(totalSec);
      sendList("updateVideoAdTime", args);
    }
  }

  @Override
  public void updateVideoState(String state) {
    Logger.debug(TAG, "+++++ updateVideoState(" + state + ")");
    ArrayList<Object> args = new ArrayList<>();
    args.add(state);
    sendList("updateVideoState", args);
  }

  @Override
  public void reset(AMInitParams params) {
    // Replaces the stored parameters and sends reset directly; initialized stays true, so the page
    // does not get a second init.
    initParams = params;
    JSONObject json = initParams.toJSONObject();
    Logger.debug(TAG, "+++++ reset(" + json.toString() + ")");
    sendJson("reset", json);
  }

  @Override
  public void reportLocation(GeoPoint geo) {
    JSONObject json = geo.toJSONObject();
    Logger.debug(TAG, "+++++ reportLocation(" + json.toString() + ")");
    sendJson("reportLocation", json);
  }

  /**
   * Posted to the main thread, so this can be called from any thread; the page's first finished
   * load then triggers sendInit.
   */
  public void loadPlugin(){
    Log.d(TAG, "HDK Plugin URL: " + cachedPluginUrl);
    postLoadUrl(cachedPluginUrl);
  }

  @Override
  public void updateVideoTime(float timeSec) {
    Logger.debug(TAG, "+++++ updateVideoTime("+timeSec+")");
    ArrayList<Object> args = new ArrayList<>();
    args.add(timeSec);
    sendList("updateVideoTime", args);
  }

  @Override
  public void adError(String message)
  {
    Logger.debug(TAG, "+++++ adError("+message+")");
    ArrayList<Object> args = new ArrayList<>();
    args.add(message);
    sendList("adError", args);
  }

  public void setCustomFrame(Rect frame) {
    requestLayout();
  }

}
