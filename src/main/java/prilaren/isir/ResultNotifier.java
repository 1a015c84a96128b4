/*
 * Parses the reply on the main thread and hands the listener a JSON object. If parsing fails, or
 * the first value is not an object (which raises ClassCastException), the listener gets
 * onISirNetworkFail in place of onISirFinish.
 */
package prilaren.isir;

import org.json.JSONObject;
import org.json.JSONTokener;

class ResultNotifier implements Runnable {
	final EventDispatcher dispatcher;
	final String jsText;

	ResultNotifier(EventDispatcher dispatcher, String jsText) {
		this.dispatcher = dispatcher;
		this.jsText = jsText;
	}

	@Override
	public void run() {
		JSONObject jsObj;
		try {
			jsObj = (JSONObject) new JSONTokener(jsText).nextValue();
		} catch (Exception e) {
			dispatcher.owner.listener.onISirNetworkFail(e);
			return;
		}
		dispatcher.owner.listener.onISirFinish(jsObj);
	}
}
