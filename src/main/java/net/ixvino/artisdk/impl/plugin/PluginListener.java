/*
 * Callbacks from the plugin web view: its commands and page-load errors.
 */
package net.ixvino.artisdk.impl.plugin;

import android.webkit.WebView;

public interface PluginListener
{
  void onHdkCommand(String command);
  void onWebViewError(WebView webView, int errorCode, String description, String failingUrl);
}
