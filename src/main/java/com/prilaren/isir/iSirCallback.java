package com.prilaren.isir;

import org.json.JSONObject;

/**
 * Only onISirFinish is required. Cancel and fail are no-ops unless overridden.
 */
public abstract class iSirCallback
{
    /**
     * recognition finished
     * @param json the result
     */
    public abstract void onISirFinish(JSONObject json);
    /**
     * recognition cancelled by user
     */
    public void onISirCancel()
    {
    }
    
    /**
     * recognition failed
     * @param type failed type
     *    -1: generic exception
     *     1: call reentry
     *     2: recording or network fail
     * @param msg error description
     */
    public void onISirFail(int type, String msg)
    {
    }
}
