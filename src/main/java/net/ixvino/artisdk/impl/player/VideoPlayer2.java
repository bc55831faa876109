/*
 * Wraps an ExoPlayer instance bound to a PlayerView and turns a URL into a playable MediaSource.
 * load starts a background thread that resolves the URL, picks a stream type from the path or,
 * failing that, from the content type, builds the source and posts it (or an error message) to the
 * main thread through the Listener. The class does not prepare the source itself: the caller
 * passes what onSourceReady hands it to prepare, then calls play. After release the player is
 * null, and every method that uses it does nothing or returns 0.
 */
package net.ixvino.artisdk.impl.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import net.ixvino.artisdk.impl.util.HttpUtils;

public class VideoPlayer2 {
  private static final String TAG = "HDK:: " + VideoPlayer2.class.getSimpleName();

  public interface Listener
  {
    void onSourceReady(MediaSource source);
    void onError(String msg);
  }

  private SimpleExoPlayer player;
  private DefaultTrackSelector trackSelector;
  private PlayerView playerView;
  private DataSource.Factory dataSourceFactory;
  /**
   * Shared by the data source factory and the adaptive track selection, so bandwidth measured
   * while downloading feeds the choice of video track.
   */
  private final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
  private Timeline.Window window;
  private Timeline.Period period;

  private Listener listener = null;
  private boolean resumePlayWhenReady;
  private boolean playWhenReady;
  private int windowIndex;


  public VideoPlayer2(Context context, PlayerView playerView)
  {
    // A failure here is only logged; player may then stay null, which turns the player methods
    // into no-ops.
    try
    {
      this.playerView = playerView;
      this.playerView.requestFocus();
      this.playerView.hideController();

      resumePlayWhenReady = false;

      dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, VideoPlayer2.class.getSimpleName()), bandwidthMeter);

      window = new Timeline.Window();
      period = new Timeline.Period();

      AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
      trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
      player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
      playerView.setPlayer(player);
    }
    catch (Exception e) {
      Log.e(TAG, "", e);
    }
  }

  private MediaSource createMediaSource(int type, Uri uri) {
    ExtractorMediaSource.Factory factory;
    // The type comes from loadMedia. DASH and SmoothStreaming wrap the shared data source factory
    // in chunk source factories, HLS uses it directly, and TYPE_OTHER or any unknown value falls
    // back to a progressive extractor source.
    switch (type) {
      case C.TYPE_DASH:
        return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory), null).createMediaSource(uri);
      case C.TYPE_SS:
        return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(dataSourceFactory), null).createMediaSource(uri);
      case C.TYPE_HLS:
        return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
      case C.TYPE_OTHER:
        factory = new ExtractorMediaSource.Factory(dataSourceFactory);
        break;
      default:
        factory = new ExtractorMediaSource.Factory(dataSourceFactory);
        break;
    }
    return factory.createMediaSource(uri);
  }

  private void loadMedia(String srcUri)
  {
    try
    {
      // Runs on the worker thread started by load, never the main thread. The type is inferred
      // from the resolved URL's last path segment: "index.m3u8" gives TYPE_HLS and "clip.mp4"
      // gives TYPE_OTHER, so only names the library does not recognise reach detectContentType.
      String uri = HttpUtils.resolveRedirect(srcUri);
      Uri finalUri = Uri.parse(uri);
      int type = Util.inferContentType(finalUri.getLastPathSegment());
      if( type == C.TYPE_OTHER ) type = detectContentType(uri);
      MediaSource src = createMediaSource(type, finalUri);
      deliverSource(src);
    }
    catch (Exception e) {
      // Any failure reaches the listener as its message only, and that message can be null.
      deliverError(e.getMessage());
    }
  }

  private int detectContentType(String url)
  {
    String type = HttpUtils.getContentType(url);
    // Case-insensitive match, so a type such as "application/x-mpegURL" becomes TYPE_HLS; a null
    // or non-matching type stays TYPE_OTHER.
    return type!=null && type.toLowerCase().contains("mpeg") ? C.TYPE_HLS : C.TYPE_OTHER;
  }

  private void deliverSource(final MediaSource src)
  {
    // Posted to the main looper so the listener runs on the UI thread; listener is read when the
    // task runs, so a release in between drops the callback.
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      @Override
      public void run() {
        if(listener!=null) listener.onSourceReady(src);
      }
    });
  }

  private void deliverError(final String msg)
  {
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      @Override
      public void run() {
        if(listener!=null) listener.onError(msg);
      }
    });
  }

  public void release() {
    try
    {
      // Cleared first so any source or error still queued by deliverSource or deliverError is
      // dropped.
      listener = null;
      if (player != null) {
        resumePlayWhenReady = player.getPlayWhenReady();
        windowIndex = player.getCurrentWindowIndex();
        player.release();
        player = null;
        trackSelector = null;
      }
    }
    catch (Exception e)
    {
      Log.e(TAG, "", e);
    }
  }

  public void setVolume(float volume)
  {
    // Negative values become 0, e.g. -0.5 is sent as 0.
    if(player!=null) player.setVolume( Math.max(volume,0) );
  }

  public void setSurfaceVisibility(int visibility) {
    if(playerView!=null && playerView.getVideoSurfaceView()!=null) {
      playerView.getVideoSurfaceView().setVisibility(visibility);
    }
  }

  public void addEventListener(Player.EventListener eventListener)
  {
    if(player!=null) player.addListener(eventListener);
  }

  /**
   * Expected to receive the source delivered by onSourceReady; playback does not start until play
   * sets playWhenReady.
   */
  public void prepare(MediaSource mediaSource) {
    if(player!=null) player.prepare(mediaSource);
  }

  public void addVideoListener(VideoListener videoListener) {
    if(player!=null) player.addVideoListener(videoListener);
  }

  /**
   * Replaces any earlier listener, then starts a new thread per call; overlapping loads all
   * deliver to the latest listener.
   */
  public void load (final String uri, Listener listener) {
    this.listener = listener;
    new Thread(new Runnable() {
      @Override
      public void run() {
        loadMedia(uri);
      }
    }).start();

  }

  public void setKeepScreenOn(boolean keepScreenOn) {
    if(playerView!=null) playerView.setKeepScreenOn(keepScreenOn);
  }

  public void play()
  {
    if(player!=null) {
      playWhenReady = true;
      player.setPlayWhenReady(playWhenReady);
    }
  }

  public void setVisibility(int visibility) {
    if(playerView!=null) playerView.setVisibility(visibility);
  }

  public void pause()
  {
    if(player!=null) {
      playWhenReady = false;
      player.setPlayWhenReady(playWhenReady);
    }
  }

  public long getPosition()
  {
    if(player!=null) return player.getCurrentPosition();
    return 0;
  }

  public long getDuration()
  {
    // With a player but no known duration, ExoPlayer returns C.TIME_UNSET rather than 0.
    if(player!=null) return player.getDuration();
    return 0;
  }

  /**
   * Reports the last value set by play or pause, not the player's own state, and still answers
   * after release.
   */
  public boolean getPlayWhenReady()
  {
    return playWhenReady;
  }

  public int getBufferedPercentage()
  {
    if(player!=null) return player.getBufferedPercentage();
    return 0;
  }

}
