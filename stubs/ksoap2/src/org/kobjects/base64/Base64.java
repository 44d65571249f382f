// Stand-in for the kobjects Base64 class (served by no registry here), handing on to the JDK's
// MIME decoder, which also takes the line breaks that PostgreSQL's base64 has.
package org.kobjects.base64;

public class Base64 {

    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
