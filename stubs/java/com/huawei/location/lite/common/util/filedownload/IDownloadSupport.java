// Stand-in for the Huawei location SDK's download-support callback (no registry serves the SDK):
// asked whether a file offered for download should be fetched.
package com.huawei.location.lite.common.util.filedownload;

public interface IDownloadSupport {
    boolean isSupportDownloadFile(DownLoadFileBean bean);
}
