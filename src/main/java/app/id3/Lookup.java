/*
 * Linear searches over arrays: exact byte membership, plus case-insensitive position or membership
 * of a string.
 */
package app.id3;

/**
 * A class to hold simple lookup methods
 */
public abstract class Lookup {
    
    /**
     * Returns true if the specified variable is found in the specified byte array, false otherwise
     */
    public static boolean containsByte(byte key, byte[] arr) {
        for (int i = 0; i < arr.length; i++)
            if (key == arr[i])
                return true;
        return false;
    }
    
    /**
     * Returns the index of the first String in the specified array that equals the value specified, ignoring case
     */
    public static int indexOfIgnoreCase(String key, String[] arr) {
        // A null key or array fails fast with a message; a null element inside the array would
        // still throw.
        if (key == null || arr == null)
            throw new NullPointerException("Neither searched entry nor array can be null");
        
        for (int i = 0; i < arr.length; i++)
            if (arr[i].equalsIgnoreCase(key))
                return i;
        return -1;
    }
    
    /**
     * Returns true if specified array of Strings contains a String that is equal to the specified one, ignoring case. False otherwise
     */
    public static boolean containsIgnoreCase(String key, String[] arr) {
        // A null key matches nothing and returns false, since equalsIgnoreCase(null) is false.
        for (int i = 0; i < arr.length; i++)
            if (arr[i].equalsIgnoreCase(key))
                return true;
        return false;
    }
    
}
