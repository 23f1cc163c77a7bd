/*
 * Unchecked exception, the base of the errors found in a tag's content.
 */
package app.id3;

public class TagException extends RuntimeException {
    
    public TagException(String string) {
        super(string);
    }
    
}
