package com.fenrotix.smartrculibrary.remoteplayer;

/**
 * The part of a MediaItem that RemotePlayer hands to the STB; MediaItem.clone fills it.
 */
public class MediaInfo {
    public String m_strTitle;
    public String m_strLocalPath;
    public int m_nDuration;
    public int m_nMediaType;
}
