/*
 * Lists every image in the device's external MediaStore in a gallery strip with a large preview,
 * and can mirror the chosen image to a connected set-top box through a RemotePlayer. onCreate
 * loads the image list and finishes at once if it is empty. onConnected creates the player and
 * reveals the right action-bar button that switches between local and TV playback. Taps and
 * settled swipes update m_nCurSelIndex, redraw the preview and, in remote mode, send that item to
 * the player. updatePlayTarget opens and closes remote viewing spans through starttime, and
 * onPause closes any open span, releases the player and finishes the activity.
 */
package com.fenrotix.remoteplayer;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotix.common.BitmapUtil;
import com.fenrotix.common.GaUtils;
import com.fenrotix.smartrcu.ConnectSTBActivity;
import com.fenrotix.smartrcu.R;
import com.fenrotix.smartrcu.RCUApplication;
import com.fenrotix.smartrcu.server.RMS;
import com.fenrotix.smartrculibrary.common.Debug;
import com.fenrotix.smartrculibrary.remoteplayer.MediaItem;
import com.fenrotix.smartrculibrary.remoteplayer.RemotePlayer;
import com.fenrotix.smartrculibrary.smartrcu.Consts;
import com.fenrotix.smartrculibrary.smartrcu.STBManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PhotoPlayerActivity extends ConnectSTBActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	private static final String TAG = "PhotoPlayerActivity";
    /**
     * Milliseconds the gallery must rest on one position before onItemSelected redraws the
     * preview; a newer selection inside this window cancels the pending redraw.
     */
    private static final int GALLERY_TIMEOUT_DISPLAY = 300;

	private RemotePlayer m_RemotePlayer;
    private Gallery m_Gallery;
	private boolean m_bIsRemotePlay = false; // 是否是遠端播放 ， 使用電視播放 or 本機播放
	private ArrayList<MediaItem> m_vMediaItem;
	/**
	 * Index into m_vMediaItem of the photo in the preview and on the TV; stays -1 unless onCreate
	 * finds at least one image.
	 */
	private int m_nCurSelIndex = -1;
    private int m_nGalleryShowingIndex = -1; // 目前的 gallery 位置
    private int m_nGalleryToShowIndex = 0; // 按下 gallery 的位置
    private RMS rms;
	/**
	 * Start of the current remote viewing span; set only on entering remote mode and cleared once
	 * the span is reported to rms.
	 */
	private Date starttime;

	private Date endtime;

	/**
	 * Bitmaps sampled to 400x400, keyed by file path; soft references let the collector reclaim
	 * them, and loadCacheBitmap decodes again when one is gone.
	 */
	private HashMap<String, SoftReference<Bitmap>> m_imageCache;
	private Handler m_handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		disableSlidingMenu();
		tabletAsPhone();
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_sharing_photo_player);
		rms = ((RCUApplication) getApplication()).rms();
		m_vMediaItem = new ArrayList<MediaItem>();
		loadImageInfo();

		// With no images the activity closes without creating the cache, handler or gallery.
		if (m_vMediaItem.size() == 0)  {
			finish();
		} else {

			m_imageCache = new HashMap<String, SoftReference<Bitmap>>();
			// Built on the thread running onCreate, so runnables that GalleryAdapter posts run on
			// the main thread after getView has returned.
			m_handler = new Handler();
			m_nCurSelIndex = 0;
			m_Gallery = (Gallery) findViewById(R.id.galleryPhoto);
			m_Gallery.setAdapter(new GalleryAdapter(
					PhotoPlayerActivity.this, R.layout.photo_gallery_item, 0,
					m_vMediaItem));
			m_Gallery.setOnItemClickListener(this);
			m_Gallery.setOnItemSelectedListener(this);
			// Stays hidden until onConnected has a RemotePlayer, because the toggle does nothing
			// without one.
			tvRight.setVisibility(View.GONE);
			updatePlayTarget();

		}
	}

    /**
     * Inflates a new item view on every call without reusing convertView, and fills its image
     * later through a posted loadGalleryBitmap.
     */
    private class GalleryAdapter extends ArrayAdapter<MediaItem> {

        public GalleryAdapter(Context context, int resource,
                              int textViewResourceId, List<MediaItem> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.photo_gallery_item,
                    null);

            final String ImagePath = m_vMediaItem.get(position).getPath();
            final ImageView imgPhoto = (ImageView) view.findViewById(R.id.imageViewPhotoItem);

            // Queued instead of run inline, so the gallery first gets an empty item and the decode
            // happens on a later message.
            m_handler.post(new Runnable() {
                public void run() {
                    loadGalleryBitmap(imgPhoto, ImagePath);
                }
            });

            return view;
        }

    }
	/**
	 * If the constructor throws RemoteException the player stays null and the TV button stays
	 * hidden, so only local viewing is possible.
	 */
	@Override
	public void onConnected() {
        Debug.d(TAG, "onConnected");
		try {
			m_RemotePlayer = new RemotePlayer(this, ((RCUApplication) getApplication())
					.connectUtil());
			tvRight.setVisibility(View.VISIBLE);
		} catch (RemoteException e) {
			m_RemotePlayer = null;
		}
	}

	@Override
    public void onConnectFailed(String reason, boolean isFinish) {
        // Do nothing...
    }

    @Override
    protected void onCreateActionBar() {
        setActionBarLeftBtnAsBack();
        super.onCreateActionBar();
        tvCenter.setText(getText(R.string.photo));
        leftMenuSetSelected(5);
    }

	/**
	 * Remote mode restarts the player on the current photo; local mode only stops it. Nothing
	 * happens until onConnected has built a player.
	 */
	@Override
	public void onClickNavigateRight(View v) {
		if (m_RemotePlayer != null) {
			m_bIsRemotePlay = !m_bIsRemotePlay;
			// Runs after the flip, so the title and the viewing-span record follow the new mode.
			updatePlayTarget();

			if (m_bIsRemotePlay) {
				m_RemotePlayer.stop();
				m_RemotePlayer.setMediaData(m_vMediaItem.get(m_nCurSelIndex));
				m_RemotePlayer.play();
				GaUtils.reportEvent("照片播放", "按下電視播放", null, 0L);
			} else {
				m_RemotePlayer.stop();
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        Debug.d(TAG, "onDestroy isRemotePlay: " + m_bIsRemotePlay);
    }

	@Override
	public void onResume() {
		super.onResume();
        Debug.d(TAG, "onResume isRemotePlay: " + m_bIsRemotePlay);

        // 將圖片顯示出來
        ImageView img = (ImageView) findViewById(R.id.imageViewPhoto);
        // Redraws the current photo through the cache.
        img.setImageBitmap(loadCacheBitmap(m_vMediaItem.get(m_nCurSelIndex)
                .getPath()));

		rms.changePage("10-5");
	}

	@Override
	public void onPause() {
        Debug.d(TAG, "onPause isRemotePlay: " + m_bIsRemotePlay);
        // Stops the TV only in remote mode, but releases the player whenever one exists.
        if (m_RemotePlayer != null) {
			if (m_bIsRemotePlay)
				m_RemotePlayer.stop();
			m_RemotePlayer.release();
		}
		// Reports a span still open because the user leaves while in remote mode.
		if (starttime != null) {
			endtime = new Date();
			rms.addWatching_RemotePlay("RPP", starttime, endtime);
			starttime = null;
		}
        
		super.onPause();
		// The activity finishes on every pause, so coming back builds a new instance that reloads
		// the image list.
		finish();
	}

	@Override
	public void onStop() {
		super.onStop();
        Debug.d(TAG, "onStop isRemotePlay: " + m_bIsRemotePlay);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

		m_nCurSelIndex = position;
		ImageView img = (ImageView) findViewById(R.id.imageViewPhoto);
		// A tap decodes straight from the file and skips m_imageCache, so this bitmap is not
		// cached.
		Bitmap bm = BitmapUtil.decodeSampledBitmapFromUri(
				m_vMediaItem.get(m_nCurSelIndex).getPath(),
				400, 400);
		img.setImageBitmap(bm);
		if (m_bIsRemotePlay) {
			m_RemotePlayer.setMediaData(m_vMediaItem.get(m_nCurSelIndex));
			m_RemotePlayer.play();
		}
	}

	@Override
	@SuppressLint("HandlerLeak")
	public void onItemSelected(AdapterView<?> parent, View view, int position,
							   long id) {
        Debug.d(TAG, "onItemSelected " + position);
        m_nGalleryToShowIndex = position;

        // 在Handler 會啟一個計時器，若使用者快速轉換 Gallery 的畫面
        // 因為 m_nGalleryToShowIndex 為目前的位置， m_nGalleryShowingIndx 是畫面顯示位置
        // 所以在300毫秒後比對兩者是否相同，若不同代表使用者還有滑動，此時不更新畫面
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Nothing is redrawn when the settled position is already on screen.
                if (m_nGalleryShowingIndex != m_nGalleryToShowIndex) {
                    Debug.d(TAG, "onItemSelected handleMessage "
                            + m_nGalleryShowingIndex);
                    m_nGalleryShowingIndex = m_nGalleryToShowIndex;
                    m_nCurSelIndex = m_nGalleryShowingIndex;

                    ImageView img = (ImageView) findViewById(R.id.imageViewPhoto);
                    img.setImageBitmap(loadCacheBitmap(m_vMediaItem.get(
                            m_nCurSelIndex).getPath()));
                    if (m_bIsRemotePlay) {
                        m_RemotePlayer.setMediaData(m_vMediaItem
                                .get(m_nCurSelIndex));
                        m_RemotePlayer.play();
                    }
                }
            }
        };

        // Each selection starts its own thread. Example: positions 0, 1 and 2 selected within 300
        // ms start three threads; only the one started for 2 still finds the index unchanged after
        // sleeping, so only it messages the handler.
        Thread checkChange = new Thread() {

            @Override
            public void run() {
                int myIndex = m_nGalleryToShowIndex;
                try {
                    sleep(GALLERY_TIMEOUT_DISPLAY);

                    if (myIndex == m_nGalleryToShowIndex)
                        handler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    Debug.e(TAG, "InterruptedException", e);
                }

            }
        };
        checkChange.start();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Adds the title and file path of each external image row to m_vMediaItem in the provider's
	 * default order; a null cursor leaves the list empty, which makes onCreate finish.
	 */
	private void loadImageInfo() {
		ContentResolver resolver = getContentResolver();
		Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				null, null, null, null);

		if (c != null) {
			// Positions on the first row, then steps getCount() times with moveToNext, one
			// MediaItem per row.
			c.moveToFirst();
			int totalCount = c.getCount();
			String strTitle, strPath;
			for (int i = 0; i < totalCount; i++) {
				int index = c.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
				strTitle = c.getString(index);
				index = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				strPath = c.getString(index);

				MediaItem info = new MediaItem(strTitle, "", "", strPath, Consts.TYPE_PHOTO, 0);
				m_vMediaItem.add(info);
				c.moveToNext();
			}
			c.close();
		}
	}

	/**
	 * Returns the cached bitmap for a path, or decodes a 400x400-sampled copy when there is no
	 * entry or its referent was collected. The result is stored even when it is null, and a null
	 * referent makes the next call decode again.
	 */
	public Bitmap loadCacheBitmap(String strLocalImage) {
		Bitmap bitmap = null;
		if (m_imageCache.containsKey(strLocalImage)) {
			SoftReference<Bitmap> softReference = m_imageCache
					.get(strLocalImage);
			bitmap = softReference.get();
		}

		if (bitmap == null) {
			m_imageCache.remove(strLocalImage);
			bitmap = BitmapUtil.decodeSampledBitmapFromUri(strLocalImage, 400,
					400);
			m_imageCache.put(strLocalImage, new SoftReference<Bitmap>(bitmap));
		}

		return bitmap;
	}

	/**
	 * Leaves the view unchanged when no bitmap could be obtained.
	 */
	public void loadGalleryBitmap(ImageView imageView, String strLocalImage) {

		Bitmap bm = loadCacheBitmap(strLocalImage);

		if (bm != null) {
			imageView.setImageBitmap(bm);
		}

	}

	/**
	 * Sets the title to local playback, or to the STB name only when getSeletedSTBInfo returns
	 * true, and reports page "10-9" or "10-5" to rms. Entering remote mode starts a viewing span;
	 * leaving it reports and clears any open span.
	 */
	private void updatePlayTarget() {
		TextView txtTitle = (TextView) findViewById(R.id.textViewMediaTitle);
		if (!m_bIsRemotePlay)
			txtTitle.setText(getString(R.string.share_play_on_sd));
		else {
			STBManager stbMan = ((RCUApplication) getApplication()).connectUtil()
					.getSTBManager();
			if (stbMan.getSeletedSTBInfo()) {
				txtTitle.setText(getString(R.string.share_play_on_stb)
						+ stbMan.mSelectedSTB.mName);
			}
		}

		if (m_bIsRemotePlay) {
			rms.changePage("10-9");
			starttime = new Date();
		} else {
			rms.changePage("10-5");
			if (starttime != null) {
				endtime = new Date();
				rms.addWatching_RemotePlay("RPP", starttime, endtime);
				starttime = null;
			}
		}
	}
}
