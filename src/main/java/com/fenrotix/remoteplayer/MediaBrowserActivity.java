/*
 * Screen that lists the device's videos or music from MediaStore and opens a player for the tapped
 * item. The media type from the launching intent picks which MediaStore table is read, the action
 * bar title and which player activity starts. Cursor rows become MediaItem objects that are added
 * through the adapter into m_vMediaItem. That same list is handed to the player, so the index
 * tapped in the list matches the position passed on. An empty result closes the screen.
 */
package com.fenrotix.remoteplayer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.smartrcu.BaseActivity;
import com.fenrotix.smartrcu.R;
import com.fenrotix.smartrcu.RCUApplication;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.remoteplayer.MediaItem;
import com.fenrotix.smartrculibrary.smartrcu.Consts;

import java.util.ArrayList;

public class MediaBrowserActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "MediaBrowserActivity";

    private LayoutInflater m_inflator;
    private String m_strStbIp;
    private ListView m_listviewMidiaBrowser;

    private int m_nMediaType;
    /**
     * Backing list shared with m_MediaAdapter; ArrayAdapter adds go straight into it.
     */
    private ArrayList<MediaItem> m_vMediaItem;
    private MediaAdapter m_MediaAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only media_type 1 or 2 is accepted; any other value, including a missing extra that
        // defaults to 0, finishes the activity after the superclass's onCreate.
        m_nMediaType = getIntent().getIntExtra("media_type", 0);
        if ((m_nMediaType > 0) && (m_nMediaType < 3)) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_media_browser);

            onFinishSetContentView();

            setupAd(2);

            // The target address is passed through unchanged to the player activity.
            m_strStbIp = getIntent().getStringExtra("stb_ip");

            m_inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_vMediaItem = new ArrayList<MediaItem>();
            // The adapter wraps m_vMediaItem itself, so m_MediaAdapter.add also grows the list
            // read by getView and onItemClick.
            m_MediaAdapter = new MediaAdapter(this, R.layout.media_item, R.id.name, m_vMediaItem);
            m_listviewMidiaBrowser = (ListView) findViewById(R.id.listView);
            m_listviewMidiaBrowser.setOnItemClickListener(this);
            m_listviewMidiaBrowser.setAdapter(m_MediaAdapter);

            // Loading runs synchronously on the main thread during onCreate and may finish the
            // activity if nothing is found.
            loadMediaInfo();
        } else {
            Debug.d(TAG, "[onCreate] invalid itent");
            super.onCreate(savedInstanceState);
            // super.onCreate must still run, as Android requires, before finish closes the
            // activity.
            finish();
        }
    }

    @Override
    protected void onCreateActionBar() {
        // action bar
        setActionBarLeftBtnAsBack();
        super.onCreateActionBar();

        // Any other type leaves the center title unchanged.
        switch (m_nMediaType) {
            case Consts.TYPE_VIDEO:
                tvCenter.setText(getText(R.string.video));
                break;
            case Consts.TYPE_AUDIO:
                tvCenter.setText(getText(R.string.audio));
                break;
        }

        tvLeft.setText(getString(R.string.category));
        leftMenuSetSelected(5);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // After super.onStart, reports page 10-2 to the application's rms object each time the
        // screen becomes visible.
        super.onStart();
        ((RCUApplication)getApplication()).rms().changePage("10-2");
    }

    @Override
    public void onStop() {
        Debug.d(TAG,"MediaBrowserActivity onStop");
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int nIndex, long id) {
        // Only clicks from the view with id listView are handled.
        switch (adapterView.getId()) {
            case R.id.listView:
                Debug.d(TAG,"onItemClick: index:" + nIndex );
                switch (m_nMediaType) {
                    case Consts.TYPE_VIDEO: {
                        Intent it = new Intent(this, VideoPlayerActivity.class);
                        Bundle data = new Bundle();
                        // The player receives the whole list plus the tapped index, so it can move
                        // between items; request code 1 tags the result.
                        data.putInt("position", nIndex);
                        data.putString("stb_ip", m_strStbIp);
                        data.putParcelableArrayList("media", m_vMediaItem);
                        it.putExtras(data);
                        startActivityForResult(it, 1);
                    }
                    break;
                    case Consts.TYPE_AUDIO: {
                        Intent it = new Intent(this, MusicPlayerActivity.class);
                        Bundle data = new Bundle();
                        data.putInt("position", nIndex);
                        data.putString("stb_ip", m_strStbIp);
                        data.putParcelableArrayList("media", m_vMediaItem);
                        it.putExtras(data);
                        startActivityForResult(it, 1);
                    }
                    break;
                }
                break;
        }
    }

    private void loadMediaInfo() {
        // Both loaders append to m_vMediaItem through the adapter.
        switch (m_nMediaType) {
            case Consts.TYPE_VIDEO:
                loadVideoInfo();
                break;
            case Consts.TYPE_AUDIO:
                loadMusicInfo();
                break;
        }
        // With no items the screen closes instead of showing an empty list; otherwise the list
        // view is told to redraw.
        if(0 == m_vMediaItem.size()) {
            Debug.d(TAG, "no data, finish");
            finish();
        }
        else {
            m_MediaAdapter.notifyDataSetChanged();
        }
    }

    private void loadVideoInfo() {
        int totalCount;
        int index;
        ContentResolver resolver = getContentResolver();
        // A null projection requests every column, and rows come back in the provider's default
        // order.
        Cursor c = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // The loop runs getCount times and advances one row per pass, so with zero rows it never
        // reads the cursor.
        c.moveToFirst();
        totalCount = c.getCount();
        String strTitle, strArtist, strAlbum, strPath;
        int nDuration;

        for (int i = 0; i < totalCount; i++) {
            index = c.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
            strTitle = c.getString(index);

            index = c.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST);
            strArtist = c.getString(index);

            index = c.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM);
            strAlbum = c.getString(index);

            index = c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            strPath = c.getString(index);

            index = c.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
            // MediaStore durations are in milliseconds.
            nDuration = c.getInt(index);

            MediaItem info = new MediaItem(strTitle, strArtist, strAlbum, strPath, m_nMediaType, nDuration);
            Debug.d(TAG, "strTitle[" + strTitle + "], strArtist[" + strArtist + "], strAlbum[" + strAlbum + "], strPath[" + strPath + "], m_nMediaType[" + m_nMediaType + "], nDuration[" + nDuration + "]");
            // Every video is kept, unlike music below.
            m_MediaAdapter.add(info);

            c.moveToNext();
        }
        c.close();
    }

    private void loadMusicInfo() {
        int totalCount;
        int index;
        ContentResolver resolver = getContentResolver();
        Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        c.moveToFirst();
        totalCount = c.getCount();
        String strTitle, strArtist, strAlbum, strPath;
        int nDuration;

        for (int i = 0; i < totalCount; i++) {
            index = c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            strTitle = c.getString(index);

            index = c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            strArtist = c.getString(index);

            index = c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
            strAlbum = c.getString(index);

            index = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            strPath = c.getString(index);

            index = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            nDuration = c.getInt(index);

            MediaItem info = new MediaItem(strTitle, strArtist, strAlbum, strPath, m_nMediaType, nDuration);
            {
                Debug.d(TAG,"nDuration=" + nDuration);
                // Tracks of 15 seconds or less are skipped: a 12000 ms clip is left out, while a
                // 180000 ms song is listed.
                if(nDuration > 15000)
                    m_MediaAdapter.add(info);
            }
            c.moveToNext();
        }
        c.close();
    }

    /**
     * Adapter that renders each MediaItem as one text line built from its artist, title or path.
     */
    private class MediaAdapter extends ArrayAdapter<MediaItem> {
        public MediaAdapter(Context context, int resource,
                            int textViewResourceId, ArrayList<MediaItem> list) {

            super(context, resource, textViewResourceId, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, and convertView is not reused.
            View view = m_inflator.inflate(R.layout.media_item, null);

            // Falls back to the default ArrayAdapter view when inflation returns null or the
            // position is outside the list.
            if (view == null || m_vMediaItem.size() == 0 || position >= m_vMediaItem.size()) {
                view = super.getView(position, convertView, parent);
            }
            else {
                TextView txtView = (TextView) view.findViewById(R.id.name);

                String strDesc = "";
                MediaItem item = m_vMediaItem.get(position);
                // The artist prefix is added only for a real name; the literal <unknown> is
                // treated as no artist.
                if (item.getArtist() != null && !item.getArtist().isEmpty() && !item.getArtist().equals("<unknown>")) {
                    strDesc += item.getArtist() + " - ";
                }
                // The title follows the prefix, so artist A and title Song give A - Song.
                if (item.getTitle() != null && !item.getTitle().isEmpty())
                    strDesc += item.getTitle();
                else {
                    // Without a title, the file name from the path replaces the whole text and
                    // drops any artist prefix: /sdcard/Music/track01.mp3 gives track01.mp3.
                    String[] token = item.getPath().split("/");
                    strDesc = token[token.length - 1];
                }
                txtView.setText(strDesc);
            }

            return view;
        }
    }
}
