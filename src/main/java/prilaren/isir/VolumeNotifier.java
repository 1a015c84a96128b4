/*
 * Takes the latest pending volume under the handler lock and clears it, so the next onVolume posts
 * a new notifier. It then delivers the level unless the session was cancelled, and returns at once
 * if nothing is pending.
 */
package prilaren.isir;

class VolumeNotifier implements Runnable {
	final EventDispatcher dispatcher;

	VolumeNotifier(EventDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	@Override
	public void run() {
		Integer level;
		synchronized (dispatcher.owner.handler) {
			if (dispatcher.pendingVolume == null)
				return;
			level = dispatcher.pendingVolume;
			dispatcher.pendingVolume = null;
		}
		if (!dispatcher.owner.cancelled)
			dispatcher.owner.listener.onISirVolumnChange(level);
	}
}
