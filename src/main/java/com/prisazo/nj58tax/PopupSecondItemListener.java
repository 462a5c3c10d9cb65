package com.prisazo.nj58tax;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * The second line of popup_image_menu: picks an image from the gallery. Request code 2 brings the
 * result back to the activity.
 */
class PopupSecondItemListener implements View.OnClickListener {

    final IdentityInfoActivity activity;

    PopupSecondItemListener(IdentityInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 2);
        activity.popupWindow.dismiss();
    }
}
