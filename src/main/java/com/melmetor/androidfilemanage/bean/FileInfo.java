/*
 * Holds one row as FileDaoUtil.queryAll reads it back: the path is the absolute path the table is
 * keyed on, and the size is File.length at the time the file was chosen.
 */
package com.melmetor.androidfilemanage.bean;

/**
 * A chosen file: name, full path and size in bytes.
 */
public class FileInfo {
    private String fileName;
    private String filePath;
    private long fileSize;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
