// Stand-in for OkGo 3.x (com.lzy.okgo), which is not served.
package com.lzy.okgo.callback;

import android.os.Environment;
import android.os.SystemClock;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Saves the body to a file, reporting downloadProgress along the way. */
public abstract class FileCallback extends Callback<File> {
    private final String destDir;
    private final String destName;

    /** Into the download folder, named after the last part of the URL. */
    public FileCallback() {
        this(null, null);
    }

    public FileCallback(String destFileDir, String destFileName) {
        destDir = destFileDir;
        destName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        String dir = destDir != null ? destDir : new File(Environment.getExternalStorageDirectory(), "download").getPath();
        // Only the URL's last path segment is used, whereas OkGo's FileCallback first looks for a
        // name in the Content-Disposition header.
        String name = destName != null ? destName : response.request().url().pathSegments().get(response.request().url().pathSize() - 1);
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        long total = response.body().contentLength();
        long done = 0;
        long last = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                done += n;
                long now = SystemClock.uptimeMillis();
                if (now - last >= 100) {
                    last = now;
                    report(new Progress(done, total));
                }
            }
        }
        report(new Progress(done, total > 0 ? total : done));
        return file;
    }

    private void report(final Progress progress) {
        OkGo.getInstance().runOnMain(() -> downloadProgress(progress));
    }
}
