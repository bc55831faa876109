/*
 * Builds one plain text block from a terms-of-service JSON object. It takes the title, the
 * "stitle" subtitle and an optional "t_text" body, each followed by a blank line. Then it adds
 * every entry of the "paragrafs" object, in key order "1", "2", and so on, as a numbered
 * paragraph. Most pieces have their first comma removed, and every brace is stripped from the
 * finished text.
 */
package com.calletro.il.ten.Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the JSON object passed in; getParsedData reads it again on each call and keeps no
 * result between calls.
 */
class TermsOfServiceParser extends ConfigParser {

    String mFileName = "";

    private JSONObject mMainObject;

    String TAG = getClass().getSimpleName();

    TermsOfServiceParser(JSONObject pMainObject) {
        mMainObject = pMainObject;
    }

    public String getParsedData(){
        final StringBuilder mRawData = new StringBuilder();
        HashMap<String, String> mTempList = new LinkedHashMap<>();
        JSONObject paragraphObject = null;

        try {
            mTempList.put("title", mMainObject.getString("title").replaceFirst(",", "") + "\n\n");
            mRawData.append(mTempList.get("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            mTempList.put("subtitle", mMainObject.getString("stitle").replaceFirst(",", "") + "\n\n");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mRawData.append(mTempList.get("subtitle"));

        // "t_text" is optional: any failure here is swallowed silently, while failures on the
        // title and subtitle are printed.
        try {
            mTempList.put("ttext", mMainObject.getString("t_text") + "\n\n");
            mRawData.append(mTempList.get("ttext"));
        } catch (Exception e) {

        }

        try {
            paragraphObject = mMainObject.getJSONObject("paragrafs");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Keys are read as the decimal strings 1 through length, so an object with three entries
        // is expected to use the keys "1", "2" and "3".
        for (int i=1; i < paragraphObject.length() + 1; i++) {
            try {
                // A plain string value becomes "n.    text". An object value is read first as
                // "sstitle" plus "sparagrafs" and, if either key is missing, as "stitle" plus
                // "text", with title and body on separate lines.
                if (!(paragraphObject.get(String.valueOf(i)) instanceof JSONObject)){
                    mTempList.put(String.valueOf(i), String.valueOf(i) + ". " + "   " + paragraphObject.getString(String.valueOf(i)).replaceFirst(",", "") + "\n\n");
                } else {
                    try {
                        mTempList.put(String.valueOf(i),
                                String.valueOf(i) + ". " + "   " + ((JSONObject) paragraphObject.get(String.valueOf(i))).
                                        getString("sstitle").replaceFirst(",", "") + "\n" +
                                        ((JSONObject) paragraphObject.get(String.valueOf(i))).getString("sparagrafs").replaceFirst(",", "") + "\n\n");

                    } catch (JSONException e) {
                            mTempList.put(String.valueOf(i), String.valueOf(i) + ".  " +
                                    "  " + paragraphObject.getJSONObject(String.valueOf(i)).getString("stitle").replaceFirst(",", "") + "\n" +
                                    paragraphObject.getJSONObject(String.valueOf(i)).getString("text").replaceFirst(",", "") + "\n\n");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mRawData.append(mTempList.get(String.valueOf(i)));
        }

        // Removing every "{" and "}" also strips braces that appear inside the source text itself.
        return mRawData.toString().replace("}", "").replace("{", "");
    }
}
