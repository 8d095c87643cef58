package com.obmenix.isxc.widgetutils.views;

/**
 * Marker for listeners registered with an {@link ICountableContentProvider}.
 */
public interface IChangeListener {
}
