/*
 * Callbacks a download task uses to report why it failed.
 */
package com.welvatro.threepm.service.download;

public interface DownloadError {
    void onReadOnlyFileError();
    void onNoSpaceLeft();
    void onUndefinedError();
}
