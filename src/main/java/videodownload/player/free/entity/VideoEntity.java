/*
 * Describes one completed video: its source url, the local path kept in fileName, size and domain
 * as strings, and an isCheck flag. Equality goes by fileName alone. createAdEntity builds a
 * placeholder whose fileName is AD_NAME.
 */
package videodownload.player.free.entity;

public class VideoEntity {
    public static final String AD_NAME = "default-1";

    /**
     * url
     */
    private String url;
    /**
     * 观看本地路径
     */
    private String fileName;
    /**
     * 检查状态
     */
    private boolean isCheck;
    /**
     * 文件大小
     */
    private String fileSize;
    /**
     * 域名
     */
    private String domain;

    public VideoEntity() {
    }

    public VideoEntity(String url, String fileName, String fileSize, String domain) {
        this.url = url;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.domain = domain;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String filePath) {
        this.fileName = filePath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }


    public static VideoEntity createAdEntity(){
        // The literal matches AD_NAME, and url, size and domain are empty. The placeholder
        // therefore equals any other entity whose file name has that same value.
        return new VideoEntity("", "default-1","","");
    }

    @Override
    public int hashCode() {
        // AD_NAME is a non-null constant, so this branch is always taken and every instance gets
        // the same hash. Hash-based collections then tell entities apart only through equals.
        if(AD_NAME != null) {
            return AD_NAME.hashCode();
        }

        return super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // A null or non-VideoEntity argument falls back to identity comparison.
        if(o == null || !(o instanceof VideoEntity)) {
            return super.equals(o);
        }
        // Compares file names only; url, size, domain and isCheck are ignored, so two records for
        // the same path are equal.
        return getFileName() != null && getFileName().equals(((VideoEntity)o).getFileName());
    }

}
