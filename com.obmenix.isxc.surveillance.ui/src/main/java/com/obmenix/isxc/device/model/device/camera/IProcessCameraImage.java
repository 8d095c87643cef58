package com.obmenix.isxc.device.model.device.camera;

/**
 * Takes camera pictures as they arrive (JPEG bytes with their time).
 */
public interface IProcessCameraImage {

	void processCameraImage(long time, byte[] bytes);
}
