package com.valtalix.mz;

/**
 * A cloud file's thumbnail to fetch: where it comes from (its URL), the row and file it belongs
 * to, and the name it is cached under for its memory type.
 */
public class ThumbnailEntity {
    private Long index;
    private int memoryType;
    private int fileType;
    private String filePath;
    private String fileName;
    private String realFileName;
    private String thumbnailUrl;

    public Long getIndex() { return index; }
    public void setIndex(Long index) { this.index = index; }
    public int getMemoryType() { return memoryType; }
    public void setMemoryType(int memoryType) { this.memoryType = memoryType; }
    public int getFileType() { return fileType; }
    public void setFileType(int fileType) { this.fileType = fileType; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public void setRealFileName(String realFileName) { this.realFileName = realFileName; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
}
