/*
 * Stand-in for CommonsWare's cwac-camera library, which is not served here: only the members the
 * app's MyCameraFragment and TakePictureActivity call. There is no lens: takePicture() opens the
 * host's android.hardware.Camera for its parameters, makes a plain JPEG of the size the host picks
 * and hands it to the host's saveImage.
 */
package com.commonsware.cwac.camera;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;

public class CameraFragment extends Fragment {

    private SimpleCameraHost host;

    public void setHost(SimpleCameraHost host) {
        this.host = host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View preview = new View(getActivity());
        preview.setBackgroundColor(Color.BLACK);
        return preview;
    }

    /**
     * This stub always returns false, and autoFocus does nothing; cwac-camera reports and drives
     * the real camera's focus.
     */
    public boolean isAutoFocusAvailable() {
        return false;
    }

    public void autoFocus() {
    }

    public void lockToLandscape(boolean enable) {
        getActivity().setRequestedOrientation(enable ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * This stub saves a plain gray JPEG of the size the host picks; cwac-camera captures a real
     * photo.
     */
    public void takePicture() {
        Camera camera = Camera.open();
        try {
            PictureTransaction xact = new PictureTransaction(host);
            Camera.Size size = host.getPictureSize(xact, camera.getParameters());
            Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.GRAY);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            host.saveImage(xact, jpeg.toByteArray());
        } finally {
            camera.release();
        }
    }
}
