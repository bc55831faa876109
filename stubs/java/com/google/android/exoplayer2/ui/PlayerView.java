// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.ui.PlayerView: a FrameLayout holding an
// empty video surface, made in code (no layout, no resource ids). It draws no video and has no
// built-in controller, so hideController has nothing to hide.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {

    private final SurfaceView surfaceView;
    private Player player;
    private boolean useController = true;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    public void hideController() {
    }

    public View getVideoSurfaceView() {
        return surfaceView;
    }
}
