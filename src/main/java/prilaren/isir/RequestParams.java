/*
 * Builds a new table of fixed form fields on each call; ISir adds cvs-text, and StreamUploader
 * writes every entry as a field, in Hashtable iteration order rather than insertion order.
 */
package prilaren.isir;

import java.util.Hashtable;

public class RequestParams {
	public static Hashtable defaultParams() {
		Hashtable ret = new Hashtable();
		ret.put("cvs-do", "recognize");
		ret.put("cvs-vr-domain", "STT_iSir");
		ret.put("cvs-output-format", "json");
		ret.put("cvs-vr-data-type", "spx");
		ret.put("cvs-support-js", "1");
		return ret;
	}
}
