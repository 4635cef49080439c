/*
 * Holds the summary of one folder: its name and path, an optional picture path, a total file count
 * and separate dwg, word, excel, pdf, txt, ppt and compress counts. Nothing here computes these
 * values; they arrive through the setters, and toString builds the folder's display label.
 */
package valsazo.android.gtma.components.a_control;

public class DocPickDir {
    /**
     * The per-kind counts are kept apart from fileCount, which is the only count toString shows;
     * no code here makes them add up.
     */
    int dwgCount, wordCount, excelCount, pdfCount, txtCount, pptCount, compressCount;
    int fileCount;
    String dirName, pathName;
    /**
     * A non-null value switches the counting word in toString.
     */
    String imgPathname;

    public int getCompressCount() {
        return compressCount;
    }

    public String getDirName() {
        return dirName;
    }

    public int getDwgCount() {
        return dwgCount;
    }

    public int getExcelCount() {
        return excelCount;
    }

    public int getFileCount() {
        return fileCount;
    }

    public String getImgPathname() {
        return imgPathname;
    }

    public String getPathName() {
        return pathName;
    }

    public int getPdfCount() {
        return pdfCount;
    }

    public int getPptCount() {
        return pptCount;
    }

    public int getTxtCount() {
        return txtCount;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setCompressCount(int compressCount) {
        this.compressCount = compressCount;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public void setDwgCount(int dwgCount) {
        this.dwgCount = dwgCount;
    }

    public void setExcelCount(int excelCount) {
        this.excelCount = excelCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public void setImgPathname(String imgPathname) {
        this.imgPathname = imgPathname;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }

    public void setPdfCount(int pdfCount) {
        this.pdfCount = pdfCount;
    }

    public void setPptCount(int pptCount) {
        this.pptCount = pptCount;
    }

    public void setTxtCount(int txtCount) {
        this.txtCount = txtCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    @Override
    public String toString() {
        // Example: name "DCIM", 12 files and a set picture path give "DCIM  (共 12 张)"; with no
        // picture path the ending is " 个)". Two spaces separate the name from the count.
        return dirName + "  (共 " + fileCount + ((imgPathname == null) ? " 个)" : " 张)");
    }
}
