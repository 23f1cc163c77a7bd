/*
 * Unchecked exception, thrown by Id3v2Tag.addFrame for a frame type it does not keep.
 */
package app.id3;

public final class UnsupportedFrameException extends TagException {
    
    public UnsupportedFrameException(String string) {
        super(string);
    }
    
}
