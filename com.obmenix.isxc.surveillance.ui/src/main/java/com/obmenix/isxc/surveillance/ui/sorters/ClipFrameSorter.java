/*
 * Orders camera clips by frame count in ascending order, boxing the first count so that
 * Integer.compareTo can be used.
 */
package com.obmenix.isxc.surveillance.ui.sorters;

import com.obmenix.isxc.surveillance.model.CameraClip;

public class ClipFrameSorter extends AbstractCameraClipSorter {

    @Override
    public int compare(final CameraClip c1, final CameraClip c2) {
        return Integer.valueOf(c1.getClip().getFrameCount()).compareTo(c2.getClip().getFrameCount());
    }

}
