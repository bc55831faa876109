// Stand-in for the Cast SDK's com.google.android.gms.cast.framework.media.widget.MiniControllerFragment:
// a support Fragment whose view is shown only while the stand-in Cast device is connected, with
// the title of the media loaded on it.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;

public class MiniControllerFragment extends Fragment implements CastStateListener {
    private TextView mTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTitle = new TextView(inflater.getContext());
        return mTitle;
    }

    @Override
    public void onStart() {
        super.onStart();
        CastContext.getSharedInstance(getContext()).addCastStateListener(this);
        onCastStateChanged(0);
    }

    @Override
    public void onStop() {
        CastContext.getSharedInstance(getContext()).removeCastStateListener(this);
        super.onStop();
    }

    @Override
    public void onCastStateChanged(int newState) {
        CastSession session = CastContext.getSharedInstance(getContext()).getSessionManager().getCurrentCastSession();
        // A session still connecting has no remote media client yet.
        MediaInfo media = session == null || session.getRemoteMediaClient() == null ? null : session.getRemoteMediaClient().getMediaInfo();
        mTitle.setText(media == null || media.getMetadata() == null ? "" : media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        mTitle.setVisibility(session == null ? View.GONE : View.VISIBLE);
    }
}
