/*
 * Builds a workbench view that shows surveillance camera thumbnails as a grid of items. The items
 * come from the surveillance service and are narrowed to the devices of the group picked in the
 * device group view. createPartControl builds the widgets, restores saved sort, label visibility,
 * resolution and compact settings, then starts thumbnail delivery, a one-second idle check and the
 * listeners. Service, license, group-model and timer callbacks post work to the UI thread, where
 * they rebuild the input or refresh the viewer. A part listener starts thumbnail delivery when the
 * view becomes visible and stops it when the view is hidden, and dispose undoes the setup.
 */
package com.obmenix.isxc.surveillance.ui.views;

import com.obmenix.isxc.client.Activator;
import com.obmenix.isxc.device.model.device.DeviceTransferData;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupModelListener;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.isxc.license.LicenseKey;
import com.obmenix.isxc.surveillance.model.ISurveillanceLicenseListener;
import com.obmenix.isxc.surveillance.model.ISurveillanceListener;
import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.surveillance.model.IThumbnailUpdateListener;
import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.obmenix.isxc.surveillance.ui.Messages;
import com.obmenix.isxc.surveillance.ui.commands.OpenCameraViewHandler;
import com.obmenix.isxc.surveillance.ui.commands.ThumbnailsDropDownResolutionAction;
import com.obmenix.isxc.surveillance.ui.sorters.AddressSorter;
import com.obmenix.isxc.surveillance.ui.sorters.BaseThumbnailSorter;
import com.obmenix.isxc.surveillance.ui.sorters.DeviceGroupSorter;
import com.obmenix.isxc.surveillance.ui.sorters.LabelSorter;
import com.obmenix.isxc.surveillance.ui.sorters.LicensedSorter;
import com.obmenix.isxc.surveillance.ui.sorters.LocationSorter;
import com.obmenix.isxc.surveillance.ui.sorters.ModelSorter;
import com.obmenix.isxc.surveillance.ui.sorters.StatusSorter;
import com.obmenix.isxc.surveillance.ui.sorters.ThumbnailMotionSorter;
import com.obmenix.isxc.surveillance.ui.views.dnd.ThumbnailDragSourceListener;
import com.obmenix.isxc.surveillance.ui.views.providers.AlwaysVisibleThumbnailLabelProvider;
import com.obmenix.isxc.surveillance.ui.views.providers.ThumbnailContentProvider;
import com.obmenix.isxc.surveillance.ui.views.providers.ThumbnailLabelProvider;
import com.obmenix.isxc.surveillance.ui.widgets.SurveillanceLicenseBar;
import com.obmenix.isxc.surveillance.ui.widgets.SurveillanceListLayout;
import com.obmenix.isxc.ui.cwt.viewers.CWTListViewer;
import com.obmenix.isxc.ui.cwt.viewers.MultipleLabelProvider;
import com.obmenix.isxc.ui.cwt.widgets.CWTList;
import com.obmenix.isxc.ui.cwt.widgets.CWTListItem;
import com.obmenix.isxc.widgetutils.InformationAreaComposite;
import com.obmenix.isxc.widgetutils.views.CustomViewerFilterBar;
import com.obmenix.isxc.widgetutils.views.StructuredViewFilter;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.netbotz.surveillance.model.SurveillanceCamera;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.part.ViewPart;

/**
 * This class defines the main (master) view for the Surveilance Management Client
 * 
 */
public class ThumbnailView extends ViewPart implements ISelectionListener, IThumbnailUpdateListener {

        /**
         * Preference key for the compact layout flag; it is read in loadSavedPrefs and written on
         * every call to compact.
         */
        public static final String SURVEILLANCE_THUMBNAIL_COMPACT_KEY = "SURVEILLANCE_THUMBNAIL_COMPACT_KEY";

	/**
	 * Holds the resolution as "width height" separated by one space, the form written by
	 * setThumbnailResolution and parsed by convertToPoint.
	 */
	private static final String SURVEILLANCE_THUMBNAIL_RESOLUTION_KEY = "SURVEILLANCE_THUMBNAIL_RESOLUTION_KEY";

        private static final String BLANK = "";

        /**
         * Period of the inactivity task in milliseconds; the task also runs once right away with
         * no delay.
         */
        private static final int ONE_SECOND = 1000;

        /**
         * Resolutions offered by the toolbar drop-down; the first entry, 160x120, is also the
         * default written by initializeDefaults.
         */
        private static final Point[] SUPPORTED_RESOLUTIONS = { new Point(160, 120), new Point(320, 240) };

        /**
         * Prefix for one visibility key per Thumbnail.Texts value, formed by appending the
         * constant's name().
         */
        private static final String SURVEILLANCE_THUMBNAIL_VISIBLE_BASE_KEY = "surveillance.thumbnail.visible.";

        /**
         * Holds the name() of the Thumbnail.Texts value last passed to sort, so
         * Thumbnail.Texts.valueOf can read it back.
         */
        private static final String SURVEILLANCE_THUMBNAIL_SORT_KEY = "surveillance.thumbnail.sort";

        

        Color activeColor = null;

        Color highlightColor = null;

        private IDeviceGroupService groupService;

        /**
         * View id; the part listener compares part references against it to react only to this
         * view.
         */
        public static final String ID = "com.obmenix.isxc.surveillance.thumbnailview";

        private CWTListViewer cwtListViewer;

        /**
         * Always holds at most one entry, the text kind that was sorted by last, mapped to its
         * comparator; getSorterType reads that single key.
         */
        private final Map<Thumbnail.Texts, Comparator<Thumbnail>> comparator = new EnumMap<Thumbnail.Texts, Comparator<Thumbnail>>(
                        Thumbnail.Texts.class);

        /**
         * Per-text visibility flags; loadSavedPrefs fills an entry for every Thumbnail.Texts
         * value, so isVisible finds one after createPartControl has run.
         */
        private final Map<Thumbnail.Texts, Boolean> visibility = new EnumMap<Thumbnail.Texts, Boolean>(
                        Thumbnail.Texts.class);

        private Timer inactivityTimer;

        private ISurveillanceService surveillanceService;

        private IDeviceService deviceService;

        /**
         * Last device group taken from a structured selection; it is set only in selectionChanged.
         */
        private DeviceGroup selectedGroup = null;

        private MenuManager menuManager;

        private ThumbnailLabelProvider tlp;

        private CustomViewerFilterBar filterBar;

        private ThumbnailContentProvider contentProvider;

        private SurveillanceLicenseBar licenseBar;

        /**
         * Kept in a field so that detachListeners removes the same instance that attachListeners
         * registered for both surveillance listener types.
         */
        private SurveillanceModelObserver surveillanceModelObserver;

        private DeviceGroupModelObserver deviceGroupModelObserver;

        private SurveillanceListLayout layout;

        /**
         * Stack of two children, the info area and the list control; updateTopControl picks which
         * one is shown.
         */
        private Composite flipperComposite;

        private StackLayout flipperCompositeStackLayout;

        private InformationAreaComposite infoAreaComposite;

        /**
         * Created once with the view, so the same instance is added to and removed from the part
         * service.
         */
        private final ThumbnailViewPartListener viewListener = new ThumbnailViewPartListener();

        public ThumbnailView() {

        }

        @Override
        public void createPartControl(Composite parent) {
                PlatformUI.getWorkbench().getHelpSystem()
                        .setHelp(parent, "com.obmenix.isxc.surveillance.ui.ThumbnailViewContextId");
                // The three services are fetched before any widget that needs them, such as the
                // label providers and the drag listener, is made.
                deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
                groupService = PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
                surveillanceService = PlatformUI.getWorkbench().getService(
                                ISurveillanceService.class);

                parent.setLayout(new GridLayout());
                // The filter bar and the license bar take only their preferred height, and the
                // flipper composite gets all the remaining space.
                filterBar = new CustomViewerFilterBar(parent, SWT.NONE);
                filterBar.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
                licenseBar = new SurveillanceLicenseBar(parent, SWT.NONE);
                licenseBar.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
                flipperComposite = new Composite(parent, SWT.NONE);
                flipperComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
                flipperCompositeStackLayout = new StackLayout();
                flipperComposite.setLayout(flipperCompositeStackLayout);
                // Created before the list viewer, so it is the first child of the stack.
                infoAreaComposite = new InformationAreaComposite(flipperComposite, SWT.NONE);
                infoAreaComposite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
                infoAreaComposite.setVisible(true);
                cwtListViewer = new CWTListViewer(flipperComposite, SWT.NONE);
                // Publishes the list selection to the workbench, which the context menu
                // contribution and the open-camera command depend on.
                getSite().setSelectionProvider(cwtListViewer);
                CWTList cwtList = cwtListViewer.getList();

                layout = new SurveillanceListLayout();
                layout.setItemImageSize(new Point(320, 240));
                cwtList.setLayout(layout);

                // The content provider is given the filter bar's shown-items label, and the same
                // provider is shared by the viewer and the filter bar so both see the same
                // elements.
                contentProvider = new ThumbnailContentProvider(filterBar.getItemShownLabel());
                cwtListViewer.setContentProvider(contentProvider);
                filterBar.setContentProvider(contentProvider);
                filterBar.setFilter(new StructuredViewFilter(cwtListViewer));
                filterBar.setViewer(cwtListViewer);

                // Labels from two providers are combined: one that always draws its text, and the
                // configurable ThumbnailLabelProvider, which gets this view so it can query
                // isVisible and the current layout.
                MultipleLabelProvider mlp = new MultipleLabelProvider();
                mlp.addLabelProvider(new AlwaysVisibleThumbnailLabelProvider(surveillanceService));
                tlp = new ThumbnailLabelProvider(this, surveillanceService, layout);
                mlp.addLabelProvider(tlp);
                cwtListViewer.setLabelProvider(mlp);

                cwtListViewer.getControl().setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

                CWTList list = cwtListViewer.getList();

                setupContextMenu(list);
                // Order matters. loadSavedPrefs calls sort, setThumbnailResolution and compact,
                // which need the content provider, the viewer and the layout created above. It
                // replaces the 320x240 size set above with the saved or default resolution.
                loadSavedPrefs();
                configureToolbar();
                // Thumbnail delivery starts here; after this the part listener stops and restarts
                // it as the view is hidden and shown.
                surveillanceService.startThumbnails();
                // Runs on its own timer thread; the task queues viewer refreshes back onto the UI
                // thread.
                inactivityTimer = new Timer("Thumbnail Inactivity Timer");
                scheduleInactivityTask();
                // The input is set after the sort comparator is installed by loadSavedPrefs, so
                // the first display is already ordered.
                setInitialInput();

                // Dragging a thumbnail offers the selection as device transfer data for copy or
                // move.
                ThumbnailDragSourceListener thumbnailDragSourceListener = new ThumbnailDragSourceListener(
                                cwtListViewer, surveillanceService, deviceService, groupService);
                cwtListViewer.addDragSupport(DND.DROP_COPY | DND.DROP_MOVE,
                                new Transfer[] { DeviceTransferData.getInstance() }, thumbnailDragSourceListener);
                // The license bar is sized before the listeners are attached; after that, license
                // changes reach it through SurveillanceModelObserver.
                updateLicenseBar();
                attachListeners();

                // Scroll by half an item height
                if (cwtListViewer.getList().getItems().length > 0) {
                        // The step is taken from the first item at creation time only; for
                        // example, an item 260 pixels tall gives a 130-pixel step. With no items,
                        // the scroll bar keeps its default increment.
                        cwtList.getVerticalBar().setIncrement(cwtList.getItems()[0].getSize().y / 2);
                }

                // Runs last, so it sees the item count from the initial input and picks the info
                // area or the list.
                updateTopControl();
        }

        /**
         * This method will show or hide the license area
         */
        private void updateLicenseBar() {
                // Incorrect or missing license
                if (!licenseBar.isDisposed()) {
                        // The bar is hidden by a zero height hint rather than by disposing it, so
                        // the same bar can be shown again on a later license update.
                        GridData gd = (GridData) licenseBar.getLayoutData();
                        int state = surveillanceService.getLicenseState();
                        // The bits are tested in order, so bit 1 wins: a state of 9 hides the bar
                        // even though bit 8 is set, while a state of 8 or 12 shows the expired
                        // notice, and a state of 2 hides it.
                        if ((state & 1) == 1) {
                                // Full version so hide this.
                                gd.heightHint = 0;
                        } else if (((state & 4) == 4)
                                        || ((state & 8) == 8)) {
                                // Either bit 4 or bit 8 shows the expired license notification.
                                // SWT.DEFAULT lets the grid size the bar to its content.
                                licenseBar.setNotification(SurveillanceLicenseBar.EXPIRED_LICENSE);
                                gd.heightHint = SWT.DEFAULT;
                        } else {
                                // Hide since not the appropriate type of licensing issue
                                gd.heightHint = 0;
                        }
                        // The parent must lay out again for the changed height hint to take
                        // effect.
                        licenseBar.getParent().layout();
                }

        }

        /**
         * Attach the listeners
         */
        private void attachListeners() {
                // Only selections from the device group view are delivered to this view's
                // selectionChanged.
                getSite().getWorkbenchWindow().getSelectionService().addSelectionListener("com.obmenix.isxc.device.ui.views.devicegroupview", this);
                getSite().getWorkbenchWindow().getPartService().addPartListener(viewListener);
                // This view receives the update, textUpdate and timedUpdate calls.
                surveillanceService.addThumbnailUpdateListener(this);
                surveillanceService.addSurveillanceLicenseListener(surveillanceModelObserver = new SurveillanceModelObserver());
                surveillanceService.addSurveillanceListener(surveillanceModelObserver);
                groupService.addDeviceGroupModelListener(deviceGroupModelObserver = new DeviceGroupModelObserver());
        }

        /**
         * Detach the listeners
         */
        private void detachListeners() {
                // Mirrors attachListeners one for one, using the stored observer instances.
                getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener("com.obmenix.isxc.device.ui.views.devicegroupview", this);
                getSite().getWorkbenchWindow().getPartService().removePartListener(viewListener);
                surveillanceService.removeThumbnailUpdateListener(this);
                surveillanceService.removeSurveillanceLicenseListener(surveillanceModelObserver);
                surveillanceService.removeSurveillanceListener(surveillanceModelObserver);
                groupService.removeDeviceGroupModelListener(deviceGroupModelObserver);
        }

        /**
         * Sets the initial input of the viewer.
         */
        private void setInitialInput() {
                // Reuses the device group view's current selection, so a reopened view or a model
                // update shows the same group. The result is cast to StructuredSelection.
                final StructuredSelection ss = (StructuredSelection)getSite().getWorkbenchWindow().getSelectionService().getSelection(
                                "com.obmenix.isxc.device.ui.views.devicegroupview");
                if ((ss != null) && !ss.isEmpty()) {
                        // Routes through selectionChanged, which only changes the input when the
                        // first element is a DeviceGroup; any other non-empty selection leaves the
                        // input as it was.
                        selectionChanged(this, ss);
                } else {
                        // With nothing selected, every thumbnail the service holds is shown.
                        cwtListViewer.setInput(surveillanceService.getThumbnails().values());
                }
        }

        /**
         * This method sets up the popup menu.
         * 
         * @param list
         */
        private void setupContextMenu(final CWTList list) {
                menuManager = new MenuManager();
                // The additions marker lets other plug-ins add entries through the menu registered
                // below.
                menuManager.add(new GroupMarker("additions"));
                list.setMenu(menuManager.createContextMenu(list));
                // Registering with the viewer as the selection provider lets contributed menu
                // items act on the selected thumbnails.
                getViewSite().registerContextMenu(menuManager, cwtListViewer);
                list.addMouseListener(setupMouseListener(list));
                getViewSite().getActionBars().updateActionBars();
        }

        /**
         * Only double-click does anything; it opens the camera view for the selected item.
         */
        private MouseListener setupMouseListener(final CWTList list) {
                return new MouseListener() {

                        @Override
                        public void mouseDoubleClick(MouseEvent e) {
                                try {
                                        CWTListItem item = list.getSelection();
                                        if (item != null) {
                                                // The item data is expected to be a Thumbnail, since
                                                // the content provider fills the list from thumbnail
                                                // collections.
                                                Thumbnail thumb = (Thumbnail)item.getData();
                                                SurveillanceCamera camera = thumb.getSurveillanceCamera();
                                                // need to have a valid Surveillance License, the Device License Up and Device connected
                                                if (camera.getSurveillanceCameraSettings().isLicensed()
                                                                && (!thumb.getPod().getStatus().isOffline())
                                                                && surveillanceService.hasUsableSurveillanceLicense()) {
                                                        // The item data, the Thumbnail, is passed as the
                                                        // event's application context, with no trigger and
                                                        // an empty parameter map.
                                                        new OpenCameraViewHandler().execute(new ExecutionEvent(null, Collections.EMPTY_MAP, item
                                                                        .getData(), null));
                                                }

                                        }
                                } catch (ExecutionException e1) {/*If there is an issue here, just dont open the camera view*/}
                        }

                        @Override
                        public void mouseDown(MouseEvent e) {
                        }

                        @Override
                        public void mouseUp(MouseEvent e) {
                        }
                };
        }

        /**
         * Writes defaults first so every key read below has a value; then it sorts, sets
         * visibility, sets the resolution and sets the compact flag. Each of these setters also
         * writes its value back to the store.
         */
        private void loadSavedPrefs() {
                IPreferenceStore prefs = PlatformUI.getPreferenceStore();

                initializeDefaults(prefs);

                String sortString = prefs.getString(SURVEILLANCE_THUMBNAIL_SORT_KEY);
                // valueOf needs the stored text to be an exact constant name, which sort and
                // initializeDefaults both write.
                sort(Thumbnail.Texts.valueOf(sortString));

                for (Thumbnail.Texts text : Thumbnail.Texts.values()) {
                        // Visibility is stored as the strings "true" or "false", and
                        // Boolean.valueOf gives false for any other text.
                        boolean b = Boolean.valueOf(PlatformUI.getPreferenceStore().getString(
                                        SURVEILLANCE_THUMBNAIL_VISIBLE_BASE_KEY + text.name()));
                        setVisible(text, b);
                }

                String resolution = prefs.getString(SURVEILLANCE_THUMBNAIL_RESOLUTION_KEY);
                setThumbnailResolution(convertToPoint(resolution));

                boolean compact = prefs.getBoolean(SURVEILLANCE_THUMBNAIL_COMPACT_KEY);
                // The compact flag is applied straight to the layout here, without the refresh and
                // store write that compact() does.
                layout.setCompactLayout(compact);
        }

        /**
         * Splits on a single space and parses the first two parts; for example, "320 240" gives
         * Point(320, 240). Text without a space or with non-numbers makes the index or parse step
         * throw.
         */
        private Point convertToPoint(String resolution) {
                String[] resolutionBits = resolution.split(" ");
                return new Point(Integer.parseInt(resolutionBits[0]), Integer.parseInt(resolutionBits[1]));
        }

        /**
         * Only keys still reading as blank are written, so saved user choices are kept; the
         * defaults are Motion sorting, 160x120 resolution, and getVisibleDefault for each text.
         */
        private void initializeDefaults(IPreferenceStore preferenceStore) {
                // If sort is default
                if (preferenceStore.getString(SURVEILLANCE_THUMBNAIL_SORT_KEY).equals(BLANK)) {
                        preferenceStore.setValue(SURVEILLANCE_THUMBNAIL_SORT_KEY, getDefaultSorterName().name());
                }

                if (preferenceStore.getString(SURVEILLANCE_THUMBNAIL_RESOLUTION_KEY).equals(BLANK)) {
                        preferenceStore.setValue(SURVEILLANCE_THUMBNAIL_RESOLUTION_KEY, getDefaultResoltuion());
                }

                for (Thumbnail.Texts text : Thumbnail.Texts.values()) {
                        if (preferenceStore.getString(SURVEILLANCE_THUMBNAIL_VISIBLE_BASE_KEY + text.name()).equals(BLANK)) {
                                preferenceStore.setValue(SURVEILLANCE_THUMBNAIL_VISIBLE_BASE_KEY + text.name(), String.valueOf(getVisibleDefault(text)));
                        }
                }
        }

        private void updateTopControl() {
                // With no items, the info area shows the no-thumbnails message and sub-message
                // instead of an empty list.
                if (cwtListViewer.getList().getItems().length < 1) {
                        infoAreaComposite.setMessage(Messages.noThumbnailsMessage);
                        infoAreaComposite.setSubMessage(Messages.noThumbnailsInGroupSubMessage);
                        flipperCompositeStackLayout.topControl = infoAreaComposite;
                } else {
                        flipperCompositeStackLayout.topControl = cwtListViewer.getControl();
                }
                // A StackLayout change to topControl only shows after the composite lays out
                // again.
                flipperComposite.layout();
        }

        private String getDefaultResoltuion() {
                // Gives "160 120", the same space-separated form convertToPoint parses.
                return SUPPORTED_RESOLUTIONS[0].x + " " + SUPPORTED_RESOLUTIONS[0].y;
        }

        /**
         * Model and Device_Group default to hidden and every other text to shown; it is static so
         * code outside this view can read the same defaults.
         */
        public static boolean getVisibleDefault(Thumbnail.Texts text) {
                return !(text.equals(Thumbnail.Texts.Model) || text.equals(Thumbnail.Texts.Device_Group));
        }

        @Override
        public void dispose() {
                // Removes listeners, cancels the timer and stops thumbnail delivery, so no service
                // callback or timer task keeps calling into the closed view.
                super.dispose();
                detachListeners();
                cwtListViewer.getList().dispose();
                // Cancelling the Timer drops the scheduled inactivity task and ends its thread
                // once any run in progress finishes.
                inactivityTimer.cancel();
                surveillanceService.stopThumbnails();
                tlp.dispose();
                menuManager.dispose();
        }

        /**
         * Refreshes the view.
         */
        public void refresh() {
                // The viewer refreshes its elements first, then the list redraws its items if it
                // still exists.
                cwtListViewer.refresh();
                if (!cwtListViewer.getList().isDisposed()) {
                        cwtListViewer.getList().refresh();
                }
        }

        /**
         * Schedules the inactive task.
         */
        private void scheduleInactivityTask() {
                // Zero delay, then every second for the life of the view.
                inactivityTimer.schedule(new InactiveTimerTask(), 0, ONE_SECOND);
        }

        /**
         * 
         * A timer task that checks for idle Thumbnails
         */
        private class InactiveTimerTask extends TimerTask {
                /**
                 * Set to false only by stop; run does not check it.
                 */
                private boolean isRunning = true;

                InactiveTimerTask() {

                }

                @Override
                public void run() {
                        // Scans the viewer's current input and marks active thumbnails idle when
                        // their activity has timed out or their device is offline. The changed
                        // thumbnails are collected so that one refresh is queued only when
                        // something changed.
                        List<Thumbnail> needsUpdating = new ArrayList<Thumbnail>();
                        Object viewerInput = cwtListViewer.getInput();
                        if (viewerInput instanceof Collection) {
                                for (Object element : (Collection<?>)viewerInput) {
                                        if (element instanceof Thumbnail) {
                                                if (((Thumbnail)element).isActive()) {
                                                        // check if needs changing
                                                        Thumbnail thumb = (Thumbnail)element;
                                                        // The comparison is strict: with a timestamp of
                                                        // 10,000 and a timeout of 5,000, a thumbnail stays
                                                        // active at time 15,000 and goes idle at 15,001. An
                                                        // offline device turns it idle whatever the times
                                                        // are.
                                                        if (((thumb.getlastActivityTimeStamp() + thumb.getIdleTimeout()) < System.currentTimeMillis())
                                                                        || (thumb.getPod().getStatus().isOffline())) {
                                                                thumb.setActive(false);
                                                                needsUpdating.add(thumb);
                                                        }
                                                }
                                        }
                                }
                        }
                        if (!needsUpdating.isEmpty()) {
                                // The refresh must happen on the UI thread, and the view may be
                                // closed before the runnable runs, so the control is checked
                                // first.
                                Display.getDefault().asyncExec(new Runnable() {

                                        @Override
                                        public void run() {
                                                if ((ThumbnailView.this.cwtListViewer != null) && (ThumbnailView.this.cwtListViewer.getControl() != null)
                                                                && !ThumbnailView.this.cwtListViewer.getControl().isDisposed()) {
                                                        ThumbnailView.this.cwtListViewer.refresh();
                                                }
                                        }

                                });
                        }
                }

                public boolean isRunning() {
                        return isRunning;
                }

                /**
                 * Cancels only this task; the Timer itself remains until dispose cancels it.
                 */
                public void stop() {
                        isRunning = false;
                        cancel();
                }
        }

        @Override
        public void setFocus() {
                cwtListViewer.getControl().setFocus();
        }

        private Comparator<Thumbnail> getDefaultSorter() {
                return new ThumbnailMotionSorter();
        }

        private Thumbnail.Texts getDefaultSorterName() {
                return Thumbnail.Texts.Motion;
        }

        /**
         * This method sorts based on the data type.
         * 
         * @param data
         *                {@link Thumbnail.Texts}
         */
        public void sort(final Thumbnail.Texts data) {
                // A null argument changes nothing. A Texts value with no branch below falls back
                // to the motion sorter.
                if (data != null) {
                        Comparator<Thumbnail> vs = getDefaultSorter();
                        if (data.equals(Thumbnail.Texts.Address)) {
                                vs = new AddressSorter();
                        } else if (data.equals(Thumbnail.Texts.PodLabel)) {
                                vs = new LabelSorter();
                        } else if (data.equals(Thumbnail.Texts.CameraLabel)) {
                        		vs = new CameraLabelSorter();
                        } else if (data.equals(Thumbnail.Texts.Model)) {
                                vs = new ModelSorter();
                        } else if (data.equals(Thumbnail.Texts.Location)) {
                                vs = new LocationSorter();
                        } else if (data.equals(Thumbnail.Texts.Licensed)) {
                                vs = new LicensedSorter();
                        } else if (data.equals(Thumbnail.Texts.Device_Group)) {
                                vs = new DeviceGroupSorter();
                        } else if (data.equals(Thumbnail.Texts.Status)) {
                                vs = new StatusSorter();
                        } else if (data.equals(Thumbnail.Texts.Motion)) {
                                vs = new ThumbnailMotionSorter();
                        }
                        // Clearing first keeps exactly one entry, so getSorterType returns the
                        // newest sort key.
                        comparator.clear();
                        comparator.put(data, vs);
                        // The order comes from the content provider's comparator, not from a
                        // viewer sorter; the refresh then re-sorts the shown items.
                        contentProvider.setComparator(vs);
                        cwtListViewer.refresh();
                        // Storing name() lets loadSavedPrefs restore this sort with valueOf on the
                        // next start.
                        PlatformUI.getPreferenceStore().setValue(SURVEILLANCE_THUMBNAIL_SORT_KEY, data.name());
                }
        }

        /**
         * Sets the visibility of a column
         * 
         * @param text
         *                the column text
         * @param visible
         *                the visibility to set
         */
        public void setVisible(Thumbnail.Texts text, boolean visible) {

                // This only records the flag and stores it; the view is not refreshed here.
                visibility.put(text, visible);
                PlatformUI.getPreferenceStore().setValue(SURVEILLANCE_THUMBNAIL_VISIBLE_BASE_KEY + text.name(), String.valueOf(visible));
        }

        /**
         * This method checks whether a text is visible column.
         * 
         * @param text
         *                {@link Thumbnail.Texts}
         * @return true if visible, false otherwise
         */
        public boolean isVisible(Thumbnail.Texts text) {
                // Unboxes the stored flag, so it relies on loadSavedPrefs having put an entry for
                // every text.
                return visibility.get(text);
        }

        /**
         * @return The key of the sorter
         */
        public Thumbnail.Texts getSorterType() {
                // Reads the single key that sort keeps in the map.
                return comparator.keySet().iterator().next();
        }

        /**
         * Returns the device group for the device. If multiple, it will be CSV
         * 
         * @param device
         * @return <code>String</code> representing device group(s)
         */
        public String getDeviceGroup(Device device) {
                // Finds every unique group that holds the device, including the device's parent,
                // and formats them with DeviceHelper.
                return DeviceHelper.getFormattedDeviceGroupList(groupService.getAllUniqueGroupsContainingDevice(device, deviceService.getParentBot(device)));
        }

        @Override
        public void update(Thumbnail thumbnail) {
                // no operations
        }

        @Override
        public void textUpdate(Thumbnail thumbnail) {
                // A text change refreshes the viewer right away on the calling thread.
                refresh();
        }

        @Override
        public void timedUpdate(Collection<Thumbnail> thumbnails) {
                // Posted to the UI thread; the thumbnail collection is not used, and the whole
                // viewer is refreshed instead.
                Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                                if ((ThumbnailView.this.cwtListViewer != null) && (ThumbnailView.this.cwtListViewer.getControl() != null)
                                                && !ThumbnailView.this.cwtListViewer.getControl().isDisposed()) {
                                        ThumbnailView.this.cwtListViewer.refresh();
                                }
                        }
                });
        }

        /**
         * This method calls the appropriate set method to populate the viewer based on the type of node selected
         * 
         * @param group
         */
        private void determineInput(final DeviceGroup group) {
                // The viewer's input becomes the thumbnails for every device in the group list
                // built from the selected group.
                List<DeviceGroup> groupList = groupService.buildGroupList(group);
                Collection<Device> updatedList = deviceService.getDeviceListFromGroup(groupList);
                cwtListViewer.setInput(surveillanceService.getThumbnails(updatedList).values());
                if (!cwtListViewer.getList().isDisposed()) {
                        cwtListViewer.getList().refresh();
                }
        }

        @Override
        public void selectionChanged(final IWorkbenchPart part, final ISelection selection) {
                // Only the first element of a structured selection counts; selections whose first
                // element is not a DeviceGroup are ignored.
                if (selection instanceof StructuredSelection) {
                        final StructuredSelection ss = (StructuredSelection)selection;
                        if (ss.getFirstElement() instanceof DeviceGroup) {
                                selectedGroup = (DeviceGroup) ss.getFirstElement();
                                determineInput(selectedGroup);
                                // The top control is reselected because the new group may have no
                                // thumbnails.
                                updateTopControl();
                        }
                }
        }

        /**
         * This class implements IDeviceGroupModelListener. This listener will listen for changes to the Device Groups (Changing positions, removing groups, adding groups, assigning new
         * devices, removing devices).
         * 
         */
        private class DeviceGroupModelObserver implements IDeviceGroupModelListener {

                /**
                 * Adding or removing a group does not change the input; only a group update
                 * reloads it.
                 */
                @Override
                public void deviceGroupAdded(final DeviceGroup group) {
                        // do nothing on add
                }

                @Override
                public void deviceGroupRemoved(final DeviceGroup group) {
                        // do nothing on remove
                }

                @Override
                public void deviceGroupUpdated(final DeviceGroup group, final Collection<String> devicesAdded, final Collection<String> devicesRemoved) {
                        // Reload the input on the UI thread
                        Display.getDefault().asyncExec(new Runnable() {
                                public void run() {
                                        // The runnable may run while the workbench shuts down or
                                        // after the view closed, so it is skipped then. The added
                                        // and removed device lists are not used; the input is
                                        // rebuilt from the current selection.
                                        if (PlatformUI.isWorkbenchRunning() && !cwtListViewer.getControl().isDisposed()) {
                                                setInitialInput();
                                        }
                                }
                        });

                }
        }

        /**
         * Camera Label sorter
         * 
         */
        public static class CameraLabelSorter extends BaseThumbnailSorter {

			/**
			 * Returns the CameraLabel key, which ties this sorter to that text kind.
			 */
			@Override
			public Thumbnail.Texts getKey() {
				return Thumbnail.Texts.CameraLabel;
			}

        }

        /**
         * This class will wrap the surveillance service listener methods. this listener will listen for viewer Settings changes
         * 
         * 
         */
        private class SurveillanceModelObserver implements ISurveillanceListener, ISurveillanceLicenseListener {

                /**
                 * Runs when surveillance settings change: the input is rebuilt from the current
                 * group selection, then the list or the info area is shown.
                 */
                @Override
                public void surveillanceUpdate() {
                        // Need to execute in UI thread
                        Display.getDefault().asyncExec(new Runnable() {

                                @Override
                                public void run() {
                                        // The check skips the work after the workbench stops or
                                        // the view closes.
                                        if (PlatformUI.isWorkbenchRunning() && !cwtListViewer.getControl().isDisposed()) {
                                                setInitialInput();
                                                updateTopControl();
                                        }

                                }
                        });
                }

                @Override
                public void surveillanceLicenseUpdated(LicenseKey key) {
                        // Need to execute in UI thread
                        Display.getDefault().asyncExec(new Runnable() {

                                @Override
                                public void run() {
                                        if (PlatformUI.isWorkbenchRunning() && !cwtListViewer.getControl().isDisposed()) {
                                                // Resizes the license bar for the new license state
                                                // and then reselects the top control.
                                                updateLicenseBar();
                                                updateTopControl();
                                        }

                                }
                        });
                }

        }

        /**
         * This Class handles the surveillance service timed subscription. Camera polling is stopped when the view is not visible to the user
         * 
         */
        private static class ThumbnailViewPartListener implements IPartListener2 {

                public ThumbnailViewPartListener() {

                }

                @Override
                public void partHidden(IWorkbenchPartReference partRef) {
                        // This view was just hidden
                        if (partRef.getId().equals(ID)) {
                                ISurveillanceService surveillanceService = PlatformUI.getWorkbench().getService(ISurveillanceService.class);
                                // Hiding the view stops thumbnail delivery, which saves polling
                                // while nobody can see it.
                                surveillanceService.stopThumbnails();
                        }
                }

                @Override
                public void partVisible(IWorkbenchPartReference partRef) {
                        // This view just became visible
                        if (partRef.getId().equals(ID)) {
                                ISurveillanceService surveillanceService = PlatformUI.getWorkbench().getService(ISurveillanceService.class);
                                // Showing the view again restarts delivery.
                                surveillanceService.startThumbnails();

                        }
                }

                @Override
                public void partActivated(IWorkbenchPartReference partRef) {
                        // Not implemented

                }

                @Override
                public void partBroughtToTop(IWorkbenchPartReference partRef) {
                        // Not implemented
                }

                @Override
                public void partClosed(IWorkbenchPartReference partRef) {
                        // Not implemented

                }

                @Override
                public void partDeactivated(IWorkbenchPartReference partRef) {
                        // Not implemented

                }

                @Override
                public void partOpened(IWorkbenchPartReference partRef) {
                        // Not implemented
                }

                @Override
                public void partInputChanged(IWorkbenchPartReference partRef) {
                        // Not implemented
                }

        }

        /**
         * This method sets the desired resolution for the thumbnails.
         * 
         * @param resolution
         */
        public void setThumbnailResolution(Point resolution) {
                // The layout is given the new image size, the list lays out again and the items
                // are refreshed before the choice is stored as "x y" text; for example, 320x240 is
                // stored as "320 240".
                layout.setItemImageSize(resolution);
                cwtListViewer.getList().layout();
                refresh();
                IPreferenceStore prefs = PlatformUI.getPreferenceStore();
                prefs.setValue(SURVEILLANCE_THUMBNAIL_RESOLUTION_KEY, resolution.x + " " + resolution.y);
        }

        public Point getThumbnailResolution() {
                // Reads the size back from the layout, so it reflects the last resolution that was
                // applied.
                return layout.getItemImageSize();
        }

        /**
         * Create contributions to the toolbar
         */
        protected void configureToolbar() {
                IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();
                // The drop-down offers exactly the entries of SUPPORTED_RESOLUTIONS.
                toolBarManager.add(new ThumbnailsDropDownResolutionAction(SUPPORTED_RESOLUTIONS));
                
                // The separator is kept but set invisible, so it only groups the items without
                // drawing a line.
                Separator separator1 = new Separator("separator1");
                separator1.setVisible(false);
                toolBarManager.add(separator1);

                // Adds a push button that runs the configure-thumbnail-labels command, using the
                // table icon from the widgetutils plug-in.
                CommandContributionItemParameter parameter = new CommandContributionItemParameter(getViewSite(),
                                "configurethumbnaildetail", "com.obmenix.isxc.surveillance.ui.configureThumbnailLabelsCommand", null,
                                Activator.imageDescriptorFromPlugin("com.obmenix.isxc.widgetutils", "resources/images/table_icon.png"), null, null,
                               Messages.configureThumbnails, null, null, CommandContributionItem.STYLE_PUSH, null, false);
                toolBarManager.add(new CommandContributionItem(parameter));
        }

        /**
         * This method will set the layout to a compact layout or a non-compact layout
         * 
         * @param selection
         */
        public void compact(boolean selection) {
                // The layout is switched, the items are redrawn and the flag is stored so that
                // loadSavedPrefs restores it on the next start.
                layout.setCompactLayout(selection);
                refresh();
                IPreferenceStore prefs = PlatformUI.getPreferenceStore();
                prefs.setValue(SURVEILLANCE_THUMBNAIL_COMPACT_KEY, selection);
        }
        
        
}
