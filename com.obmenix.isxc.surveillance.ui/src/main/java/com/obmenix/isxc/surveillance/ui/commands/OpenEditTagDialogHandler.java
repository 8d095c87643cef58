/*
 * Opens the edit tag dialog for a collection of clips passed as a command parameter under
 * CLIP_KEY. A missing value, or one that is not a Collection, opens nothing.
 */
package com.obmenix.isxc.surveillance.ui.commands;

import com.obmenix.isxc.surveillance.model.CameraClip;
import com.obmenix.isxc.surveillance.ui.views.dialogs.EditTagDialog;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;

/**
 * Command handler that opens the edit tag dialog for the given clips
 * 
 *
 */
public class OpenEditTagDialogHandler extends AbstractHandler {

	/**
	 * Callers must put the clips in the event's parameter map under exactly this key.
	 */
	public static final String CLIP_KEY = "CLIPS_KEY";	
	

	@Override
	public Object execute (ExecutionEvent event) throws ExecutionException {
		
		Map params = event.getParameters();
		Object o = params.get(CLIP_KEY);
		
		
		// Only the Collection type is checked; the elements are assumed to be CameraClip objects.
		if(o instanceof Collection<?>) {
		
			// Open Edit Tag Dialog
			EditTagDialog tagDialog = new EditTagDialog(Display.getDefault().getActiveShell(), (Collection<CameraClip>)o);
			tagDialog.create();
			tagDialog.open();
		}
		
		return null;
	}
}
