/*
 * Comparator that puts active thumbnails ahead of inactive ones and orders each group by position.
 */
package com.obmenix.isxc.surveillance.ui.sorters;

import com.obmenix.isxc.surveillance.model.Thumbnail;

import java.util.Comparator;

/**
 * Puts active thumbnails before inactive ones, then orders each group by position.
 *
 */
public class ThumbnailMotionSorter implements Comparator<Thumbnail> {

    @Override
    public int compare(final Thumbnail t1, final Thumbnail t2) {
        if (t1.isActive() && t2.isActive()) {
            // Two active thumbnails are ordered by ascending position.
            return Integer.valueOf(t1.getPosition()).compareTo(Integer.valueOf(t2.getPosition()));
        }

        if (!t1.isActive() && !t2.isActive()) {
            // Two inactive thumbnails are ordered by descending position; for example, positions 2
            // and 5 put 5 first.
            return Integer.valueOf(t2.getPosition()).compareTo(Integer.valueOf(t1.getPosition()));
        }

        // For a mixed pair, comparing t2's flag against t1's puts the active thumbnail first.
        return Boolean.valueOf(t2.isActive()).compareTo(Boolean.valueOf(t1.isActive()));
    }

}
