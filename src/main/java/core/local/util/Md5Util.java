/*
 * Returns the MD5 digest of a string as lowercase hex, or an empty string if the platform has no
 * MD5 provider.
 */
package core.local.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        String hexDigest = "";
        try {
            MessageDigest digest = MessageDigest.getInstance(MD5);
            // getBytes uses the platform's default charset, so the digest of non-ASCII text
            // depends on it; a null s throws NullPointerException.
            digest.update(s.getBytes());
            byte[] digestBytes = digest.digest();
            int digestLen = digestBytes.length;
            StringBuilder hexDigestBuilder = new StringBuilder();
            int i = 0;
            while (i < digestLen) {
                // Masking gives 0 to 255; for example, byte -1 becomes 255, which is "ff".
                int digestByte = 0xFF & digestBytes[i];
                String hex = Integer.toHexString(digestByte);
                // Pads one-digit values, so 10 becomes "0a" and the 16 digest bytes always give 32
                // characters.
                if (hex.length() == 1) {
                    hexDigestBuilder.append('0');
                    hexDigestBuilder.append(hex);
                } else
                    hexDigestBuilder.append(hex);
                ++i;
            }
            hexDigest = hexDigestBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return  hexDigest;
    }
}
