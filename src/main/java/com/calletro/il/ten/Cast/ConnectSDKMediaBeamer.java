/*
 * Starts playback of one MP4 URL on a Connect SDK device and keeps the returned launch session and
 * media control. The constructor builds the media description from the shared
 * GlobalConfig.CURRENT_CAST_LINK slots and MainActivity's current image URL. It adds a WebVTT
 * subtitle track only when the device supports one, then requests playback. On success it stores
 * the session and control and enables the cast button in the attached VOD-related or live-tab
 * player. changeVideo reuses the same device to swap media, and it builds that media without
 * subtitles.
 */
package com.calletro.il.ten.Cast;

import android.content.Context;
import android.util.Log;

import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.Utils.GlobalConfig;
import com.calletro.il.ten.fragments.LiveTab;
import com.calletro.il.ten.fragments.VodRelatedContentFragment;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.SubtitleInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;

public class ConnectSDKMediaBeamer {
    /**
     * Fixed at construction; changeVideo always plays on this same device.
     */
    private final ConnectableDevice mDevice;
    /**
     * Static, so it is shared by every instance; each successful launch, from the constructor or
     * from changeVideo, replaces it, and it stays null until the first success.
     */
    public static MediaControl mMediaControl;

    /**
     * Slot 0 holds the most recent launch session; both launch listeners overwrite it, and it is
     * null until a launch succeeds.
     */
    private final LaunchSession[] mLaunchSession = new LaunchSession[1];

    public ConnectSDKMediaBeamer(ConnectableDevice device, Context context, String mediaURL) {
        mDevice = device;
        Log.i(getClass().getSimpleName(),device.getCapabilities().toString());
        // Reads the singleton MainActivity, so MainActivity.mInstance must already be set before a
        // beamer is created.
        String mediaIconURL = MainActivity.mInstance.mCurrentClickedDrawableURL;
        // Slot 0 is the media link, slot 1 the title and slot 2 the description.
        String mediaTitle = GlobalConfig.CURRENT_CAST_LINK[1];
        String mediaDescription = GlobalConfig.CURRENT_CAST_LINK[2];
        SubtitleInfo subtitle = null;

        // When the device lacks WebVTT support, subtitle stays null and that null is passed to
        // setSubtitleInfo below.
        if (device.hasCapability(MediaPlayer.Subtitle_WebVTT))
        {
            subtitle = new SubtitleInfo.Builder("http://ec2-54-201-108-205.us-west-2.compute.amazonaws.com/samples/media/sintel_en.vtt")
                    .setMimeType("text/vtt")
                    .setLanguage("en")
                    .setLabel("English subtitles")
                    .build();
        }

        // The MIME type is always video/mp4, whatever the URL points to.
        MediaInfo mediaInfo = new MediaInfo.Builder(mediaURL, "video/mp4")
                .setTitle(mediaTitle)
                .setDescription(mediaDescription)
                .setIcon(mediaIconURL)
                .setSubtitleInfo(subtitle)
                .build();

        // Runs asynchronously once the device answers the play request, not during the
        // constructor.
        MediaPlayer.LaunchListener listener = new MediaPlayer.LaunchListener()
        {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject mediaLaunchObject)
            {
                mLaunchSession[0] = mediaLaunchObject.launchSession;
                mMediaControl = mediaLaunchObject.mediaControl;
                // VODRELATED is checked first, so if both fragments are attached only the VOD
                // player's cast button is enabled. A failed lookup or cast is printed and
                // swallowed inside this callback.
                try {
                    if(MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) {
                        ((VodRelatedContentFragment) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).exoPlayerConfig.activateCastSdkBtn(true);
                    }else if(MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {
                        ((LiveTab) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).exoPlayerConfig.activateCastSdkBtn(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ServiceCommandError error)
            {
                // A failure is only logged; the stored session and control keep their previous
                // values.
                Log.d("App Tag", "Play media failure: " + error);
            }
        };

        try {
            // The false argument is Connect SDK's loop flag, so the media plays once.
            device.getMediaPlayer().playMedia(mediaInfo, false, listener);
            // The analytics event is sent as soon as the request is issued, before the device
            // confirms success, and it reports slot 0, the media link.
            MainActivity.sendAnalActionEvent(MainActivity.ANAL_CAST_EVENT, "Cast video start", "Casting video: "+GlobalConfig.CURRENT_CAST_LINK[0],0L);

        } catch (NullPointerException e) {
            // A device without a media player capability makes the call above throw; the exception
            // is logged with the device's capability list instead of propagating.
            e.printStackTrace();
            Log.e("ConnectSDKMediaBeamer", "Device unsupported, current device supports: " + mDevice.getCapabilities().toString());
        }
    }

    /**
     * Replaces the media on the same device, with the current item's title, description and
     * image; a successful launch updates the stored session and control, while errors are ignored.
     */
    public void changeVideo(String mediaURL) throws NullPointerException {
        // Same metadata sources as the constructor, but with no subtitle track.
        MediaInfo mediaInfo = new MediaInfo.Builder(mediaURL, "video/mp4")
                .setTitle(GlobalConfig.CURRENT_CAST_LINK[1])
                .setDescription(GlobalConfig.CURRENT_CAST_LINK[2])
                .setIcon(MainActivity.mInstance.mCurrentClickedDrawableURL)
                .build();
        try {
            mDevice.getMediaPlayer().playMedia(mediaInfo, false, new MediaPlayer.LaunchListener() {

                @Override
                public void onSuccess(MediaPlayer.MediaLaunchObject media) {
                    // Replaces whatever session and control the constructor's launch stored.
                    mLaunchSession[0] = media.launchSession;
                    mMediaControl = media.mediaControl;
                }

                @Override
                public void onError(ServiceCommandError error) {
                }
            });
        } catch (NullPointerException e) {
            // Although the method declares NullPointerException, one thrown by the play call is
            // caught here and logged.
            e.printStackTrace();
            Log.e("ConnectSDKMediaBeamer", "Device unsupported, current device supports: " + mDevice.getCapabilities().toString());
        }
    }
}
