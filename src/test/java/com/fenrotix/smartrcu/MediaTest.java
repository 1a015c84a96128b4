/*
 * Robolectric tests that drive the sharing screen's category list, the media browser and the
 * video, music and photo players, using fake media-store cursors and real files written to a
 * temporary folder, and check what the box side writes to the AppHost stub log. Each test that
 * needs the home screen first calls phoneWithBox, which restores the stubs, stores the log's
 * current size in mark, puts the phone on Wi-Fi and optionally pairs the box. boxDid then reads
 * only log lines from mark on. The cursors and media infos are registered before the screens are
 * opened, so the screens' queries see them. open keeps the ActivityController so a test can leave
 * a player screen, and end stops the connection after each test.
 */
package com.fenrotix.smartrcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrotix.remoteplayer.MediaBrowserActivity;
import com.fenrotix.remoteplayer.MusicPlayerActivity;
import com.fenrotix.remoteplayer.PhotoPlayerActivity;
import com.fenrotix.remoteplayer.SharingActivity;
import com.fenrotix.remoteplayer.VideoPlayerActivity;
import com.fenrotix.smartrculibrary.smartrcu.ConnectSTBUtil;
import com.fenrotix.smartrculibrary.smartrcu.server.PairingServer;
import com.fenrotix.smartrculibrary.ufiplayer.VideoView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * J30-J32: the phone's videos, music and photos, browsed by category and played on the phone or
 * on the TV of the paired box, which fetches each file from the app's StreamingServer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {
    /**
     * JUnit makes a fresh folder before each test and deletes it afterwards. file and picture
     * write under its root, so the paths given to the media store and the player are real files
     * whose bytes can be fetched and counted.
     */
    @Rule
    public TemporaryFolder sd = new TemporaryFolder();

    /**
     * Set only by phoneWithBox. browserWithoutAMediaTypeCloses never calls it, so there it stays
     * null.
     */
    private Application app;
    /**
     * The home screen built by phoneWithBox; sharing clicks its tile.
     */
    private Activity main;
    /**
     * Index into the stub log taken just after the stubs are restored. boxDid searches only from
     * here, so lines logged by earlier tests cannot satisfy it.
     */
    private int mark;

    /** The app's process ends: its connection to the box gives back the phone's port 7778. */
    @After
    public void end() {
        // The null check skips tests that never built the application state.
        if (app != null)
            ((RCUApplication) app).connectUtil().Stop();
    }

    /**
     * Moves one video from the phone to the TV and back. It checks that the box fetches the whole
     * file and that the phone resumes near the place the TV reached.
     */
    @Test
    public void videoPlaysOnThePhoneThenOnTheTvAndBackOnThePhone() throws Exception {
        // Only the size of each file matters: the box's "fetched N bytes" line must equal it.
        File beach = file("Movies/Beach day.mp4", 48000);
        File party = file("Movies/party.mp4", 20000);
        phoneWithBox(true);
        // The second row has an empty title and the artist "<unknown>", and the browser is
        // expected to label it by its file name instead.
        store(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new Object[] {"Beach day", "Anna", "Holiday", beach.getPath(), 120000},
                new Object[] {"", "<unknown>", "", party.getPath(), 30000});
        // Only the first video gets media info, because only it is played.
        playable(beach, 120000);

        Activity sharing = sharing();
        ListView categories = (ListView) sharing.findViewById(R.id.listView);
        // Three category rows. The tests use position 0 for videos, 1 for music and 2 for photos.
        assertEquals(3, categories.getCount());
        assertEquals("Videos", text(categories, 0));

        // A null view is enough here: the list's click listener only gets position 0 and id 0.
        categories.performItemClick(null, 0, 0);
        Activity browser = AppHost.next();
        assertTrue(browser instanceof MediaBrowserActivity);
        ListView videos = (ListView) browser.findViewById(R.id.listView);
        assertEquals("Anna - Beach day", name(videos, 0));
        assertEquals("party.mp4", name(videos, 1));

        videos.performItemClick(null, 0, 0);
        Activity player = AppHost.next();
        assertTrue(player instanceof VideoPlayerActivity);
        // Runs the player's posted prepare and start callbacks, so isPlaying can be true below.
        ShadowLooper.idleMainLooper();
        VideoView video = (VideoView) player.findViewById(R.id.videoMediaVideo);
        TextView where = (TextView) player.findViewById(R.id.textViewMediaTitle);
        View tv = player.findViewById(R.id.NavigateRight);
        assertTrue(video.isPlaying());
        assertEquals("Playing on this phone", where.getText().toString());
        assertEquals(View.VISIBLE, tv.getVisibility());

        // The volume button goes to the box as a KEYPRESS even while the video still plays on the
        // phone.
        player.findViewById(R.id.volup).performClick();
        boxDid("KEYPRESS code=447 press=2");

        tv.performClick();
        // The box names the item by its path, URL-encoded as UTF-8; for example, the space in
        // "Beach day" becomes "+".
        String item = URLEncoder.encode(beach.getPath(), "UTF-8");
        // duration=120 is the row's 120000 ms expressed in seconds.
        boxDid("SETUPSTREAM item=" + item + " type=0 duration=120 title=Beach day author=Anna album=Holiday");
        boxDid("fetched 48000 bytes from http://127.0.0.1:8080/" + item);
        assertEquals("Playing on the TV: Living room", where.getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.imageRemotePlay).getVisibility());
        // Four seconds of both looper time and real time pass, so the TV's place moves on; the
        // phone must later resume at 2000 ms or more.
        watch(4);

        // A second press on the same button brings playback back to the phone.
        tv.performClick();
        boxDid("STOP item=" + item);
        // Lets the phone's seek and start run before the position is read.
        ShadowLooper.idleMainLooper();
        assertTrue(video.isPlaying());
        assertTrue("continues where the TV was: " + video.getCurrentPosition(), video.getCurrentPosition() >= 2000);
        assertEquals("Playing on this phone", where.getText().toString());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.imageRemotePlay).getVisibility());
    }

    /**
     * Plays a song and a set of photos on the TV, with album art looked up by the song's album.
     */
    @Test
    public void musicAndPhotosPlayOnTheTv() throws Exception {
        File song = file("Music/Sunrise.wav", 64000);
        File tone = file("Music/beep.wav", 800);
        // Each picture has its own colour, so shown can tell which picture an image view holds.
        File cover = picture("Music/cover.png", 0xE53935);
        File cat = picture("DCIM/cat.png", 0x1E88E5);
        File dog = picture("DCIM/dog.png", 0x43A047);
        phoneWithBox(true);
        store(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new Object[] {"Sunrise", "The Band", "Morning", song.getPath(), 200000},
                new Object[] {"Beep", "", "Tones", tone.getPath(), 1000});
        // The song's album maps to the cover picture, so that is the art the music screen should
        // show.
        albums(new Object[] {"Tones", dog.getPath()}, new Object[] {"Morning", cover.getPath()});
        // The images URI answers only title and path, the two columns given here.
        answer(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATA},
                new Object[] {"cat", cat.getPath()}, new Object[] {"dog", dog.getPath()});
        // Only the song that is played gets media info.
        playable(song, 200000);

        Activity sharing = sharing();
        ListView categories = (ListView) sharing.findViewById(R.id.listView);
        categories.performItemClick(null, 1, 1);
        Activity browser = AppHost.next();
        ListView songs = (ListView) browser.findViewById(R.id.listView);
        // Two audio rows are stored, and the browser is expected to list just one of them.
        assertEquals(1, songs.getCount());
        assertEquals("The Band - Sunrise", name(songs, 0));

        songs.performItemClick(null, 0, 0);
        // open is used instead of AppHost.next, because the controller is needed to destroy the
        // music screen later.
        ActivityController<? extends Activity> music = open();
        Activity player = music.get();
        assertTrue(player instanceof MusicPlayerActivity);
        // The music screen joins artist and title with a bare "-", unlike the browser's " - ".
        assertEquals("The Band-Sunrise", ((TextView) player.findViewById(R.id.textViewMediaArtist)).getText().toString());
        assertEquals(0xE53935, shown(player, R.id.imgMediaAlbum));

        player.findViewById(R.id.voldown).performClick();
        boxDid("KEYPRESS code=448 press=2");
        // Music is set up with type=1, while the video test expects type=0.
        player.findViewById(R.id.NavigateRight).performClick();
        String item = URLEncoder.encode(song.getPath(), "UTF-8");
        boxDid("SETUPSTREAM item=" + item + " type=1 duration=200 title=Sunrise author=The Band album=Morning");
        boxDid("fetched 64000 bytes from http://127.0.0.1:8080/" + item);
        // STOP is checked only after the screen is destroyed, so either of these two steps may be
        // the one that sends it.
        player.findViewById(R.id.NavigateLeft).performClick();
        music.pause().stop().destroy();
        boxDid("STOP item=" + item);

        // The sharing activity is still alive under the finished player, so its list can be
        // clicked again. Photos open the photo player directly, without a browser.
        categories.performItemClick(null, 2, 2);
        Activity photos = AppHost.next();
        assertTrue(photos instanceof PhotoPlayerActivity);
        // The photo player starts on the first image row.
        assertEquals(0x1E88E5, shown(photos, R.id.imageViewPhoto));
        photos.findViewById(R.id.NavigateRight).performClick();
        boxDid("DISPLAYPHOTO item=" + URLEncoder.encode(cat.getPath(), "UTF-8"));
        // The PNG's size depends on the encoder, so the expected byte count is read from the file.
        boxDid("fetched " + cat.length() + " bytes from http://127.0.0.1:8080/" + URLEncoder.encode(cat.getPath(), "UTF-8"));

        Gallery gallery = (Gallery) photos.findViewById(R.id.galleryPhoto);
        // TV mode is already on, so picking the second gallery item sends it to the box as well as
        // showing it on the phone.
        gallery.performItemClick(gallery.getChildAt(1), 1, 1);
        boxDid("DISPLAYPHOTO item=" + URLEncoder.encode(dog.getPath(), "UTF-8"));
        boxDid("fetched " + dog.length() + " bytes from http://127.0.0.1:8080/" + URLEncoder.encode(dog.getPath(), "UTF-8"));
        assertEquals(0x43A047, shown(photos, R.id.imageViewPhoto));
        assertEquals("Playing on the TV: Living room", ((TextView) photos.findViewById(R.id.textViewMediaTitle)).getText().toString());
    }

    /**
     * Runs without a paired box. The no-box alert is dismissed, media still plays on the phone,
     * and the TV button is GONE.
     */
    @Test
    public void withoutABoxMediaPlaysOnThePhoneOnly() throws Exception {
        File beach = file("Movies/Beach day.mp4", 48000);
        phoneWithBox(false);
        store(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new Object[] {"Beach day", "Anna", "Holiday", beach.getPath(), 120000});
        playable(beach, 120000);

        Activity sharing = sharing();
        // Polls for up to 10 seconds, until the failed connection attempt has shown its alert.
        AlertDialog alert = noBoxAlert(sharing);
        assertTrue(alert.isShowing());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        ListView categories = (ListView) sharing.findViewById(R.id.listView);
        assertEquals(3, categories.getCount());

        categories.performItemClick(null, 0, 0);
        ListView videos = (ListView) AppHost.next().findViewById(R.id.listView);
        videos.performItemClick(null, 0, 0);
        Activity player = AppHost.next();
        ShadowLooper.idleMainLooper();
        assertTrue(((VideoView) player.findViewById(R.id.videoMediaVideo)).isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.NavigateRight).getVisibility());
    }

    /** J31: a song paused, moved on the bar and played again goes on where the user let go; leaving the screen lets go of its player. */
    @Test
    public void musicPausedAndMovedPlaysOnThereAndLeavingReleasesThePlayer() throws Exception {
        // Pauses a song, drags the bar, plays again, then leaves the screen.
        File song = file("Music/Sunrise.wav", 64000);
        phoneWithBox(false);
        store(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new Object[] {"Sunrise", "The Band", "", song.getPath(), 200000});
        playable(song, 200000);
        // Collects every MediaPlayer as it is created; the last one belongs to the music screen.
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));

        Activity sharing = sharing();
        noBoxAlert(sharing).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((ListView) sharing.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        ((ListView) AppHost.next().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ActivityController<? extends Activity> music = open();
        Activity player = music.get();
        MediaPlayer local = players.get(players.size() - 1);
        assertTrue(local.isPlaying());

        player.findViewById(R.id.pause).performClick();
        assertFalse(local.isPlaying());
        layout(player);
        SeekBar bar = (SeekBar) player.findViewById(android.R.id.progress);
        // Presses at three quarters of the bar's width. With a 200000 ms song that is about 150000
        // ms. The assertion allows 140000 to 160000 because the bar's padding shifts the mapping.
        touch(bar, MotionEvent.ACTION_DOWN, 0.75f);
        touch(bar, MotionEvent.ACTION_UP, 0.75f);
        player.findViewById(R.id.pause).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(local.isPlaying());
        int at = local.getCurrentPosition();
        assertTrue("plays on where the user let go: " + at, at > 140000 && at < 160000);

        music.pause().stop().destroy();
        // END is the state MediaPlayer reaches after release, so leaving the screen released its
        // player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(local).getState());
    }

    /** J30 on the TV: after next and previous the box is still asked its place once a second, not once per press. */
    @Test
    public void videoOnTheTvIsAskedItsPlaceOnceASecondAfterSkipping() throws Exception {
        // Both videos are the same length, so only the skipping differs.
        File beach = file("Movies/Beach day.mp4", 48000);
        File party = file("Movies/party.mp4", 20000);
        phoneWithBox(true);
        store(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new Object[] {"Beach day", "Anna", "Holiday", beach.getPath(), 120000},
                new Object[] {"Party", "Ben", "", party.getPath(), 120000});
        playable(beach, 120000);
        playable(party, 120000);

        Activity sharing = sharing();
        ((ListView) sharing.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ((ListView) AppHost.next().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ActivityController<? extends Activity> video = open();
        Activity player = video.get();
        ShadowLooper.idleMainLooper();
        player.findViewById(R.id.NavigateRight).performClick();
        // Only a prefix of the SETUPSTREAM line is matched; boxDid matches by substring.
        boxDid("SETUPSTREAM item=" + URLEncoder.encode(beach.getPath(), "UTF-8"));
        player.findViewById(R.id.next).performClick();
        player.findViewById(R.id.prev).performClick();
        player.findViewById(R.id.next).performClick();
        // next, prev, next ends on the second video.
        boxDid("SETUPSTREAM item=" + URLEncoder.encode(party.getPath(), "UTF-8"));

        // Counting starts after the skips, so asks made during setup are not counted.
        int from = AppHost.stubLog().size();
        watch(4);
        List<String> log = AppHost.stubLog();
        long asked = log.subList(from, log.size()).stream().filter(l -> l.contains(" box GETTIMEPOSITION")).count();
        // Four seconds at once a second gives about 4 asks. The range 2 to 6 allows for the timing
        // of watch; a higher count means the box is asked more often than once a second.
        assertTrue("asked its place " + asked + " times in 4 s", asked >= 2 && asked <= 6);
        video.pause().stop().destroy();
    }

    /** A media list opened without its kind (video or music) closes again. */
    @Test
    public void browserWithoutAMediaTypeCloses() throws Exception {
        // The intent carries no extras. Only create runs, since the activity is expected to finish
        // during it.
        ActivityController<MediaBrowserActivity> browser = Robolectric.buildActivity(MediaBrowserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MediaBrowserActivity.class)).create();
        assertTrue(browser.get().isFinishing());
        browser.destroy();
    }

    /**
     * The phone on Wi-Fi (the system's connectivity broadcast starts the app's StreamingServer),
     * terms and guide seen on an earlier launch, and, if asked, box SN0001 paired through the
     * app's PairingServer as the device page does; then the home screen, connected.
     */
    private void phoneWithBox(boolean paired) throws Exception {
        AppHost.stubs();
        // The mark is taken before Wi-Fi and pairing, so their box lines count as part of this
        // test.
        mark = AppHost.stubLog().size();
        AppHost.wifi();
        app = RuntimeEnvironment.getApplication();
        // The idle call lets the registered receiver handle the broadcast before anything else
        // runs.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        SharedPreferences pref = app.getSharedPreferences("Preference", 0);
        pref.edit().putInt("acceptcause", 1).putBoolean("FirstViewDemo", false).commit();
        // Captured as final so the wait lambda below can use it.
        final ConnectSTBUtil util = ((RCUApplication) app).connectUtil();
        if (paired) {
            AppHost.pair("111111");
            AppHost.pairedList();
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pairing and connecting run off the main thread, so the wait is long.
        if (paired)
            assertTrue(AppHost.waitFor(() -> util.isConnnected(), 60));
    }

    /** The home screen's sharing tile (a first-run guide that the home screen opened is not looked at). */
    private Activity sharing() throws Exception {
        // Drains any queued started activities, such as a guide, so that AppHost.next returns the
        // sharing screen.
        while (shadowOf(app).getNextStartedActivity() != null)
            ;
        main.findViewById(R.id.button_4).performClick();
        Activity a = AppHost.next();
        assertTrue(a instanceof SharingActivity);
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** The sharing screen's alert that no box is connected, once the connection attempt has failed. */
    private static AlertDialog noBoxAlert(Activity sharing) throws Exception {
        AlertDialog[] alert = {null};
        assertTrue(AppHost.waitFor(() -> {
            // Looks through every shown dialog, not only the latest, and keeps the last one whose
            // message matches.
            for (android.app.Dialog d : ShadowDialog.getShownDialogs())
                if (shadowOf((AlertDialog) d).getMessage().toString().equals(sharing.getString(com.fenrotix.R.string.sharing_error_02)))
                    alert[0] = (AlertDialog) d;
            return alert[0] != null;
        }, 10));
        return alert[0];
    }

    /**
     * The host's media store: the rows that each content uri answers (title, artist, album, path,
     * duration). Robolectric's own media provider keeps all kinds in one table and has no album
     * art, so it is set aside and each uri answers from a fake cursor.
     */
    private static void store(android.net.Uri uri, Object[]... rows) {
        // Column order matches the row arrays: title, artist, album, path, duration.
        answer(uri, new String[] {MediaStore.MediaColumns.TITLE, MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.ALBUM, MediaStore.MediaColumns.DATA, MediaStore.Audio.AudioColumns.DURATION}, rows);
    }

    private static void answer(android.net.Uri uri, String[] columns, Object[]... rows) {
        RoboCursor c = new RoboCursor();
        c.setResults(rows);
        answer(uri, columns, c);
    }

    private static void answer(android.net.Uri uri, String[] columns, RoboCursor c) {
        // Setting Robolectric's media provider aside makes the content resolver answer from the
        // cursors given with setCursor.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        c.setColumnNames(Arrays.asList(columns));
        // Each URI gets its own cursor, so video, audio, album and image queries stay apart.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, c);
    }

    /** The host's albums, each {album, art}: a query answers the album that its selection asks for. */
    private static void albums(Object[]... rows) {
        answer(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ALBUM_ART},
                new RoboCursor() {
                    @Override
                    public void setQuery(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
                        super.setQuery(uri, projection, selection, args, order);
                        // Only a query whose selection is exactly ALBUM + "=?" gets rows: those
                        // whose album equals the first argument. For example, args {"Morning"}
                        // returns the cover row. Any other selection gets an empty cursor.
                        setResults(Arrays.stream(rows).filter(r -> (MediaStore.Audio.Albums.ALBUM + "=?").equals(selection) && r[0].equals(args[0]))
                                .toArray(Object[][]::new));
                    }
                });
    }

    /** The host's media player can decode the file, which lasts ms. */
    private static void playable(File f, int ms) {
        // The second argument of MediaInfo is the preparation delay; 0 lets prepare finish at
        // once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    private File file(String name, int size) throws Exception {
        File f = new File(sd.getRoot(), name);
        f.getParentFile().mkdirs();
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++)
            b[i] = (byte) (i * 31);
        Files.write(f.toPath(), b);
        return f;
    }

    private File picture(String name, int rgb) throws Exception {
        File f = new File(sd.getRoot(), name);
        f.getParentFile().mkdirs();
        // Every pixel of the 64 by 48 picture has the same colour, so shown can sample any point.
        BufferedImage b = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 48; y++)
                b.setRGB(x, y, rgb);
        ImageIO.write(b, "png", f);
        return f;
    }

    /** Like AppHost.next, but keeps the controller so the screen can be left as the system does. */
    private static ActivityController<? extends Activity> open() throws Exception {
        // getNextStartedActivity removes the intent it returns, so the same screen is not opened
        // twice.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Time passes while the user watches the TV (the app's clock and the box's). */
    private static void watch(int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            // Each step moves the main looper's clock one second and also sleeps one real second,
            // so work on other threads keeps pace with it.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(1000);
        }
    }

    /** Waits until the box stand-in logged a line containing what, since this test began. */
    private void boxDid(String what) throws Exception {
        // Polls for up to 10 seconds. Matching " box " plus a substring lets a prefix match a
        // longer line.
        boolean done = AppHost.waitFor(() -> {
            List<String> log = AppHost.stubLog();
            for (String line : log.subList(mark, log.size()))
                if (line.contains(" box " + what))
                    return true;
            return false;
        }, 10);
        assertTrue("the box did " + what, done);
    }

    /** The colour of the picture that an image view shows (each test picture has its own). */
    private static int shown(Activity a, int id) {
        Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
        // Samples the centre pixel and masks off alpha so the value compares with the 0xRRGGBB
        // colour given to picture.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF;
    }

    /** Lays the window out at a phone's size, so that touches land on the views. */
    private static void layout(Activity a) {
        // Measures exactly 480 by 800, so the views get real sizes that touches can hit.
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 480, 800);
    }

    /** A finger at the given part of the view's width, halfway down. */
    private static void touch(View v, int action, float across) {
        long now = SystemClock.uptimeMillis();
        // The x position is the width times across; for example, 0.75 on a 360-pixel bar is 270.
        MotionEvent e = MotionEvent.obtain(now, now, action, v.getWidth() * across, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static String text(ListView list, int position) {
        // Uses the adapter item's toString, which is the category label.
        return list.getAdapter().getItem(position).toString();
    }

    private static String name(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so this works even if the list
        // was never laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }
}
