/*
 * Opens the sort dialog on the active shell each time the command runs. The handler keeps no state
 * and ignores the event.
 */
package com.obmenix.isxc.surveillance.ui.commands;

import com.obmenix.isxc.surveillance.ui.views.dialogs.SortDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;

public class SortByHandler extends AbstractHandler {


	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		SortDialog sd = new SortDialog(Display.getDefault().getActiveShell());
		sd.create();
		sd.open();
		
		return null;
	}
}
