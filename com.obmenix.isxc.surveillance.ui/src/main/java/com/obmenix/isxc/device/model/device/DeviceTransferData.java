/*
 * Carries arrays of DeviceTransferInfoObject through SWT drag and drop by writing them to bytes
 * with DataOutputStream and reading them back in the same order. The format is an int count, then
 * for each object three nullable strings (id, bot id, parent id) and two booleans (camera, group).
 * javaToNative and nativeToJava must keep this order in step. One shared instance is registered
 * under a single type name.
 */
package com.obmenix.isxc.device.model.device;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Drag and drop transfer of devices as {@link DeviceTransferInfoObject} arrays.
 */
public class DeviceTransferData extends ByteArrayTransfer {

	private static final String TYPE_NAME = "com.obmenix.isxc.device.model.device.DeviceTransferData";
	/**
	 * The platform id for the type name is registered once, when the class loads.
	 */
	private static final int TYPE_ID = registerType(TYPE_NAME);
	private static final DeviceTransferData INSTANCE = new DeviceTransferData();

	private DeviceTransferData() {
	}

	public static DeviceTransferData getInstance() {
		return INSTANCE;
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	@Override
	protected boolean validate(Object object) {
		return object instanceof DeviceTransferInfoObject[];
	}

	@Override
	protected void javaToNative(Object object, TransferData transferData) {
		// A wrong object type or an unsupported format leaves the transfer data untouched.
		if (!validate(object) || !isSupportedType(transferData)) {
			return;
		}
		DeviceTransferInfoObject[] infos = (DeviceTransferInfoObject[]) object;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(bytes)) {
			out.writeInt(infos.length);
			for (DeviceTransferInfoObject info : infos) {
				writeString(out, info.getId());
				writeString(out, info.getBotId());
				writeString(out, info.getParentId());
				out.writeBoolean(info.isCamera());
				out.writeBoolean(info.isGroup());
			}
		} catch (IOException e) {
			// If writing fails, nothing is handed to the platform.
			return;
		}
		super.javaToNative(bytes.toByteArray(), transferData);
	}

	@Override
	protected Object nativeToJava(TransferData transferData) {
		byte[] bytes = (byte[]) super.nativeToJava(transferData);
		if (bytes == null) {
			return null;
		}
		try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
			// The count read first sizes the array; data that ends too early throws an
			// IOException, and the drop then yields null.
			DeviceTransferInfoObject[] infos = new DeviceTransferInfoObject[in.readInt()];
			for (int i = 0; i < infos.length; i++) {
				String id = readString(in);
				String botId = readString(in);
				String parentId = readString(in);
				boolean camera = in.readBoolean();
				boolean group = in.readBoolean();
				infos[i] = new DeviceTransferInfoObject(id, botId, parentId, camera, group);
			}
			return infos;
		} catch (IOException e) {
			return null;
		}
	}

	private static void writeString(DataOutputStream out, String value) throws IOException {
		// A flag comes before each string so that null survives the round trip: null writes only
		// false, and any other string writes true followed by writeUTF's two-byte length and its
		// bytes.
		out.writeBoolean(value != null);
		if (value != null) {
			out.writeUTF(value);
		}
	}

	private static String readString(DataInputStream in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}
}
