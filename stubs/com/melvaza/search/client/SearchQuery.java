/*
 * Stand-in for the TeamSite Search client (com.melvaza.search.client), whose
 * search server cannot be had.
 * A query: search areas and words.
 */
package com.melvaza.search.client;

import java.util.ArrayList;
import java.util.List;

public class SearchQuery {

	private List fAreas = new ArrayList();
	private String fAnyWords;

	public void addSearchArea(String area) {
		fAreas.add(area);
	}

	public void setAnyWords(String words) {
		fAnyWords = words;
	}
}
