/*
 * Passes a network exception to the ISir listener on the main thread. It has no cancelled check
 * because EventDispatcher cancels just before posting it, and such a check would always drop the
 * event.
 */
package prilaren.isir;

class NetworkFailNotifier implements Runnable {
	final Exception e;
	final EventDispatcher dispatcher;

	NetworkFailNotifier(EventDispatcher dispatcher, Exception e) {
		this.e = e;
		this.dispatcher = dispatcher;
	}

	@Override
	public void run() {
		dispatcher.owner.listener.onISirNetworkFail(e);
	}
}
