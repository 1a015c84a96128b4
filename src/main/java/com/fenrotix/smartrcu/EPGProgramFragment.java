/*
 * Lists one channel's programs for one date and marks rows that have a recording or reminder set.
 * onActivityCreated reads the date and channel from the fragment arguments and asks EPGManager
 * whether that date's programs need updating. epgManCallback then either downloads and queries, or
 * queries directly. Once the list arrives, it installs customAdapter and requests the reserve and
 * reminder lists from RPVRServer for the set-top box's smartcard. rpvrCallback stores those lists
 * in ReservedList and RemindList and refreshes the adapter. getView and onListItemClick both match
 * rows against these lists by service id and start time. onAttach must have set activity before
 * onActivityCreated builds the managers.
 */
package com.fenrotix.smartrcu;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrotix.smartrcu.struct.EPGChannel;
import com.fenrotix.smartrcu.struct.EPGProgram;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.smartrcu.STBManager;
import com.fenrotix.smartrculibrary.smartrcu.server.RPVRServer;
import com.fenrotix.smartrculibrary.smartrcu.server.RPVRServerCallback;
import com.fenrotix.smartrculibrary.smartrcu.server.response.RemindListResponse;
import com.fenrotix.smartrculibrary.smartrcu.server.response.ReservedListResponse;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.RemindData;
import com.fenrotix.smartrculibrary.smartrcu.server.struct.ReservedData;
import com.fenrotix.smartrculibrary.smartrcu.struct.STB;
import com.fenrotix.smartrculibrary.smartrcu.struct.SmartDevice;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EPGProgramFragment extends ListFragment {
    private static final String TAG = "EPGProgramFragment";
    private LinearLayout progressContainer;
    private Activity activity;
    /**
     * Formats row start times as HH:mm in GMT+8.
     */
    private SimpleDateFormat ctf;
    /**
     * Date in yyyyMMdd form, as built by the day tabs.
     */
    private String queryDate;
    private String channelid;
    private String serviceid;
    private String channelnumber;
    private String[] channeltype;
    private EPGManager epgMan = null;
    private RPVRServer rpvrs = null;
    /**
     * Null until a reserve-list reply parses as successful, then replaced as a whole by each later
     * successful reply.
     */
    private List<ReservedData> ReservedList = null;
    /**
     * Null until a reminder-list reply parses as successful, then replaced as a whole by each
     * later successful reply.
     */
    private List<RemindData> RemindList = null;
    private LayoutInflater inflater;
    private customAdapter adapter;
    /**
     * True when queryDate equals today's yyyyMMdd in GMT+8; then row 0 is treated as the program
     * now playing.
     */
    private Boolean isToday;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_fragment, null);
        // Shown while programs are downloaded and hidden once a list arrives.
        progressContainer = (LinearLayout) view.findViewById(R.id.progressContainer);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Debug.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        String Channel_TIME_format = "HH:mm";
        ctf = new SimpleDateFormat(Channel_TIME_format, Locale.TAIWAN);
        ctf.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        // Uses the activity stored by onAttach, which runs before this method.
        epgMan = new EPGManager(activity, new epgManCallback());

        queryDate = getArguments().getString("queryDate");
        channelid = getArguments().getString("channelid");
        serviceid = getArguments().getString("serviceid");
        channelnumber = getArguments().getString("channelnumber");
        channeltype = getArguments().getStringArray("channeltype");
        Debug.d(TAG, "EPGProgramFragment channelid=" + channelid);

        SimpleDateFormat todayf = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        todayf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String today = todayf.format(new Date());
        // Compares strings in the same format and zone as the tab dates, so today's tab matches
        // exactly.
        isToday = today.equals(queryDate);

        // Must come before the program check, because the callback chain ends with calls on rpvrs.
        setupRPVRServer();
        // The answer arrives in program_needUpdate_callback, which drives the rest of the loading.
        epgMan.program_needUpdate(queryDate); //check if need to update program with date
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Debug.d(TAG, "onAttach[" + activity + "]");
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Debug.d(TAG, "EPGProgramFragment onDetach()");

        // Releases the EPGManager when the fragment leaves its activity.
        if (epgMan != null)
            epgMan.close();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        EPGProgram program = (EPGProgram) getListView().getItemAtPosition(position);
        Intent intent = null;
        Debug.d(TAG, "Program[" + program.programname + "] is clicked");

        // Row 0 of today's list opens the dialog as the current program, passing the channel
        // number and type but no end time, event id or PVR flags.
        if (isToday && position == 0) {   //for current program
            intent = new Intent(activity, EPGDialog.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isCurrent", true);
            bundle.putString("channelnumber", channelnumber);
            bundle.putString("serviceid", serviceid);
            bundle.putString("programname", program.programname);
            bundle.putString("starttime", program.starttime);
            bundle.putString("programrating", program.programrating);
            bundle.putString("programdescr", program.programdescr);
            bundle.putStringArray("channeltype", channeltype);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            intent = new Intent(activity, EPGDialog.class);
            Bundle bundle = new Bundle();
            bundle.putString("serviceid", serviceid);
            bundle.putString("programname", program.programname);
            bundle.putString("starttime", program.starttime);
            bundle.putString("endtime", program.endtime);
            bundle.putString("eventid", program.eventid);
            bundle.putString("programrating", program.programrating);
            bundle.putString("programdescr", program.programdescr);

            //set pvrinfo
            boolean isReservedSeries = false;
            boolean isReserved = false;
            boolean isRemind = false;
            ReservedData rdata;
            RemindData rmdata;
            if (ReservedList != null) {
                // A reservation matches when its service id equals the program's and its
                // millisecond startTime equals the program's start in seconds times 1000; for
                // example, starttime "60" matches startTime 60000.
                for (Iterator<ReservedData> iterator = ReservedList.iterator(); iterator.hasNext(); ) {
                    rdata = iterator.next();
                    if (rdata.ServiceId == Integer.valueOf(program.serviceid) &&
                            rdata.startTime == (Long.valueOf(program.starttime) * 1000) ) {
                        // Only the first match counts, so at most one of the two reservation flags
                        // is set.
                        if (rdata.isSeries)
                            isReservedSeries = true;
                        else
                            isReserved = true;
                        break;
                    }
                }
            }
            if (RemindList != null) {
                for (Iterator<RemindData> iterator = RemindList.iterator(); iterator.hasNext(); ) {
                    rmdata = iterator.next();
                    // Same service id and seconds-to-milliseconds start-time match as for
                    // reservations.
                    if (rmdata.ServiceId == Integer.valueOf(program.serviceid) &&
                            rmdata.startTime == (Long.valueOf(program.starttime) * 1000) ) {
                        isRemind = true;
                        break;
                    }
                }
            }
            bundle.putBoolean("isReservedSeries", isReservedSeries);
            bundle.putBoolean("isReserved", isReserved);
            bundle.putBoolean("isRemind", isRemind);
            intent.putExtras(bundle);
            // Started with request code 1.
            startActivityForResult(intent, 1);
        }
    }

    private void setupRPVRServer() {
        SmartDevice sd = ((RCUApplication) activity.getApplication()).connectUtil().sd();
        // The server client is built from the mDeviceID and mHash of the object returned by sd().
        rpvrs = new RPVRServer(activity, new rpvrCallback(), sd.mDeviceID, sd.mHash);
    }

    /*-----------------------------------------*/
    /*       Callback for EPGManager           */
    /*-----------------------------------------*/
    class epgManCallback implements EPGManagerCallback {
        @Override
        public void channel_needUpdate_callback(boolean needUpdate) {
            //nop
        }
        @Override
        public void get_channel_callback(boolean status) {
            //nop
        }
        @Override
        public void query_channel_callback(List<EPGChannel> channel_list) {
            //nop
        }
        @Override
        public void program_needUpdate_callback(boolean needUpdate) {
            // When an update is needed, the spinner is shown and the download runs first;
            // get_program_callback then queries. Otherwise the stored programs are queried
            // directly.
            if (needUpdate) {
                progressContainer.setVisibility(View.VISIBLE);
                epgMan.get_program(queryDate);
            } else {
                epgMan.query_program(channelid, queryDate);
            }
        }
        @Override
        public void get_program_callback(boolean status) {
            if (status) {
                // Only success leads on to query_program_callback; on failure the spinner stays
                // visible and no list is installed.
                epgMan.query_program(channelid, queryDate);
            } else {
                Debug.d(TAG, "fail to get EPG Program with channelid=" + channelid + " ,date=" + queryDate);
            }
        }
        @Override
        public void query_program_callback(List<EPGProgram> program_list) {
            // A null list leaves the spinner and installs no adapter. The PVR lists are requested
            // only after the adapter exists, so the rpvrCallback refreshes always have an adapter
            // to notify.
            if (program_list != null) {
                progressContainer.setVisibility(View.GONE);
                adapter = new customAdapter(activity, R.layout.list_program_item, R.id.programName, program_list);
                setListAdapter(adapter);
                adapter.notifyDataSetChanged();

                // Fetch reserved and reminder lists for the STB's smartcard
                STBManager stbMan = ((RCUApplication) activity.getApplication()).connectUtil().getSTBManager();
                String smartcard = null;
                // When not connected, the smartcard comes from getIDInfo(); when connected, it
                // comes from the selected box.
                if (!((RCUApplication) activity.getApplicationContext()).connectUtil().isConnnected()) {
                    STB stb = stbMan.getIDInfo();
                    if (stb != null) smartcard = stb.mSmartCard;
                } else {
                    smartcard = stbMan.mSelectedSTB.mSmartCard;
                }

                // Without a smartcard no PVR lists are requested, so rows show no recording or
                // reminder icons.
                if (smartcard == null || smartcard.isEmpty()) {
                    Debug.d(TAG, "Can't get smartcard");
                } else {
                    rpvrs.sd_getReserveList(smartcard);
                    rpvrs.sd_getReminderList(smartcard);
                }
            }
        }
    }

    class rpvrCallback implements RPVRServerCallback {
        @Override
        public void sd_pvr_login_callback(String res) {
            //NOP
        }
        @Override
        public void sd_getRecordedList_callback(String res) {
            //NOP
        }
        @Override
        public void sd_getReserveList_callback(String res) {
            // A null reply means the server gave no answer; the previous list and rows stay as
            // they were.
            if (res == null) {
                Debug.d(TAG, "Can not connect to RPVR Server ");
            } else {
                ReservedListResponse resl = ReservedListResponse.parse(res);
                if (resl != null && resl.isSuccess()) {
                    // Replacing the list and notifying redraws the rows with their icons; later
                    // clicks also use this list.
                    ReservedList = resl.response.items;
                    adapter.notifyDataSetChanged();
                }
            }
        }
        @Override
        public void sd_getReminderList_callback(String res) {
            if (res == null) {
                Debug.d(TAG, "Can not connect to RPVR Server ");
            } else {
                RemindListResponse resp = RemindListResponse.parse(res);
                if (resp != null && resp.isSuccess()) {
                    // Replacing the list and notifying redraws the rows with their reminder icons.
                    RemindList = resp.response.items;
                    adapter.notifyDataSetChanged();
                }
            }
        }
        //NOP
        @Override
        public void comm_add_callback(String response) {
        }
        @Override
        public void reminder_add_callback(String response) {
        }
        @Override
        public void rec_del_callback(String response) {
        }
        @Override
        public void comm_del_callback(String response) {
        }
        @Override
        public void reminder_del_callback(String response) {
        }
    }

    /**
     * Builds each row from an EPGProgram, adding start time, name and PVR icons taken from the two
     * server lists.
     */
    class customAdapter extends ArrayAdapter<EPGProgram> {
        public customAdapter(Context context, int resource, int textViewResourceId, List<EPGProgram> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EPGProgram program = getItem(position);

            ViewHolder holder;
            // New rows get a ViewHolder stored as the view's tag; recycled rows reuse it, so child
            // lookups happen once per row view.
            if (convertView == null) {
                inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(R.layout.list_program_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TextView programName = holder.getProgramName();
            String pname;
            // Row 0 of today's list shows the "now playing" text after the name in white; other
            // rows are light grey.
            if (isToday && position == 0) {
                // starttime is in seconds, so it is multiplied by 1000 for Date and then shown as
                // HH:mm, for example "20:30 name".
                pname = ctf.format(new Date(Long.valueOf(program.starttime) * 1000)) +
                        " " + program.programname + " (" + activity.getString(R.string.nowplaying) + ")";
                programName.setText(pname);
                programName.setTextColor(Color.WHITE);
            } else {
                pname = ctf.format(new Date(Long.valueOf(program.starttime) * 1000)) +
                         " " + program.programname;
                programName.setText(pname);
                programName.setTextColor(0xffc5c5c5);
            }

            ImageView imageView_rec = holder.getRec();
            ImageView imageView_rec_s = holder.getRecS();
            ImageView imageView_remind = holder.getRemind();
            RelativeLayout layout_pvr = holder.getPVRinfo();

            // Tracks whether any PVR icon was shown. If none was, the PVR area is hidden; each icon
            // starts hidden, so a recycled row does not keep another row's marks.
            imageView_rec.setVisibility(View.GONE);
            imageView_rec_s.setVisibility(View.GONE);
            imageView_remind.setVisibility(View.GONE);
            boolean chkPVR = false;
            if (ReservedList != null) {
                for (ReservedData rdata : ReservedList) {
                    // Uses the same service id and start-time match as onListItemClick; a series
                    // reservation shows the series icon instead of the single one.
                    if (rdata.ServiceId == Integer.valueOf(program.serviceid) &&
                        rdata.startTime == (Long.valueOf(program.starttime) * 1000) ) {
                        if (rdata.isSeries) {
                            layout_pvr.setVisibility(View.VISIBLE);
                            imageView_rec_s.setVisibility(View.VISIBLE);
                            chkPVR = true;
                        } else {
                            layout_pvr.setVisibility(View.VISIBLE);
                            imageView_rec.setVisibility(View.VISIBLE);
                            chkPVR = true;
                        }
                        break;
                    }
                }
            }
            if (RemindList != null) {
                // A reminder icon can show alongside a recording icon on the same row.
                for (RemindData rmdata : RemindList) {
                    if (rmdata.ServiceId == Integer.valueOf(program.serviceid) &&
                        rmdata.startTime == (Long.valueOf(program.starttime) * 1000)) {
                        layout_pvr.setVisibility(View.VISIBLE);
                        imageView_remind.setVisibility(View.VISIBLE);
                        chkPVR = true;
                        break;
                    }
                }
            }
            if (!chkPVR) layout_pvr.setVisibility(View.GONE);
            return convertView;
        }

        /**
         * Caches the row's child views, each looked up on the first call to its getter.
         */
        private class ViewHolder {
            private TextView programName = null;
            private ImageView imageView_rec = null;
            private ImageView imageView_rec_s = null;
            private ImageView imageView_remind = null;
            private RelativeLayout layout_pvr = null;
            private View mRow;
            public ViewHolder(View row) {
                mRow = row;
            }
            public TextView getProgramName() {
                if (programName == null)
                    programName = (TextView) mRow.findViewById(R.id.programName);
                return programName;
            }
            public ImageView getRec() {
                if (imageView_rec == null)
                    imageView_rec = (ImageView) mRow.findViewById(R.id.imageView_rec);
                return imageView_rec;
            }
            public ImageView getRecS() {
                if (imageView_rec_s == null)
                    imageView_rec_s = (ImageView) mRow.findViewById(R.id.imageView_rec_s);
                return imageView_rec_s;
            }
            public ImageView getRemind() {
                if (imageView_remind == null)
                    imageView_remind = (ImageView) mRow.findViewById(R.id.imageView_remind);
                return imageView_remind;
            }
            public RelativeLayout getPVRinfo() {
                if (layout_pvr == null)
                    layout_pvr = (RelativeLayout) mRow.findViewById(R.id.pvr_info);
                return layout_pvr;
            }
        }
    }
}
