package com.obmenix.isxc.widgetutils.propertytesters;

import com.obmenix.isxc.login.ServerConnectionData;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Tests whether the logged-in user is an administrator.
 */
public class IsAdministratorPropertyTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		return isAdmin();
	}

	/** @return whether the logged-in user is an administrator */
	public static boolean isAdmin() {
		return ServerConnectionData.getInstance().getUser().isAdmin();
	}
}
