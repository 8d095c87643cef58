/*
 * Orders camera clips by the audio flag; in Boolean order, clips without audio (false) come first.
 */
package com.obmenix.isxc.surveillance.ui.sorters;

import com.obmenix.isxc.surveillance.model.CameraClip;

public class HasAudioSorter extends AbstractCameraClipSorter {

    @Override
    public int compare(CameraClip c1, CameraClip c2) {
        return Boolean.valueOf(c1.getClip().hasAudio()).compareTo(Boolean.valueOf(c2.getClip().hasAudio()));
    }

}
