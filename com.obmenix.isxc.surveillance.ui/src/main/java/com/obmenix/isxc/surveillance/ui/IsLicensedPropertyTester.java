/*
 * Answers an Eclipse expression property test from the first element of a selection collection
 * only. It yields true when that element is a Thumbnail whose surveillance camera has settings
 * that report licensed, and false for anything else.
 */
package com.obmenix.isxc.surveillance.ui;

import com.obmenix.isxc.surveillance.model.Thumbnail;

import java.util.Collection;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Class to determine if a camera is licensed.
 * 
 * 
 */
public class IsLicensedPropertyTester extends PropertyTester {

    /**
     * Call to check if a camera is licensed.
     */
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        // The property name, args and expected value are ignored, so every property wired to this
        // tester gets the same answer.
        if (receiver instanceof Collection<?>) {
            Collection<?> col = (Collection<?>) receiver;
            if (!col.isEmpty()) {
                Object obj = col.iterator().next();
                if (obj instanceof Thumbnail) {
                    Thumbnail thumb = (Thumbnail) obj;
                    // A camera without settings counts as unlicensed and falls through to false.
                    if(thumb.getSurveillanceCamera().getSurveillanceCameraSettings() != null) {
                        if (thumb.getSurveillanceCamera().getSurveillanceCameraSettings().isLicensed()) {
                            return true;
                        }

                    }
                }
            }
        }

        return false;
    }

}
