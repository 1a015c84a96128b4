/*
 * Delivers SearchServer results or a connection failure; the suggestion list may be null.
 */
package com.fenrotix.smartrcu.server;

import com.fenrotix.smartrcu.struct.SearchProgram;

import java.util.List;

public interface SearchServerCallback {
	public void connectException();
	public void suggestion_callback(String keyword, List<String> data);
	public void search_callback(List<SearchProgram> data);
}
