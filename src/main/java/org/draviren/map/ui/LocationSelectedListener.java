package org.draviren.map.ui;

import org.draviren.map.search.SearchResult;

/**
 * Callback interface from the {@link SearchNameMultipleLocationsDialog} to the
 * calling Activity.
 */
public interface LocationSelectedListener {
    
    /**
     * On location selected.
     *
     * @param site the site
     */
    public abstract void onLocationSelected(SearchResult site);
}
