package com.obmenix.isxc.surveillance.ui;

import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Pod;

import java.util.Collection;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Class to determine if a selection has Surveillance features enabled.
 * 
 * 
 */
public class HasSurveillanceCameraPropertyTester extends PropertyTester {

    /**
     * Call to check if a device supports Surveillance thumbnails.
     */
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        // Only the first element of the selection decides, so a mixed selection is judged by
        // whichever element the collection yields first. A receiver that is not a Collection
        // yields false.
        if (receiver instanceof Collection<?>) {
            Collection<?> col = (Collection<?>)receiver;
            if (!col.isEmpty()) {  //  an empty collection yields false
                Object obj = col.iterator().next();
                if (obj instanceof Pod) {
                    Pod dev = (Pod) obj;
                    return dev.hasCamera();
                } else if (obj instanceof Alert) {
                    return ((Alert)obj).hasPictures();
                }
            }
        }

        return false;
    }

}
