/*
 * Holds one file entry: its name, full path, size and time, plus a checked flag for selection. All
 * fields are plain values set and read through the accessors.
 */
package valsazo.android.gtma.components.a_control;

public class DocPickFile {
    /**
     * Starts false; only setChecked changes it.
     */
    boolean checked;
    String fileName, pathName;
    long fileSize;
    long fileTime;

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getFileTime() {
        return fileTime;
    }

    public String getPathName() {
        return pathName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileTime(long fileTime) {
        this.fileTime = fileTime;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }
}
