/*
 * Holds the localized texts of the camera settings UI as public static fields. The static block
 * has NLS fill each field from the message bundle, matching fields to keys by name, before any
 * field can be read.
 */
package com.obmenix.isxc.device.settings;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the device settings: camera settings dialog, its pages and the camera chooser.
 */
public class Messages extends NLS {

	/**
	 * Base name of the properties bundle; NLS looks for messages.properties and its locale
	 * variants in this package.
	 */
	private static final String BUNDLE_NAME = "com.obmenix.isxc.device.settings.messages"; //$NON-NLS-1$

	/**
	 * Each field name must equal its key in the bundle, because NLS matches them by name; a
	 * renamed field no longer gets its text.
	 */
	public static String infrastruxureCentral;
	public static String noCameraSelected;
	public static String cameraErrorTitle;
	public static String cameraErrorMessage;
	public static String cameraCaptureDataGroup;
	public static String motionSettingsLabel;
	public static String cameraImageSettingsGroup;
	public static String cameraSettingsText;
	public static String selectCamerasLabel;
	public static String cameraModeLabel;
	public static String audioLabel;
	public static String brightnessLabel;
	public static String contrastLabel;
	public static String motionDetectionLabel;
	public static String sensitivityLabel;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only the static fields are used, so no instance is ever made.
	 */
	private Messages() {
	}
}
