/*
 * Base for viewer sorters over camera clips: the viewer-level compare narrows both elements to
 * CameraClip and passes them to the clip comparison that each subclass supplies.
 */
package com.obmenix.isxc.surveillance.ui.sorters;

import com.obmenix.isxc.surveillance.model.CameraClip;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;

import org.eclipse.jface.viewers.Viewer;

public abstract class AbstractCameraClipSorter extends AbstractInvertableViewerSorter {

    @Override
    public int compare(final Viewer viewer, final Object e1, final Object e2) {
        int value = 0;
        
        // Any pair in which either element is not a CameraClip compares as equal (0).
        if ((e1 instanceof CameraClip) && (e2 instanceof CameraClip)) {
            value = this.compare((CameraClip) e1, (CameraClip) e2);
        }
        
        return value;
    }

    public abstract int compare(final CameraClip c1, final CameraClip c2);

}
