/*
 * Counts how many times a character occurs in a string.
 */
package app.id3;

/**
 * A class to hold string searching utility methods
 */
public final class StringCounter {
    
    /**
     * Returns a number of occurances of a given character in a String
     */
    public static int countChar(String str, char ch) {
        // Starts at -1 because the loop increments once before the first search; "a/b/c" with '/'
        // gives 2.
        int count = -1;
        // Work out count
        int i = -1;
        do
            count++;
        while ((i = str.indexOf(ch, i + 1)) != -1);
        return count;
    }
    
}
