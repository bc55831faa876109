package net.ixvino.artisdk.impl.plugin;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import net.ixvino.artisdk.api.AMInitParams;
import net.ixvino.artisdk.impl.util.GeoPoint;

/**
 * Commands the host player sends to the ad plugin. All times and durations are in seconds.
 */
@SuppressWarnings("unused")
public interface AdController
{
  void setOnTouchListener(@Nullable View.OnTouchListener touchListener);
  void reportLocation2(GeoPoint geoPoint);
  void adError2(@NonNull String errorMessage);
  void updateVideoTime2(float timeSec);
  void updateVideoAdTime2(float timeSec, float durationSec);
  void startAdBreak2(float durationSec);
  void stopAdBreak();
  void updateVideoState2(@NonNull String state);
  void reset2(@NonNull AMInitParams params);
}
