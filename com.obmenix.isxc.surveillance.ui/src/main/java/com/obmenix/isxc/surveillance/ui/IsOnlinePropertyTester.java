package com.obmenix.isxc.surveillance.ui;

import com.obmenix.isxc.surveillance.model.Thumbnail;

import java.util.Collection;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Class to determine if the device of a selected thumbnail is online.
 * 
 * 
 */
public class IsOnlinePropertyTester extends PropertyTester {

    /**
     * Call to check if the pod of a thumbnail is online.
     */
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        // Only the first element counts. The status checked is the thumbnail's pod's status, not a
        // camera status.
        if (receiver instanceof Collection<?>) {
            Collection<?> col = (Collection<?>)receiver;
            if (!col.isEmpty()) {
                Object obj = col.iterator().next();
                if (obj instanceof Thumbnail) {
                    Thumbnail thumb = (Thumbnail) obj;
                    if(thumb.getPod().getStatus().isOnline()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

}
