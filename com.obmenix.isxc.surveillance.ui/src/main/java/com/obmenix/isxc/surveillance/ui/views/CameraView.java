/*
 * Shows live images from one surveillance camera in an Eclipse view, beside a column with camera
 * info, a fit-to-window checkbox and buttons for the camera's relay output switches.
 * createPartControl picks the thumbnail to show, builds the widgets and registers the camera with
 * a FullSizePictureGetter, then starts it and adds the toolbar, the listeners and the context
 * menu. Each frame passes through processCameraImage into updateImageData, which scales it to the
 * free area and swaps the canvas image on the UI thread. A part listener stops and restarts video
 * and audio as the view is hidden and shown, and a timer refreshes the switch buttons every two
 * seconds. The camera mode is read from the memento in init, applied in createPartControl, written
 * back in saveState, and dispose stops everything.
 */
package com.obmenix.isxc.surveillance.ui.views;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.camera.ICameraService;
import com.obmenix.isxc.device.model.device.camera.IProcessCameraImage;
import com.obmenix.isxc.permissions.model.IPermissionsService;
import com.obmenix.isxc.sensors.model.sensors.IDeviceSensorService;
import com.obmenix.isxc.surveillance.model.IDisplayPictures;
import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.surveillance.model.IThumbnailUpdateListener;
import com.obmenix.isxc.surveillance.model.Thumbnail;
import com.obmenix.isxc.surveillance.model.picturegetters.FullSizePictureGetter;
import com.obmenix.isxc.surveillance.model.streaming.IDeviceAudioHelper;
import com.obmenix.isxc.surveillance.ui.Messages;
import com.obmenix.isxc.surveillance.ui.commands.AbstractStreamAudioAction;
import com.obmenix.isxc.surveillance.ui.commands.DropDownResolutionAction;
import com.obmenix.isxc.surveillance.ui.commands.StreamAudioInAction;
import com.obmenix.isxc.surveillance.ui.commands.StreamAudioOutAction;
import com.obmenix.isxc.surveillance.ui.helpers.ExclusiveToggleHelper;
import com.obmenix.isxc.surveillance.ui.helpers.OverlayHelper;
import com.obmenix.isxc.surveillance.ui.views.providers.AlwaysVisibleThumbnailLabelProvider;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Pod;
import com.netbotz.camera.CameraMode;
import com.netbotz.parser.VariableSet;
import com.netbotz.parser.datatype.UInt32Type;
import com.netbotz.parser.datatype.VaridType;
import com.netbotz.parser.variable.CameraAssocSensors;
import com.netbotz.parser.variable.NbCamera;
import com.netbotz.parser.variable.Variable;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.netbotz.surveillance.model.SurveillanceRestCamera;
import com.netbotz.surveillance.model.SurveillanceRestDevice;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * A single view for displaying the captured video
 * content of a single camera.  The user can access
 * several cameras by using multiple CameraView 
 * instances.
 */
public class CameraView extends ViewPart implements ISelectionListener, ISelectionProvider, IDisplayPictures, IProcessCameraImage, IThumbnailUpdateListener {

	/**
	 * View id; createPartControl compares each instance's secondary id with thumbnail camera ids
	 * to pick the camera.
	 */
	public static final String ID = "com.obmenix.isxc.surveillance.cameraview";
	/**
	 * Memento keys for the camera mode. saveState writes all four, and init rebuilds the mode only
	 * when all four are present.
	 */
	private static final String SURVEILLANCE_CAMERA_SIZE_X = "com.obmenix.isxc.surveillance.cameraview.camSize.x";
	private static final String SURVEILLANCE_CAMERA_SIZE_Y = "com.obmenix.isxc.surveillance.cameraview.camSize.y";
	private static final String SURVEILLANCE_CAMERA_ID = "com.obmenix.isxc.surveillance.cameraview.camId";
	private static final String SURVEILLANCE_CAMERA_LABEL = "com.obmenix.isxc.surveillance.cameraview.camLabel";


	// The number of views opened (by createPartControl); it only grows, so no two views share an id.
	private static int viewPartCount = 0;

	// Viewer count used for differentiating deviceAudioHelper objects.
	private int viewPartId;

	// Swt widget objects below and other fields below used for 
	// displaying the captured video content.
	protected Image image;
	/**
	 * Size of the parent composite, set only by the resize listener; updateImageData subtracts the
	 * info column and margins from it to get the area a frame may fill.
	 */
	private Point maxImageSize;
	/**
	 * Toggled by the checkbox; when true, frames larger than the free area are scaled down, and
	 * smaller frames are never enlarged.
	 */
	private boolean autoResize = true;
	/**
	 * When non-null, paintImage draws this instead of image; clearMask disposes it and returns to
	 * the live image.
	 */
	protected Image bufferedMaskImage;
	/**
	 * Last frame as received, unscaled; paintImage sizes its border from it and the scrolled
	 * composite takes its minimum size from it.
	 */
	private ImageData imageData;

	private Display display;
	/**
	 * Canvas that paints the frame; it also owns the context menu and serves as the
	 * OverlayHelper's canvas.
	 */
	Canvas imageCanvas;
	/**
	 * Scrolled container; its content is not stretched, so scroll bars appear once the packed
	 * content grows past it.
	 */
	private ScrolledComposite sc;

	// Should always be valid.
	private String currentCameraId;
	/**
	 * Thumbnail chosen in createPartControl; it supplies the camera, the device, the part name,
	 * the info text and this view's selection.
	 */
	private Thumbnail currentThumbnail;

	// Should be non null.
	private FullSizePictureGetter pictureGetter;

	/**
	 * Row holding the image canvas and the info column; it is repacked whenever the canvas size
	 * changes.
	 */
	private Composite cameraBox = null;
	private Composite content= null;

	/**
	 * Looked up in createPartControl; supplies thumbnails, text updates, the audio helper and
	 * device variables.
	 */
	private ISurveillanceService surveillanceService;

	/**
	 * Its width is subtracted from the free width in updateImageData, so it must exist before the
	 * first frame is scaled.
	 */
	private Group cameraInfoGroup;
	private AlwaysVisibleThumbnailLabelProvider labelProvider;
	private Label infoLabel;
	/**
	 * One listener per view, added in attachListeners and removed in detachListeners.
	 */
	private final CameraViewPartListener viewListener = new CameraViewPartListener();

	/**
	 * Created in setupImage; configureToolbar needs it already, because creating the audio actions
	 * registers their overlay images.
	 */
	private OverlayHelper overlayHelper;
	/**
	 * Both audio actions stay null for REST cameras, so every use checks for null.
	 */
	private StreamAudioOutAction  streamAudioOutAction;
	private StreamAudioInAction streamAudioInAction;

	/**
	 * Mode restored by init or set by setCameraMode, and persisted by saveState.
	 */
	private CameraMode cameraMode;

	// list for control buttons for switches
	private List<Button> switchesButtonList;
	//timer for triggering the switch read updates.
	private Timer switchesTimer;
	//map containing the id and sensor object, for switches updates.
	private Map<String, NbSensor> sensorMap;

	private MenuManager menuManager;

	/**
	 * Steps run in a set order: the label provider before the info caption, setupImage before
	 * configureToolbar, and the caption before the first updateImageData.
	 */
	public void createPartControl(Composite parent) {
		// viewPartId is taken from a counter shared by every CameraView before the toolbar is
		// built, since the audio-out action and the audio helper job both read this id.
		viewPartId = viewPartCount ++;
		
		// Parent, scroller, content and camera box share the list background colour so no gaps
		// show around the boxes.
		parent.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		sc = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        sc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        
		content= new Composite(sc, SWT.NONE);
        content.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        // Carries the camera canvas and the info column side by side under a horizontal RowLayout.
        cameraBox= new Composite(content, SWT.SHADOW_ETCHED_IN);
        cameraBox.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

        // Lets implement a box around the 'cameraBox'
    	cameraBox.addPaintListener(new PaintListener() {
    		public void paintControl(PaintEvent e) {
    			Rectangle bounds = cameraBox.getBounds();
    			e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
    			// Drawn inset by 1 px with 5 px corner arcs, so the grey frame stays inside the
    			// box's own bounds.
    			e.gc.drawRoundRectangle(1, 1, bounds.width - 2, bounds.height - 2, 5, 5);
    		}
    	});

    	// Set up the layouts.
        RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
        // The margins keep the painted frame clear of the canvas and the info column.
        rowLayout.marginBottom = 5;
        rowLayout.marginWidth = 5;
        cameraBox.setLayout(rowLayout);
        content.setLayout(new GridLayout());
        // Fills and grabs horizontal space only, but the alignments set next replace FILL with
        // left and vertically centred placement.
        GridData gd= new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.verticalAlignment = SWT.CENTER;
        gd.horizontalAlignment = SWT.LEFT;

        cameraBox.setLayoutData(gd);
        // With both expand flags off, content keeps its packed size and the scroller scrolls
        // instead of squeezing it.
        sc.setContent(content);
        sc.setExpandHorizontal(false);
        sc.setExpandVertical(false);

        // Created before the saved mode is applied, since setCameraMode passes the mode straight
        // to the getter.
        pictureGetter = new FullSizePictureGetter();
        if (cameraMode != null) {
        	setCameraMode(cameraMode);
        }

        // Determine which thumbnail from the thumbnail View that gets selected by user.
        ISelection selection = getSite().getWorkbenchWindow().getSelectionService().getSelection("com.obmenix.isxc.surveillance.thumbnailview");
        // Takes the first selected element of the thumbnail view, cast to Thumbnail, as the camera
        // to show.
        if (selection instanceof StructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            currentThumbnail = (Thumbnail) ss.getFirstElement();
        }
        
        //Find surveillance service.
        surveillanceService = PlatformUI.getWorkbench().getService(
				ISurveillanceService.class);
        // If no thumbnail is selected, look up the one matching this view.
        if (currentThumbnail == null) {
        	// Loop keeps the last thumbnail whose camera id equals this view's secondary id.
        	Map<String, Thumbnail> thumbs = surveillanceService.getThumbnails();
        	// View secondary id is the camera id.
        	for (Iterator<Map.Entry<String, Thumbnail>> it = thumbs.entrySet().iterator(); it.hasNext(); ) {
        		Thumbnail thumb = it.next().getValue();
        		if (getViewSite().getSecondaryId().equals(thumb.getCameraId())) {
        			currentThumbnail = thumb;
        		}
        	}
        	// Falls back to the map's first entry; with an empty map, next() throws
        	// NoSuchElementException.
        	if (currentThumbnail == null) {
        		// Pick the default thumbnail.
        		currentThumbnail = thumbs.entrySet().iterator().next().getValue();
        	}
        }
        // Tab title is the pod label text of the chosen thumbnail.
        setPartName(currentThumbnail.getTexts().get(Thumbnail.Texts.PodLabel));

        // Used by the infoLabel widget for producing the text contents.
        this.labelProvider = new AlwaysVisibleThumbnailLabelProvider(null);

        // View, device list and camera are registered with the getter before start() is called
        // further down.
        pictureGetter.registerDisplay(this);

        // One-element list: only this camera's device is registered.
        List<SurveillanceDevice> devices = new ArrayList<>();
        devices.add(currentThumbnail.getSurveillanceCamera().getSurveillanceDevice());

        pictureGetter.registerDevices(devices);
        pictureGetter.addCamera(currentThumbnail.getSurveillanceCamera());
        // Creates the canvas and the overlay helper inside cameraBox.
        setupImage(cameraBox);
        // Column holding the camera info, the resize checkbox and the switch buttons.
        Composite vertical = new Composite(cameraBox, SWT.NONE);
        // Column stacked vertically: camera info, the fit checkbox, then one row per switch
        // button.
        vertical.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        vertical.setLayout(new RowLayout(SWT.VERTICAL));

        setupCameraInfoCaption(vertical);

        Button autoResizeButton = new Button(vertical, SWT.CHECK);
        autoResizeButton.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        autoResizeButton.setText(Messages.automaticallyFitToWindow);
        autoResizeButton.setSelection(autoResize);
        // Only the flag changes here; the new setting takes effect when the next frame is scaled.
        autoResizeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                autoResize = autoResizeButton.getSelection();
            }
        });
        setupButtons(vertical);

        // Default camera to use for showing video content.
        currentCameraId = currentThumbnail.getCameraId();
        // First picture is the thumbnail's unscaled image, with no device; it is shown only if the
        // getter already reports running.
        updateImageData(currentThumbnail.getCameraId(), null, currentThumbnail.getUnscaled());

        // Streaming starts after every widget used by updateImageData exists.
        pictureGetter.start();
        configureToolbar();

        // Part, selection and thumbnail listeners are attached only once the view is fully built.
        attachListeners();

        PlatformUI.getWorkbench().getHelpSystem().setHelp(sc,"com.obmenix.isxc.surveillance.ui.CameraViewContextId");
		// Give the scrolled composite focus on click, for context help
    	sc.addMouseListener(new MouseListener(){
    		public void mouseUp(MouseEvent e) {
    			// Move focus, otherwise key isn't propagated
    			sc.setFocus();
    		}
    		public void mouseDown(MouseEvent e) {
    		}
    		public void mouseDoubleClick(MouseEvent e) {
    		}
    	});

    	// Add a resize listener.
        parent.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                // Every resize of the parent updates the area that later frames are scaled to fit.
                maxImageSize = parent.getSize();
            }
        });

        // Other parts and contributed menu actions see this view's selection, which is always the
        // current thumbnail.
        getSite().setSelectionProvider(this);
        setupContextMenu();
	}

	/**
	 * REST cameras get no toolbar actions; other cameras get talk, listen and a resolution
	 * dropdown.
	 */
	protected void configureToolbar() {
		IToolBarManager toolbarmanager = getViewSite().getActionBars().getToolBarManager();

		// No audio or resolution actions for REST cameras.
		if (!(currentThumbnail.getSurveillanceCamera() instanceof SurveillanceRestCamera)) {
			streamAudioOutAction = createStreamAudioOutAction();
			streamAudioInAction = createStreamAudioInAction();

			// Create helper instance that keeps the two streamAudioInAction and streamAudioOutAction "exclusive"
			// from each other.
			new ExclusiveToggleHelper(streamAudioInAction, streamAudioOutAction);

			// Acquire the audio capabilities of the BOT in a background job.
			Job job = new UpdateDeviceAudioHelperJob(streamAudioInAction, streamAudioOutAction);
			job.schedule();

			toolbarmanager.add(streamAudioOutAction);
			toolbarmanager.add(streamAudioInAction);
			// Dropdown lists the camera's modes in the order produced by getSupportedModes.
			toolbarmanager.add(new DropDownResolutionAction(getSupportedModes()));
		}

		// Refresh so the added actions appear at once.
		getViewSite().getActionBars().updateActionBars();
	}

	/**
	 * Context menu on the image canvas with an additions marker, registered with this view as
	 * selection provider so contributions get the current thumbnail.
	 */
	private void setupContextMenu() {
		menuManager = new MenuManager(); //PopupMenu
		menuManager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS)); //marking group
		imageCanvas.setMenu(menuManager.createContextMenu(imageCanvas)); 
		getViewSite().registerContextMenu(menuManager, this);

		// Update action bar with our available actions.
		getViewSite().getActionBars().updateActionBars();
	}

	/**
	 * Create the streamAudioOutAction ("talk").
	 */
	private StreamAudioOutAction createStreamAudioOutAction() {
		// Create overlay image displayed on top of the image.
		ImageDescriptor outImage = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.surveillance.ui", "/resources/images/bubble.png");
		// Returned id is what the checked-state listener below enables and disables.
		String outOverlayId = overlayHelper.registerOverlayImage(outImage);

		// Talk action gets the view id as well as the device, unlike the listen action.
		StreamAudioOutAction streamAudioOutAction = new StreamAudioOutAction(currentThumbnail.getSurveillanceCamera().getSurveillanceDevice(), viewPartId);
		// Only CHECKED changes matter: checking shows the speech-bubble overlay and unchecking
		// hides it.
		streamAudioOutAction.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (IAction.CHECKED.equals(event.getProperty())) {
					if (streamAudioOutAction.isChecked()) {
						overlayHelper.enableOverlay(outOverlayId);
					} else {
						overlayHelper.disableOverlay(outOverlayId);
					}
				}
			}
		});
		streamAudioOutAction.setToolTipText(Messages.talkToolTipText);
		return streamAudioOutAction;
	}

	/**
	 * Create the streamAudioInAction ("listen").
	 */
	private StreamAudioInAction createStreamAudioInAction() {
		// Create overlay image displayed on top of the image.
		ImageDescriptor inImage = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.surveillance.ui", "/resources/images/speaker.png");
		// Overlay for listening, toggled by the action's checked state.
		String inOverlayId = overlayHelper.registerOverlayImage(inImage);

		// Listen action is built from the device alone.
		StreamAudioInAction streamAudioInAction = new StreamAudioInAction(currentThumbnail.getSurveillanceCamera().getSurveillanceDevice());
		streamAudioInAction.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (IAction.CHECKED.equals(event.getProperty())) {
					if (streamAudioInAction.isChecked()) {
						overlayHelper.enableOverlay(inOverlayId);
					} else {
						overlayHelper.disableOverlay(inOverlayId);
					}
				}
			}
		});
		streamAudioInAction.setToolTipText(Messages.listenToolTipText);
		return streamAudioInAction;
	}

	/**
	 * Attach needed listeners on elements external to this class.
	 */
	private void attachListeners() {
		getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(this);
		getSite().getWorkbenchWindow().getPartService().addPartListener(viewListener);
		surveillanceService.addThumbnailUpdateListener(this);
	}

	/**
	 * Detach listeners from elements external to this class.
	 */
	private void detachListeners() {
		getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(this);
		getSite().getWorkbenchWindow().getPartService().removePartListener(viewListener);
		surveillanceService.removeThumbnailUpdateListener(this);
	}

	/**
	 * Sorts the camera's mode array in place and returns that same array.
	 */
	private CameraMode[] getSupportedModes() {
		CameraMode[] supportedModes = currentThumbnail.getSurveillanceCamera().getCapabilities().getModes();
		// Sort the modes.
		Arrays.sort(supportedModes, new Comparator<CameraMode>() {
			@Override public int compare(CameraMode o1, CameraMode o2) {
				// Comparator compares compareTo in both directions: if o1.compareTo(o2)=1 and
				// o2.compareTo(o1)=-1 it returns -1, so o1 sorts first and the modes end up in
				// descending order.
				if (o1.compareTo(o2) > o2.compareTo(o1)) {
					return -1;
				}
				if (o1.compareTo(o2) < o2.compareTo(o1)) {
					return 1;
				}
				return 0;
			}});
		return supportedModes;
	}

	/**
	 * Creates the group box showing the camera information.
	 * @param content Parent composite.
	 * @return A group composite displaying camera info.
	 */
	private Composite setupCameraInfoCaption(Composite content) {
		// Group whose width updateImageData subtracts from the free width.
		cameraInfoGroup = new Group(content, SWT.SHADOW_ETCHED_IN);
		cameraInfoGroup.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		cameraInfoGroup.setLayout(new RowLayout(SWT.VERTICAL));
		cameraInfoGroup.setText(Messages.camerainformation);
		infoLabel = new Label(cameraInfoGroup, SWT.NONE);
		infoLabel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		// Initial text; textUpdate replaces it when the thumbnail's texts change.
		infoLabel.setText(this.labelProvider.getText(currentThumbnail));
		return cameraInfoGroup;
	}

	/**
	 * Creates buttons for the relay output switches associated with the camera
	 * and starts a timer that keeps their texts up to date.
	 */
	private void setupButtons(final Composite content) {

		IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
		final IDeviceSensorService deviceSensorService = PlatformUI.getWorkbench().getService(IDeviceSensorService.class);
		ICameraService cameraService = PlatformUI.getWorkbench().getService(ICameraService.class);
		final ISurveillanceService surveillanceService = PlatformUI.getWorkbench().getService(ISurveillanceService.class);

		final SurveillanceDevice suveillanceDevice = currentThumbnail.getSurveillanceCamera().getSurveillanceDevice();
		final Pod cameraPod = suveillanceDevice.getPod();
		final Bot parentBot = deviceService.getParentBot(cameraPod);
		// No switch buttons without a parent bot
		if (parentBot != null) {
			// Settings map is keyed by class; the camera entry holds the associated sensors,
			// looked up by the pod's enclosure id.
			Map<Class, Object> cameraSettingsMap = cameraService.getCameraMotionSettings(parentBot, getEnclosureId(cameraPod));
			NbCamera camera = (NbCamera) cameraSettingsMap.get(NbCamera.class);

			List<String> sensorIdList = new ArrayList<String>();
			// Longest button text, used afterwards to give every switch button the same width.
			int maxCharLength = 0;

			IPermissionsService permissionsService = PlatformUI.getWorkbench().getService(IPermissionsService.class);
			Map<String, Object> params = new HashMap<String, Object>();
			// Permission check asks for the output-control permission on the pod's bot.
			params.put("permParam", "PERM_BOT_OUTPUT_CONTROL");
			params.put("selectedObject", (Bot)deviceService.getDevice(cameraPod.getBotId()));
			boolean hasPermission = permissionsService.hasPermission("com.obmenix.isxc.device.model.deviceGroupPermissionsVerifier", params);

			// Gate for REST devices, post-only hosts and missing permission; when it fails no
			// buttons are made and no timer starts.
			if ((!(suveillanceDevice instanceof SurveillanceRestDevice)) && (!((Bot) deviceService.getDevice(cameraPod.getBotId())).getHost().isPostOnly()) && hasPermission) {
				CameraAssocSensors assocSensors = camera.getAssocSensors();

				if (assocSensors != null && currentThumbnail.getSurveillanceCamera() != null) {
					VariableSet varSet = surveillanceService.getDeviceVars(currentThumbnail.getSurveillanceCamera().getSurveillanceDevice());


					if (assocSensors.getSensors() != null) {
						List assocList = assocSensors.getSensors().getList();
						if (assocList != null && varSet != null) {
							List<NbSensor> sensorList = varSet.getVariableList(NbSensor.class);
							// Compares every associated varid with every sensor in the device
							// variables, so the work grows with the product of the two list sizes.
							for (int i = 0; i < assocList.size(); i++) {
								for (int j = 0; j < sensorList.size(); j++) {
									VaridType varid = (VaridType) assocList.get(i);
									final NbSensor sensor = sensorList.get(j);
									// Associated entry matches a sensor by id.
									if (varid.getValue().equals(sensor.getId())) {

										Variable port = null;
										// When the sensor names a port variable, its text becomes
										// the button label.
										if (sensor.getPortId() != null) {
											port = varSet.getVariable(sensor.getPortId());
										}
										String portId = port != null ? port.toString() : null;


										if (assocSensors.contains(sensor) && sensor.isRelayOutSensor()) {
											if (portId != null) {
												sensor.setDisplayLabel(portId);
											}
											Composite buttonRow = new Composite(content, SWT.NONE);
											buttonRow.setLayout(new RowLayout());
											buttonRow.setLayoutData(new RowData());
											buttonRow.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
											// Lists are created lazily, so both stay null when no
											// relay sensor matches.
											if (switchesButtonList == null)
												switchesButtonList = new ArrayList<Button>();
											if (sensorMap == null)
												sensorMap = new HashMap<String, NbSensor>();
											final Button b = new Button(buttonRow, SWT.PUSH);
											// Button data holds the sensor id so the timer task
											// can find the button again.
											b.setData(sensor.getId());
											b.setLayoutData(new RowData());

											switchesButtonList.add(b);
											sensorMap.put(sensor.getId(), sensor);
											sensorIdList.add(sensor.getId());

											// Button names the state a press sets: a value of 0
											// picks enum entry 1, any other value picks entry 0.
											int state = ((UInt32Type) sensor.getValue()).intValue();
											if (state == 0) {
												state=1;
											}
											else
												state=0;
											b.setText(NLS.bind(Messages.setSwitchState, new Object[]{sensor.getDisplayLabel(), sensor.getEnum()[state]}));

											if (b.getText().length()>maxCharLength)
												maxCharLength = b.getText().length();

											b.addSelectionListener(new SelectionListener() {
												public void widgetDefaultSelected(SelectionEvent e) {
													// Empty.
												}
												public void widgetSelected(SelectionEvent e) {
													// Reads the sensor from sensorMap, which the timer
													// keeps fresh, instead of the one captured when the
													// button was made.
													NbSensor curSensor = sensorMap.get(sensor.getId());
													int state = ((UInt32Type) curSensor.getValue()).intValue();
													if (state == 0) {
														state=1;
													}
													else
														state=0;
													
													boolean areYouSure = true;
													// Confirmation is asked only for sensors flagged to
													// prompt; declining leaves the switch and the text
													// as they were.
													if (sensor.isPromptOnValSet()) {
														areYouSure = MessageDialog.openQuestion(
																Display.getDefault().getActiveShell(), 
																Messages.switchPrompTitle, 
																NLS.bind(Messages.switchPromptMessage, 
																		new Object[]{curSensor.getDisplayLabel(),
																		curSensor.getEnum()[state]}));
													}
													if (areYouSure) {
														// After the set call, the text is rebuilt from the
														// state computed before the press; the next timer
														// run rewrites it from the device's reply.
														deviceSensorService.setSwitchState(curSensor, deviceService.getParentBot(cameraPod));
														((Button)e.widget).setText(NLS.bind(Messages.setSwitchState, new Object[]{curSensor.getDisplayLabel(), curSensor.getEnum()[state]}));
													}
												}	
											});
										}
									}
								}
							}
						}
					}
				}
			}

			// Width and timer are set up only when at least one switch button exists.
			if (!sensorIdList.isEmpty()) {
				if (maxCharLength != 0) {
					// Temporary GC gives font metrics for the width estimate and is disposed once
					// the width is known.
					GC gc = new GC(Display.getDefault());
					FontMetrics fm = gc.getFontMetrics();
					// All switch buttons get one width so they line up. For example, a longest
					// text of 25 chars at an average of 7 px per char gives 25 * 7 + 20 = 195 px.
					// A height of SWT.DEFAULT keeps the default height.
					int width = maxCharLength * fm.getAverageCharWidth() + 20;

					gc.dispose();

					for (Button b:switchesButtonList) {
						b.setLayoutData(new RowData(width, SWT.DEFAULT));
					}
				}
				// Timer runs on its own thread; dispose cancels it.
				switchesTimer = new Timer();

				// First refresh after 2000 ms, then every 2000 ms.
				switchesTimer.schedule( new UpdateSwitchesTask(sensorIdList), 2000, 2000);
			}
		}
	}

	private Composite setupImage(Composite content) {
		// Double buffering keeps redraws from flickering; the first size comes from the getter's
		// current camera mode.
		imageCanvas = new Canvas(content, SWT.DOUBLE_BUFFERED | SWT.PUSH);
		CameraMode cameraMode = this.pictureGetter.getCameraMode();
		imageCanvas.setLayoutData(new RowData(cameraMode.getSize().width, cameraMode.getSize().height));
		imageCanvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				// Until a frame arrives, the canvas is filled and outlined in red.
				if (image == null) {
					Rectangle bounds = imageCanvas.getBounds();
					event.gc.fillRectangle(0, 0, bounds.width, bounds.height);
					event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
					event.gc.drawRectangle(0, 0, bounds.width, bounds.height);
				} else {
					paintImage(event);
				}
			}
		});

		// Overlays are drawn on this canvas; the audio actions register their images with this
		// helper.
		overlayHelper = new OverlayHelper(imageCanvas);
		return content;
	}

	/**
	 * Current mode as held by the picture getter.
	 */
	public CameraMode getCameraMode() {
		return this.pictureGetter.getCameraMode();
	}

	/**
	 * Mode is stored for saveState and passed to the getter; pictureGetter must already exist.
	 */
	public void setCameraMode(CameraMode mode) {
		cameraMode = mode;
		pictureGetter.setCameraMode(mode);
	}

	@Override
	public void dispose() {
		// Streaming, overlays, listeners, audio and the switch timer are all stopped here, and the
		// images released. The switch timer's thread would otherwise keep polling.
		super.dispose();
		pictureGetter.stop();
		overlayHelper.dispose();
		detachListeners();
		if (streamAudioOutAction != null) {
			streamAudioOutAction.stop();
		}
		if (streamAudioInAction != null) {
			streamAudioInAction.stop();
		}
		if (this.switchesTimer != null) {
			this.switchesTimer.cancel();
		}
		if (image != null) {
			image.dispose();
		}
		if (bufferedMaskImage != null) {
			bufferedMaskImage.dispose();
		}
	}

	/**
	 * Synchronized, so frames are sized one at a time. Example: a 1000x600 parent and a 200 px
	 * info group give a 760x580 area. A 1280x720 frame gets widthScale 0.59375 and heightScale
	 * about 0.806, and the smaller one gives 760x427.
	 */
	public synchronized void updateImageData(final String cameraId, SurveillanceDevice device, final ImageData newImageData) {
		// While the getter is stopped, incoming frames are dropped.
		if (pictureGetter.isRunning()) {
			int width = newImageData.width;
			int height = newImageData.height;

			// Calculate scale and image dimensions.
			double widthScale = 1.0;
			double heightScale = 1.0;
			// 40 px horizontal and 20 px vertical are kept free for margins and the frame border.
			int areaWidth = maxImageSize.x - cameraInfoGroup.getSize().x - 40;
			int areaHeight = maxImageSize.y - 20;

			// Scaling happens only with auto-resize on and an oversized frame; otherwise the frame
			// keeps its own size.
			if (autoResize && (newImageData.width > areaWidth || newImageData.height > areaHeight)) {
				widthScale = (double) areaWidth / newImageData.width;
				heightScale = (double) areaHeight / newImageData.height;
				// Pick smallest scale to ensure entire image is visible.
				if (widthScale < heightScale) {
					width = (int) (width * widthScale);
					height = (int) (height * widthScale);
				} else {
					width = (int) (width * heightScale);
					height = (int) (height * heightScale);
				}
			}
			final int finalWidth = width;
			final int finalHeight = height;
			// Canvas is resized first, and the boxes repacked, so the layout matches the new
			// image.
			imageCanvas.setLayoutData(new RowData(finalWidth, finalHeight));
			cameraBox.pack();
			content.pack();

			// syncExec blocks the caller until the UI thread has installed the frame, so frames
			// are not queued up.
			Display.getDefault().syncExec(
					new Runnable() {
						@Override
						public void run() {
							// A frame is dropped if its camera id is not the one this view shows.
							if (cameraId.equals(currentCameraId)) {
								// Previous image is disposed before it is replaced.
								if (image != null) {
									image.dispose();
								}

								try {
									imageData = newImageData;
									// Image is a scaled copy, while imageData keeps the unscaled
									// frame.
									image = new Image(display, imageData.scaledTo(finalWidth, finalHeight));
									// Scroller minimum uses the unscaled frame size, not the
									// scaled one.
									sc.setMinWidth(imageData.width);
									sc.setMinHeight(imageData.height);
									imageCanvas.redraw();
									imageCanvas.update();
								} catch (SWTException e) {
									// On failure the image is null, so the next paint shows the
									// red placeholder.
									image = null;
									return;
								}
							}
						}
					}
			);
		}
	}

	/**
	 * Paints the current image, or the mask image if one is set, and a border around it.
	 */
	void paintImage (PaintEvent event) {
		// Called from the canvas paint listener only when image is non-null.
		GC gc = event.gc;
		if (bufferedMaskImage == null) {
			gc.drawImage(this.image, 0, 0);
		}else {
			gc.drawImage(bufferedMaskImage, 0, 0);
		}
		event.gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		// Border follows the unscaled frame size minus 1 px so it falls inside those bounds.
		event.gc.drawRectangle(0, 0, imageData.width - 1, imageData.height - 1);
	}

	/**
	 * Does nothing when no mask is set; otherwise repaints at once with the live image.
	 */
	public void clearMask() {
		if (bufferedMaskImage != null) {
			bufferedMaskImage.dispose();
			bufferedMaskImage = null;
			imageCanvas.redraw();
			imageCanvas.update();
		}
	}

	/**
	 * Focus goes to the content composite inside the scroller.
	 */
	public void setFocus() {
		this.content.setFocus();
	}

	/**
	 * Listeners are not kept; the selection never changes after creation.
	 */
	@Override
	public void addSelectionChangedListener(
			ISelectionChangedListener listener) {
	}

	@Override
	public ISelection getSelection() {
		// Always a one-element selection of the thumbnail chosen at creation.
		return new StructuredSelection(currentThumbnail);
	}

	@Override
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
	}

	@Override
	public void setSelection(ISelection selection) {
	}

	// Selections made in other parts of the Workbench are ignored.
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
	}

	@Override
	public void processCameraImage(long time, byte[] bytes) {
		// Decodes the bytes into ImageData and passes it on tagged with this view's camera id, so
		// it passes the id check.
		ImageData imageData = new ImageData(new ByteArrayInputStream(bytes));
		updateImageData(currentThumbnail.getCameraId(), currentThumbnail.getSurveillanceCamera().getSurveillanceDevice(), imageData);
	}

	// Not used.
	public void update(Thumbnail thumbnail) {
		// Do not support thumbnail update.
	}

	@Override
	// Not interested.
	public void timedUpdate(Collection<Thumbnail> thumbnails) {	
	}

	/**
	 * Reacts only to thumbnails of this view's camera; the label is changed on the UI thread,
	 * skipped if disposed, and relaid out only when the text differs.
	 */
	@Override
	public void textUpdate(final Thumbnail thumbnail) {
		if (thumbnail != null) {

			if (currentThumbnail.getCameraId().equals(thumbnail.getCameraId())) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if (!infoLabel.isDisposed()) {
							String oldLabel = infoLabel.getText();
							String newLabel = labelProvider.getText(thumbnail);
							if (!newLabel.equals(oldLabel)) {
								infoLabel.setText(newLabel);
								infoLabel.getParent().layout();
							}
						}
					}
				});
			}
		}
	}


	/**
	 * Pauses video and audio while this view is hidden and resumes them when shown; every other
	 * part event is ignored.
	 */
	private class CameraViewPartListener implements IPartListener2 {

		@Override
		public void partActivated(IWorkbenchPartReference partRef) {
			// Not interest.
		}

		@Override
		public void partBroughtToTop(IWorkbenchPartReference partRef) {
			// Not interest.
		}

		@Override
		public void partClosed(IWorkbenchPartReference partRef) {
			// Not interest.
		}

		@Override
		public void partDeactivated(IWorkbenchPartReference partRef) {
			// Not interest.
		}

		@Override
		public void partHidden(IWorkbenchPartReference partRef) {
			// getPart(false) does not restore the part; the identity check ignores events of other
			// parts.
			if (partRef.getPart(false) == CameraView.this) {
				// Audio is stopped without unchecking, so partVisible can restart the actions that
				// were active.
				if (streamAudioInAction != null && streamAudioInAction.isChecked()) {
					streamAudioInAction.stop();
				}
				if (streamAudioOutAction != null && streamAudioOutAction.isChecked()) {
					streamAudioOutAction.stop();
				}
				// This part is hidden stop video streaming.
				pictureGetter.stop();
			}
		}

		@Override
		public void partInputChanged(IWorkbenchPartReference partRef) {
			// Not interest.
		}

		@Override
		public void partOpened(IWorkbenchPartReference partRef) {
			// Not interest.
		}

		@Override
		public void partVisible(IWorkbenchPartReference partRef) {
			// Restarts only the audio actions still checked, then the video stream.
			if (partRef.getPart(false) == CameraView.this) {
				if (streamAudioInAction != null && streamAudioInAction.isChecked()) {
					streamAudioInAction.start();
				}
				if (streamAudioOutAction != null && streamAudioOutAction.isChecked()) {
					streamAudioOutAction.start();
				}
				// This part is visible, start video streaming.
				pictureGetter.start();
			}
		}
	}

	/**
	 * A Job for aquiring the (audio) capabilities of the Bot.
	 */
	private class UpdateDeviceAudioHelperJob extends Job {

		// Actions to update.
		private final AbstractStreamAudioAction[] actions;

		/**
		 * Creates a new job.
		 */
		public UpdateDeviceAudioHelperJob(AbstractStreamAudioAction... actions) {
			// System job, so it is not shown in progress dialogs; LONG priority lets shorter jobs
			// go first.
			super("Aquire audio capabilities of BOT");
			setPriority(Job.LONG);
			this.actions = actions;
			setSystem(true);
		}

		protected IStatus run(IProgressMonitor monitor) {
			// Helper is keyed by this view's id and the camera's device.
			final IDeviceAudioHelper helper = surveillanceService.getAudioHelper(
					viewPartId, currentThumbnail.getSurveillanceCamera().getSurveillanceDevice());
			final boolean available = helper.isDeviceAccessible();
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					for (AbstractStreamAudioAction action : actions) {
						// Actions get the helper only if the device is accessible, and null
						// otherwise.
						action.setDeviceAudioHelper(available ? helper : null);
					}
				}
			});
			return Status.OK_STATUS;
		}
	}
	
	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		if (memento != null) {
			Integer cameraWidth = memento.getInteger(SURVEILLANCE_CAMERA_SIZE_X);
			Integer cameraHeight = memento.getInteger(SURVEILLANCE_CAMERA_SIZE_Y);
			String cameraId = memento.getString(SURVEILLANCE_CAMERA_ID);
			String cameraLabel = memento.getString(SURVEILLANCE_CAMERA_LABEL);			
			if (cameraWidth != null && cameraHeight != null && cameraId != null && cameraLabel != null) {
				cameraMode = new CameraMode(cameraId, cameraLabel, cameraWidth, cameraHeight);
			}
		}
	}

	@Override
	public void saveState(IMemento memento) {
		super.saveState(memento);
		if (cameraMode != null) {
			memento.putInteger(SURVEILLANCE_CAMERA_SIZE_X, this.cameraMode.getSize().width);
			memento.putInteger(SURVEILLANCE_CAMERA_SIZE_Y, this.cameraMode.getSize().height);
			memento.putString(SURVEILLANCE_CAMERA_ID, this.cameraMode.getId());
			memento.putString(SURVEILLANCE_CAMERA_LABEL, this.cameraMode.getLabel());
		}
	}


	/**
	 * Strips the bot id and one separator from the pod id when the pod id begins with it; for bot
	 * "abc" and pod "abc-2" this gives "2". Other ids are returned unchanged.
	 */
	private String getEnclosureId(Pod cameraPod) {
		String encId = cameraPod.getId();
		if (encId.startsWith(cameraPod.getBotId())) {
			encId = encId.substring(cameraPod.getBotId().length()+1);
		}
		return encId;
	}
	/**
	 * Timer task that re-reads the switch sensors and rewrites the matching buttons' labels.
	 */
	private class UpdateSwitchesTask extends TimerTask {
		private List<String> sensorIdList;


		public UpdateSwitchesTask(List<String> sensorIdList) {
			super();
			this.sensorIdList = sensorIdList;
		}


		@Override
		public void run() {
			// Device variables are fetched on the timer thread, and only the button updates run on
			// the UI thread. A poll without variables leaves the buttons for the next one.
			VariableSet varSet = surveillanceService.getDeviceVars(currentThumbnail.getSurveillanceCamera().getSurveillanceDevice());
			// With no variables, this run does nothing and the buttons keep their text until the
			// next one.
			if (varSet == null) {
				return;
			}
			final List<NbSensor> allSensors = varSet.getVariableList(NbSensor.class);

			// Update the switch buttons on the UI thread.
			Display.getDefault().syncExec( new Runnable(){
				@Override
				public void run() {
					// For each tracked sensor id, find the fresh sensor, then the button whose
					// data holds that id.
					for (String sensorId : sensorIdList) {
						for (NbSensor curSensor:allSensors) {
							if (curSensor.getId().equals(sensorId))	
							{
								for (Button b: switchesButtonList) {
									// Buttons disposed with the view are skipped.
									if (!b.isDisposed() && sensorId.equals(b.getData())) {
										Variable port = null;
										if (curSensor.getPortId() != null) {
											port = varSet.getVariable(curSensor.getPortId());
										}
										String portId = port != null ? port.toString() : null;
										if (portId != null) {
											curSensor.setDisplayLabel(portId);
										}
										int state = ((UInt32Type) curSensor.getValue()).intValue();
										if (state==0)
											state = 1;
										else
											state = 0;

										// Fresh sensor replaces the stored one, so the next button
										// press reads the current value.
										sensorMap.put(sensorId, curSensor);
										if (!b.isDisposed()) {
											// Same rule as at creation: a value of 0 shows enum
											// entry 1, any other value shows entry 0.
											b.setText(curSensor.getDisplayLabel()+ ": Set to \""+curSensor.getEnum()[state]  + "\"");
										}
									}
								}
							}
						}
					}
				}
			});
		}
	}
}
