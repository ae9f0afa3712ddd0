// Stand-in for update-app (com.vector.update_app), which is not served.
package com.vector.update_app;

import java.io.File;
import java.util.Map;

/** The app's own HTTP client, through which the update check asks and downloads. */
public interface HttpManager {
    void asyncGet(String url, Map<String, String> params, Callback callBack);

    void asyncPost(String url, Map<String, String> params, Callback callBack);

    void download(String url, String path, String fileName, FileCallback callback);

    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }

    interface FileCallback {
        /** progress: 0 to 1 of total bytes. */
        void onProgress(float progress, long total);

        void onBefore();

        void onResponse(File file);

        void onError(String error);
    }
}
