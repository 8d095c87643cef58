/*
 * Orders thumbnails by the licensed flag in each camera's settings, replacing the base text
 * comparison.
 */
package com.obmenix.isxc.surveillance.ui.sorters;

import com.obmenix.isxc.surveillance.model.Thumbnail;

/**
 * Puts licensed cameras before unlicensed ones; cameras without settings count as unlicensed.
 */
public class LicensedSorter extends BaseThumbnailSorter {

    @Override
    public int compare(final Thumbnail e1, final Thumbnail e2) {
        // A camera with no settings counts as false, so isLicensed is never called on null.
        final Boolean licensed1 = (e1.getSurveillanceCamera().getSurveillanceCameraSettings() == null) ? false : e1.getSurveillanceCamera().getSurveillanceCameraSettings().isLicensed();
        final Boolean licensed2 = (e2.getSurveillanceCamera().getSurveillanceCameraSettings() == null) ? false : e2.getSurveillanceCamera().getSurveillanceCameraSettings().isLicensed();

        // The arguments are swapped so that true sorts before false: licensed compared with
        // unlicensed returns a negative value.
        return licensed2.compareTo(licensed1);
    }

    @Override
    public Thumbnail.Texts getKey() {
        return Thumbnail.Texts.Licensed;
    }

}
