/*
 * Orders file-name strings held in Vectors, using an in-place exchange sort and a pass that
 * regroups names by recognised extension. groupByExtension collects names into per-extension
 * vectors through extensionIndex. It then refills the caller's vector group by group, with
 * unrecognised names last.
 */
package app.id3;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A class to hold utility methods for keeping and sorting files in vectors
 */
public abstract class StringVectors {
    
    /**
     * Sorts the strings of the vector in ascending order, in place
     */
    public static void sortStrings (Vector v) {
        // Compares each position with every later one and swaps when the later string is smaller,
        // O(n²); compareTo is case-sensitive, so ["b","a","C"] ends as ["C","a","b"].
        for (int i = 0; i < v.size(); i++) {
            for (int j = i + 1; j < v.size(); j++) {
                String sj, si;
                try {
                    sj = (String)v.elementAt(j);
                    si = (String)v.elementAt(i);
                } catch (ClassCastException ex) { throw new IllegalArgumentException("Vector contains non-String elements"); }
                
                if (sj.compareTo(si) < 0) {
                    v.setElementAt(sj, i);
                    v.setElementAt(si, j);
                }
            }
        }
    }
    
    /**
     * Groups strings contained in the specified vector by their file extensions in the order specified by supportedExts array
     *
     * @param fileList A vector of strings to group
     * @param supportedExts A list of recognised (supported) extensions
     * @param sort Specifies whether to sort strings alphabetically
     * @return An array of ints specifying the number of elements of each group in the reordered vector. Their order is specified by supportedExts
     */
    public static int[] groupByExtension(Vector fileList, String[] supportedExts, boolean sort) {
        int[] count = new int[supportedExts.length];
        Vector other = new Vector();
        // Group files by extensions
        Vector[] groups = new Vector[supportedExts.length];
        Enumeration e = fileList.elements();
        while (e.hasMoreElements()) {
            String curFile;
            int i;
            try {
                // Non-String elements raise IllegalArgumentException before fileList is cleared,
                // so the list is left unchanged.
                if ((i = extensionIndex(curFile = (String)e.nextElement(), supportedExts)) == -1) {
                    other.addElement(curFile);
                    continue;
                }
                // Group vectors are created only for extensions that occur.
                if (groups[i] == null)
                    groups[i] = new Vector();
                groups[i].addElement(curFile);
            } catch (ClassCastException ex) { throw new IllegalArgumentException("Vector contains non-String elements"); }
        }
        // For example, ["a.mp3","b.txt","c.MP3","d.ogg"] with extensions ["ogg","mp3"] becomes
        // d.ogg, a.mp3, c.MP3, b.txt, and the result is [1, 2]; unrecognised names are not
        // counted.
        fileList.removeAllElements();
        for (int i = 0; i < groups.length; i++) {
            if (groups[i] == null) {
                count[i] = 0;
                continue;
            }
            if (sort)
                sortStrings(groups[i]);
            count[i] = groups[i].size();
            Enumeration ge = groups[i].elements();
            while (ge.hasMoreElements())
                fileList.addElement(ge.nextElement());
        }
        if (sort)
            sortStrings(other);
        e = other.elements();
        while (e.hasMoreElements())
            fileList.addElement(e.nextElement());
        return count;
    }
    
    private static int extensionIndex(String fileName, String[] allowedExtensions) {
        if (allowedExtensions == null) return -1;
        
        int extLength;
        // A trailing dot gives length 0 and returns -1; a name without a dot is compared whole,
        // since lastIndexOf returns -1. "song.Mp3" yields "Mp3", which is matched ignoring case.
        if ((extLength = fileName.length() - fileName.lastIndexOf('.') - 1) < 1)
            return -1;
        String ext = fileName.substring(fileName.length() - extLength, fileName.length());
        return Lookup.indexOfIgnoreCase(ext, allowedExtensions);
    }
    
}
