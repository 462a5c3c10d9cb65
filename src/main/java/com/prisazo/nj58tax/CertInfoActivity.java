/*
 * Certificate screen that shows and submits either the boss or the accountant form. Calls to
 * ServiceApi are fire-and-forget: each one is followed by a delayed empty message on the
 * main-looper handler, 1 after a submit, 2 after a token request, and uploadType after an upload.
 * CertInfoHandler processes those messages two seconds later. A photo is picked through a popup,
 * saved or reused as photoFile, and an upload token is requested before uploadPhoto runs. The
 * service is bound in onCreate and unbound in onDestroy, and certData is shared by bindCertData,
 * fillCertData and submit.
 */
package com.prisazo.nj58tax;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisazo.nj58tax.remote.StateHolder;
import com.prisazo.nj58tax.service.ServiceApi;
import com.prisazo.nj58tax.util.AppLog;
import com.prisazo.nj58tax.util.ImageFileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Certificate form whose layout depends on AppLog.userRole: 1 shows the boss (yyzz) fields and any
 * other value shows the accountant (kjz) fields. A photo is sent by first requesting an upload
 * token and then uploading. Submit saves certData and sends it.
 */
public class CertInfoActivity extends Activity implements View.OnClickListener
{
	Button accountantPhotoButton;
	Button bossPhotoButton;
	TextView accountantPhotoState;
	TextView bossPhotoState;
	
	EditText accountantSnEdit;
	EditText accountantAreaEdit;
	EditText bossSnEdit;
	EditText bossAreaEdit;
	
	Button submitButton;
	ImageView headerLeftImg;
	PopupWindow imagePopup;
	
	ScrollView accountantSettings;
	ScrollView bossSettings;
	
	/**
	 * Created empty in onCreate. It is read by bindCertData and filled by fillCertData before each
	 * save.
	 */
	StateHolder certData;
	/**
	 * Photo file saved from a gallery pick and given to uploadPhoto.
	 */
	File photoFile;
	ArrayList uploadTokens;
	ProgressDialog progressDialog;
	/**
	 * Photo reference copied into cert.photo. submit requires it to be at least 16 characters, and
	 * null counts as length 0.
	 */
	String photoData;
	/**
	 * 3 for the accountant photo button and 4 for the boss photo button. uploadPhoto sends it as
	 * the delayed message code.
	 */
	private int uploadType;
	/**
	 * Read from the "lastLoginAccount" intent extra, so it is null when the extra is absent. It
	 * becomes cert.mobile.
	 */
	String lastLoginAccount;
	
	ServiceApi serviceClient;
	/**
	 * Receives the delayed message codes on the UI thread.
	 */
	Handler handler = new CertInfoHandler(this, Looper.getMainLooper());
	
	/**
	 * Bound in onCreate and released in onDestroy, so the binding spans the whole life of the
	 * activity.
	 */
	private ServiceConnection serviceConnection = new CertInfoServiceConnection(this);
	
	void dismissDialog(ProgressDialog dialog)
	{
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}

	/**
	 * Wires the shared views, then fills the active form from stateHolder.cert. The fields are
	 * locked only when sn and area are each longer than 1 character and photo is longer than 7.
	 * Then checkState 0 shows "checking" and checkState 1 shows "passed", both with submit
	 * disabled. Any other state leaves the form editable. For example, sn "AB", area "X" and any
	 * photo leave it editable, because area has length 1.
	 */
	void bindCertData(StateHolder stateHolder) {
		accountantSettings = (ScrollView) findViewById(R.id.cert_info_accountant_settings_container);
        bossSettings = (ScrollView) findViewById(R.id.cert_info_boss_settings_container);
        submitButton = (Button) findViewById(R.id.cert_info_btn_submit);
        submitButton.setOnClickListener(this);
        headerLeftImg = (ImageView) findViewById(R.id.cert_info_header_left_img);
        headerLeftImg.setOnClickListener(this);
        // Only the chosen container's fields are looked up. The other mode's fields stay null, so
        // later code must pass the same userRole.
        if (AppLog.userRole == 1) {
        	bossSettings.setVisibility(View.VISIBLE);
        	accountantSettings.setVisibility(View.GONE);
        	
        	bossSnEdit = (EditText) findViewById(R.id.cert_info_boss_settings_certsn_item_edit);
        	bossAreaEdit = (EditText) findViewById(R.id.cert_info_boss_settings_regarea_item_edit);
        	bossSnEdit.setText(stateHolder.cert.sn);
        	bossAreaEdit.setText(stateHolder.cert.area);
        	bossPhotoButton = (Button) findViewById(R.id.cert_info_boss_settings_photo_yyzz_item_btn);
        	bossPhotoButton.setOnClickListener(this);
        	bossPhotoState = (TextView) findViewById(R.id.cert_info_boss_settings_photo_yyzz_item_state);
        	// Null checks come first so the length() calls that follow cannot throw.
        	if (stateHolder.cert.sn != null
    				&& stateHolder.cert.area != null
    				&& stateHolder.cert.photo != null
    				&& stateHolder.cert.sn.length() > 1
    				&& stateHolder.cert.area.length() > 1
    				&& stateHolder.cert.photo.length() > 7
    				) {
    			if (stateHolder.cert.checkState == 0) {
    				bossSnEdit.setEnabled(false);
    				bossAreaEdit.setEnabled(false);
    				bossPhotoButton.setEnabled(false);
    				bossPhotoButton.setText(R.string.cert_info_photo_upload_state_uploaded);
    				bossPhotoState.setVisibility(View.GONE);
    				
    				submitButton.setEnabled(false);
    				submitButton.setText(R.string.cert_info_btn_checking);
    			} else if (stateHolder.cert.checkState == 1) {
    				bossSnEdit.setEnabled(false);
    				bossAreaEdit.setEnabled(false);
    				bossPhotoButton.setEnabled(false);
    				bossPhotoButton.setText(R.string.cert_info_photo_upload_state_uploaded);
    				bossPhotoState.setVisibility(View.GONE);
    				
    				submitButton.setEnabled(false);
    				submitButton.setText(R.string.cert_info_btn_checkpass);
    			}
    		}
        } else {
        	bossSettings.setVisibility(View.GONE);
        	accountantSettings.setVisibility(View.VISIBLE);
        	
        	accountantSnEdit = (EditText) findViewById(R.id.cert_info_sn_item_edit);
        	accountantAreaEdit = (EditText) findViewById(R.id.cert_info_accountant_settings_certarea_item_edit);
        	accountantSnEdit.setText(stateHolder.cert.sn);
        	accountantAreaEdit.setText(stateHolder.cert.area);
        	accountantPhotoButton = (Button) findViewById(R.id.cert_info_accoutant_settings_photo_kjz_item_btn);
        	accountantPhotoButton.setOnClickListener(this);
        	accountantPhotoState = (TextView) findViewById(R.id.cert_info_accountant_settings_photo_kjz_item_state);
        	AppLog.logDebug(this, "cert check state => " + stateHolder.cert.checkState);
        	if (stateHolder.cert.sn != null 
    				&& stateHolder.cert.area != null 
    				&& stateHolder.cert.photo != null 
    				&& stateHolder.cert.sn.length() > 1
    				&& stateHolder.cert.area.length() > 1
    				&& stateHolder.cert.photo.length() > 7
    				) {
    			if (stateHolder.cert.checkState == 0) {
    				accountantSnEdit.setEnabled(false);
    				accountantAreaEdit.setEnabled(false);
    				accountantPhotoButton.setEnabled(false);
    				accountantPhotoButton.setText(R.string.cert_info_photo_upload_state_uploaded);
    				accountantPhotoState.setVisibility(View.GONE);
    				
    				submitButton.setEnabled(false);
    				submitButton.setText(R.string.cert_info_btn_checking);
    			} else if (stateHolder.cert.checkState == 1) {
    				accountantSnEdit.setEnabled(false);
    				accountantAreaEdit.setEnabled(false);
    				accountantPhotoButton.setEnabled(false);
    				accountantPhotoButton.setText(R.string.cert_info_photo_upload_state_uploaded);
    				accountantPhotoState.setVisibility(View.GONE);
    				
    				submitButton.setEnabled(false);
    				submitButton.setText(R.string.cert_info_btn_checkpass);
    			}
    		}
        }
	}

	/**
	 * Starts the upload and, two seconds later, sends uploadType (3 or 4) to the handler. The
	 * delay is fixed and is not tied to the upload finishing.
	 */
	void uploadPhoto(File photoFile, String token)
	{
		serviceClient.uploadFile(photoFile, token);
		handler.sendEmptyMessageDelayed(this.uploadType, 2000L);
	}
	
	/**
	 * Returns the shown dialog; submit stores it in progressDialog so it can be closed later.
	 */
	private ProgressDialog showProgressDialog()
	{
		String message = getResources().getString(R.string.personal_info_progress_dialog_msg);
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(message);
		pd.setIndeterminate(false);
		pd.show();
		return pd;
	}

	/**
	 * Copies the form into certData. userRole must match the one bindCertData used, or the edit
	 * fields read here are null.
	 */
	final void fillCertData(int userRole) {
		// Set on every submit; null when the intent carried no account extra.
		certData.cert.mobile = lastLoginAccount;
		certData.cert.photo = photoData;
		certData.cert.roleType = userRole;
		if (userRole == 1) {
			certData.cert.sn = bossSnEdit.getEditableText().toString();
			certData.cert.area = bossAreaEdit.getEditableText().toString();
		} else {
			certData.cert.sn = accountantSnEdit.getEditableText().toString();
			certData.cert.area = accountantAreaEdit.getEditableText().toString();
		}
	}

	/**
	 * Checks area first, then sn, then photo, and shows only the first failure. For example, area
	 * "A" with sn "123" fails on sn, because 3 < 4. When all checks pass, submit is disabled, a
	 * progress dialog opens, the record and the info are saved from the same certData, and message
	 * 1 follows after 2 s.
	 */
	private void submit(int userRole) {
		if (userRole == 1) {
			String snText = bossSnEdit.getEditableText().toString();
			String areaText = bossAreaEdit.getEditableText().toString();
			// toString() on the editable text gives a String, so only photoData can be null here.
			int photoTextLen = photoData == null ? 0 : photoData.length();
			int snTextLen = snText == null ? 0 : snText.length();
			int areaTextLen = areaText == null ? 0 : areaText.length();
			if (areaTextLen < 1) {
				showErrorDialog(R.string.dialog_validity_title_err,
						R.string.dialog_validity_msg_yyzzarea);
			} else if (snTextLen < 4) {
				showErrorDialog(R.string.dialog_validity_title_err,
						R.string.dialog_validity_msg_yyzznum);
			} else if (photoTextLen < 16) {
				showErrorDialog(R.string.dialog_validity_title_err,
						R.string.dialog_validity_msg_yyzzphoto);
			} else {
				fillCertData(userRole);
				// Disabled before the saves so a second tap cannot send the same data twice while
				// the first send is pending.
				submitButton.setEnabled(false);
				progressDialog = showProgressDialog();
				// The record is saved before the info. Both calls read certData as it was just
				// filled.
				serviceClient.saveCertRecord(certData);
				serviceClient.saveCertInfo(certData);
				handler.sendEmptyMessageDelayed(1, 2000L);
			}
		} else {
			String snText = accountantSnEdit.getEditableText().toString();
			String areaText = accountantAreaEdit.getEditableText().toString();
			int photoTextLen = photoData == null ? 0 : photoData.length();
			int snTextLen = snText == null ? 0 : snText.length();
			int areaTextLen = areaText == null ? 0 : areaText.length();
			if (areaTextLen < 1) {
				showErrorDialog(R.string.dialog_validity_title_err,
						R.string.dialog_validity_msg_kjzarea);
			} else if (snTextLen < 4) {
				showErrorDialog(R.string.dialog_validity_title_err,
						R.string.dialog_validity_msg_kjznum);
			} else if (photoTextLen < 16) {
				showErrorDialog(R.string.dialog_validity_title_err,
						R.string.dialog_validity_msg_kjzphoto);
			} else {
				fillCertData(userRole);
				submitButton.setEnabled(false);
				progressDialog = showProgressDialog();
				serviceClient.saveCertRecord(certData);
				AppLog.logDebug(this, "cert into update => area is " + certData.cert.area);
				AppLog.logDebug(this, "cert into update => num is " + certData.cert.sn);
				AppLog.logDebug(this, "cert into update => photo is " + certData.cert.photo);
				serviceClient.saveCertInfo(certData);
				handler.sendEmptyMessageDelayed(1, 2000L);
			}
		}
	}

	/**
	 * Shows a determinate dialog scaled 0 to 100 with the percent formatted into the message. For
	 * example, 0 gives the message with "0" and an empty bar.
	 */
	private ProgressDialog showUploadProgress(int percent)
	{
		AppLog.logDebug(this, "upload progress: " + percent);
		String message = getResources().getString(R.string.cert_info_progress_dialog_msg);
		ProgressDialog pd = new ProgressDialog(this);
		// The string resource must contain an integer format placeholder for the percent.
		pd.setMessage(String.format(message, new Object[] { Integer.valueOf(percent) }));
		pd.setIndeterminate(false);
		pd.setMax(100);
		pd.setProgress(percent);
		pd.show();
		return pd;
	}
	
	/**
	 * 在不需要软键盘时，实现收起软键盘
	 */
	public void hideKeyboard(){
		// Without a focused view there is no window token, so the keyboard is left alone.
		if(getCurrentFocus()!=null){
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
			hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Shows the three-line photo menu at the bottom of the active form's container. -1 and -2 are
	 * MATCH_PARENT width and WRAP_CONTENT height, and gravity 81 is BOTTOM | CENTER_HORIZONTAL. If
	 * the container for this role was never looked up, nothing is shown.
	 */
	void showImagePopup(int userRole)
	{
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View layout = layoutInflater.inflate(R.layout.popup_image_menu, null);
		Resources resources = getResources();
		imagePopup = new PopupWindow(layout, -1, -2);
		// Focusable, outside-touchable and a background drawable together let a tap outside close
		// the popup.
		imagePopup.setFocusable(true);
		imagePopup.setOutsideTouchable(true);
		imagePopup.setBackgroundDrawable(resources.getDrawable(R.drawable.item_bg));
		imagePopup.setOnDismissListener(new CertInfoPopupDismissListener(this));
		View line1View = layout.findViewById(R.id.image_popup_line1);
		View line2View = layout.findViewById(R.id.image_popup_line2);
		View line3View = layout.findViewById(R.id.image_popup_line3);
		line1View.setOnClickListener(new CertInfoCameraListener(this));
		line2View.setOnClickListener(new PopupLine2Listener(this));
		line3View.setOnClickListener(new CertInfoCancelListener(this));
		if (userRole == 1) {
			if (bossSettings != null) {
				imagePopup.showAtLocation(bossSettings, 81, 0, 0);
			}
		} else {
			if (accountantSettings != null)
				imagePopup.showAtLocation(accountantSettings, 81, 0, 0);
		}
	}
	
	/**
	 * The view is given focus first because showSoftInput acts on the focused view.
	 */
	public void showSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		view.requestFocus();
		imm.showSoftInput(view, 0);
	}
	
	/**
	 * One-button dialog used for the validation messages in submit.
	 */
	protected void showErrorDialog(int titleResId, int messageResId)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(messageResId);
        alertDialogBuilder.setTitle(titleResId);

        alertDialogBuilder.setPositiveButton(R.string.dialog_validity_err_ok, new CertInfoDismissListener(this));

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
	}

	/**
	 * Only RESULT_OK results are handled. Code 1 rebinds the form, code 2 takes a gallery image,
	 * and code 3 uploads photoFile as it is already set. Any other code is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLog.logInfo(this, "onActivityResult => ");
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Calls data.getExtras() directly, so a result for code 1 must carry an Intent.
				if (data.getExtras() != null) {
					bindCertData(certData);
				}
				break;
			case 2:
				if (data != null) {
					// The picked image is decoded from its content Uri and re-saved as a JPEG
					// under AppLog.photoDir, named after the current time in milliseconds.
					Uri photoUri = data.getData();
					AppLog.logDebug(this,
							"photo from gallery is: " + photoUri.toString());
					try {
						InputStream imageStream = getContentResolver()
								.openInputStream(photoUri);
						Bitmap galleryBitmap = BitmapFactory
								.decodeStream(imageStream);
						imageStream.close();
						String photoFileName = System.currentTimeMillis()
								+ ".jpg";
						String photoPath = AppLog.photoDir + photoFileName;
						photoFile = new File(photoPath);
						ImageFileUtils.saveBitmapToFile(photoFile,
								galleryBitmap);
						AppLog.logInfo(this,
								"photo path: " + photoFile.getAbsolutePath());
						// The progress dialog starts at 0 before the token request. Message 2
						// reaches the handler two seconds later.
						progressDialog = showUploadProgress(0);
						serviceClient.requestUploadToken();
						handler.sendEmptyMessageDelayed(2, 2000);
					} catch (Exception e) {
						AppLog.logError(this,
								"get bitmap from gallery error: " + e.getMessage());
						Toast.makeText(getApplicationContext(), R.string.toast_err_upload_file,
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 3:
				// Uses photoFile without rebuilding it, so that field must already point at the
				// captured image.
				progressDialog = showUploadProgress(0);
				serviceClient.requestUploadToken();
				handler.sendEmptyMessageDelayed(2, 2000);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View clickedView) {
		// The back header closes the screen. Submit uses the current userRole, and each photo
		// button records its uploadType before the popup opens so the later upload message can
		// tell the two photos apart.
		if (clickedView.getId() == R.id.cert_info_header_left_img) {
			finish();
		} else if (clickedView.getId() == R.id.cert_info_btn_submit) {
			submit(AppLog.userRole);
			return;
		} else if (clickedView.getId() == R.id.cert_info_accoutant_settings_photo_kjz_item_btn) {
			hideKeyboard();
			// 3 marks the accountant (kjz) photo.
			this.uploadType = 3;
			showImagePopup(AppLog.userRole);
		} else if (clickedView.getId() == R.id.cert_info_boss_settings_photo_yyzz_item_btn) {
			hideKeyboard();
			// 4 marks the boss (yyzz) photo.
			this.uploadType = 4;
			showImagePopup(AppLog.userRole);
		}
	}

	@Override
	public void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		// Feature 1 is Window.FEATURE_NO_TITLE, requested before setContentView.
		requestWindowFeature(1);
		setContentView(R.layout.cert_info_activity);
		Intent localIntent = getIntent();
		lastLoginAccount = localIntent.getStringExtra("lastLoginAccount");
		// Starts empty, so the first bindCertData shows blank fields that stay editable.
		certData = new StateHolder();
    	// Connection callbacks are delivered later on the main thread, so bindCertData below runs
    	// before any service reply arrives.
    	bindService(new Intent("com.prisazo.nj58tax.service.MainService").setPackage("com.prisazo.nj58tax"), serviceConnection, 1);
    	bindCertData(certData);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the bindService in onCreate.
		unbindService(serviceConnection);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
}
