/*
 * Stand-in for cwac-camera (see CameraFragment): decides where and at which size a picture is
 * saved, and writes it.
 */
package com.commonsware.cwac.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SimpleCameraHost {

    private final Context context;

    public SimpleCameraHost(Context context) {
        this.context = context;
    }

    /**
     * This stub saves under the app's own external pictures folder; cwac-camera defaults to the
     * shared public pictures folder.
     */
    protected File getPhotoPath() {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return new File(folder, "Photo_" + System.currentTimeMillis() + ".jpg");
    }

    public Camera.Size getPictureSize(PictureTransaction xact, Camera.Parameters parameters) {
        return CameraUtils.getLargestPictureSize(this, parameters);
    }

    public boolean useSingleShotMode() {
        return false;
    }

    public void saveImage(PictureTransaction xact, byte[] image) {
        File photo = getPhotoPath();
        photo.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(photo);
            out.write(image);
            out.close();
        } catch (IOException e) {
            throw new RuntimeException("cannot save " + photo, e);
        }
    }

    public static class Builder {

        private final SimpleCameraHost host;

        public Builder(SimpleCameraHost host) {
            this.host = host;
        }

        public SimpleCameraHost build() {
            return host;
        }
    }
}
