/*
 * Exception for a non-200 reply; its message is the status in parentheses followed by msg, for
 * example "(500)" when msg is empty.
 */
package prilaren.isir;

public class HttpStatusException extends Exception {
	private int statusCode;

	public HttpStatusException(String msg, int statusCode) {
		super("(" + statusCode + ")" + msg);
		this.statusCode = statusCode;
	}
}
