/*
 * Stand-in for the native decoder/renderer (libHBPlaySDK.so), which can't be had here. One instance plays one
 * channel: it decodes the JPEG frames the device sends with BitmapFactory and keeps the last one for the view to
 * draw, and it plays audio frames (16-bit mono PCM at 8 kHz) through AudioTrack only while sound is on.
 */
package com.belsalin.playsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class PlaySDK {
    static final int AUDIO_RATE = 8000;

    private volatile Bitmap mLastFrame;
    private boolean mSound;
    private AudioTrack mAudioTrack;

    public static String getVersion() {
        return "1.0-standin";
    }

    /** Decodes one JPEG frame and keeps it; false when the data is no image. */
    public boolean inputVideoData(byte[] data, int offset, int length) {
        Bitmap frame = BitmapFactory.decodeByteArray(data, offset, length);
        if (frame == null) {
            return false;
        }
        mLastFrame = frame;
        return true;
    }

    /** The last decoded frame, or null before the first one. */
    public Bitmap getLastFrame() {
        return mLastFrame;
    }

    public synchronized void inputAudioData(byte[] data, int offset, int length) {
        if (!mSound) {
            return;
        }
        if (mAudioTrack == null) {
            int size = AudioTrack.getMinBufferSize(AUDIO_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, AUDIO_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, length), AudioTrack.MODE_STREAM);
            mAudioTrack.play();
        }
        mAudioTrack.write(data, offset, length);
    }

    /** Sound off stops and frees the audio output; audio frames are then dropped. */
    public synchronized void setSound(boolean on) {
        mSound = on;
        if (!on && mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    public void release() {
        setSound(false);
        mLastFrame = null;
    }
}
