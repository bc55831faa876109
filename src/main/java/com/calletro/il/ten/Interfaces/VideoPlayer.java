/*
 * Describes a video player that loads a path, plays, pauses, seeks and stops, and reports position
 * and duration as ints. It also notifies registered PlayerCallbacks of play, pause, resume, error
 * and completion events.
 */
package com.calletro.il.ten.Interfaces;

public interface VideoPlayer {
    interface PlayerCallback {
        void onPlay();

        void onPause();

        void onResume();

        void onError();

        void onCompleted();
    }

    int getCurrentPosition();

    int getDuration();


    void seekTo(int msec);

    void play();

    void pause();

    void setVideoPath(String path);

    void stopPlayback();

    void addPlayerCallback(PlayerCallback playerCallback);

    void removePlayerCallback(PlayerCallback playerCallback);
}
