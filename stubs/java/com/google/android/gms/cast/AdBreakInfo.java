// Stand-in for the Cast SDK's com.google.android.gms.cast.AdBreakInfo: named in
// RemoteMediaClient.ParseAdsInfoCallback; the stand-in Cast device plays no ad breaks.
package com.google.android.gms.cast;

public class AdBreakInfo {
}
