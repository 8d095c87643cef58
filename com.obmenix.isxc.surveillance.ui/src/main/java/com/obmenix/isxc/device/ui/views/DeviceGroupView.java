/*
 * Shows device groups as a tree with their devices as children, fed live from the group service.
 * createPartControl gets the group and device services, builds the viewer with its content, label,
 * menu and drop support, and then registers as a group-model listener; dispose removes that
 * listener. Every group change posts an asynchronous full refresh on the UI thread. Dropped device
 * transfer data is resolved to the nearest group item and passed to the group service as device
 * ids; the drop itself does not edit the tree, which changes only through the listener refresh.
 */
package com.obmenix.isxc.device.ui.views;

import com.obmenix.isxc.device.model.device.DeviceTransferData;
import com.obmenix.isxc.device.model.device.DeviceTransferInfoObject;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupModelListener;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * The device groups with their devices. It is the workbench selection provider for them, offers a
 * registered context menu, and takes dropped devices into the group under the pointer.
 */
public class DeviceGroupView extends ViewPart implements IDeviceGroupModelListener {
	public static final String ID = "com.obmenix.isxc.device.ui.views.devicegroupview";

	private TreeViewer viewer;
	private IDeviceGroupService groupService;
	private IDeviceService deviceService;
	private MenuManager menuManager;

	@Override
	public void createPartControl(Composite parent) {
		groupService = PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
		// Both services must be fetched before the viewer gets its input, because the content
		// provider reads them.
		deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new GroupContentProvider());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public Image getImage(Object element) {
				return PlatformUI.getWorkbench().getSharedImages().getImage(
						element instanceof DeviceGroup ? ISharedImages.IMG_OBJ_FOLDER : ISharedImages.IMG_OBJ_ELEMENT);
			}
		});
		// The input only triggers getElements, which ignores it and asks groupService directly.
		viewer.setInput(groupService);
		viewer.expandAll();
		// Publishes the selected groups and devices as this site's selection, for handlers and
		// context menu contributions.
		getSite().setSelectionProvider(viewer);

		menuManager = new MenuManager();
		// The additions marker is where contributions to the registered menu are placed.
		menuManager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.getControl().setMenu(menuManager.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menuManager, viewer);

		// Accepts copy or move of device transfer data only.
		viewer.addDropSupport(DND.DROP_COPY | DND.DROP_MOVE, new Transfer[] { DeviceTransferData.getInstance() },
				new GroupDropListener());
		// The listener is added last, so no refresh can be posted before the viewer exists.
		groupService.addDeviceGroupModelListener(this);
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		// Removing the listener first stops the service from calling into a disposed view.
		groupService.removeDeviceGroupModelListener(this);
		menuManager.dispose();
		super.dispose();
	}

	@Override
	public void deviceGroupAdded(DeviceGroup group) {
		reload();
	}

	@Override
	public void deviceGroupRemoved(DeviceGroup group) {
		reload();
	}

	@Override
	public void deviceGroupUpdated(DeviceGroup group, Collection<String> devicesAdded, Collection<String> devicesRemoved) {
		reload();
	}

	private void reload() {
		// asyncExec runs the refresh on the UI thread, whichever thread the listener call came on,
		// and returns at once; the whole tree is rebuilt and re-expanded rather than updated per
		// element.
		Display.getDefault().asyncExec(() -> {
			// The view can be closed between posting and running the refresh.
			if (!viewer.getControl().isDisposed()) {
				viewer.refresh();
				viewer.expandAll();
			}
		});
	}

	/** Groups at the top, their devices below them. */
	private class GroupContentProvider implements ITreeContentProvider {
		@Override
		public Object[] getElements(Object input) {
			return groupService.getDeviceGroups().toArray();
		}

		@Override
		public Object[] getChildren(Object parent) {
			List<Device> devices = new ArrayList<Device>();
			if (parent instanceof DeviceGroup) {
				for (String id : ((DeviceGroup) parent).getDeviceIds()) {
					// Ids the device service does not know are left out, so a group can show fewer
					// children than it has ids.
					Device device = deviceService.getDevice(id);
					if (device != null) {
						devices.add(device);
					}
				}
			}
			return devices.toArray();
		}

		@Override
		public Object getParent(Object element) {
			// Parents are not tracked; groupAt finds a device's group through the TreeItem parents
			// instead.
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			// Based on ids, so a group whose ids are all unknown still shows an expand arrow but
			// has no children.
			return element instanceof DeviceGroup && !((DeviceGroup) element).getDeviceIds().isEmpty();
		}
	}

	/** Adds dropped devices to the group under the pointer (or the group of the device there). */
	private class GroupDropListener extends DropTargetAdapter {
		@Override
		public void dragEnter(DropTargetEvent event) {
			// The check is rerun on each drag event because the item under the pointer changes.
			validate(event);
		}

		@Override
		public void dragOver(DropTargetEvent event) {
			validate(event);
		}

		@Override
		public void dragOperationChanged(DropTargetEvent event) {
			validate(event);
		}

		@Override
		public void drop(DropTargetEvent event) {
			DeviceGroup group = groupAt(event);
			// Only the DeviceTransferInfoObject array produced by the transfer is accepted; any
			// other data, or no group under the pointer, refuses the drop.
			if (group != null && event.data instanceof DeviceTransferInfoObject[]) {
				List<String> ids = new ArrayList<String>();
				for (DeviceTransferInfoObject info : (DeviceTransferInfoObject[]) event.data) {
					ids.add(info.getId());
				}
				groupService.addDevicesToGroup(group, ids);
			} else {
				// DROP_NONE tells the drag source nothing was dropped, so a move source does not
				// remove its data.
				event.detail = DND.DROP_NONE;
			}
		}

		private void validate(DropTargetEvent event) {
			// Highlights the target item and auto-scrolls and auto-expands while the pointer
			// hovers.
			event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
			if (groupAt(event) == null) {
				event.detail = DND.DROP_NONE;
			} else if (event.detail == DND.DROP_DEFAULT || event.detail == DND.DROP_NONE) {
				// A default or missing operation becomes copy when the source allows it, else move
				// if allowed: COPY|MOVE gives COPY, MOVE alone gives MOVE, and neither gives 0,
				// which is DROP_NONE.
				event.detail = (event.operations & DND.DROP_COPY) != 0 ? DND.DROP_COPY : event.operations & DND.DROP_MOVE;
			}
		}

		private DeviceGroup groupAt(DropTargetEvent event) {
			// Outside any item event.item is null, which gives no group.
			TreeItem item = event.item instanceof TreeItem ? (TreeItem) event.item : null;
			// Walking up from a device row lets a drop on a device land in that device's group.
			while (item != null && !(item.getData() instanceof DeviceGroup)) {
				item = item.getParentItem();
			}
			return item == null ? null : (DeviceGroup) item.getData();
		}
	}
}
