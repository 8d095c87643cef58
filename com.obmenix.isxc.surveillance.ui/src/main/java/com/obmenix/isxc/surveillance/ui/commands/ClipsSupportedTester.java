package com.obmenix.isxc.surveillance.ui.commands;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Class to determine if clips for a camera are supported by it's current firmware.
 *
 */
public class ClipsSupportedTester extends PropertyTester
{
	/**
	 * Call to check if clip is supported
	 */
	public boolean test(Object receiver,
			String property,
			Object[] args,
			Object expectedValue)
	{
		// Every clip is treated as supported.
		return true;
	}

}
