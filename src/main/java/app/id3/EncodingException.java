/*
 * Thrown when UTF-16 text starts with a byte order mark that is not recognised.
 */
package app.id3;

public final class EncodingException extends TagException {
    
    public EncodingException(String string) {
        super(string);
    }
    
}
