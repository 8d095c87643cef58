/*
 * Answers an Eclipse expression property test by asking the workbench surveillance service which
 * camera the first selected Thumbnail refers to. It yields true only when that camera is a REST
 * camera; empty collections, other element types and non-collection receivers give false.
 */
package com.obmenix.isxc.surveillance.ui;

import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceRestCamera;

import java.util.Collection;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.PlatformUI;

/**
 * Class to determine if the given <code>Thumbnail</code> device is supported by the 
 * REST API.
 *
 *
 */
public class IsRestCameraPropertyTester extends PropertyTester
{
    /**
     * Call to check if a device is supported by the REST API.
     */
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue)
    {
        if (receiver instanceof Collection<?>)
        {
            Collection<?> col = (Collection<?>) receiver;
            if (!col.isEmpty())
            {
                Object obj = col.iterator().next();
                if (obj instanceof Thumbnail)
                {
                    Thumbnail thumb = (Thumbnail) obj;
                    // The camera is looked up by id through the service rather than read from the
                    // thumbnail, so the service's current view of the camera decides the answer.
                    ISurveillanceService surveillanceService = PlatformUI.getWorkbench().getService(ISurveillanceService.class);
                    SurveillanceCamera camera = surveillanceService.getSurveillanceCamera(thumb.getCameraId());
                    // instanceof is false for null, so an id the service does not know yields
                    // false.
                    if (camera instanceof SurveillanceRestCamera)
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
