/*
 * Parses a JSON text into a message with a type, a name and an optional list of name/value params,
 * and lets callers look up a param by name. Parsing happens once, in the constructor; a JSON error
 * is logged and leaves the fields unset instead of throwing.
 */
package net.ixvino.artisdk.impl.plugin2;

import java.util.ArrayList;

import net.ixvino.artisdk.impl.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginMessage {
    private static final String TAG = "HDK:: " + PluginMessage.class.getSimpleName();
    private String type;
    private String name;
    private ArrayList<PluginParam> params;

    public PluginMessage(String message) {
        parse(message);
    }

    public String getName() {
        return name;
    }

    /**
     * Throws nothing: a missing "type" or "name" stops parsing at that point with a log entry, so
     * name may stay null.
     */
    void parse(String jsonMessage) {
        try {
            JSONObject jsonObject = new JSONObject(jsonMessage);
            this.type = jsonObject.getString("type");
            this.name = jsonObject.getString("name");
            if (jsonObject.has("params")) {
                JSONArray jsonArray = jsonObject.getJSONArray("params");
                if (jsonArray != null) {
                    // A "params" key creates the list even when no entry qualifies, so getParam
                    // then searches an empty list.
                    this.params = new ArrayList<PluginParam>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each entry is parsed on its own, so a malformed entry is logged and
                        // skipped without losing the others. Entries lacking "name" or "value" are
                        // dropped silently.
                        try {
                            JSONObject paramJson = jsonArray.getJSONObject(i);
                            if (paramJson != null && paramJson.has("name") && paramJson.has("value")) {
                                String sName = paramJson.getString("name");
                                String sValue = paramJson.getString("value");
                                this.params.add(new PluginParam(sName, sValue));
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, "", e);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, "AMEntityHdkPluginMsg: Error parsing JSON " + jsonMessage);
        }
    }

    /**
     * Searches case-insensitively in order and returns the first match, so with duplicate names
     * the earliest wins; returns null when params were absent or nothing matches.
     */
    public PluginParam getParam(String paramName) {
        PluginParam result = null;

        if (this.params != null) {
            for (int i = 0; i < params.size() && result == null; i++) {
                PluginParam p = this.params.get(i);
                if (p.getName().equalsIgnoreCase(paramName)) {
                    result = p;
                }
            }
        }

        return result;
    }

}
