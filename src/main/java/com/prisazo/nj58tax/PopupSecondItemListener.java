/*
 * Opens the system image picker over external media with startActivityForResult, then dismisses
 * the popup. The chosen image comes back to the activity's onActivityResult with request code 2.
 * The activity and popup are fixed when the listener is built.
 */
package com.prisazo.nj58tax;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The second line of popup_image_menu: picks an image from the gallery. Request code 2 brings the
 * result back to the activity.
 */
class PopupSecondItemListener implements View.OnClickListener {

    final Activity activity;
    final PopupWindow popup;

    PopupSecondItemListener(IdentityInfoActivity activity) {
        // Uses the popupWindow of IdentityInfoActivity, read when the listener is built.
        this(activity, activity.popupWindow);
    }

    PopupSecondItemListener(Activity activity, PopupWindow popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 2);
        popup.dismiss();
    }
}
