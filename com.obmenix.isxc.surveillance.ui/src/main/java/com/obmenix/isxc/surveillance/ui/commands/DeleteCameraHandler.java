/*
 * Deletes cameras behind the selected thumbnails after the user confirms. For each thumbnail, the
 * surveillance service looks up the camera by id. The camera service deletes it only when it is a
 * REST camera, and other cameras in the selection are skipped without notice.
 */
package com.obmenix.isxc.surveillance.ui.commands;

import com.obmenix.isxc.device.model.device.camera.ICameraService;
import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.obmenix.isxc.surveillance.ui.Messages;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceRestCamera;

import java.util.Collection;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Delete the REST cameras selected by the user after the user confirms the deletion.
 * 
 * 
 */
public class DeleteCameraHandler extends AbstractHandler
{
    /**
     * Both services are looked up once, when the handler is created, so the workbench must already
     * be running at that point.
     */
    private final ICameraService cameraService = PlatformUI.getWorkbench().getService(ICameraService.class);
    private final ISurveillanceService surveillanceService =
        PlatformUI.getWorkbench().getService(ISurveillanceService.class);

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

        if (window != null)
        {
            IViewPart view = (IViewPart) HandlerUtil.getActivePart(event);

            IStructuredSelection selection =
                (IStructuredSelection) view.getSite().getSelectionProvider().getSelection();

            // Only the first element's type is checked, and the loop below treats every element as
            // a Thumbnail, so the selection must hold thumbnails only.
            if (selection instanceof StructuredSelection
                && selection.getFirstElement() instanceof Thumbnail)
            {
                @SuppressWarnings("unchecked")
                Collection<Thumbnail> toDelete = selection.toList();

                // Cancelling the confirmation deletes nothing; a single confirmation covers the
                // whole selection.
                if (MessageDialog.openConfirm(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.deleteCameraTitle, Messages.deleteCameraMessage))
                {
                    for (Thumbnail thumb : toDelete)
                    {
                        String cameraId = thumb.getCameraId();

                        // instanceof below is false for null, so a camera id the service does not
                        // know is skipped.
                        SurveillanceCamera camera = surveillanceService.getSurveillanceCamera(cameraId);

                        if (camera instanceof SurveillanceRestCamera)
                        {
                            cameraService.deleteRestCamera(cameraId);
                        }
                    }
                }
            }
        }

        return null;
    }
}
