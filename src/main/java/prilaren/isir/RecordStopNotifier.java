/*
 * Tells the listener recording stopped; there is no cancelled check, so it arrives even after a
 * cancel.
 */
package prilaren.isir;

class RecordStopNotifier implements Runnable {
	final EventDispatcher dispatcher;

	RecordStopNotifier(EventDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	@Override
	public void run() {
		dispatcher.owner.listener.onISirRecordStop();
	}
}
