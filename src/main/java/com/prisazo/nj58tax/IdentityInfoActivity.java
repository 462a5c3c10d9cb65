/*
 * Edits and submits a user's identity details (name, gender, ID number) and ID photos through a
 * ServiceApi that stays bound from onCreate to onDestroy. Each photo button records a target code
 * in photoTarget and opens a popup menu. Camera or gallery results come back through
 * onActivityResult, which shows upload progress, requests an upload token and schedules message 2.
 * Submitting validates the fields, copies them into the single StateHolder through
 * collectIdentityInfo, calls two save methods and schedules message 1. None of the service calls
 * are awaited; the delayed messages on handler carry each step on.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisazo.nj58tax.remote.StateHolder;
import com.prisazo.nj58tax.service.ServiceApi;
import com.prisazo.nj58tax.util.AppLog;
import com.prisazo.nj58tax.util.ImageFileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class IdentityInfoActivity extends Activity implements View.OnClickListener {

	RelativeLayout headerContainer;
	ImageView leftImage;
	EditText nameEdit;
	EditText genderEdit;
	EditText idNumEdit;
	/**
	 * Taken from the intent in onCreate and copied into identity.mobile when submitting; null if
	 * the extra is absent.
	 */
	String lastLoginAccount;
	
	Button submitButton;
	Button portraitPhotoButton;
	Button frontPhotoButton;
	Button backPhotoButton;
	TextView portraitStateText;
	TextView frontStateText;
	TextView backStateText;
	
	PopupWindow popupWindow;
	/**
	 * 3 for the portrait, 4 for the front and 5 for the back photo, set by onClick. uploadPhoto
	 * sends it as the message code.
	 */
	private int photoTarget;
	
	/**
	 * Set by the gallery branch to the rewritten JPEG file. The camera branch (case 3) leaves it
	 * as it was.
	 */
	File photoFile;
	
	//upload attachments
	String portraitPath;
	/**
	 * collectIdentityInfo copies these as they stand, so an unset path goes out as null.
	 */
	String backPath;
	String frontPath;
	
	ArrayList<String> uploadTokens;
	
	/**
	 * The one StateHolder created in onCreate, which is displayed, filled by collectIdentityInfo
	 * and handed to the service.
	 */
	StateHolder identityInfo;
	
	/**
	 * Shared by the upload progress and submit dialogs, so each new dialog replaces the reference
	 * to the previous one.
	 */
	ProgressDialog progressDialog;
	
	ServiceApi mainService;
	
	/**
	 * Receives message 1 after a submit, 2 after a token request, and 3 to 5 (photoTarget) after
	 * an upload, all on the main looper.
	 */
	Handler handler = new IdentityInfoActivityHandler(this, Looper.getMainLooper());
	
    private ServiceConnection serviceConnection = new IdentityInfoServiceConnection(this);

	/**
	 * Builds a new dialog on every call rather than updating an existing one; the progress is
	 * logged, then shown both in the text and as a value out of 100.
	 */
	private ProgressDialog showUploadProgress(int progress) {
		AppLog.logDebug(this, "upload progress: " + progress);
		
		ProgressDialog progressDialog = new ProgressDialog(this);
		// The progress integer is substituted into the format specifier of the string resource.
		progressDialog.setMessage(String.format(
				getResources().getString(R.string.identity_info_progress_dialog_msg),progress));	
		progressDialog.setIndeterminate(false);
		progressDialog.setMax(100);
		progressDialog.setProgress(progress);
		progressDialog.show();
		return progressDialog;
	}
	
	void dismissDialog(ProgressDialog dlg) {
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
	}
	
	/**
	 * Binds the views and listeners, then fills the three fields. The form is locked only when
	 * name is longer than 1 character, icid longer than 10 and photoHand longer than 7, all
	 * non-null, and nameCheck is 0 or 1. For example, name "Li", an 18-character icid, a
	 * 20-character photoHand and nameCheck 1 lock the form with the pass label. A name of "L"
	 * leaves it editable, and so does any other nameCheck value.
	 */
	void showIdentityInfo(StateHolder si) {
		headerContainer = (RelativeLayout) this.findViewById(R.id.identity_info_container);
		
		nameEdit = (EditText) this.findViewById(R.id.identity_info_name_item_edit);
		genderEdit = (EditText) this.findViewById(R.id.identity_info_gender_item_edit);
		idNumEdit = (EditText) this.findViewById(R.id.identity_info_idnum_item_edit);
		nameEdit.setText(si.identity.name);
		genderEdit.setText(si.identity.gender);
		idNumEdit.setText(si.identity.icid);
		
		submitButton = (Button) this.findViewById(R.id.identity_info_btn_submit);
		submitButton.setOnClickListener(this);
		leftImage = (ImageView) this.findViewById(R.id.identity_info_header_left_img);
		leftImage.setOnClickListener(this);
		
		portraitPhotoButton = (Button) this.findViewById(R.id.identity_info_photo_idcardportrait_item_btn);
		portraitPhotoButton.setOnClickListener(this);
		frontPhotoButton = (Button) this.findViewById(R.id.identity_info_photo_idcardfront_item_btn);
		frontPhotoButton.setOnClickListener(this);
		backPhotoButton = (Button) this.findViewById(R.id.identity_info_photo_idcardback_item_btn);
		backPhotoButton.setOnClickListener(this);
		
		portraitStateText = (TextView) this.findViewById(R.id.identity_info_photo_idcardportrait_item_state);
		backStateText = (TextView) this.findViewById(R.id.identity_info_photo_idcardback_item_state);
		frontStateText = (TextView) this.findViewById(R.id.identity_info_photo_idcardfront_item_state);
		
		// Any missing or too-short value skips both locking branches, so every field and button
		// stays editable.
		if (si.identity.name == null
				|| si.identity.icid == null
				|| si.identity.photoHand == null
				|| si.identity.name.length() <= 1
				|| si.identity.icid.length() <= 10
				|| si.identity.photoHand.length() <= 7) {
			
			//nothing to do
			
		} else if (si.identity.nameCheck == 0) {
			//Disable those who are already checked
			nameEdit.setEnabled(false);
			idNumEdit.setEnabled(false);
			portraitPhotoButton.setEnabled(false);
			portraitPhotoButton.setText(R.string.identity_info_photo_upload_state_uploaded);
			portraitStateText.setVisibility(View.GONE);
			
			// Locked records cannot be resubmitted. The two branches differ only in the label on
			// the submit button, and gender and the front and back photo buttons stay enabled in
			// both.
			submitButton.setEnabled(false);
			submitButton.setText(R.string.identity_info_btn_checking);

		} else if (si.identity.nameCheck == 1) {
			//Disable those who are already checked
			nameEdit.setEnabled(false);
			idNumEdit.setEnabled(false);
			portraitPhotoButton.setEnabled(false);
			portraitPhotoButton.setText(R.string.identity_info_photo_upload_state_uploaded);
			portraitStateText.setVisibility(View.GONE);
			
			submitButton.setEnabled(false);
			submitButton.setText(R.string.identity_info_btn_checkpass);
		}
		
	}
	
	/**
	 * The upload is not awaited. photoTarget is sent two seconds later, so a photo button has to
	 * have set it, or the default 0 is sent.
	 */
	void uploadPhoto(File file, String token) {
    	mainService.uploadFile(file, token);
		this.handler.sendEmptyMessageDelayed(this.photoTarget, 2000);
	}
	
	/**
	 * Overwrites the holder's fields with the current text and the three path fields, including
	 * nulls.
	 */
	final void collectIdentityInfo() {
		identityInfo.identity.mobile = lastLoginAccount;
		identityInfo.identity.name = nameEdit.getEditableText().toString();
		identityInfo.identity.gender = genderEdit.getEditableText().toString();
		identityInfo.identity.icid = idNumEdit.getEditableText().toString();
		
		identityInfo.identity.photoHand = this.portraitPath;
		identityInfo.identity.frontPath = this.frontPath;
		identityInfo.identity.backPath = this.backPath;
	}
	
	/**
	 * Checks in order, and the first failure shows an alert and returns: a non-empty name, an ID
	 * number of exactly 15 or 18 characters, and a portrait path of at least 16 characters. For
	 * example, a 17-character ID number fails at the second check, while an 18-character one moves
	 * on to the portrait check.
	 */
	private void validateAndSubmit() {
		int nameLength = nameEdit.getEditableText().toString().length();
		int idNumLength = idNumEdit.getEditableText().toString().length();
		// A null path counts as length 0, so it fails the 16-character check.
		int portraitLength = this.portraitPath == null ? 0 : this.portraitPath.length();		
		if (nameLength < 1) {
			showValidationError(R.string.dialog_validity_title_err, R.string.dialog_validity_msg_name);
			return;
		} else if (idNumLength != 15 && idNumLength != 18) {
			showValidationError(R.string.dialog_validity_title_err, R.string.dialog_validity_msg_idcardnum);
			return;
		} else if (portraitLength < 16) {
			showValidationError(R.string.dialog_validity_title_err, R.string.dialog_validity_msg_idcardphotoportrait);
			return;
		}

		collectIdentityInfo();
		// Disabled before the service calls so a second tap cannot send the record again; this
		// method does not re-enable it.
		submitButton.setEnabled(false);
		
		progressDialog = showSubmitDialog();
		mainService.saveIdentityRecord(identityInfo);
		mainService.saveIdentityInfo(identityInfo);
		// Both save calls return without waiting, and message 1 two seconds later handles what
		// follows.
		handler.sendEmptyMessageDelayed(1, 2000);
	}
	
	private ProgressDialog showSubmitDialog() {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.personal_info_progress_dialog_msg));	
		progressDialog.setIndeterminate(false);
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * Inflates a three-row menu: the first row gets the camera listener, the second its own
	 * listener, and the third closes the menu. The popup is shown only when headerContainer is
	 * set, which happens in showIdentityInfo, and it is anchored at the bottom, centred.
	 */
	void showPhotoPopup() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // 引入窗口配置文件
        View view = inflater.inflate(R.layout.popup_image_menu, null,false);
        Resources res = this.getResources();
        
        // 创建PopupWindow对象
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        // 设切置PopupWindow  
        popupWindow.setFocusable(true);// 获取焦点
        popupWindow.setOutsideTouchable(true); // 设置允许在外点击消失
        // On older Android versions, a PopupWindow needs a background drawable for outside touches
        // to dismiss it.
        popupWindow.setBackgroundDrawable(res.getDrawable(R.drawable.item_bg));

        
        popupWindow.setOnDismissListener(new IdentityInfoDismissListener(this));
        // 按钮事件
        View line1 = (View) view.findViewById(R.id.image_popup_line1);
        View line2 = (View) view.findViewById(R.id.image_popup_line2);
        View line3 = (View) view.findViewById(R.id.image_popup_line3);

        line1.setOnClickListener(new IdentityCameraClickListener(this));// 添加按钮事件
        line2.setOnClickListener(new PopupSecondItemListener(this));
        line3.setOnClickListener(new IdentityPopupCloseListener(this));
        
        if(headerContainer!=null) {
            // 显示窗口
            popupWindow.showAtLocation(headerContainer,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
        }		
	}
	
	/**
	 * Shows a modal alert with a single positive button whose listener receives this activity.
	 */
	protected void showValidationError(int title, int msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton(R.string.dialog_validity_err_ok,
				new IdentityDialogDismissListener(this));
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Does nothing when no view has focus; otherwise it hides the keyboard using the focused
	 * view's window token. It runs before the photo popup opens.
	 */
	public void hideKeyboard() {
		if (this.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLog.logInfo(this, "onActivityResult => ");

		if (resultCode == RESULT_OK) {
			switch(requestCode) {
			case 1:
				Bundle extras = data.getExtras();
				if (extras != null) {
					showIdentityInfo(identityInfo);
				}
				break;
			// The gallery image is decoded and rewritten under AppLog.photoDir as a millisecond
			// count plus ".jpg". A failure is logged and shown as an upload error, and no
			// progress dialog is shown, because the dialog comes after the save.
			case 2:
				if (data!= null) {
					Uri originalUri = data.getData();
					AppLog.logDebug(this, "photo from gallery is: " + originalUri.toString()); 
					try {
						InputStream input = this.getContentResolver().openInputStream(originalUri);
						Bitmap bits = BitmapFactory.decodeStream(input);
						input.close();
						String destPhotoPath = System.currentTimeMillis() + ".jpg";
						String finalPhotoPath = AppLog.photoDir + destPhotoPath;
						photoFile = new File(finalPhotoPath);
						ImageFileUtils.saveBitmapToFile(photoFile, bits);
						AppLog.logInfo(this, "photo path: " + photoFile.getAbsolutePath());
						
						// A progress dialog at 0 percent is shown while the token is requested,
						// and message 2 follows two seconds later.
						this.progressDialog = showUploadProgress(0);
						this.mainService.requestUploadToken();
						this.handler.sendEmptyMessageDelayed(2, 2000);
						
					} catch (Exception _e) {
						AppLog.logError(this, "get bitmap from gallery error: " + _e.getMessage());
						Toast.makeText(getApplicationContext(), R.string.toast_err_upload_file,
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 3:
				// Same steps as the end of case 2, but with no file saved here, so photoFile is
				// not changed.
				this.progressDialog = showUploadProgress(0);
				this.mainService.requestUploadToken();
				this.handler.sendEmptyMessageDelayed(2, 2000);
				break;
			}
		}
	}
	
	/**
	 * The header image closes the screen and submit validates. Each photo button hides the
	 * keyboard, sets its target code and opens the menu.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.identity_info_header_left_img) {
			this.finish();
		} else if (v.getId() == R.id.identity_info_btn_submit) {
			this.validateAndSubmit();
		} else if (v.getId() == R.id.identity_info_photo_idcardportrait_item_btn) {
			this.hideKeyboard();
			this.photoTarget = 3;
			this.showPhotoPopup();
		} else if (v.getId() == R.id.identity_info_photo_idcardfront_item_btn) {
			this.hideKeyboard();
			this.photoTarget = 4;
			this.showPhotoPopup();
		} else if (v.getId() == R.id.identity_info_photo_idcardback_item_btn) {
			this.hideKeyboard();
			this.photoTarget = 5;
			this.showPhotoPopup();
		}		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Has to precede setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.identity_info_activity);
		
		lastLoginAccount = getIntent().getStringExtra("lastLoginAccount");

		this.identityInfo = new StateHolder();
		
		// bindService returns before the connection is made; the calls to mainService here come
		// from later clicks and activity results.
		bindService(new Intent("com.prisazo.nj58tax.service.MainService").setPackage("com.prisazo.nj58tax"), serviceConnection, BIND_AUTO_CREATE);
		// Runs on the freshly created holder, so identityInfo.identity has to be non-null at this
		// point.
		showIdentityInfo(identityInfo);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the bind in onCreate, so the service stays bound while the activity is
		// paused.
		unbindService(serviceConnection);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Requests focus first, because showSoftInput acts on the view that holds focus.
	 */
	public void showSoftKeyboard(View view) {
		InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
		view.requestFocus();
		keyboard.showSoftInput(view, 0);
	}
}
