/*
 * Stand-in for the TeamSite Search client (com.melvaza.search.client), whose
 * search server cannot be had.
 * The results of a search.
 */
package com.melvaza.search.client;

import java.util.ArrayList;
import java.util.List;

public class ResultCollection {

	private List fResults = new ArrayList();

	public int getSize() {
		return fResults.size();
	}

	public Result getResult(int i) {
		return (Result) fResults.get(i);
	}
}
