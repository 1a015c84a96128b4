/*
 * Receives EPGManager results, either called directly by the checking method or from a task's
 * onPostExecute: booleans for checks and downloads, lists for queries.
 */
package com.fenrotix.smartrcu;

import com.fenrotix.smartrcu.struct.EPGChannel;
import com.fenrotix.smartrcu.struct.EPGProgram;

import java.util.List;

interface EPGManagerCallback {
	void channel_needUpdate_callback(boolean status);
	void program_needUpdate_callback(boolean status);
	void get_channel_callback(boolean status);
	void get_program_callback(boolean status);
	void query_channel_callback(List<EPGChannel> status);
	void query_program_callback(List<EPGProgram> status);
}
