/*
 * Shows the recommendation screen after making sure local EPG data is current. onCreate shows a
 * busy layout. When the base class reports a connection attempt, whether it succeeded or failed,
 * StartEpg creates an EPGManager, and the callback class walks the chain: channel check, channel
 * download, program check, program download. The chain ends in setupView or in an error message.
 * setupView swaps in the real layout and opens one of four tabs; each tab asks RecommendServer for
 * a JSON list, and rsCallback draws it through setContent and reports the page to RMS.
 */
package com.fenrotix.smartrcu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bumptech.glide.Glide;
import com.fenrotix.smartrcu.server.RMS;
import com.fenrotix.smartrcu.server.RecommendServer;
import com.fenrotix.smartrcu.server.RecommendServerCallback;
import com.fenrotix.smartrcu.struct.EPGChannel;
import com.fenrotix.smartrcu.struct.EPGProgram;
import com.fenrotix.smartrcu.struct.RecommendClass;
import com.fenrotix.smartrcu.struct.RecommendContent;
import com.fenrotix.smartrculibrary.common.Debug;

import java.io.IOException;
import java.util.List;

public class RecommendActivity extends ConnectSTBActivity {

    private final static String TAG = "RecommendActivity";
    private RecommendServer mRS = null;
    private EPGManager mEPGMan;
    private LayoutInflater mInflater;

    /**
     * Content type codes passed from rsCallback to setContent to pick the item builder; these
     * values are used only inside this class.
     */
    private static int CONTENTTYPE_HOT=1;
    private static int CONTENTTYPE_RECOMMEND=2;
    private static int CONTENTTYPE_MOVIE=3;
    private static int CONTENTTYPE_SMOD=7;


    private LinearLayout mListView;

    private ImageView mBtn1;
    private ImageView mBtn2;
    private ImageView mBtn3;
    private ImageView mBtn4;

    private TextView mBusyText;
    /**
     * Application-wide RMS instance, told a page identifier each time a list is drawn.
     */
    private RMS mRMS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Busy layout first. mListView and the tab buttons do not exist until setupView replaces
        // this layout, so the tab methods must not run before then.
        setContentView(R.layout.busy);

        mRMS = ((RCUApplication)getApplication()).rms();
        mRS = new RecommendServer(this, new rsCallback());

        mBusyText = (TextView)findViewById(R.id.busy_text);
        mBusyText.setText(getString(R.string.epg_checking_c));
    }

    /**
     * Reached only from the EPG callbacks, after mEPGMan exists, which the tab methods rely on for
     * the default NIT id.
     */
    private void setupView() {
        setContentView(R.layout.activity_recommend);
        super.onFinishSetContentView();
        disableAd();

        mInflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        mListView=(LinearLayout) findViewById(R.id.listView1);

        mBtn1=(ImageView) findViewById(R.id.recommend_imageView1);
        mBtn2=(ImageView) findViewById(R.id.recommend_imageView2);
        mBtn3=(ImageView) findViewById(R.id.recommend_imageView3);
        mBtn4=(ImageView) findViewById(R.id.recommend_imageView4);

        // Picks the opening tab from the page extra, using 1 when the extra is absent. Any value
        // outside 1 to 4 hits the default label, which shares the case 1 branch.
        int page = getIntent().getIntExtra("page", 1);
        switch (page) {
            default:
            case 1: onClickPage1(null); break;
            case 2: onClickPage2(null); break;
            case 3: onClickPage3(null); break;
            case 4: onClickPage4(null); break;
        }
    }

    @Override
    protected void onCreateActionBar() {
        super.onCreateActionBar();
        tvCenter.setText((String)getText(R.string.title_activity_recommend));
        leftMenuSetSelected(LeftMenu.ITEM_RECOMMEND);
    }


    private void StartEpg() {
        // The null check makes EPG loading start only once, even if the connection callbacks fire
        // more than once.
        if (mEPGMan == null) {
            mEPGMan = new EPGManager(this, new callback());
            Debug.d(TAG, "check channel_needUpdate...");
            mEPGMan.channel_needUpdate();
        }
    }

    @Override
    public void onConnected() {
        Debug.d(TAG, "onConnected");
        StartEpg();
    }

    /**
     * A failed connection still starts EPG loading, so local EPG data is checked either way.
     */
    @Override
    public void onConnectFailed(String reason, boolean isFinish) {
        Debug.d(TAG, "onConnectFailed reason="+reason);
        StartEpg();
    }


    @Override
    public void onResume() {
        super.onResume();  // Always call the superclass method first
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // mEPGMan stays null if no connection callback ever arrived, hence the check.
        if (mEPGMan != null) {
            mEPGMan.close();
        }
    }

    @Override
    public void onClickNavigateRight(View v) {

    }

    /**
     * Each tab clears the drawn list, marks only its own button selected and requests its list;
     * the drawing happens later, in the matching rsCallback method. Passing null is fine because
     * the view argument is unused.
     */
    public void onClickPage1(View v){
        mListView.removeAllViews();
        mBtn1.setSelected(true);
        mBtn2.setSelected(false);
        mBtn3.setSelected(false);
        mBtn4.setSelected(false);
        mRS.getHOT_list(mEPGMan.mDefaultNitID);
    }
    public void onClickPage2(View v){
        mListView.removeAllViews();
        mBtn1.setSelected(false);
        mBtn2.setSelected(true);
        mBtn3.setSelected(false);
        mBtn4.setSelected(false);
        mRS.getRecommend_list();
    }
    public void onClickPage3(View v){
        mListView.removeAllViews();
        mBtn1.setSelected(false);
        mBtn2.setSelected(false);
        mBtn3.setSelected(true);
        mBtn4.setSelected(false);
        mRS.getMovie_list();
    }
    public void onClickPage4(View v){
        mListView.removeAllViews();
        mBtn1.setSelected(false);
        mBtn2.setSelected(false);
        mBtn3.setSelected(false);
        mBtn4.setSelected(true);
        mRS.getSMOD_list();
    }


    /**
     * A null or empty response, or one that fails to parse, shows an alert and draws nothing.
     */
    private void setContent(String json,int type)	{
        if(json==null || json.isEmpty()){
            UIUtils.Alert(this, getString(R.string.error), getString(R.string.recommend_get_list_error_01),false);
            return;
        }
        List<RecommendClass> list = null;
        try {
            list = LoganSquare.parseList(json, RecommendClass.class);
        } catch (IOException e) {
            UIUtils.Alert(this, getString(R.string.error), getString(R.string.recommend_get_list_error_01),false);
        }

        if(list!=null){
            // Each class becomes a header view showing its name, filled by the builder for the
            // given type; a type outside the four codes leaves the header empty. Headers are
            // appended in response order.
            for(int i=0;i<list.size();i++){
                View items = mInflater.inflate(R.layout.list_recommend_header,null);

                TextView tempTextView=(TextView)items.findViewById(R.id.recommend_title);

                final RecommendClass recommendclass = list.get(i);
                tempTextView.setText(recommendclass.classname);

                if(type==CONTENTTYPE_SMOD){
                    setSMODItem(items,list.get(i));
                }else if(type==CONTENTTYPE_HOT){
                    setHOTItem(items,list.get(i));
                }else if(type==CONTENTTYPE_RECOMMEND){
                    setRecommendItem(items,list.get(i));
                }else if(type==CONTENTTYPE_MOVIE){
                    setMovieItem(items,list.get(i));
                }
                mListView.addView(items);
            }
        }
    }

    /**
     * Builds hot items. Each shows a default image that is replaced by the loaded one, plus the
     * program name, and shows the channel name only when there is no image URL. A tap looks up the
     * channel and the program in local EPG data and opens EPGDialog only when both are found;
     * otherwise the tap does nothing.
     */
    private void setHOTItem(View view,RecommendClass category){
        LinearLayout data = (LinearLayout)view.findViewById(R.id.recommend_data);

        for(final RecommendContent content:category.classcontent){
            View child = null;
            int count = data.getChildCount();

            child= mInflater.inflate(R.layout.list_recommend_hotitem, null);

            ImageView tempImageView= (ImageView)child.findViewById(R.id.ItemImage);
            TextView tempTextView= (TextView)child.findViewById(R.id.ItemText);
            TextView tempIconText= (TextView)child.findViewById(R.id.IconText);
            // The default drawable shows until Glide finishes loading into the same view.
            tempImageView.setImageResource(R.drawable.default_hot);

            Glide.with(getBaseContext()).load(content.imageurl).crossFade().into(tempImageView);

            // The default NIT id is read while building the list. The tap therefore uses that id
            // to pick the service id from the content's nitid map.
            final String nid = mEPGMan.mDefaultNitID;
            tempImageView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    Debug.d(TAG, "click:" + content.id);
                    String programname = content.programname;
                    String starttime = content.begintime;
                    String serviceid = content.nitid.get(nid).s;

                    final EPGChannel channel = mEPGMan.getChannel(serviceid);
                    final EPGProgram program = mEPGMan.getProgram(programname, serviceid, starttime);

                    if (program != null && channel != null) {
                        Debug.d(TAG, "program:" + program.programdescr);
                        Debug.d(TAG, "program:" + program.programname);
                        Intent intent = new Intent(RecommendActivity.this, EPGDialog.class);
                        Bundle bundle = new Bundle();


                        // EPGDialog gets the channel and program fields as extras, with flags
                        // marking it as current and as opened from recommendations.
                        bundle.putBoolean("isCurrent", true);
                        bundle.putString("channelnumber",  channel.channelnumber);
                        bundle.putString("serviceid",  channel.serviceid);
                        bundle.putStringArray("channeltype",  channel.channeltype.toArray(new String[0]));

                        bundle.putString("programname",  program.programname);
                        Debug.d(TAG, "program.starttime[" + program.starttime + "]");
                        bundle.putString("starttime",  program.starttime);
                        bundle.putString("programrating",  program.programrating);
                        bundle.putString("programdescr",  program.programdescr);
                        bundle.putBoolean("isFromRecommend", true);

                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }});

            tempTextView.setText(content.programname);

            if(content.imageurl==null)
                tempIconText.setText(content.chname);
            else
                tempIconText.setVisibility(View.GONE);
            data.addView(child);
        }
    }

    /**
     * Recommend and movie items are built the same way. They differ only in the title extra sent
     * to RecommendDetialActivity, which also gets the content's name, image URL, rating,
     * description and id.
     */
    private void setRecommendItem(View view,RecommendClass category){
        LinearLayout data = (LinearLayout)view.findViewById(R.id.recommend_data);
        for(final RecommendContent content:category.classcontent){
            View child = null;
            int count = data.getChildCount();


            child= mInflater.inflate(R.layout.list_recommend_item, null);

            ImageView tempImageView= (ImageView)child.findViewById(R.id.ItemImage);
            TextView tempTextView= (TextView)child.findViewById(R.id.ItemText);

            tempImageView.setImageResource(R.drawable.default_recommend);

            Glide.with(getBaseContext()).load(content.imageurl).crossFade().into(tempImageView);

            tempImageView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Debug.d(TAG, "click:" + content.programname);
                    Intent intent = new Intent(RecommendActivity.this,
                            RecommendDetialActivity.class);

                    intent.putExtra("programname", content.programname);
                    intent.putExtra("imageurl", content.imageurl);
                    intent.putExtra("programrating", content.programrating);
                    intent.putExtra("programdesc", content.programdesc);
                    intent.putExtra("id", content.id);
                    intent.putExtra("title", getString(R.string.title_activity_recommend_recommend));


                    startActivity(intent);
                }});

            tempTextView.setText(content.programname);

            data.addView(child);
        }
    }

    /**
     * Same as setRecommendItem except for the title string passed to the detail screen.
     */
    private void setMovieItem(View view,RecommendClass category){
        LinearLayout data = (LinearLayout)view.findViewById(R.id.recommend_data);
        for(final RecommendContent content:category.classcontent){
            View child = null;
            int count = data.getChildCount();


            child= mInflater.inflate(R.layout.list_recommend_item, null);

            ImageView tempImageView= (ImageView)child.findViewById(R.id.ItemImage);
            TextView tempTextView= (TextView)child.findViewById(R.id.ItemText);

            tempImageView.setImageResource(R.drawable.default_recommend);

            Glide.with(getBaseContext()).load(content.imageurl).crossFade().into(tempImageView);

            tempImageView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Debug.d(TAG, "click:" + content.programname);
                    Intent intent = new Intent(RecommendActivity.this,
                            RecommendDetialActivity.class);

                    intent.putExtra("programname", content.programname);
                    intent.putExtra("imageurl", content.imageurl);
                    intent.putExtra("programrating", content.programrating);
                    intent.putExtra("programdesc", content.programdesc);
                    intent.putExtra("id", content.id);
                    intent.putExtra("title", getString(R.string.title_activity_recommend_movie));


                    startActivity(intent);
                }});

            tempTextView.setText(content.programname);

            data.addView(child);
        }
    }

    /**
     * SMOD items open RecommendSMODActivity instead of the detail screen, passing the content id,
     * name and image URL under movie-prefixed keys.
     */
    private void setSMODItem(View view,RecommendClass category){
        LinearLayout data = (LinearLayout)view.findViewById(R.id.recommend_data);
        for(final RecommendContent content:category.classcontent){
            View child = null;
            int count = data.getChildCount();

            child= mInflater.inflate(R.layout.list_recommend_item, null);

            ImageView tempImageView= (ImageView)child.findViewById(R.id.ItemImage);
            TextView tempTextView= (TextView)child.findViewById(R.id.ItemText);

            tempImageView.setImageResource(R.drawable.default_smod);

            Glide.with(getBaseContext()).load(content.imageurl).crossFade().into(tempImageView);


            tempImageView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    Debug.d(TAG, "click:" + content.id);
                    Intent intent = new Intent(RecommendActivity.this, RecommendSMODActivity.class);
                    intent.putExtra("id", content.id);
                    intent.putExtra("moviename", content.programname);
                    intent.putExtra("movieimageurl", content.imageurl);
                    startActivity(intent);

                }});

            tempTextView.setText(content.programname);

            data.addView(child);
        }
    }

    /**
     * Steps through the EPG update chain; each result either triggers the next manager call or
     * ends the chain. A needed channel update downloads channels, after which programs are checked
     * for mToday. A needed program update clears older programs and downloads today's. Finding no
     * update needed, or finishing a download successfully, calls setupView. A download failure
     * leaves the busy layout showing an error text and hides its progress bar.
     */
    class callback implements EPGManagerCallback {
        @Override
        public void channel_needUpdate_callback(boolean result) {
            Debug.d(TAG, "channel_needUpdate...["+result+"]");
            if (result) {
                mBusyText.setText(getString(R.string.epg_downloading_c));
                mEPGMan.get_channel();
            } else {
                mBusyText.setText(getString(R.string.epg_checking_p));
                mEPGMan.program_needUpdate(mEPGMan.mToday);
            }
        }

        @Override
        public void program_needUpdate_callback(boolean result) {
            Debug.d(TAG, "program_needUpdate...["+result+"] (Date:"+mEPGMan.mToday+")");
            if (result) {
                // clean programs before today
                mEPGMan.clearProgramBeforeToday();
                mBusyText.setText(getString(R.string.epg_downloading_p));
                mEPGMan.get_program(mEPGMan.mToday);
            } else {
                setupView();
            }
        }

        @Override
        public void get_channel_callback(boolean result) {
            if (result) {
                mBusyText.setText(getString(R.string.epg_checking_p));
                mEPGMan.program_needUpdate(mEPGMan.mToday);
            } else {
                // The screen stays on the busy layout; nothing here retries.
                mBusyText.setText(getString(R.string.epg_fail_to_get_channel));
                findViewById(R.id.busy_bar).setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void get_program_callback(boolean result) {
            if (result) {
                setupView();
            } else {
                mBusyText.setText(getString(R.string.epg_fail_to_get_program));
                findViewById(R.id.busy_bar).setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Query results are not used by this screen.
         */
        @Override
        public void query_channel_callback(List<EPGChannel> channelList) {
        }

        @Override
        public void query_program_callback(List<EPGProgram> programList) {
        }
    }


    /**
     * Each list callback draws the response for its tab and then reports that tab's page
     * identifier to RMS. The report is sent even when the response was empty or failed to parse.
     */
    class rsCallback implements RecommendServerCallback {

        @Override
        public void getSMOD_list_callback(String response) {
            setContent(response,CONTENTTYPE_SMOD);
            mRMS.changePage("12-8");
        }

        /**
         * Single item responses are ignored here.
         */
        @Override
        public void getSMOD_item_callback(String response) {

        }

        @Override
        public void getHOT_list_callback(String response) {
            setContent(response,CONTENTTYPE_HOT);
            mRMS.changePage("12-1");
        }

        @Override
        public void getRecommend_list_callback(String response) {
            setContent(response,CONTENTTYPE_RECOMMEND);
            mRMS.changePage("12-2");
        }

        @Override
        public void getMovie_list_callback(String response) {
            setContent(response,CONTENTTYPE_MOVIE);
            mRMS.changePage("12-5");
        }
    }
}
