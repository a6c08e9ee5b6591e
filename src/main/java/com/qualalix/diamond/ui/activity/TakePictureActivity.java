/*
 * Shows a camera fragment with a shutter button. Once a photo is taken, it starts the activity
 * named by the TARGET extra, passes the photo path, then closes itself.
 */
package com.qualalix.diamond.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.qualalix.diamond.R;
import com.qualalix.diamond.constant.Params;
import com.qualalix.diamond.ui.fragment.MyCameraFragment;
import com.qualalix.diamond.utils.ActivitySwitcher;

/**
 * 拍照, 完成后把照片路径交给target页面
 */
public class TakePictureActivity extends BaseActivity {

    private String target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_picture);

        // The launching intent must carry extras, with TARGET holding the fully qualified class
        // name of an Activity. SHOW_FRAME defaults to true, which shows the overlay frame.
        Bundle extras = getIntent().getExtras();
        target = extras.getString(Params.TARGET);
        boolean showFrame = extras.getBoolean(Params.SHOW_FRAME, true);
        findViewById(R.id.frame).setVisibility(showFrame ? View.VISIBLE : View.GONE);

        final MyCameraFragment cameraFragment = new MyCameraFragment();
        getFragmentManager().beginTransaction().add(R.id.camera_container, cameraFragment).commit();

        findViewById(R.id.shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraFragment.takePicture();
            }
        });
    }

    public void onTakePicture(final String path) {
        // Switching to the UI thread lets this method be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString(Params.PICTURE_URL, path);
                    // asSubclass throws ClassCastException if the named class is not an Activity.
                    // A missing class only prints a stack trace.
                    ActivitySwitcher.pushDefault(TakePictureActivity.this, Class.forName(target).asSubclass(Activity.class), bundle);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // Runs whether or not the target opened, so this screen never stays open after a
                // capture.
                finish();
            }
        });
    }
}
