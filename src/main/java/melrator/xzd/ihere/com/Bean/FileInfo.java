/*
 * Describes one file-list entry by name, path, a string directory flag and a selection flag.
 * setIsDirectory also derives the adapter's file type, and isAimFile checks the entry against the
 * adapter's supported suffixes.
 */
package melrator.xzd.ihere.com.Bean;

import java.io.Serializable;

import melrator.xzd.ihere.com.adapter.FileListAdapter;

public class FileInfo implements Serializable {

    private static final long serialVersionUID = 4887513160652300786L;
    String file_name;
    String file_path;
    String isDirectory;
    String select;

    /**
     * Derived only in setIsDirectory, so it stays null until that setter runs.
     */
    private FileListAdapter.FileType2 fileType;

    /**
     * Needs file_name and isDirectory to be set first. The suffix runs from the last dot and
     * includes the dot, so "a.tar.gz" gives ".gz". A name with no dot returns false before the
     * flag is read.
     */
    public boolean isAimFile() {
        if (file_name.lastIndexOf(".") < 0) {
            return false;
        } else {
            String suffix = file_name.substring(file_name.lastIndexOf("."));
            return isDirectory.equals("1") && FileListAdapter.supportedSuffixes.contains(suffix);
        }

    }

    public String getIsDirectory() {
        return isDirectory;
    }

    public void setIsDirectory(String isDirectory) {
        this.isDirectory = isDirectory;
        // "0" maps to DIRECTORY and any other value maps to FILE, so "1" gives FILE, which matches
        // the "1" test in isAimFile. A null argument throws here.
        fileType = isDirectory.equals("0") ? FileListAdapter.FileType2.DIRECTORY : FileListAdapter.FileType2.FILE;
    }

    public String getSelect() {
        return select;
    }

    public void setSelect(String select) {
        this.select = select;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }
}
