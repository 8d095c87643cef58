/*
 * Orders camera clips by start time, earliest first, comparing the values as boxed Long.
 */
package com.obmenix.isxc.surveillance.ui.sorters;

import com.obmenix.isxc.surveillance.model.CameraClip;

public class ClipTimeSorter extends AbstractCameraClipSorter {

    @Override
    public int compare(final CameraClip c1, final CameraClip c2) {
        return Long.valueOf(c1.getClip().getStartTime()).compareTo(Long.valueOf(c2.getClip().getStartTime()));
    }

}
