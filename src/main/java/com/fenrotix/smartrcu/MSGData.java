package com.fenrotix.smartrcu;

/**
 * Holds one message's ID, reference number and text content.
 */
class MSGData
{
    int mMsgID;
    int mMsgRef;
    String mContent;
}
