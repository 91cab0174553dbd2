/*
 * Plays a remote url with a new MediaPlayer on each call. play first releases any current player,
 * then prepares the new one asynchronously, and the prepared listener starts it. stop releases the
 * single player field and nulls it, so a second call, or a call before any play, does nothing.
 * isPlaying stays false while preparation runs and after stop.
 */
package com.welvatro.threepm.service.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.welvatro.threepm.music.MusicItem;

import java.io.IOException;

/**
 * Streams one preview at a time; a new play stops the one before.
 */
public class MusicPlayer {
    private Context context;
    private MediaPlayer mediaPlayer;

    public MusicPlayer(Context context) {
        this.context = context;
    }

    public void play(MusicItem m, String url) {
        // Releasing first ensures that a preparation still running for the previous url can never
        // start playback.
        stop();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            mediaPlayer.setDataSource(context, Uri.parse(url));
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A data source that cannot be read releases the new player. The player is left
            // stopped and no error is reported.
            stop();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }
}
