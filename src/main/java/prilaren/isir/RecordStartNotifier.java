/*
 * Tells the listener that recording began, unless the session was cancelled before this ran.
 */
package prilaren.isir;

class RecordStartNotifier implements Runnable {
	final EventDispatcher dispatcher;

	RecordStartNotifier(EventDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	@Override
	public void run() {
		if (!dispatcher.owner.cancelled)
			dispatcher.owner.listener.onISirRecordStart();
	}
}
