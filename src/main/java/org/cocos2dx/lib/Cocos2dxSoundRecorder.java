/*
 * Records microphone audio to AMR-NB files named <recFolderPath>/<name>.amr and plays them back by
 * the same name. setRecFolderPath must be called first, or the path begins with "null/". Each
 * start call first stops any existing recorder or player, so at most one of each exists. The stop
 * methods release the object and set the field to null. When playback completes,
 * Cocos2dxHelper.onMediaPlayStop is called.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

class Cocos2dxSoundRecorder {
    private static final String LOG_TAG = "soundRecord";

    private final Activity mContext;
    MediaRecorder mRecorder;
    boolean isRecording;
    MediaPlayer mMediaPlayer;
    /**
     * recName holds the last name whose recording actually started, and stopRecording does not
     * clear it.
     */
    String recName,recFolderPath;

    public Cocos2dxSoundRecorder(Activity context) {
        mContext = context;

    }

    public void setRecFolderPath(String path) {
        recFolderPath = path;
    }

    public void startRecording(String fileName) {
        if (mRecorder != null)
            stopRecording();
        // Set back to false by stopRecording when prepare or start fails below.
        isRecording = true;
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setAudioEncodingBitRate(16);
        // AMR-NB audio is sampled at 8000 Hz.
        mRecorder.setAudioSamplingRate(8000);
        // MediaRecorder needs the output file set after the output format and before prepare.
        mRecorder.setOutputFile(newFileName(fileName));
        Log.e(LOG_TAG,"orifileName:" + fileName);
        Log.e(LOG_TAG,"fileName:" + newFileName(fileName));
        // On any failure below, stopRecording releases the recorder and clears isRecording, and
        // recName keeps its earlier value.
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed IOException");
            e.printStackTrace();
            stopRecording();
            return;
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "prepare() failed IllegalStateException");
            e.printStackTrace();
            stopRecording();
            return;
        }
        try {
            mRecorder.start();
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "start() failed IllegalStateException");
            e.printStackTrace();
            stopRecording();
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            stopRecording();
            return;
        }
        // Set only once recording has started.
        recName = fileName;
    }

     public String getCurRecName() {
        return recName;
     }

     /**
      * Returns a boxed Boolean.
      */
     public Boolean getIsRecording() {
          return isRecording;
     }

    public void stopRecording() {
        if (mRecorder != null) {
            // stop throws a RuntimeException when the recorder never started, as on the failure
            // paths above. Catching it lets release still run.
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }
        isRecording = false;
    }

    /**
     * With recFolderPath "/data/rec" and name "a1", the result is "/data/rec/a1.amr".
     */
    public String newFileName(String name) {
             return recFolderPath + "/" + name +".amr";
    }

    public void startPlay(String name) {
        if (mMediaPlayer != null) {
            stopPlay();
        }
        mMediaPlayer = new MediaPlayer();
        Log.e(LOG_TAG,"play orifileName:" + name);
        Log.e(LOG_TAG,"play fileName:" + newFileName(name));
        // Failures are only logged, and the player stays assigned until stopPlay or the next
        // startPlay.
        try {
            mMediaPlayer.setDataSource(newFileName(name));
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            Log.e(LOG_TAG, "play failed IOException");
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "play failed IllegalStateException");
        }
        // The listener is attached after the try, even when setup failed.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Cocos2dxHelper.onMediaPlayStop();
            }
        });
    }

    public void stopPlay() {
        if (mMediaPlayer != null) {
            try {
                // stop throws when the data source or prepare failed. It is caught so that release
                // always runs.
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

    }

    /**
     * Returns 0 when no recorder exists, otherwise the recorder's peak amplitude since the
     * previous call.
     */
    public int getMaxAmplitude() {
        if (mRecorder != null) {
            return mRecorder.getMaxAmplitude();
        }
        return 0;
    }
}
