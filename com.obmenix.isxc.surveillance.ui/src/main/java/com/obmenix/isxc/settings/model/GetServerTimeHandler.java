package com.obmenix.isxc.settings.model;

import com.obmenix.isxc.server.ManagementServer;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

/**
 * Handler of the server time command: answers the management server's current time as a Long.
 */
public class GetServerTimeHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) {
		return Long.valueOf(ManagementServer.getInstance().getServerTime());
	}
}
