// Stand-in for the Cast SDK's com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity:
// an AppCompatActivity that shows the title and subtitle of the media on the stand-in Cast device.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

public class ExpandedControllerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Shows only the title and subtitle text, read once at creation; the Cast SDK's activity
        // also has playback controls and follows media changes.
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        MediaInfo media = session == null ? null : session.getRemoteMediaClient().getMediaInfo();
        if (media != null && media.getMetadata() != null) {
            TextView title = new TextView(this);
            title.setText(media.getMetadata().getString(MediaMetadata.KEY_TITLE));
            layout.addView(title);
            TextView subtitle = new TextView(this);
            subtitle.setText(media.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
            layout.addView(subtitle);
        }
        setContentView(layout);
    }
}
