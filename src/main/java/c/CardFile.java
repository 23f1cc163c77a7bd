package c;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * A file or folder on the memory card by its path, such as "/c/dir/name" (folders end in '/').
 */
public final class CardFile {
    private String path;

    public CardFile(String path) {
        this.path = path;
    }

    /**
     * The roots as "/" + root, such as "/c/".
     */
    public static String[] listRoots() {
        return names(FileSystemRegistry.listRoots(), "/");
    }

    /**
     * The folder's entries; subfolders end in '/'.
     */
    public String[] list() {
        try {
            FileConnection folder = (FileConnection) Connector.open("file://" + path, Connector.READ);
            Enumeration list = folder.list();
            folder.close();
            return names(list, "");
        } catch (IOException ex) {
            System.out.println("ex = " + ex);
            return new String[0];
        }
    }

    private static String[] names(Enumeration list, String prefix) {
        Vector names = new Vector();
        while (list.hasMoreElements()) {
            names.addElement(prefix + list.nextElement());
        }
        String[] result = new String[names.size()];
        names.copyInto(result);
        return result;
    }

    /**
     * Deletes the file; true when done.
     */
    public boolean delete() {
        try {
            FileConnection file = (FileConnection) Connector.open("file://" + path);
            file.delete();
            file.close();
            return true;
        } catch (Exception ex) {
            System.out.println("ex = " + ex);
            return false;
        }
    }

    /**
     * Renames the file to the name that newPath ends in, in the same folder; true when done.
     */
    public boolean rename(String newPath) {
        try {
            FileConnection file = (FileConnection) Connector.open("file://" + path);
            file.rename(newPath.substring(newPath.lastIndexOf('/') + 1));
            file.close();
            return true;
        } catch (Exception ex) {
            System.out.println("ex = " + ex);
            return false;
        }
    }

    /**
     * Copies the file to dest, a new file, partSize bytes at a time; true when done (false where
     * dest exists already).
     */
    public boolean copyTo(String dest, int partSize) {
        try {
            FileConnection file = (FileConnection) Connector.open("file://" + dest);
            file.create();
            OutputStream out = file.openOutputStream();
            file.close();
            InputStream in = Connector.openInputStream("file://" + path);
            copy(in, out, -1, partSize, null);
            in.close();
            out.close();
            return true;
        } catch (Exception ex) {
            System.out.println("ex = " + ex);
            return false;
        }
    }

    /**
     * The file's size in bytes.
     */
    public long size() {
        try {
            FileConnection file = (FileConnection) Connector.open("file://" + path, Connector.READ);
            long size = file.fileSize();
            file.close();
            return size;
        } catch (IOException ex) {
            System.out.println("ex = " + ex);
            return 0;
        }
    }

    /**
     * Opens the file at path for writing from its start, creating it or emptying it.
     */
    static OutputStream create(String path) throws IOException {
        FileConnection file = (FileConnection) Connector.open("file://" + path);
        if (file.exists()) {
            file.truncate(0);
        } else {
            file.create();
        }
        OutputStream out = file.openOutputStream();
        file.close();
        return out;
    }

    /**
     * Copies length bytes from in to out (all that is left when length is negative), partSize
     * bytes at a time, moving the progress screen by the bytes copied; stops early when the
     * progress screen's job was cancelled.
     */
    static void copy(InputStream in, OutputStream out, long length, int partSize, ProgressScreen progress) throws IOException {
        byte[] part = new byte[partSize];
        long done = 0;
        int n;
        while (length < 0 || done < length) {
            if (progress != null && progress.cancelled) {
                return;
            }
            n = in.read(part, 0, length < 0 ? partSize : (int) Math.min(partSize, length - done));
            if (n == -1) {
                return;
            }
            out.write(part, 0, n);
            done += n;
            if (progress != null) {
                progress.setValue((int) done);
            }
        }
    }
}
