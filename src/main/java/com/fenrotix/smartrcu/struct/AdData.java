/*
 * Holds an interval and a list of ad entries, each a RawData built from five values by add.
 */
package com.fenrotix.smartrcu.struct;

import java.util.Vector;

public class AdData {
    public int mInterval;
    public Vector<RawData> mList; 

    public void add(int seqID, String message, String content, String action, String actionStr) {
    	RawData raw = new RawData(seqID, message, content, action, actionStr);
    	// mList stays null until the first add, so readers must check for null on an empty AdData.
    	if (mList == null) mList = new Vector<>();
    	mList.add(raw);
    }
    
	public class RawData {
		public int mSeqID;
		public String mMessage;
		public String mContent;
		public String mAction;
		public String mActionStr;
		
		RawData(int seqID, String message, String content, String action, String actionStr) 
		{
	    	mSeqID = seqID;
	    	mMessage = message;
	    	mContent = content;
	    	mAction = action;
	    	mActionStr = actionStr;
		}	
	}
}
