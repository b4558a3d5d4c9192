/*
 * One named place found by a search, with its coordinates in degrees. toString returns only the
 * name.
 */
package org.draviren.map.search;

public class SearchResult {

	public String name;
	public double latitude;
	public double longitude;

	final SearchTask owner;

	public SearchResult(SearchTask owner, String name, double latitude, double longitude) {
		this.owner = owner;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return name;
	}
}
