/*
 * Fetches images and files from an OSS bucket into local cache directories and uploads local files
 * to it. init builds the shared static client that every OSS call uses, so it must run first. Each
 * fetch resolves a cache path with fileInside, serves the cached copy if it exists, and otherwise
 * downloads asynchronously, streams the body to disk with inputstreamtofile, then loads or opens
 * the file; one image path instead uses a signed HTTP GET. Uploads name the object with uploadName
 * and report progress, success and failure through UploadListener.
 */
package com.melmetor.wanchang.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.melmetor.wanchang.APP;
import com.melmetor.wanchang.R;
import com.melmetor.wanchang.model.Msg;
import com.melmetor.wanchang.net.NetInfo;
import com.melmetor.wanchang.net.STSGetter;
import com.melmetor.wanchang.other.Constants;
import com.umeng.socialize.sina.helper.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.jetbrains.annotations.NotNull;

/**
 * All members are static, so callers use the class itself rather than INSTANCE.
 */
public enum  OssUtil {

    INSTANCE;

    /**
     * Read once when the class loads; every GetObjectRequest and PutObjectRequest here targets
     * this bucket.
     */
    static String bucketName = NetInfo.INSTANCE.getBUCKET_NAME();
    /**
     * Shared client, null until init runs; every OSS get and put in this class goes through it.
     */
    private static OSSClient oss;

    /**
     * Builds the client with STSGetter supplying credentials, 15-second connect and socket
     * timeouts, up to 100 concurrent requests and 2 retries after a failure. Calling it again
     * replaces the shared client for later calls.
     */
    public static void init() {
        STSGetter credentialProvider = new STSGetter();
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15000); // 连接超时时间
        conf.setSocketTimeout(15000); // Socket 超时时间
        conf.setMaxConcurrentRequest(100); // 最大并发请求数量
        conf.setMaxErrorRetry(2); // 失败后的最大重试次数
        oss = new OSSClient(APP.Companion.getInstance(), NetInfo.INSTANCE.getENDPOINT(), credentialProvider, conf);
    }

    /**
     * Shows an image: http URLs go straight to PictureUtil, and any other url is treated as an
     * object key and cached locally as thumb+url in the image directory.
     */
    public static void getImg(Context activity, String url, ImageView view) {

        LogUtil.e("tag", url);

        if (MyUtil.INSTANCE.isHttpUrl(url)){
            PictureUtil.loadImg(url,view);
            return;
        }

        MPathUtils.getInstance().getImagePath().getAbsolutePath();

        // The prefix goes on the first path segment, so key a/b.jpg caches at thumba/b.jpg, apart
        // from the bare-key files the other image methods use. A key that escapes the image
        // directory gives null and the call does nothing.
        File file = fileInside(MPathUtils.getInstance().getImagePath(), "thumb" + url);
        if (file == null) {
            return;
        }
        if (file.exists()) {
            // Posting to the view runs the load on the view's thread.
            view.post(()->{
                PictureUtil.loadImg(activity, file.getAbsolutePath(), view);
            });
            return;
        } else {
            // The empty file is made before the request starts, so a second call for the same url
            // sees it as existing and loads that path instead of sending another request.
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Grey placeholder shown while the download runs.
        view.setImageResource(R.color.text_grey);
        long timestamp = TimeManager.getInstance().getServiceTime();
        // Server time in milliseconds becomes seconds, the unit sent as timestamp and mixed into
        // the sign.
        timestamp = timestamp/1000;

        Request request = OkGo.get(NetInfo.INSTANCE.getOSS_PUB_IMG()).params("url", url);

        //gif图片过滤
        if (!url.toLowerCase().contains(".gif")) {
            // Only non-gif images get the chat style, so a gif url carries one parameter fewer,
            // which also changes the length summed below.
            request.params("style", "chat");
        }

        request.params("AccessToken", SpManager.Companion.getInstance().getAccessToken());
        request.params("timestamp", timestamp);

        // 签名中使用所有参数首个值的字节长度之和
        int length = 0;
        try {
            // Values are read before sign is added, so sign never counts itself. Example: url
            // a/b.jpg adds 7, style chat adds 4, a ten-digit timestamp adds 10, plus the token's
            // byte count. getBytes uses the default charset, so a non-ASCII character can count as
            // more than one byte.
            Iterator<List<String>> iterator = request.getParams().urlParamsMap.values().iterator();
            while (iterator.hasNext()) {
                List<String> next = iterator.next();
                if (next.isEmpty()) {
                    continue;
                }
                String s = next.get(0);
                length += s.getBytes().length;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The signature is the MD5 hex of the fixed prefix, the seconds timestamp, the method name
        // (GET for OkGo.get) and that length, e.g. prefix+seconds+GET+53 when length is 53.
        request.params("sign", MD5.hexdigest("szcy" + timestamp + request.getMethod().name() + length));

        // FileCallback writes the body to the same thumb+url path the placeholder holds, so a
        // later call finds the cached file.
        request.execute(new FileCallback(MPathUtils.getInstance().getImagePath().getAbsolutePath(), "thumb" + url) {
                    @Override
                    public void onSuccess(Response<File> response) {
                        PictureUtil.loadImg(activity, response.body().getAbsolutePath(), view);
                    }

                    @Override
                    public void onError(Response<File> response) {
                        // the placeholder goes, so the next call downloads again
                        file.delete();
                    }
                });
    }

    /**
     * Loads an avatar: http URLs go straight to PictureUtil; other keys come from the cache file
     * under their own name or, on a miss, from OSS. A failed get leaves the view unchanged and
     * reports nothing.
     */
    public static void getAvatarImg(String url, ImageView view) {
        if (MyUtil.INSTANCE.isHttpUrl(url)){
            PictureUtil.loadImg(url,view);
            return;
        }

        File file = fileInside(MPathUtils.getInstance().getImagePath(), url);
        if (file == null) {
            return;
        }
        if (file.exists()) {
            PictureUtil.loadImg(file, view);
            return;
        }

        GetObjectRequest get = new GetObjectRequest(bucketName, url);
        oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {

                // The file is written here in the callback, and only the image load is posted to
                // the view's thread.
                File file = new File(MPathUtils.getInstance().getImagePath(), url);
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // On a failed copy the partial file has already been deleted before the load below
                // runs.
                inputstreamtofile(result.getObjectContent(), file);
                view.post(()->{
                    PictureUtil.loadImg(file, view);
                });
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

            }
        });
    }

    /**
     * Opens a file message's attachment, with url naming both the object key and the cache file.
     * On a cache hit it records the local path on msg, saves msg and opens the file without
     * calling listener; only a download calls onSuccess with the absolute path.
     */
    public static void getFile(String url, Activity act, Msg msg, UploadListener listener) {

        try {
            File file = fileInside(MPathUtils.getInstance().getFilePath(), url);
            if (file == null) {
                listener.onFailure();
                return;
            }
            if (file.exists()) {
                msg.setAttribute(Constants.INSTANCE.getMSG_LOCAL_PATH(), file.getAbsolutePath());
                msg.setAttribute();
                MsgUtil.INSTANCE.insertMsg(msg);

                MFileUtils.openFile(file, act);
                return;
            }

            GetObjectRequest get = new GetObjectRequest(bucketName, url);
            oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                @Override
                public void onSuccess(GetObjectRequest request, GetObjectResult result) {

                    File file = new File(MPathUtils.getInstance().getFilePath(), url);
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed copy has already deleted the partial file, so a retry downloads
                    // again rather than opening a truncated one.
                    if (!inputstreamtofile(result.getObjectContent(), file)) {
                        listener.onFailure();
                        return;
                    }
                    MFileUtils.openFile(file, act);

                    listener.onSuccess(file.getAbsolutePath());
                }

                @Override
                public void onFailure(GetObjectRequest request, ClientException clientExcepion,
                                      ServiceException serviceException) {
                    listener.onFailure();
                }
            });

        } catch (Exception e) {
            // Catches errors from the synchronous part only; the callbacks run later, outside this
            // try.
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the url overload, but the object key ossName and the local name fileName
     * differ, and nothing is recorded on a message. A cache hit opens the file without calling
     * listener.
     */
    public static void getFile(String ossName, String fileName, Activity act, UploadListener listener) {
        try {
            File file = fileInside(MPathUtils.getInstance().getFilePath(), fileName);
            if (file == null) {
                listener.onFailure();
                return;
            }
            if (file.exists()) {
                MFileUtils.openFile(file, act);
                return;
            }

            GetObjectRequest get = new GetObjectRequest(bucketName, ossName);
            oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                @Override
                public void onSuccess(GetObjectRequest request, GetObjectResult result) {

                    File file = new File(MPathUtils.getInstance().getFilePath(), fileName);
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (!inputstreamtofile(result.getObjectContent(), file)) {
                        listener.onFailure();
                        return;
                    }
                    MFileUtils.openFile(file, act);

                    listener.onSuccess(file.getAbsolutePath());
                }

                @Override
                public void onFailure(GetObjectRequest request, ClientException clientExcepion,
                                      ServiceException serviceException) {
                    listener.onFailure();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full-size variant: caches under the bare key, makes no placeholder, and passes progressBar
     * to PictureUtil on both the cached and downloaded paths. A failed get does nothing.
     */
    public static void getImg(@NotNull Activity activity, String url, @NotNull ImageView view, @NotNull ProgressBar progressBar) {

        File file = fileInside(MPathUtils.getInstance().getImagePath(), url);
        if (file == null) {
            return;
        }
        if (file.exists()) {
            view.post(() -> {
                PictureUtil.loadImg(activity, file.getAbsolutePath(), view, progressBar);
            });
            return;
        }

        GetObjectRequest get = new GetObjectRequest(bucketName, url);
        oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {

                File file = new File(MPathUtils.getInstance().getImagePath(), url);
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The view is loaded only after the copy has finished.
                inputstreamtofile(result.getObjectContent(), file);
                view.post(() -> {
                    PictureUtil.loadImg(activity, file.getAbsolutePath(), view, progressBar);
                });
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

            }
        });
    }




    /**
     * Resolves name under base and returns it only if its canonical path lies inside base, else
     * null; an IOException also gives null. Example: base /d/img with a/b.jpg gives
     * /d/img/a/b.jpg, while ../x resolves to /d/x and gives null.
     */
    private static File fileInside(File base, String name) {
        File file = new File(base, name);
        try {
            String basePath = base.getCanonicalPath();
            // Appending the separator stops a sibling such as /d/imgs from passing the prefix test
            // for /d/img.
            if (file.getCanonicalPath().startsWith(basePath + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the stream into the file. A read or write that breaks deletes the partial file and
     * gives false.
     */
    public static boolean inputstreamtofile(InputStream ins, File file) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // Copies in 2048-byte chunks; read gives -1 at end of stream.
            byte[] buffer = new byte[2048];
            int length;
            while ((length = ins.read(buffer, 0, 2048)) != -1) {
                os.write(buffer, 0, length);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return false;
        } finally {
            // Both streams are closed whether or not the copy worked, so the caller gives up
            // ownership of ins.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uploads localPath to OSS under a generated key in dir; on success the listener gets that
     * key, not the local path.
     */
    public static void ossUpload(String dir, String localPath, UploadListener uploadListener) {
        String objName = uploadName(dir, localPath);
        LogUtil.e("tag", "文件上传第一步完成，本地设置objectname");
        PutObjectRequest put = new PutObjectRequest(bucketName, objName, localPath);
        LogUtil.e("tag", "文件上传第二步完成，建立文件上传请求");

        put.setProgressCallback((request, currentSize, totalSize) -> {
            // Percent is computed in long before the int cast, e.g. 512 of 2048 bytes gives
            // 51200/2048 = 25.
            uploadListener.onProgress((int) ((currentSize * 100) / totalSize), totalSize);
            LogUtil.e("putObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
        });

        LogUtil.e("tag", "文件上传第三步开始，开始上传");
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                LogUtil.e("tag", "文件上传第三步完成，上传完毕");
                uploadListener.onSuccess(objName);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion,
                                  ServiceException serviceException) {
                uploadListener.onFailure();
                LogUtil.e("tag", "文件上传第三步失败");
            }
        });

        LogUtil.e("tag", "taskMap.put : " + localPath);
    }

    /**
     * Builds dir/uid-servertime-random+extension. random lies in 100 to 987 since nextInt(888)
     * gives 0 to 887.
     */
    private static String uploadName(String dir, String filePath) {

        LogUtil.e("tag", filePath + "");

        Calendar cal = Calendar.getInstance();

        String uid = SpManager.Companion.getInstance().getCurrentUid();
        // Server time in milliseconds, unlike the seconds used in getImg's sign.
        String time = "" + TimeManager.getInstance().getServiceTime();
        String random = "" + (new Random().nextInt(888) + 100);
        String extension = "";
        try {
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
            // The extension starts at the first dot of the last path segment, so a.tar.gz gives
            // .tar.gz; a name with no dot makes substring throw, and the catch leaves the
            // extension empty.
            extension = fileName.substring(fileName.indexOf("."));

        } catch (Exception e) {
            e.printStackTrace();
        }
        String path = dir + "/" + uid + "-" + time + "-" + random + extension;
        LogUtil.e("tag", path);

        return path;
    }

    /**
     * Shared by uploads and downloads: onSuccess gets the object key after an upload and the local
     * absolute path after a download; only uploads call onProgress.
     */
    public interface UploadListener {
        void onProgress(int progress, long total);

        void onSuccess(String name);

        void onFailure();
    }

}
