/*
 * Comparator for thumbnails that reads one text entry from each thumbnail's text map, with the
 * entry chosen by the subclass through getKey, and then compares the two strings.
 */
package com.obmenix.isxc.surveillance.ui.sorters;

import com.obmenix.isxc.surveillance.model.Thumbnail;

import java.text.Collator;
import java.util.Comparator;
import java.util.Map;

public abstract class BaseThumbnailSorter implements Comparator<Thumbnail> {
    protected static final String EMPTY_STRING = "";

    @Override
    public int compare(final Thumbnail e1, final Thumbnail e2) {
        final Map<Thumbnail.Texts, String> texts1 = e1.getTexts();
        final Map<Thumbnail.Texts, String> texts2 = e2.getTexts();

        String s1 = texts1.get(this.getKey());
        String s2 = texts2.get(this.getKey());
        
        // A missing entry becomes the empty string, so a null never reaches the string comparison.
        if (s1 == null) {
            s1 = EMPTY_STRING;
        }
        
        if (s2 == null) {
            s2 = EMPTY_STRING;
        }
        
        return this.compare(s1, s2);
    }
    
    public int compare(final String s1, final String s2) {
        // The default string order comes from the collator for the default locale, which is
        // fetched on every call.
        return Collator.getInstance().compare(s1, s2);
    }
    
    public abstract Thumbnail.Texts getKey();
}
