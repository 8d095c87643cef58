/*
 * Keeps the running plug-in instance in a static field for getDefault: it is set after the
 * framework's start and cleared before its stop, so getDefault returns null outside that window.
 */
package com.obmenix.isxc.client;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the client bundle.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.obmenix.isxc.surveillance.ui"; //$NON-NLS-1$

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
}
