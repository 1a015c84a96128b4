/*
 * Displays the recording UI for one voice-recognition run and relays its outcome. The recognizer
 * reports back through the ISirEvent callbacks: recording start shows the dialog, volume changes
 * drive the level image, and a recording stop or OK press swaps to a progress dialog. Each finish,
 * failure or cancel path stops the recognizer through cancel and makes one listener call; the
 * failure and finish paths first clear the cancel listener so no cancel callback follows.
 */
package com.prilaren.isir;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenrotix.smartrcu.R;
import com.fenrotix.smartrcu.UIUtils;
import com.fenrotix.smartrculibrary.common.Debug;

import prilaren.isir.ISir;
import prilaren.isir.ISirEvent;

import org.json.JSONObject;

/**
 * Building the dialog does not show it; onISirRecordStart does.
 */
class VRDialog extends Dialog implements ISirEvent
{
    private static final String TAG = "VRDialog";
    private ISir miSir;
    private Button mBtnOk;
    private Button mBtnCancel;
    private ImageView mImgVolumnLevel;
    /**
     * Non-null only while the progress dialog is up; also keeps showProgress from opening a second
     * one.
     */
    private ProgressDialog mProgressDialog;
    private IFeatureRecordDialogListener mListener;
    /**
     * Cast to Activity in cancel and showProgress, so the context passed in must be an Activity.
     */
    private Context mContext;
    
    interface IFeatureRecordDialogListener
    {
        void onVRDialogFinish(JSONObject json);
        void onVRDialogFail(Exception e);
        void onVRDialogCancel();
    }
    
    public VRDialog(Context context, String url, JSONObject json, IFeatureRecordDialogListener listener) throws Exception
    {
        super(context);
        mContext = context;
        try
        {
            mListener = listener;
            // The recognizer gets this dialog as its event sink, so its callbacks arrive on the
            // methods below.
            miSir = new ISir(url, json, this);
            setCancelable(true);
            setOnCancelListener(new OnCancelListener()
            {
                
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    VRDialog.this.cancel();
                    mListener.onVRDialogCancel();
                }
            });
        }
        catch (Exception e)
        {
            // The toast reports the failure to the user, and the rethrow lets iSirAPI report it
            // through its callback.
            Debug.e(TAG, "Exception", e);
            showToast(R.string.feature_record_fail);
            throw e;
        }
    }
    
    public void start()
    {
        miSir.start();
    }

    private void showToast(int resId)
    {
        Toast toast = Toast.makeText(getContext(), resId, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or the platform throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.voice_recorder);
        
        mBtnOk = (Button) findViewById(R.id.ok);
        mBtnCancel = (Button) findViewById(R.id.cancel);
        mImgVolumnLevel = (ImageView) findViewById(R.id.volumn_level);
        mBtnCancel.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The cancel listener tells mListener, as on back or a touch outside.
                VRDialog.this.cancel();
            }
        });
        mBtnOk.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The null check in showProgress stops a second progress dialog if
                // onISirRecordStop also fires.
                miSir.finishRecord();
                showProgress();
            }
        });
    }
    
    @Override
    public void cancel()
    {
        // Stops the recognizer and closes both dialogs. The base cancel, which also runs the cancel
        // listener once, is skipped while the activity is finishing.
        miSir.cancel();
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (!((Activity)mContext).isFinishing())
        {
            super.cancel();
        }
    }

    private void showProgress()
    {
        if (mProgressDialog == null && !((Activity)mContext).isFinishing())
        {
            // The recorder window is hidden, not dismissed, so it stays alive until a later cancel
            // or dismiss closes it.
            getWindow().getDecorView().setVisibility(View.GONE);
            mProgressDialog = ProgressDialog.show(getContext(), null, getContext().getString(R.string.js_processing), true, true,
                new OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        miSir.cancel();
                        // dismiss rather than cancel, so this dialog's own cancel listener does
                        // not also tell mListener.
                        VRDialog.this.dismiss();
                        mListener.onVRDialogCancel();
                    }
                });
        }
    }
    
    @Override
    public void onISirVolumnChange(int vol)
    {
        if (mImgVolumnLevel != null)
        {
            mImgVolumnLevel.setImageLevel(vol);
        }
    }
    
    @Override
    public void onISirRecordStop()
    {
        showProgress();
    }
    
    @Override
    public void onISirRecordFail(Exception e)
    {
        UIUtils.AlertError(mContext, mContext.getString(R.string.error), mContext.getString(com.fenrotix.R.string.VOICE_ERROR_02), false, "R4005");
        // The recognizer is torn down before the listener hears of the failure. The network-fail
        // path uses the same order. The listener hears of the failure, not of a cancel.
        setOnCancelListener(null);
        cancel();
        mListener.onVRDialogFail(e);
    }
    
    @Override
    public void onISirFinish(JSONObject json)
    {
        // Unlike the failure paths, the listener hears of the result before the recognizer is torn
        // down.
        mListener.onVRDialogFinish(json);
        setOnCancelListener(null);
        cancel();
    }
    
    @Override
    public void onISirRecordStart()
    {
        show();
    }

    @Override
    public void onISirNetworkFail(Exception e)
    {
        UIUtils.AlertError(mContext, mContext.getString(R.string.error), mContext.getString(com.fenrotix.R.string.VOICE_ERROR_01), false, "R4004");
        setOnCancelListener(null);
        cancel();
        mListener.onVRDialogFail(e);
    }
}
