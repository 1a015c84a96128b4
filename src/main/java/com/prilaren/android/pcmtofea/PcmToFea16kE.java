/*
 * Supplies the 16 kHz form of the extractor. The static block loads its native library when the
 * class is first initialized, so the inherited constructor's createHandle call can reach native
 * code; each abstract handle operation is bound to a native method.
 */
package com.prilaren.android.pcmtofea;

class PcmToFea16kE
    extends PcmToFeaExtractor
{
    static
    {
        System.loadLibrary("pcm-to-fea-16k-e");
    }
    
    PcmToFea16kE() throws Exception
    {
        super();
    }
    
    @Override
    public int getSampleRate()
    {
        return 16000;
    }
    
    @Override
    native int createHandle();
    
    @Override
    native boolean isFinish(int handle);
    
    @Override
    native int destroyHandle(int handle);
    
    @Override
    native int startWaveToFea(int handle);
    
    @Override
    native int addSample(int handle, short[] data, int length);
    
    @Override
    native byte[] getData(int handle);
}
