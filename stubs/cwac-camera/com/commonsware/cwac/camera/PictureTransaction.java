/*
 * Stand-in for cwac-camera (see CameraFragment): one picture being taken for a host.
 */
package com.commonsware.cwac.camera;

public class PictureTransaction {

    final SimpleCameraHost host;

    public PictureTransaction(SimpleCameraHost host) {
        this.host = host;
    }
}
