/*
 * Holds the app's remote configuration as static fields filled from one JSON object. The private
 * constructor reads each key, picks the tablet or phone live link, stamps the live preroll tag
 * into GlobalConfig.CURRENT_VIDEO_AD_TAG, and finally queues a Volley request whose reply sets the
 * ad provider in GlobalConfig. getInstance(JSONObject) builds the instance only while none exists,
 * and the no-arg getInstance reuses the stored JSON. The static getters just read the fields, so
 * they return null, or throw where they transform the value, until a parse has filled them.
 */
package com.calletro.il.ten.Utils;

import android.content.Context;
import android.net.UrlQuerySanitizer;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calletro.il.ten.EntryActivity;
import com.calletro.il.ten.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {

	private Context mContext;

	private static String mSeries;
	private static String mPrograms;
	private static String mVersionCode;
	private static boolean mIsUpdateMandatory;
	private static String mMostViewedLink;
	private static String mAndroidLiveLink;
	private static String mAndroidVodLink;
	private static String mPostVodLink;
	private static String mStiteMobile;
	/**
	 * Public, unlike its neighbours, so other code can read or overwrite it directly;
	 * getmDefaultSeasonId returns the same field.
	 */
	public static String mDefaultSeasonId;
	private static String mIP;
	private static String mTimeServiceUrl;
	private static String mShowPageUrlFiltered;
	/**
	 * Has no getter in this class and is visible to classes in this package only.
	 */
	static String mDfpVodMidrollLinkUrl;
	private static String mDfpadMaxMinute;
	private static String mDfpMidrolladFireTimeInCaseOfSeeking;
	private static String mDfpmidRollFirstAdTime;
	private static String mDfpmidRollNextAdTime;
	private static String mDfpVodPrerollLinkUrl;
	private static String mDfpLiveMidrollLinkUrl;
	private static String mDfpLivePrerollLinkUrl;
	private static String mPostVodLinkError;
	private static String mTermsOfserviceLink;
	private static String mPrivacyPolicyLink;
	private static String mAndroidLiveAudioLink;
	private static JSONObject mDfp;

	// AdProvider
	private static String AdProvider = "";
	private static String mDefaultAdProvider;
	private static String mDefaultArtiSiteKey;


	private static String mDfpNoThirdPartyRepeat;
	private static String mDfpdfpMidRollignoreAd;
	private static String mDfpdfpMidRollminContentTimeForPlayAd;

	private static String mDfpNetworkId;
	private static String mDfpAdsUnit;

	private static String mDfphasut;
	private static String mDfpmidroll;
	private static String mDfpnoMidroll;
	private static String mDfpnoPostroll;
	private static String mDfpnoPreroll;
	private static String mDfppostroll;
	private static String mDfppreroll;
	private static String mDfpRepeat;
	private static String mDfpAaNameHasut;
	private static String mDfpAaNameMidroll;
	private static String mDfpAaNamenoMidroll;
	private static String mDfpAaNamenoPostroll;
	private static String mDfpAaNamenoPreroll;
	private static String mDfpAaNamePostroll;
	private static String mDfpAaNamePreroll;
	private static String mDfpAaNameLivePrerolll;

	private static String mChromeCastLink;

	private static String mCdnName;
	private static String mSeasonCntrlMainUrl;
	private static String mAllProgramsFiltered;

	private static String mMenuGenre;
	private final String TAG = getClass().getSimpleName();

	/**
	 * Set only when the private constructor returns, either normally or after catching a
	 * NullPointerException; a JSONException leaves it null.
	 */
	private static ConfigParser mInstance;
	/**
	 * Saved at the start of every construction, even one that later throws, so the no-arg
	 * getInstance can retry the parse with it.
	 */
	private static JSONObject jsonObject;

	/**
	 * Parses nothing and touches neither mInstance nor any static field.
	 */
	ConfigParser() {
	}

	private ConfigParser( JSONObject jsonObject ) throws JSONException {
		try {
			ConfigParser.jsonObject = jsonObject;
			// A missing key makes getString throw JSONException, which is not caught here: fields
			// assigned before it keep their new values and the rest keep their old ones.
			mMostViewedLink = jsonObject.getString( "mostViewed" );

			JSONObject androidAppVersion  = jsonObject.getJSONObject( "androidAppVersion" );
			mVersionCode = androidAppVersion.getString( "versionCode" );
			// Exact, case-sensitive match: only the string "true" makes the update mandatory,
			// while "True" or "yes" count as optional.
			mIsUpdateMandatory = androidAppVersion.getString( "mandatoryUpdate" ).equals( "true" );
			mSeries = jsonObject.getString( "series" );
			mPrograms = jsonObject.getString( "programs" );
			mCdnName = jsonObject.getString( "cdnName" );
			mAndroidVodLink = jsonObject.getString( "androidVodLink" );
			// Only one of the two live keys is read, chosen by EntryActivity.isTabletDevice, so
			// the other key may be absent from the JSON.
			if(EntryActivity.isTabletDevice(EntryActivity.mInstance)){
				mAndroidLiveLink = jsonObject.getString( "androidTabletLiveDVRLink" );
				Log.i( TAG, "Retriving Tablet Link" );
			} else {
				mAndroidLiveLink = jsonObject.getString( "androidLiveDVRLink" );
				Log.i( TAG, "Retriving Phone Link" );
			}
			mPostVodLink = jsonObject.getString( "postVodLink" );

			mDfp = jsonObject.getJSONObject( "dfp" );

			JSONObject dfpAdsNames = mDfp.getJSONObject( "dfpAdsNames" );

			JSONObject dfpMidRoll = mDfp.getJSONObject( "dfpMidRoll" );

			// These seven keys are read again into the mDfpAaName fields below, so each pair of
			// fields holds the same string.
			mDfphasut = dfpAdsNames.getString( "hasut" );
			mDfpmidroll = dfpAdsNames.getString( "midroll" );
			mDfpnoMidroll = dfpAdsNames.getString( "noMidroll" );
			mDfpnoPostroll = dfpAdsNames.getString( "noPostroll" );
			mDfpnoPreroll = dfpAdsNames.getString( "noPreroll" );
			mDfppostroll = dfpAdsNames.getString( "postroll" );
			mDfppreroll = dfpAdsNames.getString( "preroll" );
			mDfpAdsUnit = mDfp.getString( "dfpAdsUnit" );
			mDfpNetworkId = mDfp.getString( "dfpNetworkId" );
			mDfpRepeat = mDfp.getString( "dfpRepeat" );
			mDfpadMaxMinute = mDfp.getString( "adMaxMinute" );

			mDfpNoThirdPartyRepeat = mDfp.getString( "noThirdPartyRepeat" );
			mDfpMidrolladFireTimeInCaseOfSeeking = dfpMidRoll
					.getString( "adFireTimeInCaseOfSeeking" );
			mDfpdfpMidRollignoreAd = dfpMidRoll.getString( "ignoreAd" );
			mDfpmidRollFirstAdTime = dfpMidRoll.getString( "midRollFirstAdTime" );
			mDfpmidRollNextAdTime = dfpMidRoll.getString( "midRollNextAdTime" );
			mDfpdfpMidRollminContentTimeForPlayAd = dfpMidRoll
					.getString( "minContentTimeForPlayAd" );

			mTimeServiceUrl = jsonObject.getString( "serviceTime" );
			mShowPageUrlFiltered = jsonObject.getString( "showPageRequestFiltered" );
			mSeasonCntrlMainUrl = jsonObject.getString( "programFilteredBySeason" ).split( "\\?" )[ 0 ];
			mAllProgramsFiltered = jsonObject.getString( "allProgramsFiltered" );
			mPostVodLinkError = jsonObject.getString( "postVodLinkError" );
			mMenuGenre = jsonObject.getString( "menuAllPrograms" );

			mDfpAaNameHasut = dfpAdsNames.getString( "hasut" );
			mDfpAaNameMidroll = dfpAdsNames.getString( "midroll" );
			mDfpAaNamenoMidroll = dfpAdsNames.getString( "noMidroll" );
			mDfpAaNamenoPostroll = dfpAdsNames.getString( "noPostroll" );
			mDfpAaNamenoPreroll = dfpAdsNames.getString( "noPreroll" );
			mDfpAaNamePostroll = dfpAdsNames.getString( "postroll" );
			mDfpAaNamePreroll = dfpAdsNames.getString( "preroll" );

			mDfpAaNameLivePrerolll = dfpAdsNames.getString( "livePreroll" );
			mDfpLivePrerollLinkUrl = mDfp.getString( "prerolllive" );
			mDfpLiveMidrollLinkUrl = mDfp.getString( "midrolllive" );

			mDfpVodPrerollLinkUrl = mDfp.getString( "prerollvod" );
			mDfpVodMidrollLinkUrl = mDfp.getString( "midrollvod" );

			mIP = jsonObject.getString( "GeoIpService" );

			mDefaultSeasonId = jsonObject.getString( "defaultSeasonId" );

			mStiteMobile = jsonObject.getString( "siteMobile" );
			mTermsOfserviceLink = jsonObject.getString( "TermsOfServiceLink" );
			mPrivacyPolicyLink = jsonObject.getString( "PrivacyPolicyLink" );
			
			// Must follow the read of "prerolllive" above, which this getter returns.
			// String.replace swaps every "[timestamp]" for the current epoch milliseconds, e.g.
			// "...&t=[timestamp]" becomes "...&t=123456789"; a tag without the placeholder is
			// copied unchanged.
			GlobalConfig.CURRENT_VIDEO_AD_TAG = getmDfpLivePrerollLinkUrl().replace("[timestamp]", String.valueOf(System.currentTimeMillis()));

			mChromeCastLink = jsonObject.getString("ChromecastLiveLink");
			mAndroidLiveAudioLink = jsonObject.getString( "androidLiveAudioLink" );
			Log.d("TEST","mAndroidLiveAudioLink: " + mAndroidLiveAudioLink);

			String mAdProviderLink = jsonObject.getString( "androidAppAdProviderService" );
			Log.d("AdProvider", "ConfigParser: mAdProviderLink 1: " + mAdProviderLink);

			// Read before the request is queued because both failure paths of that request fall
			// back to these two values.
			JSONObject defaultAdProviderSettings = jsonObject.getJSONObject( "defaultAdProviderSettings" );
			mDefaultAdProvider = defaultAdProviderSettings.getString( "AndroidApp" );
			mDefaultArtiSiteKey = defaultAdProviderSettings.getString( "siteKey" );

			// Returns at once; the provider is set only when the reply or error arrives, so code
			// reading GlobalConfig.CURRENT_AD_PROVIDER right after construction still sees its
			// earlier value.
			makeAndroidAdProviderRequest(mAdProviderLink);

			Log.i( TAG, mStiteMobile );
		} catch ( NullPointerException e ) {
			// The exception is swallowed, so the constructor completes and getInstance stores an
			// instance whose later fields were never filled; EntryActivity is recreated if it
			// exists.
			Log.d("AdProvider", "ConfigParser: " + e.getMessage());
			if ( EntryActivity.mInstance != null ) {
				EntryActivity.mInstance.recreate();
			}

		}

	}

	/**
	 * Returns nothing; callers read values through the static getters. A JSON passed once an
	 * instance exists is ignored, and a JSONException from the parse leaves mInstance null so the
	 * next call tries again.
	 */
	public static synchronized void getInstance( JSONObject jsonObject ) throws JSONException {
		// Make sure the instance does not exists yet
		if ( mInstance == null ) {
			//Create a new instance
			mInstance = new ConfigParser( jsonObject );
		}

		// Runs on every call, not only the first, but writes only while MOST_VIEWED_URL is null,
		// so a value set elsewhere wins.
		if(MainActivity.MOST_VIEWED_URL == null){
			MainActivity.MOST_VIEWED_URL = getmMostViewedLink();
		}

		Log.d("LiveAdapter", "getInstance: " + mInstance);
	}

	/**
	 * Reuses the JSON stored by the first construction. If none was ever given, no instance is
	 * built and null is returned, so the first call with a JSON still builds it.
	 */
	public static synchronized ConfigParser getInstance() throws JSONException {
		// Make sure the instance does not exists yet
		if ( mInstance == null && jsonObject != null ) {
			//Create a new instance
			mInstance = new ConfigParser( jsonObject );
		}

		// Still runs when no JSON was ever stored; mInstance then stays null and the copied link
		// is null, so a later call can still fill it.
		if(MainActivity.MOST_VIEWED_URL == null) {
			MainActivity.MOST_VIEWED_URL = getmMostViewedLink();
		}

		Log.d("LiveAdapter", "getInstance: " + mInstance);
		return mInstance;
	}

	public static String getmSeries() {
		return mSeries;
	}

	public static String getmAndroidVodLink() {
		return mAndroidVodLink;
	}

	public static String getmPostVodLink() {
		return mPostVodLink;
	}

	public static String getmAndroidLiveLink() {
		return mAndroidLiveLink;
	}

	public static String getmStiteMobile() {
		return mStiteMobile;
	}

	public static String getmIP() {
		return mIP;
	}

	public static String getmDfpadMaxMinute() {
		return mDfpadMaxMinute;
	}

	public static String getmDfpMidrolladFireTimeInCaseOfSeeking() {
		return mDfpMidrolladFireTimeInCaseOfSeeking;
	}

	public static String getmDfpmidRollFirstAdTime() {
		return mDfpmidRollFirstAdTime;
	}

	public static String getmDfpmidRollNextAdTime() {
		return mDfpmidRollNextAdTime;
	}

	public static String getmDfpLivePrerollLinkUrl() {
		return mDfpLivePrerollLinkUrl;
	}

	public static String getmVersionCode() {
		return mVersionCode;
	}

	public static boolean ismIsUpdateMandatory() {
		return mIsUpdateMandatory;
	}

	public static String getmTimeServiceUrl() {
		return mTimeServiceUrl;
	}

	public static String getmShowPageUrlFiltered() {
		return mShowPageUrlFiltered;
	}

	/**
	 * Throws NullPointerException before a parse. Turns "getall" into "getallfull", e.g.
	 * ".../getall?x=1" becomes ".../getallfull?x=1"; the contains check keeps an address that
	 * already says getallfull from becoming getallfullfull.
	 */
	public static String getmAllProgramsFiltered() {
		if (mAllProgramsFiltered.contains("getallfull"))
			return mAllProgramsFiltered;
		return mAllProgramsFiltered.replace("getall", "getallfull");
	}

	public static String getmDfpVodPrerollLinkUrl() {
		return mDfpVodPrerollLinkUrl;
	}

	public static String getmDfpLiveMidrollLinkUrl() {
		return mDfpLiveMidrollLinkUrl;
	}

	public static String getmPostVodLinkError() {
		return mPostVodLinkError;
	}

	public static String getmTermsOfserviceLink() {
		return mTermsOfserviceLink;
	}

	public static String getmPrivacyPolicyLink() {
		return mPrivacyPolicyLink;
	}

	public static String getmAndroidLiveAudioLink(){
		return mAndroidLiveAudioLink;
	}

	public static String getmMostViewedLink() {
		Log.d("LiveAdapter", "ConfigParser getmMostViewedLink: " + mMostViewedLink);
		return mMostViewedLink;
	}

	public static String getmMenuGenre() {
		return mMenuGenre;
	}

	public static String getmDefaultSeasonId() {
		return mDefaultSeasonId;
	}

	/**
	 * Reads the userID query parameter of the VOD link; UrlQuerySanitizer.getValue returns null
	 * when that parameter is absent.
	 */
	public static String getmUserID(){
		String vodLink = ConfigParser.mAndroidVodLink;
		UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(vodLink);
		return sanitizer.getValue("userID");
	}

	public static String getmChromeCastLink() {
		return mChromeCastLink;
	}

	/**
	 * Overwrites the parsed Chromecast link for every later getmChromeCastLink call.
	 */
	public static void setmChromeCastLink(String mChromeCastLink) {
		ConfigParser.mChromeCastLink = mChromeCastLink;
	}

	/**
	 * Chooses the ad provider asynchronously: 2 for "DFP", 1 for "IxviNo" and 0 for anything
	 * else. Until the reply or the error arrives, this class does not set CURRENT_AD_PROVIDER.
	 */
	private void makeAndroidAdProviderRequest(String mAdProviderLink) {
		// GET with no request body; the two listeners below are the only places this class sets
		// the ad provider.
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
				mAdProviderLink,
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						try {
							// getString throws if "AdProvider" is missing, which sends control to
							// the catch that falls back to the default settings.
							AdProvider = response.getString("AdProvider");

							Log.d("AdProvider", "onResponse: " + AdProvider);

							// The string switch is case-sensitive, so values such as "dfp" or
							// "None" take the default branch and select NONE_AD_PROVIDER.
							switch (AdProvider) {
								case "DFP":

									GlobalConfig.CURRENT_AD_PROVIDER = GlobalConfig.DFP_AD_PROVIDER;

									break;

								case "IxviNo":

									GlobalConfig.CURRENT_AD_PROVIDER = GlobalConfig.ARIMEDIA_AD_PROVIDER;

									// Runs after the provider is already set; if "SiteKey" is
									// missing, the catch below replaces both values with the
									// defaults, so a half-applied reply does not remain.
									GlobalConfig.IXVINO_SITE_KEY = response.getString("SiteKey");

									break;

								default:

									GlobalConfig.CURRENT_AD_PROVIDER = GlobalConfig.NONE_AD_PROVIDER;

									break;
							}

							Log.d("AdProvider", "GlobalConfig.CURRENT_AD_PROVIDER = " + GlobalConfig.CURRENT_AD_PROVIDER);
							Log.d("AdProvider", "GlobalConfig.IXVINO_SITE_KEY = " + GlobalConfig.IXVINO_SITE_KEY);

						} catch (JSONException e) {

							e.printStackTrace();

							// The default block's "AndroidApp" value goes through the same
							// mapping, with its "siteKey" used for IxviNo.
							AdProvider = mDefaultAdProvider;

							Log.d("AdProvider", "onResponse: catch: " + AdProvider);

							switch (AdProvider) {
								case "DFP":

									GlobalConfig.CURRENT_AD_PROVIDER = GlobalConfig.DFP_AD_PROVIDER;
									break;
								case "IxviNo":

									GlobalConfig.CURRENT_AD_PROVIDER = GlobalConfig.ARIMEDIA_AD_PROVIDER;

									GlobalConfig.IXVINO_SITE_KEY = mDefaultArtiSiteKey;
									break;

								default:

									GlobalConfig.CURRENT_AD_PROVIDER = GlobalConfig.NONE_AD_PROVIDER;
									break;
							}

							Log.d("AdProvider", "GlobalConfig.CURRENT_AD_PROVIDER = " + GlobalConfig.CURRENT_AD_PROVIDER);
							Log.d("AdProvider", "GlobalConfig.IXVINO_SITE_KEY = " + GlobalConfig.IXVINO_SITE_KEY);

						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any Volley failure, such as no connection, a timeout or an HTTP error
						// status, lands here and applies the same default mapping as the catch
						// above.
						Log.d("AdProvider", "onResponse: " + "Error: " + error);

						AdProvider = mDefaultAdProvider;

						Log.d("AdProvider", "onResponse: " + AdProvider);

						switch (AdProvider) {
							case "DFP":

								GlobalConfig.CURRENT_AD_PROVIDER = GlobalConfig.DFP_AD_PROVIDER;

								break;

							case "IxviNo":

								GlobalConfig.CURRENT_AD_PROVIDER = GlobalConfig.ARIMEDIA_AD_PROVIDER;

								GlobalConfig.IXVINO_SITE_KEY = mDefaultArtiSiteKey;

								break;

							default:

								GlobalConfig.CURRENT_AD_PROVIDER = GlobalConfig.NONE_AD_PROVIDER;

								break;
						}

						Log.d("AdProvider", "GlobalConfig.CURRENT_AD_PROVIDER = " + GlobalConfig.CURRENT_AD_PROVIDER);
						Log.d("AdProvider", "GlobalConfig.IXVINO_SITE_KEY = " + GlobalConfig.IXVINO_SITE_KEY);

					}
				}
		);

		// ConnectionManager queues the request; the listeners above run later, after the
		// constructor has returned.
		ConnectionManager.getInstance( mContext ).addToRequestQueue( jsonRequest );
	}

}
