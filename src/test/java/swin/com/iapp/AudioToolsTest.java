/*
 * Drives the format tools behind the profile screen under Robolectric, with real media made by the
 * ffmpeg command line and lengths measured with ffprobe. Each test signs in through
 * LocalClipsTest.signedIn and opens one tool with tool(). Where the tool needs a file, choose()
 * takes the tool's pending request, opens the file browser, picks a row, confirms the dialog and
 * hands the browser's result back to the tool. A finished job is detected by waiting for the
 * tool's toast, after which the output file's length is checked. Each test uses its own device
 * name and mobile number.
 */
package swin.com.iapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import swin.com.iapp.filelist.ProfileFragment;
import swin.com.iapp.formart.FormartMainActivity;
import swin.com.iapp.util.FileUtils;

/** 格式转换 (我的 → 转换格式): a video's sound, a cut, a conversion; Debian's ffmpeg makes the media. */
@RunWith(RobolectricTestRunner.class)
public class AudioToolsTest {

    /**
     * Builds the command with -y, so an existing output file is overwritten, and with only errors
     * logged; inheritIO sends that output to the test's console, and the assertion fails the test
     * on any nonzero exit code before the app is touched.
     */
    private static void ffmpeg(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /**
     * Asks ffprobe for the container duration printed as a bare number with no key, then parses
     * the first token; the Scanner blocks until the process writes it.
     */
    private static double seconds(File media) throws Exception {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                media.getPath()).start();
        try (Scanner out = new Scanner(probe.getInputStream())) {
            return Double.parseDouble(out.next());
        }
    }

    /** Opens one of the tools from 我的 → 转换格式. */
    private static Activity tool(String device, String mobile, int entry) throws Exception {
        MainActivity main = LocalClipsTest.signedIn(device, mobile, 3);
        // Goes through the profile fragment's singleton, so this works only after the signed-in
        // main screen has created that fragment's view; getView() would be null before that.
        ProfileFragment.getInstance().getView().findViewById(R.id.tv_formart).performClick();
        FormartMainActivity tools = AppHost.next(main);
        tools.findViewById(entry).performClick();
        // AppHost.next takes the screen the tools menu started, and settle lets its startup work
        // run before the caller touches it.
        Activity tool = AppHost.next(tools);
        AppHost.settle();
        return tool;
    }

    /** Chooses a file in the browser that the tool opened, and hands the choice back to the tool. */
    private static void choose(Activity tool, String name) throws Exception {
        // The tool must have started the browser for a result just before; its intent and request
        // code are reused so the answer matches that request.
        ShadowActivity.IntentForResult asked = shadowOf(tool).getNextStartedActivityForResult();
        Activity browser = AppHost.start(asked.intent);
        LocalClipsTest.row(browser.findViewById(R.id.recyclerview), name).performClick();
        LocalClipsTest.button(DialogInterface.BUTTON_POSITIVE); // 是否转换此音视频文件？
        // Robolectric does not route a finished activity's result back by itself, so the browser's
        // result code and intent are passed to the tool's onActivityResult by hand, with the
        // original request code.
        shadowOf(tool).callOnActivityResult(asked.requestCode, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        AppHost.settle();
    }

    /**
     * Sends a single event at x, vertically centred, with equal down and event times; a drag is a
     * DOWN at one x followed by an UP at another, with no MOVE between. The event is recycled
     * because MotionEvent.obtain hands out pooled objects.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aVideosSoundIsExtractedIntoTheExtractGroup() throws Exception {
        // The source goes where FileUtils.getCameraDir() points, and its folder is made first
        // because ffmpeg does not create folders.
        File video = new File(FileUtils.getCameraDir(), "clip.mp4");
        video.getParentFile().mkdirs();
        // One second of sine tone plus a 32x32 colour picture, -shortest keeping the file at one
        // second, written as mpeg4 video with aac sound.
        ffmpeg("-f", "lavfi", "-i", "sine=duration=1", "-f", "lavfi", "-i", "color=size=32x32:duration=1", "-shortest",
                "-c:v", "mpeg4", "-c:a", "aac", video.getPath());
        Activity draw = tool("dev-extract", "13900001506", R.id.ll_draw);
        draw.findViewById(R.id.tv_import_douyin).performClick();
        choose(draw, "clip.mp4");
        draw.findViewById(R.id.btn_submit).performClick();
        LocalClipsTest.until(() -> "提取完成！".equals(ShadowToast.getTextOfLatestToast()));
        // The sound keeps the video's base name with an .aac extension and must last 1.0 s within
        // 0.2 s.
        assertEquals(1.0, seconds(new File(FileUtils.getExtractGroupDir(), "clip.aac")), 0.2);
    }

    @Test
    public void aCutGivesAClipOfTheChosenLength() throws Exception {
        File song = new File(Environment.getExternalStorageDirectory(), "song.m4a");
        ffmpeg("-f", "lavfi", "-i", "sine=duration=6", song.getPath());
        // the device's player knows the clip's length
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(6000, 0));
        Activity cut = tool("dev-cut", "13900001507", R.id.ll_cut);
        cut.findViewById(R.id.tv_import_path).performClick();
        choose(cut, "song.m4a");
        View range = cut.findViewById(R.id.doubleslide_withrule);
        touch(range, MotionEvent.ACTION_DOWN, 0); // the start thumb, to the middle
        touch(range, MotionEvent.ACTION_UP, range.getWidth() / 2f);
        cut.findViewById(R.id.btn_cut).performClick();
        LocalClipsTest.until(() -> "音频剪切完成！".equals(ShadowToast.getTextOfLatestToast()));
        // Dragging the start thumb from 0 to half the width keeps the second half: with the 6000
        // ms length given to the player, that is 3000 ms, so song_cut.m4a must last 3.0 s within
        // 0.1 s.
        assertEquals(3.0, seconds(new File(FileUtils.getCutGroupDir(), "song_cut.m4a")), 0.1);
    }

    @Test
    public void aSongThePlayerCannotReadEndsItsLoadingWithAnError() throws Exception {
        File song = new File(Environment.getExternalStorageDirectory(), "broken.mp3");
        song.getParentFile().mkdirs();
        // The file holds plain text, not audio, under an .mp3 name.
        java.nio.file.Files.write(song.toPath(), "not a song".getBytes());
        // the device's player takes the file, then fails to prepare it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(0, -1));
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener is set before the tool opens, so every player the app makes is
        // collected and the error can be raised on the newest one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Activity cut = tool("dev-cut-broken", "13900001509", R.id.ll_cut);
        cut.findViewById(R.id.tv_import_path).performClick();
        choose(cut, "broken.mp3");
        assertTrue(AppHost.dialogTexts().contains("音频加载中..."));
        // Firing the error on the last player made must close the loading dialog and show the
        // error toast, as the next two assertions check.
        shadowOf(players.get(players.size() - 1)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(AppHost.dialogTexts().contains("音频加载中..."));
        assertEquals("音频文件出错！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void convertingAsksForAFormatSinceTheFormatsHaveNoName() throws Exception {
        Activity transform = tool("dev-convert", "13900001508", R.id.ll_transform);
        // Tapping tv_mp3 does not count as choosing a format: submit is still refused with the
        // toast asking for one.
        transform.findViewById(R.id.tv_mp3).performClick();
        transform.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择要转换的格式！", ShadowToast.getTextOfLatestToast());
    }
}
