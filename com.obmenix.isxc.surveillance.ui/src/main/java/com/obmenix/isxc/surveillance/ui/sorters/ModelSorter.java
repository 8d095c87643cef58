/*
 * Orders thumbnails by their Model text with the base collator comparison.
 */
package com.obmenix.isxc.surveillance.ui.sorters;

import com.obmenix.isxc.surveillance.model.Thumbnail;

public class ModelSorter extends BaseThumbnailSorter {

    @Override
    public Thumbnail.Texts getKey() {
        return Thumbnail.Texts.Model;
    }

}
