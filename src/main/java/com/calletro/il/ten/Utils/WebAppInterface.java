/*
 * Receives JSON strings from JavaScript in the article WebView and turns them into app actions
 * through static instances such as MainActivity.mInstance and ArticleTab.mInstance. showWebToast
 * either opens a VOD item, first closing any related-episodes or live fragment, or builds the live
 * stream URL and adds the live tab. webPageUpdated records the loaded page's state in public
 * static flags and share data, then refreshes the action bar after 100 ms. sendInterstatialAd
 * requests an interstitial only when no player fragment is shown. Methods called from JavaScript
 * run on a WebView background thread, so UI work is posted to the main thread.
 */
package com.calletro.il.ten.Utils;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.calletro.il.ten.EntryActivity;
import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.fragments.ArticleTab;
import com.calletro.il.ten.fragments.LiveTab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exposed javascript method calls to the webView.
 */
public class WebAppInterface {

    /**
     * The context argument is ignored; every action goes through static instances instead.
     */
    public WebAppInterface(Context mContext){

    }

    /**
     * Called from the web page to open a VOD item or the live player.
     *
     * @param idString JSON Object string coming from the web page
     * @throws JSONException
     */
    @JavascriptInterface
    public void showWebToast(String idString) throws JSONException {
        Log.d("Article", "showWebToast: " + idString);
        // Malformed JSON throws a JSONException back to the calling script before anything
        // changes.
        final JSONObject jObject = new JSONObject(idString);
        try {
            // IsLive is compared as text, so only the exact string "false" takes the VOD branch.
            // If the key is missing, the JSONException lands in the catch below, which also treats
            // the item as VOD.
            if (jObject.getString("IsLive").equals("false")) {
                // The order matters to clickoncontentimage: title, subtitle, season id, video id,
                // then the article URL currently shown.
                String[] temp = new String[]{
                    jObject.getString("Title"),
                    jObject.getString("SubTitle"),
                    jObject.getString("SeasonId"),
                    jObject.getString("VideoId"),
                    ArticleTab.getCurrentURL()
                };

                // remove the vod episodes fragment or else the live player fragment.
                if ((MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null) && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) {
                    // At most one of the two fragments is removed per call.
                    // commitAllowingStateLoss lets the commit go through even after the activity
                    // has saved its state.
                    MainActivity.mInstance.getSupportFragmentManager().beginTransaction().
                            remove(MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).commitAllowingStateLoss();
                }
                else if ((MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null) && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {
                    MainActivity.mInstance.getSupportFragmentManager().beginTransaction().
                            remove(MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).commitAllowingStateLoss();
                }

                // Set on the calling thread, before the UI task is queued.
                GlobalConfig.STATE_PLAYER_CURRENT = 1;
                MainActivity.mInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("firebase", "run: 68");
                        MainActivity.mInstance.clickoncontentimage(temp);
                    }
                });
            }else{
                // The parts are joined with no separator before "serverType", so LiveUrl must
                // already end in "?" or "&". For example, "player?" with ServerType "2", ch "5"
                // and isSocket "true" gives "player?serverType=2&ch=5&isSocket=true". A missing
                // key throws and falls into the VOD catch below.
                LiveTab.LIVE_URL = jObject.getString("LiveUrl")

                        .concat("serverType=" + jObject.getString("ServerType"))
                        .concat("&ch=" + jObject.getString("ch"))
                        .concat("&isSocket=" + jObject.getString("isSocket"));

                MainActivity.mInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.mInstance.addLiveTab(500);
                    }
                });
            }
        }catch(JSONException e){
            // Reached for any JSONException in the try, including a live item with a missing key.
            // If Title, SubTitle, SeasonId or VideoId is also missing, the exception leaves the
            // method.
            String[] temp = new String[]{
                    jObject.getString("Title"),
                    jObject.getString("SubTitle"),
                    jObject.getString("SeasonId"),
                    jObject.getString("VideoId"),
                    ArticleTab.getCurrentURL()
            };

            // remove the vod episodes fragment or else the live player fragment.
            if ((MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null) && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) {
                MainActivity.mInstance.getSupportFragmentManager().beginTransaction().
                        remove(MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).commitAllowingStateLoss();
            }
            else if ((MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null) && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {
                MainActivity.mInstance.getSupportFragmentManager().beginTransaction().
                        remove(MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).commitAllowingStateLoss();
            }

            GlobalConfig.STATE_PLAYER_CURRENT = 1;
            MainActivity.mInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("firebase", "run: WebInterface 92");
                    MainActivity.mInstance.clickoncontentimage(temp);
                }
            });
        }
    }

    /**
     * Public static page state, overwritten on each webPageUpdated call. IS_ARTICLE is written
     * before isPromoted is read, so a failed parse can leave the flags partly updated.
     */
    public static boolean IS_ARTICLE = false;

    public static boolean IS_PROMOTED = false;

    public static boolean IS_TWITTER = false;

    /**
     * Called from javascript when the web page is loaded contains additional data to determine the curernt page state.
     *
     * @param jsonResponse JSON Object string responded from the web page after it's loaded.
     * @throws JSONException
     */
    @JavascriptInterface
    public void webPageUpdated(String jsonResponse) throws JSONException {
        Log.d("Article", "webPageUpdated: " + jsonResponse);
        // String.valueOf turns null into the text "null", which does not parse as an object and
        // throws a JSONException.
        JSONObject jsonObject = new JSONObject(String.valueOf(jsonResponse));
        final String url = jsonObject.getString("url");
        // url, isArticle, isPromoted and isTwitter are required; a missing one throws out of the
        // method and keeps whatever flags were already written.
        boolean isAticleState = jsonObject.getBoolean("isArticle");

        IS_ARTICLE = isAticleState;
        final boolean isPromoted = IS_PROMOTED = jsonObject.getBoolean("isPromoted");
        final boolean isTwitter = IS_TWITTER = jsonObject.getBoolean("isTwitter");

        // isFiltered is optional; without it the filter button is left as it was.
        try {
            toggleFilterButton(jsonObject.getBoolean("isFiltered"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (isAticleState) {
            // Parsing the toString of articleData accepts it either as a nested object or as a
            // string holding JSON.
            JSONObject articleObject = new JSONObject(jsonObject.get("articleData").toString());
            String articleShareUrl = articleObject.getString("shareUrl");
            ArticleTab.setmCurrentURL(articleShareUrl);

            //Setup title for message
            String articleTitle = articleObject.getString("title");
            String articleSubtitle = articleObject.getString("subTitle");

            //Update share data
            MainActivity.mInstance.shareData[0] = articleShareUrl;
            MainActivity.mInstance.shareData[1] = articleSubtitle;
            MainActivity.mInstance.shareData[2] = articleTitle;
        }

        // Posting to the web view runs the action bar changes on the main thread after 100 ms; the
        // locals it uses are captured as finals.
        ArticleTab.mInstance.getmArticleWebView().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The page reports a path relative to the home page URL.
                GlobalConfig.CURRENT_WEB_URL = ArticleTab.mHomePageUrl + url;
                if (!isPromoted && !isTwitter) {
                    // The action bar is rebuilt only when the related-episodes fragment is not
                    // added or the player is resized, and the same must hold for the live
                    // fragment. For example, with LIVETAB added and IS_PLAYER_RESIZED false,
                    // nothing changes.
                    if ((((MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null &&
                            MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) == false
                            || GlobalConfig.IS_PLAYER_RESIZED) && ((MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null &&
                            MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) == false || GlobalConfig.IS_PLAYER_RESIZED) ) ) {

                        if (isAticleState) {
                            MainActivity.mInstance.setupWebActionBar();
                        } else {
                            MainActivity.mInstance.setupActionBar();
                        }
                    }
                }else{
                    // Promoted and Twitter pages get the back-option toolbar instead.
                    MainActivity.mInstance.setupToolbarWithBackOption(false);
                }
            }
        }, 100);

        try {
            // Runs on the script's thread; any failure is only logged.
            ArticleTab.mInstance.finishRefreshing();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @JavascriptInterface
    public void sendInterstatialAd(){
        MainActivity.mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interstitial is requested only when neither the VODRELATED nor the
                    // LIVETAB fragment is added; any error is logged.
                    if (((MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null &&
                            MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) == false) && (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null &&
                            MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) == false) {
                        EntryActivity.mInstance.requestNewInterstitial();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Called whether or not the ad was requested and even when the check threw.
                MainActivity.mInstance.hideActionBar(false);
            }
        });
    }

    private void toggleFilterButton(boolean isFiltered) {
        // Paints the filter button from the page's isFiltered value.
        MainActivity.mInstance.paintFilterBtn(isFiltered);
    }

}
