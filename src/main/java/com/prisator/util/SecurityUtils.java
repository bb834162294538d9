package com.prisator.util;

import android.util.Base64;

import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {
    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";

    /**
     * Returns the Base64 HMAC-SHA1 of data under key; any failure, including a null argument, is
     * rethrown as SignatureException.
     */
    public static String hmac(String data, String key) throws SignatureException {
        String result;
        try {
            // get an hmac key from raw key bytes
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), HMAC_SHA1_ALGORITHM);

            // get an hmac_sha1 mac instance and initialize with the signing key
            Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
            mac.init(signingKey);

            // compute the hmac on input data bytes
            byte[] resultBytes = mac.doFinal(data.getBytes());
            // DEFAULT adds a trailing newline; the trim on return strips it, leaving the 28
            // characters for a 20-byte digest.
            result = Base64.encodeToString(resultBytes, Base64.DEFAULT);
        } catch (Exception e) {
            throw new SignatureException(e);
        }
        return result.trim();
    }
}
