/*
 * Starts a voice-recognition run and maps its outcomes onto an iSirCallback. A run already in
 * progress is refused at once; otherwise a recording dialog is built with a listener that forwards
 * finish, cancel and failure, and the recognizer is started.
 */
package com.prilaren.isir;

import android.content.Context;

import com.fenrotix.smartrculibrary.common.Debug;

import prilaren.isir.ISir;

import org.json.JSONObject;

public class iSirAPI
{
    private static final String TAG = "iSirAPI";
    
    /**
     * @param context calling activity context
     * @param url server url
     * @param json request parameter
     * @param callback result callback
     */
    public static void startRecognize(Context context, String url, JSONObject json, final iSirCallback callback)
    {
        if (ISir.isBusy())
        {
            // Reentry is reported as type 1 and no dialog is created.
            callback.onISirFail(1, "reentry");
        }
        else
        {
            try
            {
                VRDialog dlg = new VRDialog(context, url, json, new VRDialog.IFeatureRecordDialogListener()
                {
                    @Override
                    public void onVRDialogFinish(JSONObject json)
                    {
                        callback.onISirFinish(json);
                    }
                    
                    @Override
                    public void onVRDialogCancel()
                    {
                        callback.onISirCancel();
                    }
                    
                    @Override
                    public void onVRDialogFail(Exception e)
                    {
                        Debug.e(TAG, "onVRDialogFail", e);
                        // Type 2 carries the exception's class and message, for example
                        // "IOException:timeout".
                        callback.onISirFail(2, e.getClass().getSimpleName() + ":" + e.getMessage());
                    }
                });
                dlg.start();
            }
            catch (Exception e)
            {
                // Failures while building or starting the dialog become type -1; the message may
                // be null.
                callback.onISirFail(-1, e.getMessage());
            }
        }
    }
}
