/*
 * Callbacks for a file download's start and cancellation, and for its completion with a result
 * code and file name.
 */
package unnamed;

import android.content.Context;

public interface FileDownloadListener {
    void onFileDownloadStarted();

    void onFileDownloadCancel();

    void onFileDownloadComplete(Integer result, Context ctx, String fileName);
}
