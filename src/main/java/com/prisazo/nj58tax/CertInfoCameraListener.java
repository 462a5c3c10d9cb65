/*
 * Starts the camera so that it writes its photo to a new file under AppLog.photoDir, then closes
 * the image popup.
 */
package com.prisazo.nj58tax;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.prisazo.nj58tax.util.AppLog;

import java.io.File;

class CertInfoCameraListener implements View.OnClickListener {
	
	final CertInfoActivity activity;
	
	CertInfoCameraListener(CertInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		
		// The current time in milliseconds gives each capture its own name; for example, a clock
		// reading of 12345 gives 12345.jpg.
		String name = System.currentTimeMillis() + ".jpg";
		String path = AppLog.photoDir + "/" + name;
		
		AppLog.logInfo(this, "photo path: " + path);
		// photoFile is kept on the activity so that later steps can find and rename the capture;
		// request code 3 marks this result.
		this.activity.photoFile = new File(path);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, 
				Uri.fromFile(this.activity.photoFile));
		this.activity.startActivityForResult(intent, 3);
		this.activity.imagePopup.dismiss();
	}
}
