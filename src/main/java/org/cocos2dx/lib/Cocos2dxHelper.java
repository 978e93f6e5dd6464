package org.cocos2dx.lib;

import android.app.Activity;

import com.easyndk.classes.AndroidNDKHelper;

import java.io.File;

/**
 * Static entry points through which the native side reaches the sound recorder, the SIM card
 * facts and directory deletion. init must run first with the game's activity.
 */
public class Cocos2dxHelper {
    private static Activity sActivity;
    private static Cocos2dxSoundRecorder sSoundRecorder;

    public static void init(Activity activity) {
        sActivity = activity;
        sSoundRecorder = new Cocos2dxSoundRecorder(activity);
    }

    /* 录音 */
    public static void setRecordFolder(String path) {
        sSoundRecorder.setRecFolderPath(path);
    }

    public static void startRecord(String fileName) {
        sSoundRecorder.startRecording(fileName);
    }

    public static void stopRecord() {
        sSoundRecorder.stopRecording();
    }

    public static boolean isRecording() {
        return sSoundRecorder.getIsRecording();
    }

    public static String getCurRecordName() {
        return sSoundRecorder.getCurRecName();
    }

    public static int getRecordAmplitude() {
        return sSoundRecorder.getMaxAmplitude();
    }

    public static void playRecord(String fileName) {
        sSoundRecorder.startPlay(fileName);
    }

    public static void stopPlayRecord() {
        sSoundRecorder.stopPlay();
    }

    /**
     * Called when a recording finishes playing; the script is told.
     */
    public static void onMediaPlayStop() {
        AndroidNDKHelper.SendMessage("FUNCLIB.onMediaPlayStop()");
    }

    /* SIM卡 */
    /**
     * The ordinal of TelecomType: 0 other, 1 yidong, 2 liantong, 3 dianxin.
     */
    public static int getSIMProvidersType() {
        return new SIMCardInfo(sActivity).getProvidersType().ordinal();
    }

    public static String getSIMPhoneNumber() {
        return new SIMCardInfo(sActivity).getNativePhoneNumber();
    }

    /* 文件 */
    public static boolean deleteDirectory(String path) {
        return DeleteDirectory.deleteDir(new File(path));
    }
}
