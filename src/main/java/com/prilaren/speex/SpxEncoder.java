/*
 * Wraps a native Speex encoder handle. Callers start encoding, pass sample blocks to encodeSamples
 * and read back encoded bytes, finish, and can read the stream header; finalize destroys the
 * handle.
 */
package com.prilaren.speex;

public class SpxEncoder
{
    static {
        System.loadLibrary("cybspx");
    }
    
    int handle;
    
    public SpxEncoder()
    {
        // The sample rate is fixed at 16000; a zero handle means native creation failed.
        handle = this.createHandle(16000);
        if (handle == 0)
        {
            throw new RuntimeException("fail");
        }
    }
    
    private native int createHandle(int samplerate);
    private native int destory(int handle);
    private native int start(int handle);
    private native byte[] addSample(int handle, short[] data, int size);
    private native int finish(int handle);
    private native byte[] getHeader(int handle);
    
    public void startEncoding()
    {
        int result = start(handle);
        // Any nonzero native result, not only a negative one, is treated as failure.
        if (result != 0)
        {
            throw new RuntimeException("fail");
        }
    }
    
    public byte[] encodeSamples(short[] samples, int length)
    {
        // Returns the bytes produced for this block, which may differ from one call to the next.
        return addSample(handle, samples, length);
    }
    
    public void finishEncoding()
    {
        int result = finish(handle);
        if (result != 0)
        {
            throw new RuntimeException("fail");
        }
    }
    
    public byte[] getHeaderData()
    {
        return getHeader(handle);
    }
    
    @Override
    protected void finalize()
    {
        destory(handle);
    }
    
    
}
