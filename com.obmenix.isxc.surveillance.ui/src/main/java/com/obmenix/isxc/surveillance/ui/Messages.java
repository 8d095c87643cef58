/*
 * Holds the localized strings of the surveillance UI as public static fields. When the class
 * loads, the static initializer has Eclipse NLS read the properties bundle named by BUNDLE_NAME
 * and assign each field the value whose key matches the field name. Any read of a field therefore
 * triggers the load first.
 */
package com.obmenix.isxc.surveillance.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS and calling initializeMessages is what fills the fields; the class is never
 * instantiated.
 */
public final class Messages extends NLS
{
    /**
     * Resolved as a properties bundle in this package, so a file named messages.properties, with
     * locale-specific variants picked by NLS.
     */
    private static final String BUNDLE_NAME = "com.obmenix.isxc.surveillance.ui.messages"; //$NON-NLS-1$

    /**
     * Each field must stay public, static and non-final so NLS can assign it by reflection; its
     * name is the bundle key.
     */
    public static String addButtonText;

    public static String allThumbnailsShown;

    public static String cameraheader;

    public static String camerainformation;

    public static String clipOverviewTitle;

    public static String delete;

    public static String deleteMessage;

    public static String deleteTitle;

    public static String description;

    public static String durationheader;
    public static String editClipTags;

    public static String eof;

    public static String export;

    public static String framesheader;
    public static String hasAudioColumnName;

    public static String keyExpired;

    public static String last12hours;

    public static String last6hours;

    public static String lastday;

    public static String lasthour;

    public static String lastmonth;

    public static String lastweek;

    public static String listenToolTipText;
    public static String noLicenseInstalled;

    public static String movieDialogWindowTitle;

    public static String no;

    public static String noDescription;

    public static String noTags;

    public static String progressmessage;

    public static String recordedcameraclips;

    /**
     * Field names must match bundle keys exactly as spelled, so renaming any field here also
     * requires renaming its key in the properties file.
     */
    public static String resolutionSeperator;

    public static String retreiveclipsfromcamera;

    public static String retreiveclipsfromcamerasdevicegroup;

    public static String retrieveclips;

    public static String searchByTag;
    public static String seperator;

    public static String signedColumnName;

    public static String sortdialogtitle;

    public static String sortThumbnailsMessage;

    public static String starttimeheader;

    public static String tag;
    public static String tagColumnName;

    public static String tagDescLabel;

    public static String tags;

    public static String talkToolTipText;

    public static String thisday;

    public static String thismonth;

    public static String thisweek;

    public static String thumbnailseperator;

    public static String view;

    public static String yes;

    public static String resolutionSizeTooltip;
    public static String setSwitchState;
    public static String switchPrompTitle;
    public static String switchPromptMessage;
    public static String selectThumbnailInfoDialogTitle;
    public static String selectThumbnailInfoDialogText;
    public static String availableDataText;
    public static String configureThumbnails;

    public static String sortdialotmessage;
    public static String noThumbnailsMessage;
    public static String noThumbnailsInGroupSubMessage;
    public static String automaticallyFitToWindow;
    public static String deleteCameraTitle;
    public static String deleteCameraMessage;
    public static String cameraErrorTitle;
    public static String cameraErrorMessage;
    public static String licenseInvalidTitle;
    public static String licenseInvalidMessage;
    /**
     * Runs once at class load and must stay in this class so the fields are populated before their
     * first use.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class serves only as a holder of static strings.
     */
    private Messages()
    {}
}
