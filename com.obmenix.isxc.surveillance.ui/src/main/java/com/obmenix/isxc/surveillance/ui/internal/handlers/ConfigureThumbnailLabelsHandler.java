/*
 * Handles a command by opening a column chooser dialog on the shell that was active when the
 * command was run.
 */
package com.obmenix.isxc.surveillance.ui.internal.handlers;

import com.obmenix.isxc.surveillance.ui.views.dialogs.ColumnChooserDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class ConfigureThumbnailLabelsHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		new ColumnChooserDialog(HandlerUtil.getActiveShell(event)).open();
		
		// The handler has no result value to hand back to the command framework.
		return null;
	}

}
