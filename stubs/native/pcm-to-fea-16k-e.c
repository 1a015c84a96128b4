/*
 * Stand-in for libpcm-to-fea-16k-e.so, the native 16 kHz feature extractor behind
 * com.prilaren.android.pcmtofea.PcmToFea16kE (System.loadLibrary("pcm-to-fea-16k-e")).
 *
 * It does only what the recorder uses: end-of-speech detection. Samples are cut into 20 ms
 * frames (320 samples, a partial frame waits for the next call); a frame whose RMS level is at
 * least SPEECH_RMS counts as speech. After at least MIN_SPEECH_MS of speech, MIN_SILENCE_MS of
 * frames below that level in a row make isFinish true. It computes no features: getData always
 * gives an empty array (in Speex mode the recorder drains and drops them).
 * Handles are Java ints: index+1 into a table.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>

#define MAX_HANDLES 16
#define FRAME 320
#define FRAME_MS 20
#define SPEECH_RMS 500
#define MIN_SPEECH_MS 100
#define MIN_SILENCE_MS 500

typedef struct {
	int pending;
	double energy;
	int speech_ms;
	int silence_ms;
	int finished;
} Extractor;

static Extractor *table[MAX_HANDLES];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static Extractor *get(jint handle)
{
	if (handle < 1 || handle > MAX_HANDLES)
		return NULL;
	return table[handle - 1];
}

static void reset(Extractor *x)
{
	x->pending = 0;
	x->energy = 0;
	x->speech_ms = 0;
	x->silence_ms = 0;
	x->finished = 0;
}

JNIEXPORT jint JNICALL Java_com_prilaren_android_pcmtofea_PcmToFea16kE_createHandle(JNIEnv *env, jobject obj)
{
	int i;
	Extractor *x = calloc(1, sizeof(Extractor));

	if (x == NULL)
		return 0;
	pthread_mutex_lock(&lock);
	for (i = 0; i < MAX_HANDLES && table[i] != NULL; i++)
		;
	if (i < MAX_HANDLES)
		table[i] = x;
	pthread_mutex_unlock(&lock);
	if (i == MAX_HANDLES) {
		free(x);
		return 0;
	}
	return i + 1;
}

JNIEXPORT jboolean JNICALL Java_com_prilaren_android_pcmtofea_PcmToFea16kE_isFinish(JNIEnv *env, jobject obj, jint handle)
{
	Extractor *x = get(handle);

	return x != NULL && x->finished ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_prilaren_android_pcmtofea_PcmToFea16kE_destroyHandle(JNIEnv *env, jobject obj, jint handle)
{
	Extractor *x;

	pthread_mutex_lock(&lock);
	x = get(handle);
	if (x != NULL)
		table[handle - 1] = NULL;
	pthread_mutex_unlock(&lock);
	if (x == NULL)
		return -1;
	free(x);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_prilaren_android_pcmtofea_PcmToFea16kE_startWaveToFea(JNIEnv *env, jobject obj, jint handle)
{
	Extractor *x = get(handle);

	if (x == NULL)
		return -1;
	reset(x);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_prilaren_android_pcmtofea_PcmToFea16kE_addSample(JNIEnv *env, jobject obj, jint handle, jshortArray data, jint length)
{
	Extractor *x = get(handle);
	jshort *samples;
	int i;

	if (x == NULL || data == NULL || length < 0 || length > (*env)->GetArrayLength(env, data))
		return -1;
	samples = (*env)->GetShortArrayElements(env, data, NULL);
	if (samples == NULL)
		return -1;
	for (i = 0; i < length; i++) {
		x->energy += (double) samples[i] * samples[i];
		if (++x->pending < FRAME)
			continue;
		// mean square against the squared threshold, i.e. RMS >= SPEECH_RMS
		if (x->energy / FRAME >= (double) SPEECH_RMS * SPEECH_RMS) {
			x->speech_ms += FRAME_MS;
			x->silence_ms = 0;
		} else if (x->speech_ms >= MIN_SPEECH_MS) {
			x->silence_ms += FRAME_MS;
			if (x->silence_ms >= MIN_SILENCE_MS)
				x->finished = 1;
		}
		x->pending = 0;
		x->energy = 0;
	}
	(*env)->ReleaseShortArrayElements(env, data, samples, JNI_ABORT);
	return 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_prilaren_android_pcmtofea_PcmToFea16kE_getData(JNIEnv *env, jobject obj, jint handle)
{
	return (*env)->NewByteArray(env, 0);
}
