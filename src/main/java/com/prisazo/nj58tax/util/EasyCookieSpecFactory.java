/*
 * Hands out a new EasyCookieSpec on every call, ignoring the params, for postJson's easy cookie
 * policy.
 */
package com.prisazo.nj58tax.util;

import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.params.HttpParams;

final class EasyCookieSpecFactory implements CookieSpecFactory {

    @Override
    public CookieSpec newInstance(HttpParams params) {
        return new EasyCookieSpec(this);
    }

}
