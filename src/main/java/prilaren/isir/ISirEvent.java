/*
 * Callbacks that ISir delivers on its Handler thread; onISirFinish receives the reply already
 * parsed as a JSON object.
 */
package prilaren.isir;

import org.json.JSONObject;

public interface ISirEvent {
	void onISirNetworkFail(Exception e);
	void onISirFinish(JSONObject result);
	void onISirVolumnChange(int level);
	void onISirRecordStart();
	void onISirRecordStop();
	void onISirRecordFail(Exception e);
}
