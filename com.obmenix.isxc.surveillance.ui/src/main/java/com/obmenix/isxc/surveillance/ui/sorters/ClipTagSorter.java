/*
 * Orders camera clips by the collated keyword text of their tags.
 */
package com.obmenix.isxc.surveillance.ui.sorters;

import com.obmenix.isxc.surveillance.model.CameraClip;
import com.netbotz.surveillance.model.ClipTag;

public class ClipTagSorter extends AbstractCameraClipSorter {

    @Override
    public int compare(final CameraClip c1, final CameraClip c2) {
        final ClipTag tag1 = c1.getClip().getTag();
        final ClipTag tag2 = c2.getClip().getTag();

        // Two untagged clips are equal, and an untagged clip sorts before a tagged one.
        if ((tag1 == null) && (tag2 == null)) {
            return 0;
        }

        if ((tag1 == null) && (tag2 != null)) {
            return -1;
        }

        if ((tag2 == null) && (tag1 != null)) {
            return 1;
        }

        // Both tags are present at this point, so their keyword strings are compared with the
        // inherited collator.
        return collator.compare(tag1.getKeywordsAsString(), tag2.getKeywordsAsString());
    }

}
