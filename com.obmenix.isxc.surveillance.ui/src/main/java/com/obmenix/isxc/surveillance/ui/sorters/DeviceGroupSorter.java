/*
 * Orders thumbnails by their Device_Group text with the base collator comparison.
 */
package com.obmenix.isxc.surveillance.ui.sorters;

import com.obmenix.isxc.surveillance.model.Thumbnail;

public class DeviceGroupSorter extends BaseThumbnailSorter {

    @Override
    public Thumbnail.Texts getKey() {
        return Thumbnail.Texts.Device_Group;
    }
}
