/*
 * Polls the bound service's info state and moves the certification screen on when a step finishes.
 * Each message kind, what 1 to 4, calls getInfoState(). A state of 3 ends that poll with an error
 * toast, and 2 runs the kind's success step. Kinds 1 and 2 retry any other value after a second,
 * while kinds 3 and 4 retry only on state 1, every 500 ms. The handler shares progressDialog,
 * photoFile, uploadTokens and photoData with the activity; kinds 3 and 4 read uploadTokens, which
 * getUploadTokens fills.
 */
package com.prisazo.nj58tax;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.prisazo.nj58tax.util.AppLog;

import java.io.File;

/**
 * Runs on the looper passed in; every branch calls serviceClient, so messages should be sent only
 * while the service is connected.
 */
class CertInfoHandler extends Handler {

	final CertInfoActivity activity;
	
	CertInfoHandler(CertInfoActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message _msg) {
		if (_msg.what == 1) {
			// poll to refresh certification bind state
			int state = this.activity.serviceClient.getInfoState();
			// On save failure the submit button is enabled again so the user can retry.
			if (state == 3) {
				this.activity.dismissDialog(this.activity.progressDialog);
				
				Toast toast = Toast.makeText(
					this.activity.getApplicationContext(), 
					R.string.toast_err_update_usercertinfo, 
					Toast.LENGTH_SHORT);
				toast.show();
				
				this.activity.submitButton.setEnabled(true);
			} else if (state == 2) {
				this.activity.dismissDialog(this.activity.progressDialog);
				
				Toast toast = Toast.makeText(
					this.activity.getApplicationContext(), 
					R.string.toast_success_update_usercertinfo, 
					Toast.LENGTH_SHORT);
				toast.show();
				
				this.activity.finish();
			} else {
				// Any other state checks again in 1000 ms.
				this.activity.handler.sendEmptyMessageDelayed(1, 1000);
			}
			
		} else if (_msg.what == 2) {
			// poll to refresh photo upload state
			int state = this.activity.serviceClient.getInfoState();
			if (state == 3) {
				this.activity.dismissDialog(this.activity.progressDialog);
				
				Toast toast = Toast.makeText(
					this.activity.getApplicationContext(), 
					R.string.toast_err_upload_file, 
					Toast.LENGTH_SHORT);
				toast.show();
			} else if (state == 2) {
				this.activity.uploadTokens = this.activity.serviceClient.getUploadTokens();
				// Token 1 is appended to photoDir with no slash added; for example, photoDir "/p"
				// and token "/a.jpg" give "/p/a.jpg".
				File f = new File(AppLog.photoDir + (String) this.activity.uploadTokens.get(1));
				if (!this.activity.photoFile.renameTo(f)) { // keep the photo; the upload needs the new name
					this.activity.dismissDialog(this.activity.progressDialog);
					Toast.makeText(this.activity.getApplicationContext(),
						R.string.toast_err_upload_file, Toast.LENGTH_SHORT).show();
					// If the rename fails, the upload is skipped and this poll ends.
					return;
				}
				this.activity.photoFile.delete();

				AppLog.logDebug(this, "rename file name: " + f.getName());
				// Token 0 is passed with the renamed file to start the upload.
				this.activity.uploadPhoto(f, (String) this.activity.uploadTokens.get(0));						
			} else {					
				this.activity.handler.sendEmptyMessageDelayed(2, 1000);
			}

		} else if (_msg.what == 3) {
			// poll upload progress for accountant, on UI thread				
			int state = this.activity.serviceClient.getInfoState();
			if (state == 3) {
				this.activity.dismissDialog(this.activity.progressDialog);
				
				Toast toast = Toast.makeText(
					this.activity.getApplicationContext(), 
					R.string.toast_err_upload_file, 
					Toast.LENGTH_SHORT);
				toast.show();
			} else if (state == 2) {
				this.activity.dismissDialog(this.activity.progressDialog);
				this.activity.accountantPhotoButton.setText(R.string.cert_info_photo_reupload_btn);
				this.activity.accountantPhotoState.setText(R.string.cert_info_photo_upload_state_uploaded);
				// The uploaded name from token 1 becomes photoData before certData is rebuilt for
				// the user's role and saved.
				this.activity.photoData = (String) this.activity.uploadTokens.get(1);

				this.activity.fillCertData(AppLog.userRole);
				this.activity.serviceClient.saveCertRecord(this.activity.certData);
			} else if (state == 1) {
				// On state 1, token 2 carries progress as a decimal string: for example, "40"
				// becomes 40 and is formatted into the dialog message. A non-numeric value throws
				// NumberFormatException.
				this.activity.uploadTokens = this.activity.serviceClient.getUploadTokens();
				this.activity.progressDialog.setMessage(String.format(
					this.activity.getResources().getString(
						R.string.cert_info_progress_dialog_msg), 
							Integer.valueOf((String) this.activity.uploadTokens.get(2))));

				// States other than 1, 2 and 3 stop this poll without closing the dialog.
				this.activity.handler.sendEmptyMessageDelayed(3, 500);
			}

		} else if (_msg.what == 4) {
			// poll upload progress for boss, on UI thread
			int state = this.activity.serviceClient.getInfoState();
			if (state == 3) {
				this.activity.dismissDialog(this.activity.progressDialog);
				
				Toast toast = Toast.makeText(
					this.activity.getApplicationContext(), 
					R.string.toast_err_upload_file, 
					Toast.LENGTH_SHORT);
				toast.show();
			} else if (state == 2) {
				this.activity.dismissDialog(this.activity.progressDialog);
				this.activity.bossPhotoButton.setText(R.string.cert_info_photo_reupload_btn);
				this.activity.bossPhotoState.setText(R.string.cert_info_photo_upload_state_uploaded);
				this.activity.photoData = (String) this.activity.uploadTokens.get(1);

				this.activity.fillCertData(AppLog.userRole);
				this.activity.serviceClient.saveCertRecord(this.activity.certData);
			} else if (state == 1) {
				this.activity.uploadTokens = this.activity.serviceClient.getUploadTokens();
				AppLog.logDebug(this, "upload progress..." + (String) this.activity.uploadTokens.get(2));
				// Same flow as kind 3, except that progress goes to the dialog's progress bar
				// rather than its message.
				this.activity.progressDialog.setProgress(Integer.valueOf((String) this.activity.uploadTokens.get(2)));
				
				this.activity.handler.sendEmptyMessageDelayed(4, 500);
			}

		}
	}
}
