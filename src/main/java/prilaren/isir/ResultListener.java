/*
 * Called on the upload thread, with raw reply text on success or the exception on failure.
 */
package prilaren.isir;

public interface ResultListener {
	void onResult(String jsText);
	void onNetworkFail(Exception e);
}
