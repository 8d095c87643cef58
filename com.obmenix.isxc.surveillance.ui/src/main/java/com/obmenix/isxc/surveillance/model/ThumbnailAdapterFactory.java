package com.obmenix.isxc.surveillance.model;

import org.eclipse.core.runtime.IAdapterFactory;

import com.obmenix.varlib.model.devices.Device;

/**
 * Adapts a {@link Thumbnail} to the {@link Device} it stands for: its camera pod.
 */
public class ThumbnailAdapterFactory implements IAdapterFactory {

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (adaptableObject instanceof Thumbnail && adapterType == Device.class) {
			return adapterType.cast(((Thumbnail) adaptableObject).getDevice());
		}
		return null;
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { Device.class };
	}
}
