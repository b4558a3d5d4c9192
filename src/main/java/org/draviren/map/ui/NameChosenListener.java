package org.draviren.map.ui;

/**
 * Generic listener interface
 */
public interface NameChosenListener {
    
    /**
     * On name chosen.
     *
     * @param place the place
     */
    public abstract void onNameChosen(String place);
}
