/*
 * Keeps whatever command it is bound to permanently disabled: isEnabled returns false, and execute
 * does nothing and returns null.
 */
package com.obmenix.isxc.surveillance.ui.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

public class IsEnabledHandler extends AbstractHandler implements IHandler {

	public IsEnabledHandler() {}

	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		return null;
	}


	@Override
	public boolean isEnabled() {
		return false;
	}

}
