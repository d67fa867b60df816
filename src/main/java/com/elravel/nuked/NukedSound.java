/*
 * Streams game audio on one background thread. The thread repeatedly asks the native library to
 * fill a PCM buffer and writes it to a streaming AudioTrack. A volatile flag, shared between the
 * caller's thread and the stream thread, keeps the loop running. startThreads sets the flag and
 * launches the thread, and stopThreads clears it and waits for the thread to finish.
 */
package com.elravel.nuked;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class NukedSound {

    /**
     * Volatile so the stream thread sees the stop request written by stopThreads on another
     * thread.
     */
    volatile boolean mContinueAudioThreads = false;
    Thread mStreamThread = null;
    Runnable mStreams = new Runnable() {
        public void run() {
            int bufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_FRONT_LEFT | AudioFormat.CHANNEL_OUT_FRONT_RIGHT, AudioFormat.ENCODING_PCM_16BIT);
            short[] audioData = new short[bufferSize];
            AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_FRONT_LEFT | AudioFormat.CHANNEL_OUT_FRONT_RIGHT, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            // The thread exits early here, but the flag stays true, so a later stopThreads still
            // joins the already-finished thread and clears the reference.
            if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) { audioTrack.release(); return; } // audio unavailable: no sound.
            audioTrack.play();

            while (mContinueAudioThreads) {
                NukedLib.sndFillStreamBuffer(audioData, bufferSize);
                // In streaming mode this write blocks until the track accepts the data. That paces
                // the fill loop to the playback rate.
                audioTrack.write(audioData, 0, bufferSize);
            }

            audioTrack.flush();
            audioTrack.stop();
            audioTrack.release();
        }
    };
    
    public void startThreads() {
        if (mStreamThread == null) {
            mStreamThread = new Thread(mStreams);
            mContinueAudioThreads = true;            
            mStreamThread.start();
        } else if (mContinueAudioThreads == false) {
            mContinueAudioThreads = true;
            mStreamThread.resume();
        }
    }
    
    public void stopThreads() {
        // Clearing the flag before join lets the loop end after its current write. The join then
        // makes sure the track has been released before this method returns.
        if (mContinueAudioThreads == true && mStreamThread != null) {
            mContinueAudioThreads = false;
            try {
                mStreamThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mStreamThread = null;
        }
    }

}
