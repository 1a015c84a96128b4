/*
 * Holds one media entry's fields and carries it between components as a Parcelable. One
 * constructor builds a file item with title, artist, album and path. The other builds a recording
 * item with record id, parental rating, service id and start time, and sets artist, album and path
 * to "". Both turn the millisecond duration into a display string once, at construction. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them. clone yields
 * a MediaInfo holding only title, path, duration and media type, which RemotePlayer turns into the
 * item's URL.
 */
package com.fenrotix.smartrculibrary.remoteplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaItem implements Parcelable {

    private String m_strTitle;
    private String m_strArtist;
    private String m_strAlbum;
    private String m_strPath;
    private String m_strDuration;
    /**
     * Kept in milliseconds; m_strDuration is its formatted copy and is not refreshed from it
     * later.
     */
    private int m_nDuration;
    private int m_nMediaType;
    
    /**
     * These four fields are set only by the recording constructor. For file items they stay null
     * or 0.
     */
    private String m_strRecordId;
    private int m_nParentalRating;
    private int m_serviceid;
    private long m_starttime;
    
    /**
     * The duration, in ms, is split into hours, minutes and seconds for display. 3725000 gives
     * " 1: 2: 5", because %2d pads with spaces. A value of 0 or less gives "00:00:00".
     */
    public MediaItem(String strTitle, String strArtist, String strAlbum, String strPath, int nMediaType, int nDuration) {
        m_strTitle = strTitle;
        m_strArtist = strArtist;
        m_strAlbum = strAlbum;
        m_strPath = strPath;
        m_nDuration = nDuration;
        if (m_nDuration > 0) {
            nDuration /= 1000;
            int nSec = nDuration % 60;
            nDuration = (nDuration - nSec) / 60;
            int nMin = nDuration % 60;
            nDuration = (nDuration - nMin) / 60;
            int nHr = nDuration;

            String strDuration = String.format("%2d:%2d:%2d", nHr, nMin, nSec);
            m_strDuration = strDuration;
        } else {
            m_strDuration = "00:00:00";
        }
        m_nMediaType = nMediaType;
    }
    
    /**
     * The duration is formatted the same way as in the first constructor. 90000 ms gives " 0:
     * 1:30".
     */
    public MediaItem(String strTitle, String recordId, int ParentalRating, int nMediaType, int nDuration, int serviceid, long starttime) {
        m_strTitle = strTitle;
        m_strArtist = "";
        m_strAlbum = "";
        m_strPath = "";
        m_nDuration = nDuration;
        if (m_nDuration > 0) {
            nDuration /= 1000;
            int nSec = nDuration % 60;
            nDuration = (nDuration - nSec) / 60;
            int nMin = nDuration % 60;
            nDuration = (nDuration - nMin) / 60;
            int nHr = nDuration;

            String strDuration = String.format("%2d:%2d:%2d", nHr, nMin, nSec);
            m_strDuration = strDuration;
        } else {
            m_strDuration = "00:00:00";
        }
        m_nMediaType = nMediaType;
        m_strRecordId = recordId;
        m_nParentalRating = ParentalRating;
        m_serviceid = serviceid;
        m_starttime = starttime;
    }

    public MediaItem(Parcel in) {
        // Order must be the same as in writeToParcel
        m_strTitle = in.readString();
        m_strArtist = in.readString();
        m_strAlbum = in.readString();
        m_strPath = in.readString();
        m_strDuration = in.readString();
        m_nDuration = in.readInt();
        m_nMediaType = in.readInt();
        m_strRecordId = in.readString();
        m_nParentalRating = in.readInt();
        m_serviceid = in.readInt();
        m_starttime = in.readLong();
    }

    public String getTitle() {
        return m_strTitle;
    }

    public String getArtist() {
        return m_strArtist;
    }

    public String getAlbum() {
        return m_strAlbum;
    }

    public String getPath() {
        return m_strPath;
    }

    public void setPath(String path) {
        m_strPath = path;
    }

    public String getDuration() {
        return m_strDuration;
    }

    public int getDurationInMilliSeconds() {
        return m_nDuration;
    }

    public int getMediaType() {
        return m_nMediaType;
    }
    
    public String getRecordId() {
        return m_strRecordId;
    }
    
    public int getParentalRating() {
        return m_nParentalRating;
    }
    
    public int getServiceId() {
        return m_serviceid;
    }
    
    public long getStartTime() {
        return m_starttime;
    }

    /**
     * No file descriptors are written, so 0 is returned.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * All eleven fields are written, including the recording-only ones, so a parcelled copy keeps
     * the data from either constructor.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(m_strTitle);
        out.writeString(m_strArtist);
        out.writeString(m_strAlbum);
        out.writeString(m_strPath);
        out.writeString(m_strDuration);
        out.writeInt(m_nDuration);
        out.writeInt(m_nMediaType);
        out.writeString(m_strRecordId);
        out.writeInt(m_nParentalRating);
        out.writeInt(m_serviceid);
        out.writeLong(m_starttime);
    }

    /**
     * Android uses this to rebuild items and arrays of items from a Parcel.
     */
    public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>() {
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    /**
     * Returns a MediaInfo, not a MediaItem. The path is stored as m_strLocalPath, and artist,
     * album, duration string and the recording fields are not carried over.
     */
    public MediaInfo clone() {
        MediaInfo CloneObj = new MediaInfo();
        
        // copy each property to clone object
        CloneObj.m_strTitle = m_strTitle;
        CloneObj.m_strLocalPath = m_strPath;
        CloneObj.m_nDuration = m_nDuration;
        CloneObj.m_nMediaType = m_nMediaType;
        
        return CloneObj;
    }
}
