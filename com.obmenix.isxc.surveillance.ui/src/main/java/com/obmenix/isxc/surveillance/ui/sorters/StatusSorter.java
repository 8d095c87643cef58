/*
 * Thumbnail sorter keyed on the Status text. The Comparator call uses the base text comparison,
 * while the separate three-argument compare orders thumbnails by their device's offline flag.
 */
package com.obmenix.isxc.surveillance.ui.sorters;

import com.obmenix.isxc.surveillance.model.Thumbnail;

import org.eclipse.jface.viewers.Viewer;

/**
 * Make sure online is before offline. Use Boolean Comparision.
 *
 */
public class StatusSorter extends BaseThumbnailSorter {

    /**
     * Both elements are cast to Thumbnail, so any other element type throws ClassCastException.
     */
    public int compare(final Viewer viewer, final Object e1, final Object e2) {
        final Thumbnail th1 = (Thumbnail) e1;
        final Thumbnail th2 = (Thumbnail) e2;

        final Boolean offline1 = th1.getSurveillanceCamera().getSurveillanceDevice().isOffline();
        final Boolean offline2 = th2.getSurveillanceCamera().getSurveillanceDevice().isOffline();

        // In Boolean order, online devices (false) come before offline ones (true).
        return offline1.compareTo(offline2);
    }

    @Override
    public Thumbnail.Texts getKey() {
        return Thumbnail.Texts.Status;
    }

}
