/*
 * Reads activity.imagePopup once, when the listener is built, so that popup must already exist
 * before this listener is made.
 */
package com.prisazo.nj58tax;

/**
 * The gallery line of the certificate screen's image popup; works as PopupSecondItemListener.
 */
class PopupLine2Listener extends PopupSecondItemListener {

    PopupLine2Listener(CertInfoActivity activity) {
        super(activity, activity.imagePopup);
    }
}
