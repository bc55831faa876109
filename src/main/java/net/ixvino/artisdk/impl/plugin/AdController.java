/*
 * Calls a host makes into an ad overlay: playback time and state, ad-break start and stop, errors,
 * location, touch handling and re-initialisation with new parameters.
 */
package net.ixvino.artisdk.impl.plugin;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import net.ixvino.artisdk.api.AMInitParams;
import net.ixvino.artisdk.impl.util.GeoPoint;

@SuppressWarnings("unused")
public interface AdController
{
  void setOnTouchListener(@Nullable View.OnTouchListener touchListener);
  void reportLocation(GeoPoint geoPoint);
  void adError(@NonNull String errorMessage);
  void updateVideoTime(float timeSec);
  void updateVideoAdTime(float timeSec, float durationSec);
  void startAdBreak(float durationSec);
  void stopAdBreak();
  void updateVideoState(@NonNull String state);
  void reset(@NonNull AMInitParams params);
}
