/*
 * Lets the user edit a nickname passed in as oldNickName. Save returns the edited text as
 * newNickName with RESULT_OK; the back image finishes without setting a result, so the caller sees
 * RESULT_CANCELED.
 */
package com.prisazo.nj58tax;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

public class NickNameEditActivity extends Activity implements View.OnClickListener{

	ImageView headerLeftImage;
	Button saveButton;
	EditText nickNameEdit;
	
	/**
	 * Pre-fills the edit box with the nickname received from the caller.
	 */
	private void setupViews(String nickName) {
		this.saveButton = (Button)findViewById(R.id.btn_nickname_edit_save);
		this.saveButton.setOnClickListener(this);
		this.headerLeftImage = (ImageView)this.findViewById(R.id.nickname_edit_header_left_img);
		this.headerLeftImage.setOnClickListener(this);
		
		this.nickNameEdit = (EditText)findViewById(R.id.nickname_edit_box);		
		this.nickNameEdit.setText(nickName);		
	}

	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.nickname_edit_header_left_img){
			
			finish();
		}else if(v.getId() == R.id.btn_nickname_edit_save){
			
			Bundle nickNameBunlde = new Bundle();
			// The text is returned exactly as typed, including an empty string.
			String newNickName = nickNameEdit.getEditableText().toString();   				
			nickNameBunlde.putString("newNickName", newNickName);	
			Intent intent = new Intent();
			intent.putExtras(nickNameBunlde);
			// The result must be set before finish so it reaches the caller's onActivityResult.
			NickNameEditActivity.this.setResult(RESULT_OK, intent);
			finish();			
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nickname_edit_activity);

		Intent mainIntent =getIntent(); 	
		String nickName = mainIntent.getStringExtra("oldNickName");		
		
		setupViews(nickName);
	}
}
