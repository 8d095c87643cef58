/*
 * Simulates dragging a thumbnail onto a device group by firing SWT drag-and-drop events directly
 * at the thumbnail viewer's DragSource and the group tree's DropTarget. DragSetData fills the
 * transfer data, and the Drop event reuses that data aimed at the tree item of the group with id
 * empty. A group-model listener records each deviceGroupUpdated call as the group id followed by
 * the added ids. The test then waits for the thumbnail view and the tree to reflect the new
 * member. The finally block removes the listener, takes the device back out of the group and shows
 * all thumbnails again.
 */
package com.obmenix.isxc.surveillance.ui.tests;

import static com.obmenix.isxc.surveillance.ui.tests.TestSupport.*;
import static com.obmenix.isxc.surveillance.ui.tests.ThumbnailRulesTest.*;
import static com.obmenix.isxc.surveillance.ui.tests.ThumbnailViewTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.List;

import org.eclipse.jface.viewers.*;
import org.eclipse.swt.dnd.*;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.obmenix.isxc.device.model.device.DeviceTransferData;
import com.obmenix.isxc.device.model.group.IDeviceGroupModelListener;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.surveillance.ui.views.ThumbnailView;
import com.obmenix.isxc.ui.cwt.viewers.CWTListViewer;
import com.obmenix.varlib.model.devices.DeviceGroup;

/**
 * A thumbnail dragged from the thumbnail view and dropped onto a group in the device group view
 * joins the group; the group service fires deviceGroupUpdated and the thumbnail view reloads.
 */
public class DeviceGroupDropTest {

	@Test
	void droppingAThumbnailOnAGroupAddsItsDeviceAndTheViewReloads() throws Exception {
		ThumbnailView view = showAll();
		CWTListViewer thumbs = viewerOf(view);
		IDeviceGroupService service = PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
		List<String> updates = new ArrayList<String>();
		IDeviceGroupModelListener listener = new IDeviceGroupModelListener() {
			@Override
			public void deviceGroupAdded(DeviceGroup group) {
			}

			@Override
			public void deviceGroupRemoved(DeviceGroup group) {
			}

			@Override
			public void deviceGroupUpdated(DeviceGroup group, Collection<String> added, Collection<String> removed) {
				// Records the group id and the added ids; List's toString gives the text that the
				// assertion below compares.
				updates.add(group.getId() + " " + added);
			}
		};
		TreeViewer tree = groupTree();
		DeviceGroup empty = group(tree, "empty");
		service.addDeviceGroupModelListener(listener);
		try {
			// drag the thumbnail of cam1 (pod bot1-cam1) ...
			DragSource source = (DragSource) thumbs.getControl().getData(DND.DRAG_SOURCE_KEY);
			assertTrue(mayDrag(source, thumbs, "cam1"));
			TransferData type = DeviceTransferData.getInstance().getSupportedTypes()[0];
			Event setData = dndEvent(type);
			// Firing DragSetData makes the viewer's drag listener put the selected device into
			// setData.data.
			source.notifyListeners(DND.DragSetData, setData);
			// ... onto Empty Group, which the thumbnail view shows
			tree.setSelection(new StructuredSelection(empty));
			// The view must first show the empty group, so the later change to cam1 can only come
			// from the reload after the drop.
			assertTrue(waitUntil(() -> ids(view).isEmpty(), 3000));
			Event drop = dndEvent(type);
			drop.data = setData.data;
			// The drop is a copy onto the tree item of the empty group.
			drop.detail = DND.DROP_COPY;
			drop.item = (TreeItem) tree.testFindItem(empty);
			((DropTarget) tree.getControl().getData(DND.DROP_TARGET_KEY)).notifyListeners(DND.Drop, drop);

			// Exactly one update is expected, for the empty group, adding the pod bot1-cam1 that
			// carries cam1.
			assertEquals(List.of("empty [bot1-cam1]"), updates);
			assertTrue(waitUntil(() -> ids(view).equals(Set.of("cam1")), 3000), "the view reloads the group");
			assertTrue(waitUntil(() -> ((TreeItem) tree.testFindItem(empty)).getItemCount() == 1, 3000));
		} finally {
			service.removeDeviceGroupModelListener(listener);
			// Removes the device from the group's own id list, then calls addDevicesToGroup with
			// nothing to add, leaving the group as it was before the drop.
			empty.getDeviceIds().remove("bot1-cam1");
			service.addDevicesToGroup(empty, Collections.emptyList());
			showAll();
		}
	}
}
