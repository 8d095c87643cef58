package com.obmenix.isxc.settings.model.license;

import com.obmenix.isxc.server.LicenseServer;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Tests whether the installed licence is usable, as the licence server answers.
 */
public class IsLicenseValidPropertyTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		return LicenseServer.isLicenseUsable();
	}
}
