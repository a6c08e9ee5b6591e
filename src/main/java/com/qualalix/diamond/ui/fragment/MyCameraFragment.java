/*
 * Camera screen hosted by TakePictureActivity, built on the CWAC camera library. onAttach keeps
 * the activity, and onCreate, which runs after it, installs a CameraHost. That host saves each
 * shot as a JPEG with a fresh random name and then passes the file path back through
 * host.onTakePicture. Touching the preview asks for autofocus when the camera supports it.
 */
package com.qualalix.diamond.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.commonsware.cwac.camera.CameraFragment;
import com.commonsware.cwac.camera.CameraUtils;
import com.commonsware.cwac.camera.PictureTransaction;
import com.commonsware.cwac.camera.SimpleCameraHost;
import com.qualalix.diamond.App;
import com.qualalix.diamond.ui.activity.TakePictureActivity;
import com.qualalix.diamond.utils.CommonUtils;

import java.io.File;
import java.util.List;

public class MyCameraFragment extends CameraFragment {

    private TakePictureActivity host;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity;
        // onCreate relies on this field being set.
        host = (TakePictureActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SimpleCameraHost.Builder builder = new SimpleCameraHost.Builder(new CameraHost(host));
        setHost(builder.build());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isAutoFocusAvailable()) {
                    autoFocus();
                }
                // Returns true so every touch is consumed.
                return true;
            }
        });
        lockToLandscape(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    class CameraHost extends SimpleCameraHost {

        /**
         * Path of the latest photo: written in getPhotoPath and read in saveImage.
         */
        private String pictureFile;

        public CameraHost(Context _ctxt) {
            super(_ctxt);
        }

        @Override
        protected File getPhotoPath() {
            // Builds a new name for each shot from "p_", CommonUtils.getRandomString(8) and
            // ".jpg", inside the "diamond" folder.
            pictureFile = CommonUtils.createFolder(App.getContext(), null, "diamond") + File.separator + "p_" + CommonUtils.getRandomString(8) + ".jpg";
            return new File(pictureFile);
        }

        @Override
        public Camera.Size getPictureSize(PictureTransaction xact, Camera.Parameters parameters) {
            int wantedWidth = 1280;
            int wantedHeight = 960;
            CameraUtils.getSmallestPictureSize(parameters);
            List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
            // first supported size that fits within the wanted bounds
            for (Camera.Size s : sizes) {
                // The loop follows the order of getSupportedPictureSizes, so the first size that
                // fits is not necessarily the largest one that fits.
                if (s.width <= wantedWidth && s.height <= wantedHeight) {
                    return s;
                }
            }

            // Reached only when no supported size fits within 1280x960.
            return CameraUtils.getLargestPictureSize(this, parameters);
        }

        @Override
        public boolean useSingleShotMode() {
            return (true);
        }

        @Override
        public void saveImage(PictureTransaction xact, byte[] image) {
            super.saveImage(xact, image);
            // Runs after the superclass's save returns, so the activity receives the path of the
            // image that was just written.
            host.onTakePicture(pictureFile);
        }
    }

}
