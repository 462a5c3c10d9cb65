/*
 * Runs IdentityInfoActivity's polling loops for saving identity data and uploading photos. Message
 * 1 waits on the identity save. Message 2 waits for upload tokens, renames the taken photo to the
 * name the service gives and starts its upload. Messages 3, 4 and 5 follow the portrait, front and
 * back uploads. Each pass reads mainService's info state, where 3 leads to a failure toast and 2
 * to the success path, and progress reposts the same message to activity.handler.
 */
package com.prisazo.nj58tax;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.prisazo.nj58tax.util.AppLog;

import java.io.File;

class IdentityInfoActivityHandler extends Handler {
	final IdentityInfoActivity activity;

	IdentityInfoActivityHandler(IdentityInfoActivity a, Looper l) {
		super(l);
		activity = a;
	}

	@Override
	public void handleMessage(Message msg) {
		// Message 1 is the result of the identity update; it polls again until the state is 2 or 3.
		if (msg.what == 1) {
			int state = activity.mainService.getInfoState();
			if (state == 3) {
				activity.dismissDialog(activity.progressDialog);
				Toast.makeText(activity.getApplicationContext(),
						R.string.toast_err_update_useridentityinfo,
						Toast.LENGTH_SHORT).show();
				
				// Only the failure path re-enables submit, since success closes the activity.
				activity.submitButton.setEnabled(true);
			} else if(state == 2){
				activity.dismissDialog(activity.progressDialog);
				Toast.makeText(activity.getApplicationContext(),
						R.string.toast_success_update_useridentityinfo,
						Toast.LENGTH_SHORT).show();
				activity.finish();
			} else {
				activity.handler.sendEmptyMessageDelayed(1, 1000);
			}
		}else if(msg.what == 2){ //load upload tokens
			int state = activity.mainService.getInfoState();
			if(state == 3){
				activity.dismissDialog(activity.progressDialog);
				Toast.makeText(activity.getApplicationContext(),
						R.string.toast_err_upload_file, Toast.LENGTH_SHORT)
						.show();
			}else if(state == 2){
				// Token 1 names the photo under AppLog.photoDir and is later stored as the saved
				// path. Token 0 goes to uploadPhoto along with the renamed file.
				activity.uploadTokens = activity.mainService.getUploadTokens();
				File f2 = new File(AppLog.photoDir + activity.uploadTokens.get(1));
				if (!activity.photoFile.renameTo(f2)) { // keep the photo; the upload needs the new name
					activity.dismissDialog(activity.progressDialog);
					Toast.makeText(activity.getApplicationContext(),
							R.string.toast_err_upload_file, Toast.LENGTH_SHORT)
							.show();
					// Returns without reposting, so the dialog is closed and no upload starts.
					return;
				}
				activity.photoFile.delete(); //delete the original photo file
				AppLog.logDebug(this,"rename file name: " + f2.getName());
				// go to upload
				activity.uploadPhoto(f2, activity.uploadTokens.get(0));
			}else{
				// Messages 1 and 2 re-poll on every unfinished state, once a second.
				activity.handler.sendEmptyMessageDelayed(2, 1000);
			}
		}else if(msg.what==3){
			int state = activity.mainService.getInfoState();
			if (state == 3) {
				activity.dismissDialog(activity.progressDialog);
				Toast.makeText(activity.getApplicationContext(),
						R.string.toast_err_upload_file, Toast.LENGTH_SHORT)
						.show();
			} else if (state == 2) {
				activity.dismissDialog(activity.progressDialog);
				activity.portraitPhotoButton.setText(R.string.identity_info_photo_reupload_btn);
				activity.portraitStateText.setText(R.string.identity_info_photo_upload_state_uploaded);
				// Set before collectIdentityInfo so that the record saved next carries the
				// uploaded portrait path.
				activity.portraitPath = activity.uploadTokens.get(1); // photo save path
				activity.collectIdentityInfo();
				activity.mainService.saveIdentityRecord(activity.identityInfo);
			} else if (state == 1) {
				activity.uploadTokens = activity.mainService.getUploadTokens();
				String format = activity.getResources().getString(
						R.string.identity_info_progress_dialog_msg);
				activity.progressDialog.setMessage(String.format(format,
						Integer.valueOf(activity.uploadTokens.get(2))));
				activity.handler.sendEmptyMessageDelayed(3, 500);
			}
		}else if(msg.what == 4 || msg.what == 5){ 
			int state = activity.mainService.getInfoState();
			if (state == 3) {
				activity.dismissDialog(activity.progressDialog);
				Toast.makeText(activity.getApplicationContext(),
						R.string.toast_err_upload_file, Toast.LENGTH_SHORT)
						.show();
			} else if (state == 2) {
				activity.dismissDialog(activity.progressDialog);
				(msg.what == 4 ? activity.frontPhotoButton : activity.backPhotoButton).setText(R.string.identity_info_photo_reupload_btn);
				(msg.what == 4 ? activity.frontStateText : activity.backStateText).setText(R.string.identity_info_photo_upload_state_uploaded);
				// Message 4 stores the front path and message 5 the back path, both from token 1,
				// so collectIdentityInfo picks up the right side.
				if (msg.what == 4) activity.frontPath = activity.uploadTokens.get(1); // photo save path
				else activity.backPath = activity.uploadTokens.get(1);
				activity.collectIdentityInfo();
				activity.mainService.saveIdentityRecord(activity.identityInfo);
			} else if (state == 1) {
				// Same flow as message 3, for the front (4) and back (5) photos.
				activity.uploadTokens = activity.mainService.getUploadTokens();
				String format = activity.getResources().getString(
						R.string.identity_info_progress_dialog_msg);
				activity.progressDialog.setMessage(String.format(format,
						Integer.valueOf(activity.uploadTokens.get(2))));
				// Reposts msg.what rather than a fixed code, so the front and back uploads each
				// keep their own loop.
				activity.handler.sendEmptyMessageDelayed(msg.what, 500);
			}
		}
	}

}
