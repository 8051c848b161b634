/*
 * Describes one locally found file; no constructor takes values, so every field is set through its
 * setter, and selected is a flag carried alongside the file data that starts false.
 */
package com.lanvevan.tracker.model;

/**
 * A downloaded report file, built by the app from the download folder.
 */
public class DownloadFileEntry {
    private String fileName;
    private String absolutePath;
    /**
     * createtime and fileSize are stored as given, with no unit conversion; both read 0 until set.
     */
    private long createtime;
    private long fileSize;
    private boolean selected;

    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getAbsolutePath() { return absolutePath; }
    public void setAbsolutePath(String absolutePath) { this.absolutePath = absolutePath; }
    public long getCreatetime() { return createtime; }
    public void setCreatetime(long createtime) { this.createtime = createtime; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    /**
     * The boolean getter uses the get prefix, so callers look for getSelected, not isSelected.
     */
    public boolean getSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
