/*
 * Checks ConfigParser against the config block that the test data file keeps under static and then
 * the Android config path. Before each test the parser's static mInstance is cleared by reflection
 * and MainActivity.MOST_VIEWED_URL is reset, so each getInstance(config) parses afresh and
 * rewrites the static getters and globals it fills. ConnectionManager is created with the
 * application before any parse runs.
 */
package com.calletro.il.ten;

import com.calletro.il.ten.Utils.ConfigParser;
import com.calletro.il.ten.Utils.ConnectionManager;
import com.calletro.il.ten.Utils.GlobalConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The remote configuration as ConfigParser reads it (J1), on the stand-in server's config. */
@RunWith(RobolectricTestRunner.class)
public class ConfigParserTest {

    private JSONObject config;

    @Before
    public void readConfig() throws Exception {
        // The path is resolved against the working directory the tests run in.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        config = new JSONObject(data).getJSONObject("static").getJSONObject("/android/config.json");
        Field instance = ConfigParser.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // mInstance is private and static; setting it to null makes the next getInstance parse
        // instead of returning the earlier result.
        instance.set(null, null);
        MainActivity.MOST_VIEWED_URL = null;
        ConnectionManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void readsLinksAndFillsLiveAdTagTimestamp() throws Exception {
        ConfigParser.getInstance(config);

        assertEquals(config.getString("series"), ConfigParser.getmSeries());
        assertEquals(config.getString("androidVodLink"), ConfigParser.getmAndroidVodLink());
        assertEquals(config.getString("androidLiveDVRLink"), ConfigParser.getmAndroidLiveLink());
        assertEquals(config.getString("mostViewed"), MainActivity.MOST_VIEWED_URL);
        assertEquals(config.getJSONObject("androidAppVersion").getString("versionCode"), ConfigParser.getmVersionCode());
        assertFalse(ConfigParser.ismIsUpdateMandatory());
        // The raw pre-roll link keeps its [timestamp] placeholder, while the current ad tag has it
        // replaced: t= followed by 13 digits, the width of an epoch time in milliseconds.
        assertTrue(ConfigParser.getmDfpLivePrerollLinkUrl().contains("[timestamp]"));
        assertFalse(GlobalConfig.CURRENT_VIDEO_AD_TAG.contains("[timestamp]"));
        assertTrue(GlobalConfig.CURRENT_VIDEO_AD_TAG.matches(".*t=\\d{13}.*"));
    }

    @Test
    public void askingBeforeAnyConfigLeavesTheParseToTheFirstConfig() throws Exception {
        Field json = ConfigParser.class.getDeclaredField("jsonObject");
        json.setAccessible(true);
        // Clearing the stored JSON as well means getInstance() with no argument runs with no
        // config at all.
        json.set(null, null);
        ConfigParser.getInstance();
        // Changing series after that call shows whether the later getInstance(config) still
        // parses: a result kept from the first call would hold the old value.
        config.put("series", config.getString("series") + "&first=1");
        ConfigParser.getInstance(config);
        assertEquals(config.getString("series"), ConfigParser.getmSeries());
    }

    @Test
    public void missingRequiredKeyFailsTheParse() {
        config.remove("siteMobile");
        try {
            ConfigParser.getInstance(config);
            fail("a config without siteMobile was accepted");
        } catch (JSONException expected) {
            assertTrue(expected.getMessage().contains("siteMobile"));
        }
    }
}
