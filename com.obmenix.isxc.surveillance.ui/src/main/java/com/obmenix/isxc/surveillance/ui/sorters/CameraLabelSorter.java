/*
 * Orders camera clips by their camera's label, comparing the labels with the inherited collator.
 */
package com.obmenix.isxc.surveillance.ui.sorters;

import com.obmenix.isxc.surveillance.model.CameraClip;

public class CameraLabelSorter extends AbstractCameraClipSorter {

    @Override
    public int compare(final CameraClip c1, final CameraClip c2) {
        return collator.compare(c1.getCamera().getLabel(), c2.getCamera().getLabel());
    }

}
