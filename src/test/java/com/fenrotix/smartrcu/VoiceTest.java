package com.fenrotix.smartrcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.smartrcu.struct.SearchProgram;
import com.fenrotix.smartrcu.struct.SearchResponse;
import com.fenrotix.smartrculibrary.smartrcu.ConnectSTBUtil;
import com.fenrotix.smartrculibrary.smartrcu.STBManager;
import com.fenrotix.smartrculibrary.smartrcu.server.response.DeviceListResponse;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.DeviceData;

import prilaren.isir.ISir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * J33: the voice tile records what the user says; the speech stand-in answers by the length of
 * the speech (stubs/data/voice.tsv) and the app acts on each kind of answer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceTest {
    /** The sounds that the phone played, by raw id. */
    private final List<Integer> played = new ArrayList<>();
    /** Lines that the stand-ins logged before this test began. */
    private int mark;

    @Test
    public void spokenCommandsAreActedOn() throws Exception {
        AppHost.stubs();
        mark = AppHost.stubLog().size();
        AppHost.wifi();
        Context app = RuntimeEnvironment.getApplication();
        ConnectSTBUtil util = ((RCUApplication) app).connectUtil();
        pairBox(app, util);
        // the phone's ringer is on, so the app's sounds (played as ringtones) are heard
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_RING, am.getStreamMaxVolume(AudioManager.STREAM_RING) / 2, 0);
        sound(app, R.raw.siri_open);
        sound(app, R.raw.siri_close);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppHost.waitFor(util::isConnnected, 30));

        // 0.7 s of speech, then silence: recording ends 0.5 s later, 1.24 s of audio -> "channel"
        speak(700);
        VoiceActivity voice = openVoice(main);
        TextView title = waitForTitle(voice, "");
        assertEquals("Switched to channel 50 新聞台", title.getText().toString());
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(R.raw.siri_open, R.raw.siri_close), played.stream().distinct().collect(Collectors.toList()));
        ListView options = (ListView) voice.findViewById(R.id.voice_options);
        assertEquals(1, options.getAdapter().getCount());
        assertEquals("51 財經新聞台", options.getAdapter().getItem(0));
        AppHost.screenshot(voice, "voice-channel");
        options.performItemClick(null, 0, 0);
        assertTrue(AppHost.waitFor(() -> log("box SETCHANNEL channel=51"), 5));
        List<String> all = AppHost.stubLog(), log = all.subList(mark, all.size());
        assertTrue(has(log, "voice POST /vr Content-Type=multipart/form-data; boundary=prilaRen-FoRmaT Transfer-Encoding=chunked"));
        assertTrue(has(log, "cvs-text={\"nitid\":\"21\",\"batid\":\"25\"}"));
        assertTrue(has(log, "voice speex header size=80 rate=16000 mode=1 channels=1"));
        assertTrue(has(log, "voice audio 62 frames, 1240 ms"));
        assertTrue(has(log, "box SETCHANNEL channel=50"));

        // retry, 1.2 s of speech -> "program": the search opens with the programmes found
        speak(1200);
        voice.findViewById(R.id.voice_retry).performClick();
        assertTrue(AppHost.waitFor(voice::isFinishing, 20));
        Intent search = shadowOf(voice).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("氣象", search.getStringExtra("keyword"));
        List<SearchProgram> found = SearchResponse.parse(search.getStringExtra("voice_input_program")).list;
        assertEquals(3, found.size());
        assertEquals("整點氣象", found.get(0).programname);

        // 0.3 s of speech -> "volumeUp": the key goes to the box and the screen closes
        speak(300);
        voice = openVoice(main);
        assertTrue(AppHost.waitFor(voice::isFinishing, 20));
        // the key goes out on the box link's own thread
        assertTrue(AppHost.waitFor(() -> log("box KEYPRESS code=447"), 5));

        // no pause in the speech: the 10 s cap stops it -> "unknown"
        speak(20000);
        voice = openVoice(main);
        title = waitForTitle(voice, "");
        assertEquals(app.getString(R.string.voice_unknown), title.getText().toString());
        assertTrue(log("voice audio 500 frames, 10000 ms"));

        // retry and OK before a word is said: no audio -> "error"
        CountDownLatch ok = new CountDownLatch(1);
        ShadowAudioRecord.setSource(silenceUntil(ok));
        voice.findViewById(R.id.voice_retry).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.volumn_level) != null, 10));
        Dialog recorder = ShadowDialog.getLatestDialog();
        recorder.findViewById(R.id.ok).performClick();
        ok.countDown();
        title = waitForTitle(voice, app.getString(R.string.voice_unknown));
        assertEquals(app.getString(R.string.voice_error), title.getText().toString());
        assertTrue(log("voice audio 0 frames, 0 ms"));

        // retry and back while the recording dialog shows: the recognition is cancelled, the screen closes
        CountDownLatch back = new CountDownLatch(1);
        ShadowAudioRecord.setSource(silenceUntil(back));
        voice.findViewById(R.id.voice_retry).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != recorder && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.volumn_level) != null, 10));
        Dialog second = ShadowDialog.getLatestDialog();
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        back.countDown();
        assertTrue(AppHost.waitFor(voice::isFinishing, 5));
        assertTrue(AppHost.waitFor(() -> !ISir.isBusy(), 5));
    }

    /**
     * The phone's player knows the app's sound file of that raw id if it is a WAV file; the id is
     * the one that VoiceActivity names by number.
     */
    private void sound(Context app, int id) throws Exception {
        byte[] h;
        try (InputStream in = app.getResources().openRawResource(id)) {
            h = in.readNBytes(44);
        }
        ByteBuffer b = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFFWAVE", new String(h, 0, 4, "US-ASCII") + new String(h, 8, 4, "US-ASCII"));
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) (b.getInt(40) * 1000L / b.getInt(28)), 0);
        info.scheduleEventAtOffset(1, (mp, shadow) -> played.add(id));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + id)), info);
    }

    /** The user's speech: a tone for speechMs, then silence. */
    private static void speak(int speechMs) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int n;

            @Override
            public int readInShortArray(short[] a, int off, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++)
                    a[off + i] = n < speechMs * 16 ? (short) (8000 * Math.sin(n * 2 * Math.PI * 440 / 16000)) : 0;
                return size;
            }
        });
    }

    /** Taps the home screen's voice tile; the activity starts. */
    private static VoiceActivity openVoice(MainActivity main) {
        main.findViewById(R.id.button_7).performClick();
        Activity a = AppHost.next();
        assertTrue(a instanceof VoiceActivity);
        return (VoiceActivity) a;
    }

    /** The result title once it shows a text other than before. */
    private static TextView waitForTitle(VoiceActivity voice, String before) throws Exception {
        assertTrue(AppHost.waitFor(() -> {
            TextView t = (TextView) voice.findViewById(R.id.title);
            return t != null && !t.getText().toString().equals(before);
        }, 20));
        return (TextView) voice.findViewById(R.id.title);
    }

    private boolean log(String part) throws Exception {
        List<String> log = AppHost.stubLog();
        return has(log.subList(mark, log.size()), part);
    }

    private static boolean has(List<String> log, String part) {
        for (String line : log)
            if (line.contains(part))
                return true;
        return false;
    }

    /** Box SN0001 paired (pair number 111111) and selected, terms and guide done, as J1-J2 leave it. */
    private static void pairBox(Context app, ConnectSTBUtil util) throws Exception {
        SharedPreferences pref = app.getSharedPreferences("Preference", 0);
        pref.edit().putInt("acceptcause", 1).putBoolean("FirstViewDemo", false).commit();
        AppHost.pair("111111");
        String list = AppHost.pairedList();
        STBManager man = util.getSTBManager();
        for (DeviceData d : DeviceListResponse.parse(list).response.device)
            man.addSTB(d);
        man.selectSTB(man.getList().get(0));
        man.setSeletedSTBInfo();
    }

    /** Audio that gives silence only once the latch opens, so the recording dialog stays up till then. */
    private static ShadowAudioRecord.AudioRecordSource silenceUntil(CountDownLatch latch) {
        return new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] a, int off, int size, boolean blocking) {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        };
    }
}
