/*
 * Browser-compatible cookie spec whose validate only logs, replacing the base class's checks;
 * postJson registers it through EasyCookieSpecFactory under the policy name easy.
 */
package com.prisazo.nj58tax.util;

import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.impl.cookie.BrowserCompatSpec;

class EasyCookieSpec extends BrowserCompatSpec {

    final EasyCookieSpecFactory factory;

    EasyCookieSpec(EasyCookieSpecFactory owner) {
        factory = owner;
    }

    @Override
    public void validate(Cookie cookie, CookieOrigin origin) {
        AppLog.logInfo(JsonHttpClient.class.toString(), "custom validate");

        // cookies are accepted without validation
    }

}
