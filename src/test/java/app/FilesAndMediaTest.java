/*
 * Exercises the file and media entries that the engine and script reach. An OBB zip is built under
 * the activity's OBB dir and unzipped into the cache. Voice is recorded and played back through
 * Cocos2dxHelper on Robolectric's media shadows, and SIM facts are read through the telephony
 * shadow. Directory, external-storage and preference helpers are covered as well. Permissions
 * start denied and are granted app-wide where a path needs them. Two nested shadows make the
 * recorder fail to start and the player throw when stopped while idle; a test selects one with
 * @Config, and script-bound results are read from NativeSide's messages.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.util.StorageUtils;

import host.NativeSide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/** The OBB package, sound recording, SIM facts and files. */
public class FilesAndMediaTest extends AppTest {
    /**
     * The output path and the expected size go in through String.format; isMain and fileVersion 7
     * agree with the main.7 name that obb() gives the file.
     */
    private static final String OBB = "{\"path\":\"%s\",\"isMain\":true,\"fileVersion\":7,\"fileSize\":%d}";

    /**
     * Builds a small zip holding a top-level file, an explicit directory entry, a nested file and
     * a folder whose name has a dot, and returns it so tests can use its length as the expected
     * size.
     */
    private File obb() throws Exception {
        // A device with an external volume, where Android keeps OBB files.
        ShadowEnvironment.addExternalDir("sdcard");
        File obb = new File(activity.getObbDir(), "main.7.com.drasano.shinsengoku.obb");
        // The OBB dir may not exist yet, so its parents are created before writing.
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            for (String[] entry : new String[][] {{"a.txt", "top"}, {"dir/", null}, {"dir/b.txt", "nested"}, {"v1.2/notes", "plain"}}) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                // A null content marks a directory entry, written with no bytes.
                if (entry[1] != null) {
                    zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
                }
                zip.closeEntry();
            }
        }
        return obb;
    }

    /**
     * The grant goes through the application shadow, so later permission checks in the same test
     * see it.
     */
    private static void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    @Test
    public void obbIsFoundAndUnzipped() throws Exception {
        File out = new File(activity.getCacheDir(), "res");
        // The size is the file's real length, so the size check in isObbFileExist passes.
        String json = String.format(OBB, out, obb().length());
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals("1", call("isObbFileExist", json));
        call("unzipObbFile", json);
        // Unzipping reports progress to NativeSide as it goes, and the wait ends at the message
        // for 100 percent.
        await(() -> NativeSide.messages().contains("OBB.onUnzipObbFileProgress(100.000000)"));
        assertEquals("top", new String(Files.readAllBytes(new File(out, "a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("nested", new String(Files.readAllBytes(new File(out, "dir/b.txt").toPath()), StandardCharsets.UTF_8));
        // The v1.2 folder shows that a dot in a directory name does not keep its file from being
        // extracted.
        assertEquals("plain", new String(Files.readAllBytes(new File(out, "v1.2/notes").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void obbOfWrongSizeOrWithoutPermissionIsNotUnzipped() throws Exception {
        File out = new File(activity.getCacheDir(), "res");
        long size = obb().length();
        // One byte more than the file makes the size check answer 0.
        String wrong = String.format(OBB, out, size + 1);
        assertEquals("0", call("isObbFileExist", wrong));
        // READ_EXTERNAL_STORAGE is not granted here: the correct size gets only the
        // permission-denied message, and the wrong size gets no message at all, so exactly one
        // message is expected.
        call("unzipObbFile", String.format(OBB, out, size));
        call("unzipObbFile", wrong);
        settle();
        assertEquals(java.util.Collections.singletonList("OBB.onReadObbFilePermissionDenied()"), NativeSide.messages());
        // Neither call creates the output folder.
        assertFalse(out.exists());
    }

    @Test
    public void soundIsRecordedAndPlayedBack() throws Exception {
        File folder = activity.getFilesDir();
        Cocos2dxHelper.setRecordFolder(folder.getPath());
        Cocos2dxHelper.startRecord("voice1");
        assertTrue(Cocos2dxHelper.isRecording());
        assertEquals("voice1", Cocos2dxHelper.getCurRecordName());
        // Robolectric's recorder gives 0 for the amplitude.
        assertEquals(0, Cocos2dxHelper.getRecordAmplitude());
        Cocos2dxHelper.stopRecord();
        assertFalse(Cocos2dxHelper.isRecording());

        // Recording saves voice1 as voice1.amr in the record folder, and the shadow is given a 500
        // ms clip with no preparation delay at that path so playback can complete.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(folder + "/voice1.amr"), new ShadowMediaPlayer.MediaInfo(500, 0));
        Cocos2dxHelper.playRecord("voice1");
        // One second of looper time is longer than the 500 ms clip, so completion sends
        // onMediaPlayStop once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(java.util.Collections.singletonList("FUNCLIB.onMediaPlayStop()"), NativeSide.messages());
        Cocos2dxHelper.stopPlayRecord();
    }

    /** A microphone that another app holds: starting to record fails, as on a device. */
    @Implements(MediaRecorder.class)
    public static class ShadowBusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            // startRecord must absorb this exception rather than pass it on to the caller.
            throw new RuntimeException("start failed");
        }
    }

    @Test
    @Config(shadows = ShadowBusyMicrophone.class)
    public void recordingThatFailsToStartIsNotReported() throws Exception {
        Cocos2dxHelper.setRecordFolder(activity.getFilesDir().getPath());
        Cocos2dxHelper.startRecord("voice1");
        // A failed start leaves neither a recording flag nor a current name behind.
        assertFalse(Cocos2dxHelper.isRecording());
        assertNull(Cocos2dxHelper.getCurRecordName());
    }

    /** A device's player, which throws when it is stopped before it was prepared. */
    @Implements(MediaPlayer.class)
    public static class ShadowDevicePlayer extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected void _stop() {
            // IDLE is the state before a data source is set and prepared, which is where this
            // player throws.
            if (getState() == State.IDLE) {
                throw new IllegalStateException();
            }
            super._stop();
        }
    }

    @Test
    @Config(shadows = ShadowDevicePlayer.class)
    public void playbackThatFailsCanBeStoppedAndReplaced() throws Exception {
        File folder = activity.getFilesDir();
        Cocos2dxHelper.setRecordFolder(folder.getPath());
        // Setting this data source throws, so the player stays unprepared, and stopping it would
        // throw.
        ShadowMediaPlayer.addException(DataSource.toDataSource(folder + "/gone.amr"), new FileNotFoundException());
        Cocos2dxHelper.playRecord("gone");
        // A second play while the failed player is still held, then a stop, must both get past the
        // throwing stop; the test passes when no exception reaches it.
        Cocos2dxHelper.playRecord("gone");
        Cocos2dxHelper.stopPlayRecord();
    }

    @Test
    public void simFactsNeedPhoneStatePermission() throws Exception {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId("460011234567890");
        shadowOf(telephony).setLine1Number("13800000000");
        // Without READ_PHONE_STATE the type is 0 and the number is empty, even though SIM data is
        // set; the type is read through the JNI entry, as the engine does.
        assertEquals(0, jni(Cocos2dxHelper.class, "getSIMProvidersType"));
        assertEquals("", Cocos2dxHelper.getSIMPhoneNumber());

        grant(Manifest.permission.READ_PHONE_STATE);
        // After the grant the same SIM data is read, and changing only the subscriber id changes
        // the type.
        assertEquals(2, Cocos2dxHelper.getSIMProvidersType());
        assertEquals("13800000000", Cocos2dxHelper.getSIMPhoneNumber());
        shadowOf(telephony).setSubscriberId("46002999");
        assertEquals(1, Cocos2dxHelper.getSIMProvidersType());
        shadowOf(telephony).setSubscriberId("31026000");
        assertEquals(0, Cocos2dxHelper.getSIMProvidersType());
    }

    @Test
    public void directoriesAndStorage() throws Exception {
        File root = new File(activity.getCacheDir(), "patch");
        new File(root, "a/b").mkdirs();
        Files.write(new File(root, "a/b/c.bin").toPath(), new byte[] {1});
        // deleteDirectory removes nested folders and files and returns true; it is called through
        // JNI, as the engine does.
        assertTrue((Boolean) jni(Cocos2dxHelper.class, "deleteDirectory", root.getPath()));
        assertFalse(root.exists());

        StorageUtils.writeExternalStorage(activity, "drasano", "save.txt", "slot=1");
        // A write without WRITE_EXTERNAL_STORAGE leaves no file and throws nothing.
        assertFalse(StorageUtils.hasExternalStorageFile("drasano", "save.txt"));
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StorageUtils.writeExternalStorage(activity, "drasano", "save.txt", "slot=1");
        assertTrue(StorageUtils.hasExternalStorageFile("drasano", "save.txt"));
        assertEquals("slot=1", StorageUtils.readExternalStorage(activity, "drasano", "save.txt"));

        // Prefs are kept per file name, here game, and the defaults passed to the reads apply only
        // when a key is missing.
        StorageUtils.writePrefsString(activity, "game", "name", "Nobunaga");
        StorageUtils.writePrefsInt(activity, "game", "stage", 4);
        assertEquals("Nobunaga", StorageUtils.readPrefsString(activity, "game", "name", ""));
        assertEquals(4, StorageUtils.readPrefsInt(activity, "game", "stage", 0));
    }
}
