/*
 * Keeps SDK settings in one private SharedPreferences file through a process-wide instance. String
 * entries are stored under their own keys, and their names are also added to an indexed key list
 * (a count plus numbered items), which getInfo walks to rebuild the map. Typed settings such as
 * timeouts, flags and location use fixed keys outside that list. Names in the list are only ever
 * added, never removed, so values that were removed are skipped on read rather than unlisted.
 */
package net.ixvino.artisdk.impl.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class PreferenceStore {
    private static final String TAG = "HDK:: "+ PreferenceStore.class.getSimpleName();

    /**
     * Guards creation of the shared instance, so concurrent first calls build only one.
     */
    private static final Object lock = new Object();
    private static PreferenceStore instance;
    private Context context;
    private SharedPreferences prefs;

    private PreferenceStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("net.ixvino.amsdk.IxviNoPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Get singleton instance
     *
     * @return class instance
     */
    public static PreferenceStore getInstance(Context context) {
        // The preferences file is opened from the context of the first call only. Later calls just
        // replace the stored context field.
        synchronized (lock) {
            if (instance == null) {
                instance = new PreferenceStore(context);
            }
            instance.context = context;
            return instance;
        }
    }

    /**
     * Save string collection to preferences, merged with the already stored one.
     *
     * @param collection [IN] string collection to be persisted in preferences, can be null
     * @param iniKey     [IN] preference key for main entry (count of items)
     * @param varKey     [IN] preference key for item entry
     */
    private void saveList(Collection<String> collection, String iniKey, String varKey) {
        try {
            SharedPreferences.Editor e = prefs.edit();

            if (collection != null) {
                // Merges into the stored list: new names are appended after the old ones in order,
                // and any name already stored is skipped. For example, stored [uuid, adid] plus
                // [adid, foo] becomes [uuid, adid, foo], written as count 3 and items 0 to 2.
                Collection<String> oldCollection = loadList(iniKey, varKey);
                if (oldCollection.size() != 0) {
                    for (String newValue : collection) {
                        if (!oldCollection.contains(newValue)) {
                            oldCollection.add(newValue);
                        }
                    }
                    collection = oldCollection;
                }

                // Items past the count are never read. When a stored list exists, the merged list
                // is never shorter than it, so every numbered item within the new count is
                // rewritten.
                e.putInt(iniKey, collection.size());

                int index = 0;

                for (String key : collection) {
                    e.putString(varKey + index, key);
                    ++index;
                }
            }
            e.apply();
        } catch (Exception ex) {
            Logger.error(TAG, "", ex);
        }
    }

    /**
     * Load string collection from preferences.
     *
     * @param iniKey [IN] preference key for main entry (count of items)
     * @param varKey [IN] preference key for item entry
     * @return string list, cannot be null
     */
    private Collection<String> loadList(String iniKey, String varKey) {
        Collection<String> list = new ArrayList<>();
        try {
            int size = prefs.getInt(iniKey, 0);

            if (size > 0) {
                for (int i = 0; i < size; ++i) {
                    // An item missing from the file is read as an empty string, so the result
                    // always has exactly count entries.
                    list.add(prefs.getString(varKey + i, ""));
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "", ex);
        }
        return list;
    }

    /**
     * Save info to preferences.
     *
     * @param aInfo [IN] info to be persisted (Key-Value pairs), can be null
     */
    public void saveInfo(HashMap<String, String> aInfo) {
        try {
            if (aInfo != null) {
                // This editor is separate from the one in saveList. The key list is applied first,
                // then the values, as two writes.
                SharedPreferences.Editor e = prefs.edit();
                Collection<String> col = aInfo.keySet();

                saveList(col, "ListOfInfoKeysCount", "ListOfInfoKeysItem");

                for (String key : col) {
                    // A null value removes this key from SharedPreferences, while its name stays
                    // in the key list.
                    e.putString(key, aInfo.get(key));
                }
                e.apply();
            }
        } catch (Exception ex) {
            Logger.error(TAG, "", ex);
        }
    }

    public void saveSessionInfo(String uuid, String syncState) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        map.put("synchronized", syncState);
        saveInfo(map);
    }

    /**
     * Get stored info from preferences
     *
     * @return stored info (Key-Value pairs)
     */
    public HashMap<String, String> getInfo() {
        HashMap<String, String> info = new HashMap<>();
        try {
            Collection<String> col = loadList("ListOfInfoKeysCount", "ListOfInfoKeysItem");

            for (String key : col) {
                // Keys whose value is gone, such as after removeInfo or a null save, are left out
                // of the map instead of appearing with null.
                String val = prefs.getString(key, null);

                if (val != null) {
                    info.put(key, val);
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "", ex);
        }
        return info;
    }

    /**
     * Get UUID from preferences
     *
     * @return uuid
     */
    public String getUuid() {
        // Reads through the key list, so it returns null until uuid has been saved through
        // saveInfo or saveSessionInfo.
        HashMap<String, String> map = getInfo();
        return map.get("uuid");
    }

    public void setAdErrorCallbackTimeout(int timeout) {
        SharedPreferences.Editor e = prefs.edit();
        e.putInt("AdErrorCallbackTimeout", timeout);
        e.apply();
    }

    public int getAdErrorCallbackTimeout() {
        // Returns 5 when no timeout has been stored.
        return prefs.getInt("AdErrorCallbackTimeout", 5);
    }

    public void setAdid(String adid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("adid", adid);
        saveInfo(map);
    }

    public String getAdid() {
        HashMap<String, String> map = getInfo();
        return map.get("adid");
    }

    public void setAdPlayTimeout(int timeout) {
        SharedPreferences.Editor e = prefs.edit();
        e.putInt("AdPlayTimeout", timeout);
        e.apply();
    }

    public void resetAdPlayTimeout() {
        // Resets to 7, the same value getAdPlayTimeout returns when nothing is stored.
        setAdPlayTimeout(7);
    }

    public int getAdPlayTimeout() {
        return prefs.getInt("AdPlayTimeout", 7);
    }

    public void clearUncaughtExceptionReport() {
        removeInfo("uncaughtExceptionReport");
    }

    public void setUncaughtExceptionReport(String report) {
        SharedPreferences.Editor e = prefs.edit();
        // Written directly, without adding the key to the info list, so getInfo does not return
        // it.
        e.putString("uncaughtExceptionReport", report);
        e.apply();
    }

    public String getUncaughtExceptionReport() {
        return (prefs.getString("uncaughtExceptionReport", null));
    }

    public void setSendLocation(boolean sendLocation) {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("IsSendLocation", sendLocation);
        e.apply();
    }

    public boolean isSendLocation() {
        return prefs.getBoolean("IsSendLocation", false);
    }

    public void setLocation(GeoPoint g) {
        SharedPreferences.Editor e = prefs.edit();
        // Coordinates are stored as floats, so they lose precision beyond about seven significant
        // digits.
        e.putFloat("LocationLatitude", (float) g.getLatitude());
        e.putFloat("LocationLongitude", (float) g.getLongitude());
        e.apply();
    }

    public GeoPoint getLocation() {
        // With nothing stored, both values read as 0.0, so the result cannot be told apart from a
        // stored point at 0,0.
        double locationLatitude = prefs.getFloat("LocationLatitude", 0.0f);
        double locationLongitude = prefs.getFloat("LocationLongitude", 0.0f);
        return new GeoPoint(locationLatitude, locationLongitude);
    }

    public void setAdEventTimeout(int timeout) {
        SharedPreferences.Editor e = prefs.edit();
        e.putInt("AdEventTimeout", timeout);
        e.apply();
    }

    public int getAdEventTimeout() {
        return prefs.getInt("AdEventTimeout", 5);
    }

    public void removeInfo(String key) {
        SharedPreferences.Editor e = prefs.edit();
        // Only the value is removed. The name stays in the info key list and is skipped by
        // getInfo.
        e.putString(key, null);
        e.apply();
    }

    public void putInfo(String key, String value) {
        // Goes through saveInfo, so the key is registered in the key list and returned by getInfo.
        HashMap<String,String> map = new HashMap<>();
        map.put(key, value);
        saveInfo(map);
    }
}
