/*
 * Orders thumbnails by their Location text with the base collator comparison.
 */
package com.obmenix.isxc.surveillance.ui.sorters;

import com.obmenix.isxc.surveillance.model.Thumbnail;

public class LocationSorter extends BaseThumbnailSorter {

    @Override
    public Thumbnail.Texts getKey() {
        return Thumbnail.Texts.Location;
    }

}
