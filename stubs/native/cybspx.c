/*
 * Stand-in for libcybspx.so, the native Speex encoder behind com.prilaren.speex.SpxEncoder
 * (System.loadLibrary("cybspx")). Built on Debian's libspeex.
 *
 * createHandle(16000) opens a wideband encoder (320-sample frames, quality 8) and returns an
 * index+1 into a table, since handles are Java ints. getHeader gives the 80-byte SpeexHeader
 * packet; addSample encodes every complete frame and returns them one after another, each as a
 * length byte and the frame's bytes; a partial frame waits for the next call, and finish drops it.
 * This is the audio part the speech stand-in (stubs/server/VoiceServer.java) reads back.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <speex/speex.h>
#include <speex/speex_header.h>

#define MAX_HANDLES 16
#define QUALITY 8

typedef struct {
	void *enc;
	SpeexBits bits;
	int rate;
	int frame_size;
	int pending;
	spx_int16_t frame[640];
} Encoder;

static Encoder *table[MAX_HANDLES];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static Encoder *get(jint handle)
{
	if (handle < 1 || handle > MAX_HANDLES)
		return NULL;
	return table[handle - 1];
}

JNIEXPORT jint JNICALL Java_com_prilaren_speex_SpxEncoder_createHandle(JNIEnv *env, jobject obj, jint samplerate)
{
	int i, q = QUALITY;
	Encoder *e;

	if (samplerate != 16000)
		return 0;
	e = calloc(1, sizeof(Encoder));
	if (e == NULL)
		return 0;
	e->enc = speex_encoder_init(&speex_wb_mode);
	if (e->enc == NULL) {
		free(e);
		return 0;
	}
	speex_encoder_ctl(e->enc, SPEEX_SET_QUALITY, &q);
	speex_encoder_ctl(e->enc, SPEEX_GET_FRAME_SIZE, &e->frame_size);
	speex_bits_init(&e->bits);
	e->rate = samplerate;

	pthread_mutex_lock(&lock);
	for (i = 0; i < MAX_HANDLES && table[i] != NULL; i++)
		;
	if (i < MAX_HANDLES)
		table[i] = e;
	pthread_mutex_unlock(&lock);
	if (i == MAX_HANDLES) {
		speex_bits_destroy(&e->bits);
		speex_encoder_destroy(e->enc);
		free(e);
		return 0;
	}
	return i + 1;
}

JNIEXPORT jint JNICALL Java_com_prilaren_speex_SpxEncoder_destory(JNIEnv *env, jobject obj, jint handle)
{
	Encoder *e;

	pthread_mutex_lock(&lock);
	e = get(handle);
	if (e != NULL)
		table[handle - 1] = NULL;
	pthread_mutex_unlock(&lock);
	if (e == NULL)
		return -1;
	speex_bits_destroy(&e->bits);
	speex_encoder_destroy(e->enc);
	free(e);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_prilaren_speex_SpxEncoder_start(JNIEnv *env, jobject obj, jint handle)
{
	Encoder *e = get(handle);

	if (e == NULL)
		return -1;
	speex_encoder_ctl(e->enc, SPEEX_RESET_STATE, NULL);
	speex_bits_reset(&e->bits);
	e->pending = 0;
	return 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_prilaren_speex_SpxEncoder_addSample(JNIEnv *env, jobject obj, jint handle, jshortArray data, jint size)
{
	Encoder *e = get(handle);
	jshort *samples;
	char *out;
	int i, n, len = 0, frames;
	jbyteArray result;

	if (e == NULL || data == NULL || size <= 0)
		return (*env)->NewByteArray(env, 0);
	if (size > (*env)->GetArrayLength(env, data))
		size = (*env)->GetArrayLength(env, data);

	// At most one length byte and 255 bytes a frame.
	frames = (e->pending + size) / e->frame_size;
	out = malloc(frames * 256 + 1);
	samples = (*env)->GetShortArrayElements(env, data, NULL);
	if (out == NULL || samples == NULL) {
		free(out);
		if (samples != NULL)
			(*env)->ReleaseShortArrayElements(env, data, samples, JNI_ABORT);
		return (*env)->NewByteArray(env, 0);
	}
	for (i = 0; i < size; i++) {
		e->frame[e->pending++] = samples[i];
		if (e->pending == e->frame_size) {
			speex_bits_reset(&e->bits);
			speex_encode_int(e->enc, e->frame, &e->bits);
			n = speex_bits_write(&e->bits, out + len + 1, 255);
			out[len] = (char) n;
			len += n + 1;
			e->pending = 0;
		}
	}
	(*env)->ReleaseShortArrayElements(env, data, samples, JNI_ABORT);

	result = (*env)->NewByteArray(env, len);
	if (result != NULL)
		(*env)->SetByteArrayRegion(env, result, 0, len, (jbyte *) out);
	free(out);
	return result;
}

JNIEXPORT jint JNICALL Java_com_prilaren_speex_SpxEncoder_finish(JNIEnv *env, jobject obj, jint handle)
{
	Encoder *e = get(handle);

	if (e == NULL)
		return -1;
	// Called also when start was not; a partial frame is dropped.
	e->pending = 0;
	return 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_prilaren_speex_SpxEncoder_getHeader(JNIEnv *env, jobject obj, jint handle)
{
	Encoder *e = get(handle);
	SpeexHeader h;
	char *packet;
	int size = 0;
	jbyteArray result;

	if (e == NULL)
		return (*env)->NewByteArray(env, 0);
	speex_init_header(&h, e->rate, 1, &speex_wb_mode);
	speex_encoder_ctl(e->enc, SPEEX_GET_BITRATE, &h.bitrate);
	h.frames_per_packet = 1;
	h.vbr = 0;
	packet = speex_header_to_packet(&h, &size);
	result = (*env)->NewByteArray(env, size);
	if (result != NULL)
		(*env)->SetByteArrayRegion(env, result, 0, size, (jbyte *) packet);
	speex_header_free(packet);
	return result;
}
