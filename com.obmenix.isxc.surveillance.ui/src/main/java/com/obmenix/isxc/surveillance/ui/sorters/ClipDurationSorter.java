/*
 * Orders camera clips by start time minus stop time. A clip running from 0 to 10 gives -10 and one
 * running from 0 to 5 gives -5, so the longer clip sorts first.
 */
package com.obmenix.isxc.surveillance.ui.sorters;

import com.obmenix.isxc.surveillance.model.CameraClip;

public class ClipDurationSorter extends AbstractCameraClipSorter {

    @Override
    public int compare(final CameraClip c1, final CameraClip c2) {
        return Long.valueOf(c1.getClip().getStartTime() - c1.getClip().getStopTime()).compareTo(
                Long.valueOf(c2.getClip().getStartTime() - c2.getClip().getStopTime()));
    }

}
