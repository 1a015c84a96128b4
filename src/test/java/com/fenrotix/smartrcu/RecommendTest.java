/*
 * Exercises the recommendation screens (the four tabs, a recommendation's detail and an on-demand
 * title) against AppHost's stubs, using SearchTest's home, waitFor and logged. Tabs are addressed
 * by page number 1 to 4 through tabId. tab returns null until the list has content and that tab is
 * selected, so callers poll it with waitFor. Before each test, Glide's static instances are
 * cleared by reflection, so images load through a Glide tied to the current test's Application.
 * Sharing goes through the share dialog, and pairBox selects a box directly through STBManager.
 */
package com.fenrotix.smartrcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.facebook.Session;
import com.facebook.SessionState;
import com.fenrotix.smartrcu.struct.SearchProgram;
import com.fenrotix.smartrculibrary.smartrcu.STBManager;
import com.fenrotix.smartrculibrary.smartrcu.server.PairingServer;
import com.fenrotix.smartrculibrary.smartrcu.server.response.DeviceListResponse;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.DeviceData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * J21 recommendations in four tabs, a hot item's "now" dialog; J22 a recommendation's detail,
 * where and when it airs, sharing; J23 an on-demand title, other titles, play on the box, sharing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendTest {

    /** Glide keeps itself in static fields; each test's app gets a Glide of its own. */
    @Before
    public void freshGlide() throws Exception {
        // Setting the static glide field to null lets the next Glide.get build a new instance.
        Field glide = Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        glide.set(null, null);
        // applicationManager is an instance field of the retriever singleton returned by get, so
        // it is cleared on that instance.
        Field manager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
        manager.setAccessible(true);
        manager.set(RequestManagerRetriever.get(), null);
    }

    /** The recommendations, opened from the home tile, once their first tab is drawn. */
    static RecommendActivity recommend(Activity home) throws Exception {
        // The button_1 home tile opens the recommendations. The 20-second wait covers the guide
        // fetches made before the first tab loads.
        home.findViewById(R.id.button_1).performClick();
        final RecommendActivity a = (RecommendActivity) AppHost.next();
        assertTrue(SearchTest.waitFor(() -> tab(a, 1) != null, 20));
        return a;
    }

    /** The tab's content once it has arrived: the first class of the list. */
    static ViewGroup tab(Activity a, int page) {
        // There are three cases that give null: no list, an empty list, or the tab for page not
        // selected. The last one keeps open from accepting content while its tab is still
        // unselected.
        LinearLayout list = (LinearLayout) a.findViewById(R.id.listView1);
        if (list == null || list.getChildCount() == 0 || !a.findViewById(tabId(page)).isSelected())
            return null;
        return (ViewGroup) list.getChildAt(0);
    }

    static int tabId(int page) {
        // page is 1-based; page 0 or 5 throws ArrayIndexOutOfBoundsException.
        return new int[] {R.id.recommend_imageView1, R.id.recommend_imageView2, R.id.recommend_imageView3, R.id.recommend_imageView4}[page - 1];
    }

    static ViewGroup open(final Activity a, final int page) throws Exception {
        a.findViewById(tabId(page)).performClick();
        assertTrue(SearchTest.waitFor(() -> tab(a, page) != null, 10));
        return tab(a, page);
    }

    static View item(ViewGroup category, int i) {
        // Items sit as children of the recommend_data row inside one category, counted from 0.
        return ((LinearLayout) category.findViewById(R.id.recommend_data)).getChildAt(i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Checks the requests behind the first tab, then the "now" dialog, then one item from each of
     * the other three tabs.
     */
    @Test
    public void fourTabsAndAHotItemsNowDialog() throws Exception {
        RecommendActivity a = recommend(SearchTest.home());
        // today's guide was fetched into epg.db first, then the hot list for NIT 21
        assertTrue(SearchTest.logged("GET /epg/epg_channel.php"));
        assertTrue(SearchTest.logged("GET /epg/epg_program.php"));
        assertTrue(SearchTest.logged("GET /recommend?page=1&nid=21"));
        ViewGroup hot = tab(a, 1);
        assertEquals("Top Today", text(hot, R.id.recommend_title));
        View familyFun = item(hot, 0);
        // ItemText holds the programme and IconText the channel. The hot item is found by channel
        // name because its programme title is only checked by prefix.
        assertTrue(text(familyFun, R.id.ItemText).startsWith("City Drama:"));
        assertEquals("Family Fun", text(familyFun, R.id.IconText));
        final ImageView eveningNews = (ImageView) item(hot, 1).findViewById(R.id.ItemImage);
        // The screenshot is taken only after an image has actually loaded through Glide.
        assertTrue(SearchTest.waitFor(() -> eveningNews.getDrawable() != null, 10));
        AppHost.screenshot(a, "recommend");

        // the hot item opens the "now" dialog of its channel from today's guide
        familyFun.findViewById(R.id.ItemImage).performClick();
        Intent now = shadowOf(a).getNextStartedActivity();
        assertEquals(EPGDialog.class.getName(), now.getComponent().getClassName());
        assertTrue(now.getBooleanExtra("isCurrent", false));
        assertTrue(now.getBooleanExtra("isFromRecommend", false));
        assertEquals("30", now.getStringExtra("channelnumber"));
        assertEquals("301", now.getStringExtra("serviceid"));
        assertEquals(text(familyFun, R.id.ItemText), now.getStringExtra("programname"));
        assertEquals("A family drama, one episode a day.", now.getStringExtra("programdescr"));
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd HHmm");
        day.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // Builds today's 19:00 in GMT+8 as epoch seconds. It formats now in GMT+8, keeps the first
        // 8 characters (the yyyyMMdd date), appends " 1900", parses that and divides the
        // milliseconds by 1000.
        long seven = day.parse(day.format(new Date()).substring(0, 8) + " 1900").getTime() / 1000;
        assertEquals(String.valueOf(seven), now.getStringExtra("starttime"));

        // the other tabs: featured and movies open a detail, on-demand titles their own screen
        ViewGroup featured = open(a, 2);
        assertEquals("Featured", text(featured, R.id.recommend_title));
        item(featured, 0).findViewById(R.id.ItemImage).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(RecommendDetialActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Travel Diary", detail.getStringExtra("programname"));
        // The detail's title extra carries the tab's category title, "Featured" here and "Movies"
        // for tab 3.
        assertEquals("Featured", detail.getStringExtra("title"));

        ViewGroup movies = open(a, 3);
        item(movies, 1).findViewById(R.id.ItemImage).performClick();
        detail = shadowOf(a).getNextStartedActivity();
        assertEquals("Space Station", detail.getStringExtra("programname"));
        assertEquals("Movies", detail.getStringExtra("title"));

        ViewGroup smod = open(a, 4);
        assertEquals("New Titles", text(smod, R.id.recommend_title));
        item(smod, 1).findViewById(R.id.ItemImage).performClick();
        Intent title = shadowOf(a).getNextStartedActivity();
        assertEquals(RecommendSMODActivity.class.getName(), title.getComponent().getClassName());
        // On-demand items go to RecommendSMODActivity with the title's id rather than to the
        // detail screen; item 1 of tab 4 is v2.
        assertEquals("v2", title.getStringExtra("id"));
        assertEquals("Red Kite", title.getStringExtra("moviename"));
        assertTrue(SearchTest.logged("GET /recommend?page=7"));
    }

    /**
     * Opens the first Featured item and checks its fields, the airing search, a tap on an airing
     * and the three ways to share.
     */
    @Test
    public void detailShowsWhereItAirsAndShares() throws Exception {
        RecommendActivity a = recommend(SearchTest.home());
        item(open(a, 2), 0).findViewById(R.id.ItemImage).performClick();
        final RecommendDetialActivity d = (RecommendDetialActivity) AppHost.next();
        assertEquals("Featured", text(d.getWindow().getDecorView(), R.id.NavigateTitle));
        assertEquals("Travel Diary", text(d.getWindow().getDecorView(), R.id.detial_title));
        assertEquals("A trip through the islands.", text(d.getWindow().getDecorView(), R.id.detial_info));
        // The rating is checked through the resource id the drawable was created from.
        assertEquals(R.drawable.epg_rating_01, shadowOf(((ImageView) d.findViewById(R.id.detail_rating)).getDrawable()).getCreatedFromResId());

        // where and when it airs: a search for its name
        final ListView airs = (ListView) d.findViewById(R.id.detial_program);
        assertTrue(SearchTest.waitFor(() -> airs.getAdapter() != null && airs.getCount() > 0, 10));
        // The search query is the programme name URL-encoded, with the space as "+".
        assertTrue(SearchTest.logged("GET /search/kbro/search?nitid=21&batid=0&q=Travel+Diary&order=0"));
        SearchProgram first = (SearchProgram) airs.getItemAtPosition(0);
        assertTrue(text(airs.getAdapter().getView(0, null, airs), R.id.programname).startsWith("30 Family Fun Travel Diary"));
        // the image, through Glide from the recommendation server (or Glide's cache of it)
        assertTrue(SearchTest.waitFor(() -> ((ImageView) d.findViewById(R.id.detial_image)).getDrawable() != null, 10));
        AppHost.screenshot(d, "recommend_detail");
        airs.performItemClick(null, 0, 0);
        Intent epg = shadowOf(d).getNextStartedActivity();
        assertEquals(EPGDialog.class.getName(), epg.getComponent().getClassName());
        assertEquals(String.valueOf(first.serviceid), epg.getStringExtra("serviceid"));
        assertEquals("Travel Diary", epg.getStringExtra("programname"));

        // share by e-mail and SMS: the first airing's channel and time in the text
        String when = text(airs.getAdapter().getView(0, null, airs), R.id.timeinfo);
        // A programme name ending in ")" marks an airing that is on now. The shared text then
        // starts "Now on" instead of with the airing's time.
        boolean current = text(airs.getAdapter().getView(0, null, airs), R.id.programname).endsWith(")");
        String msg = current ? "Now on Family Fun: Travel Diary" : when + " on Family Fun: Travel Diary";
        share(d, R.id.button_email);
        Intent chooser = shadowOf(d).getNextStartedActivity();
        // E-mail goes through a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("A programme for you", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(msg + "\n"));
        share(d, R.id.button_sms);
        Intent sms = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertTrue(sms.getStringExtra("sms_body").startsWith(msg + "\n"));

        // Facebook: the session never opens, and the app goes back to the detail page
        ShadowLog.clear();
        share(d, R.id.button_facebook);
        SearchTest.waitFor(() -> false, 1);
        assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());
        // rms checks only that each line is present, not the order of the two lines.
        assertTrue(rms("changePage:12-4 id:r1 pt:fb"));
        assertTrue(rms("changePage:12-3 id:r1 pt:null"));
        assertFalse(d.isFinishing());
    }

    /**
     * The box is paired before the recommendations open. Play needs a connection, and the test
     * waits up to 20 seconds for it.
     */
    @Test
    public void onDemandTitlePlaysOnTheBoxAndShares() throws Exception {
        Activity home = SearchTest.home();
        pairBox();
        RecommendActivity a = recommend(home);
        item(open(a, 4), 0).findViewById(R.id.ItemImage).performClick();
        final RecommendSMODActivity s = (RecommendSMODActivity) AppHost.next();
        final View w = s.getWindow().getDecorView();
        assertTrue(SearchTest.waitFor(() -> text(w, R.id.smod_title).length() > 0, 10));
        assertTrue(SearchTest.logged("GET /smod?id=v1&type=2"));
        assertEquals("Harbour Lights", text(w, R.id.smod_title));
        assertEquals("Lin Ann", text(w, R.id.smod_director));
        assertEquals("Studio East: 50 dollars", text(w, R.id.smod_company));
        assertEquals("105 min", text(w, R.id.smod_length));
        assertEquals("Story\nTwo friends open a shop by the harbour.", text(w, R.id.smod_info));
        AppHost.screenshot(s, "recommend_smod");

        // another title reloads the screen in place
        LinearLayout others = (LinearLayout) s.findViewById(R.id.smod_seeother);
        assertEquals(2, others.getChildCount());
        assertEquals("Red Kite", text(others.getChildAt(0), R.id.ItemText));
        others.getChildAt(0).findViewById(R.id.ItemImage).performClick();
        // Tapping another title keeps the same activity and replaces its fields; the title and the
        // logged v2 request confirm the reload.
        assertTrue(SearchTest.waitFor(() -> text(w, R.id.smod_title).equals("Red Kite"), 10));
        assertTrue(SearchTest.logged("GET /smod?id=v2&type=2"));

        // play on the box: an EVENT with the title's service link, then the remote's second page
        assertTrue(SearchTest.waitFor(() -> ((RCUApplication) s.getApplication()).connectUtil().isConnnected(), 20));
        s.findViewById(R.id.smod_play).performClick();
        // The event carries v2, the reloaded title, not v1, the title the screen opened with.
        assertTrue(SearchTest.logged("EVENT app=smod params=vid=v2"));
        Intent rcu = shadowOf(s).getNextStartedActivity();
        assertEquals(RCUActivity.class.getName(), rcu.getComponent().getClassName());
        assertEquals(2, rcu.getIntExtra("page", 0));

        // share by SMS
        share(s, R.id.button_sms);
        Intent sms = shadowOf(s).getNextStartedActivity();
        assertTrue(sms.getStringExtra("sms_body").startsWith("Watch Red Kite on demand on your set-top box.\n"));
    }

    /**
     * The title is opened straight from an intent with id v9, after home has been launched as in
     * the other tests.
     */
    @Test
    public void aTitleTheServerNoLongerHasShowsAnErrorAndCloses() throws Exception {
        SearchTest.home();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendSMODActivity.class);
        intent.putExtra("id", "v9");
        intent.putExtra("moviename", "Gone");
        final RecommendSMODActivity s = Robolectric.buildActivity(RecommendSMODActivity.class, intent).setup().get();
        assertTrue(SearchTest.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10));
        assertTrue(SearchTest.logged("GET /smod?id=v9&type=2"));
        assertTrue(SearchTest.logged("no title v9"));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The title could not be loaded.", shadowOf(alert).getMessage().toString());
        // Play stays disabled while no title is loaded. The dialog's negative button closes the
        // screen.
        assertFalse(s.findViewById(R.id.smod_play).isEnabled());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(SearchTest.waitFor(() -> s.isFinishing(), 2));
    }

    /** The action bar's share, then one of the share dialog's buttons. */
    static void share(Activity a, int button) {
        // NavigateRight opens the share dialog, which is then taken as the latest dialog. Pressing
        // one of its buttons must dismiss it.
        a.findViewById(R.id.NavigateRight).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }

    static boolean rms(String change) {
        // Matches a whole SmartRCU log message exactly, after the "RMS: " prefix.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SmartRCU"))
            if (item.msg.equals("RMS: " + change))
                return true;
        return false;
    }

    /**
     * Pairs the phone with box SN0001 (pair number 111111) through the app's PairingServer and
     * selects it, as the device screens do.
     */
    static void pairBox() throws Exception {
        RCUApplication app = (RCUApplication) RuntimeEnvironment.getApplication();
        // AppHost.pairedList returns a device list response that DeviceListResponse.parse reads.
        AppHost.pair("111111");
        String list = AppHost.pairedList();
        STBManager stbMan = app.connectUtil().getSTBManager();
        stbMan.startPairing();
        // The serial is set between startPairing and finishPairing, so the box being paired is
        // SN0001.
        stbMan.mPairingSTB.mSingleSN = "SN0001";
        // The list is cleared so that only the devices parsed from the response are present when
        // pairing finishes.
        stbMan.clearList();
        for (DeviceData dev : DeviceListResponse.parse(list).response.device)
            stbMan.addSTB(dev);
        stbMan.finishPairing();
        // A key string on the selected box shows that finishPairing selected one.
        assertNotNull(stbMan.mSelectedSTB.mKeyString);
    }
}
