/*
 * Wraps one native feature-extraction handle, which the constructor acquires and release frees.
 * Callers get an instance from forSampleRate, push PCM blocks with feedSamples, and read results
 * with fetchFeatures and isFinished; each public method passes the stored handle to a subclass's
 * abstract operation.
 */
package com.prilaren.android.pcmtofea;

public abstract class PcmToFeaExtractor
{
    private int handle;
    
    PcmToFeaExtractor() throws Exception
    {
        // A zero handle means native creation failed, so the object is never built in that state.
        handle = createHandle();
        if (handle == 0)
        {
            throw new Exception("Can not create handle");
        }
    }
    
    public static PcmToFeaExtractor forSampleRate(int rate) throws Exception
    {
        PcmToFeaExtractor extractor = null;
        // Only 16000 is accepted; any other rate, for example 8000, throws
        // IllegalArgumentException without creating a handle.
        switch (rate)
        {
        case 16000:
            extractor = new PcmToFea16kE();
            break;
        default:
            throw new IllegalArgumentException("Unsupport sample rate " + rate);
        }
        return extractor;
    }
    
    public abstract int getSampleRate();
    
    abstract int createHandle();
    abstract int destroyHandle(int handle);
    
    abstract boolean isFinish(int handle);
    abstract byte[] getData(int handle);
    
    abstract int startWaveToFea(int handle);
    abstract int addSample(int handle, short[] data, int length);
    
    @Override
    protected void finalize() throws Throwable
    {
        release();
        super.finalize();
    }
    
    /**
     * Zeroing the handle makes a second release, or the later finalize, skip destroyHandle.
     */
    public void release()
    {
        if (handle != 0)
        {
            destroyHandle(handle);
            handle = 0;
        }
    }

    public void feedSamples(short[] data, int length) throws Exception
    {
        // length counts samples to read from data; a larger value is rejected before native code
        // sees it.
        if (length > data.length)
        {
            throw new IllegalArgumentException();
        }
        
        int result = addSample(handle, data, length);
        // Negative native return codes become an Exception whose message carries the code.
        if (result < 0)
        {
            throw new Exception("error:" + result);
        }
    }

    public byte[] fetchFeatures()
    {
        return getData(handle);
    }

    public void startExtraction() throws Exception
    {
        int result = startWaveToFea(handle);
        if (result < 0)
        {
            throw new Exception("error:" + result);
        }
    }
    
    public boolean isFinished()
    {
        return isFinish(handle);
    }
}
