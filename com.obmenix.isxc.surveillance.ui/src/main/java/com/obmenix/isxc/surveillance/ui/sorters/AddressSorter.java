/*
 * Orders thumbnails by their Address text, using the device helper's IP address comparison instead
 * of the default collator.
 */
package com.obmenix.isxc.surveillance.ui.sorters;

import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.isxc.surveillance.model.Thumbnail;

public class AddressSorter extends BaseThumbnailSorter {

    @Override
    public Thumbnail.Texts getKey() {
        return Thumbnail.Texts.Address;
    }

    @Override
    public int compare(final String s1, final String s2) {
        return DeviceHelper.compareIpAddress(s1, s2);
    }
}
