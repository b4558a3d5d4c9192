package org.draviren.map.search;

/**
 * SearchTask calls onSearchStarted first, then exactly one of the others.
 */
public interface SearchCallback {

	public void onResults(SearchResult[] results);

	public void onResult(SearchResult result);

	public void onCancelled();

	public void onEmpty();

	public void onError();

	public void onSearchStarted();
}
