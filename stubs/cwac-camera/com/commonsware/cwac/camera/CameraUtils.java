/*
 * Stand-in for cwac-camera (see CameraFragment): picks picture sizes by area.
 */
package com.commonsware.cwac.camera;

import android.hardware.Camera;

public class CameraUtils {

    public static Camera.Size getSmallestPictureSize(Camera.Parameters parameters) {
        Camera.Size result = null;
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            if (result == null || size.width * size.height < result.width * result.height) {
                result = size;
            }
        }
        return result;
    }

    /**
     * The host is ignored here, unlike cwac-camera, which keeps picture heights within the host's
     * device-profile limits.
     */
    public static Camera.Size getLargestPictureSize(SimpleCameraHost host, Camera.Parameters parameters) {
        Camera.Size result = null;
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            if (result == null || size.width * size.height > result.width * result.height) {
                result = size;
            }
        }
        return result;
    }
}
