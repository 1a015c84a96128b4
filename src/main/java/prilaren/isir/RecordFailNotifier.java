package prilaren.isir;

/**
 * Must not check cancelled, because the dispatcher sets it before posting this.
 */
class RecordFailNotifier implements Runnable {
	final Exception e;
	final EventDispatcher dispatcher;

	RecordFailNotifier(EventDispatcher dispatcher, Exception e) {
		this.dispatcher = dispatcher;
		this.e = e;
	}

	@Override
	public void run() {
		dispatcher.owner.listener.onISirRecordFail(e);
	}
}
