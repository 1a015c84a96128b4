/*
 * Connects background recording and upload callbacks to the ISir main-thread Handler. Each event
 * becomes a small Runnable posted there, except audio bytes, which go straight to the uploader.
 * The first failure or result cancels the owner and sets its cancelled flag. Later events are then
 * dropped, so the listener hears at most one outcome.
 */
package prilaren.isir;

class EventDispatcher implements RecordListener, ResultListener {
	final ISir owner;
	/**
	 * Latest volume not yet delivered. Null means no VolumeNotifier is queued. It is guarded by
	 * the owner.handler monitor, which VolumeNotifier also takes.
	 */
	Integer pendingVolume;

	EventDispatcher(ISir owner) {
		this.owner = owner;
		this.pendingVolume = null;
	}

	@Override
	public void onRecordStart() {
		owner.handler.post(new RecordStartNotifier(this));
	}

	@Override
	public void onVolume(int level) {
		if (owner.cancelled)
			return;
		Integer oldVolume;
		synchronized (owner.handler) {
			oldVolume = pendingVolume;
			// Only the change from null posts a notifier. For example, levels 5, 9 and 12 arriving
			// before it runs give one callback, carrying 12.
			pendingVolume = level;
		}
		// don't flood the main thread.
		if (oldVolume == null)
			owner.handler.post(new VolumeNotifier(this));
	}

	@Override
	public synchronized void onRecordFail(Exception e) {
		if (owner.cancelled)
			return;
		owner.cancel();
		owner.handler.post(new RecordFailNotifier(this, e));
	}

	@Override
	public synchronized void onResult(String jsText) {
		if (owner.cancelled)
			return;
		// cancel stops the recorder and marks the uploader finished, so no more audio is written
		// once a result is in.
		owner.cancelled = true;
		owner.cancel();
		owner.handler.post(new ResultNotifier(this, jsText));
	}

	@Override
	public void onAudio(byte[] data) {
		if (owner.cancelled)
			return;
		owner.uploader.write(data);
	}

	/**
	 * Not gated on cancelled. Closing the uploader's input lets runUpload end the part and read
	 * the reply.
	 */
	@Override
	public void onRecordStop() {
		owner.uploader.stopAccepting();
		owner.handler.post(new RecordStopNotifier(this));
	}

	@Override
	public synchronized void onNetworkFail(Exception e) {
		if (owner.cancelled)
			return;
		owner.cancel();
		owner.handler.post(new NetworkFailNotifier(this, e));
	}
}
