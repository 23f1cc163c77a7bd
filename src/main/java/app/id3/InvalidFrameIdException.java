/*
 * Unchecked exception, thrown by TextFrame when a frame id lacks the T prefix.
 */
package app.id3;

public final class InvalidFrameIdException extends IllegalArgumentException {
    
    public InvalidFrameIdException() {
    }
    
    public InvalidFrameIdException(String string) {
        super(string);
    }
    
}
