/*
 * Data holder filled by ResponseData.getGetIndexerResponse. It carries three version numbers and
 * three path strings, and it does no checking or comparison between them.
 */
package org.talvalio.piratebay.api.request.response;

public class GetIndexerResponse implements IResponse {
    private Integer version;
    private String basePath;
    private String libPath;
    private String localizationPath;
    /**
     * Like version and minStableVersion, this is a boxed Integer, so it is null when the payload
     * omits it. Comparing it as an int without a null check would throw.
     */
    private Integer currentStoreVersion;
    private Integer minStableVersion;

    public Integer getVersion() {
        return version;
    }

    public String getBasePath() {
        return basePath;
    }

    public String getLibPath() {
        return libPath;
    }

    public String getLocalizationPath() {
        return localizationPath;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public void setLibPath(String libPath) {
        this.libPath = libPath;
    }

    public void setLocalizationPath(String localizationPath) {
        this.localizationPath = localizationPath;
    }

    public Integer getCurrentStoreVersion() {
        return currentStoreVersion;
    }

    public void setCurrentStoreVersion(Integer currentStoreVersion) {
        this.currentStoreVersion = currentStoreVersion;
    }

    public Integer getMinStableVersion() {
        return minStableVersion;
    }

    public void setMinStableVersion(Integer minStableVersion) {
        this.minStableVersion = minStableVersion;
    }
}
