// Stand-in for the Huawei location SDK's file access info (no registry serves the SDK): the
// version of a file offered for download.
package com.huawei.location.lite.common.util.filedownload;

public class FileAccessInfo {
    private final String version;

    public FileAccessInfo(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
