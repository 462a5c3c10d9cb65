/*
 * Launches the camera app to take a photo into a new JPEG file under AppLog.photoDir. It stores
 * that File on the activity, starts the capture with request code 3 and closes the activity's
 * popup window.
 */
package com.prisazo.nj58tax;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.prisazo.nj58tax.util.AppLog;

import java.io.File;

class IdentityCameraClickListener implements View.OnClickListener {

    final IdentityInfoActivity activity;

    IdentityCameraClickListener(IdentityInfoActivity activity) {
        this.activity = activity;        
    }

    @Override
    public void onClick(View v) {
        // take a picture with the camera app.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The name is the current time in milliseconds, so each tap targets a fresh file.
        String fileName = System.currentTimeMillis() + ".jpg";
        String filePath = AppLog.photoDir + "/" + fileName;

        AppLog.logInfo(this, "photo path: " + filePath);

        // The File is set on the activity before the camera starts, so the activity holds the
        // output path when the result comes back.
        activity.photoFile = new File(filePath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(activity.photoFile));
        activity.startActivityForResult(intent, 3);
        activity.popupWindow.dismiss();
    }
}
