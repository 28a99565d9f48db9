/*
 * Downloads an update package on request from bound clients and reports progress and outcome to
 * their registered AIDL callbacks. Each download call starts its own thread. That thread ensures
 * the notification channel, puts the service in the foreground, resets the target file and runs
 * the request with a range header. It then either streams the body into the file through writeFile
 * or reports failure. Every result goes out through onResult to all registered ICallback objects,
 * and a shared counter keeps the foreground notification up until the last running download has
 * finished.
 */
package com.evrovel.fengzhan.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.evrovel.fengzhan.ICallback;
import com.evrovel.fengzhan.IMyAidlInterface;
import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.FzApplication;
import com.evrovel.fengzhan.retrofit.RetrofitClient;
import com.evrovel.fengzhan.utils.DeviceUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class CheckUpdateService extends Service {
    /**
     * Binder handed to clients by onBind; its methods run on binder threads, so download moves the
     * blocking work to a new thread and returns at once.
     */
    private final IMyAidlInterface.Stub stub = new IMyAidlInterface.Stub() {
        @Override
        public void registerCallback(ICallback callback) throws RemoteException {
            // Callbacks stay until unregistered; a callback added twice sits in the list twice and
            // gets every result twice, while unregister removes one occurrence.
            callbacks.add(callback);
        }

        @Override
        public void unregisterCallback(ICallback callback) throws RemoteException {
            callbacks.remove(callback);
        }

        @Override
        public void download(final String path) throws RemoteException {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    createChannel();
                    down_path = path;
                    // Counted before the work starts and decremented by removeTask in the finally
                    // block, so overlapping downloads keep the count above zero until the last one
                    // ends.
                    downlloadCount.incrementAndGet();
                    Notification notification = new NotificationCompat.Builder(CheckUpdateService.this, "downloadservice")
                            .setContentTitle("蜂站")
                            .setContentText("正在下载更新")
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.mipmap.ic_launcher).build();
                    // All downloads share notification id 1, so a second download replaces the
                    // same notification instead of adding another.
                    startForeground(1, notification);
                    File file = new File(FzApplication.getInstance().getExternalFilesDir("download"),
                            "update.apk");
                    // An earlier package is discarded so that writeFile, which appends at the
                    // file's current length, starts writing at offset 0.
                    if (file.exists()) {
                        try {
                            file.delete();
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Always asks for the whole file from byte 0; a server honouring ranges
                    // answers 206, otherwise 200, and both are accepted below.
                    String range = "bytes=" + 0 + "-";
                    String url = down_path;
                    Call<ResponseBody> call = RetrofitClient.getClient().getService().downloadFile(url, range);
                    try {
                        Response<ResponseBody> response = call.execute();
                        if (response != null) {
                            // A server that finds the requested range past the end of the file
                            // answers with this reason phrase; it is treated as an already
                            // complete download and goes straight to success.
                            if (response.message().equals("Request Range Not Satisfiable")) {
                                //文件已经下载完成
                                downloadSuccess(file);
                            } else {
                                if (response.code() == 404) {//文件不存在
                                    noFile();
                                } else {
                                    // Any status other than 404, 200 or 206 is reported as a
                                    // failure carrying the server's reason phrase.
                                    if (response.code() != 206 && response.code() != 200) {//网络异常
                                        downloadFail(response.message());
                                    } else {
                                        //下载中
                                        if (response.body() != null) {
                                            writeFile(call, response, file);
                                        } else {
                                            downloadFail(response.message());
                                        }
                                    }
                                }
                            }
                        } else {
                            downloadFail("网络异常");
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        downloadFail(e.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        downloadFail(e.getMessage());
                    } finally {
                        // Runs whatever the outcome, including thrown exceptions, so every
                        // increment above is paired with a decrement.
                        removeTask();
                    }
                }
            }).start();

        }
    };

    /**
     * Copy-on-write so that onResult can iterate on a download thread while binder threads add or
     * remove callbacks, without a ConcurrentModificationException. Created in onCreate, which runs
     * before any client can bind.
     */
    CopyOnWriteArrayList<ICallback> callbacks;

    AtomicInteger downlloadCount = new AtomicInteger();

    /**
     * Last path passed to download, shared by every download thread.
     */
    String down_path;

    @Override
    public void onCreate() {
        super.onCreate();
        callbacks = new CopyOnWriteArrayList<>();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return stub;
    }

    //创建channel
    public void createChannel(){
        // Notification channels exist only from Android O. The id must match the one given to the
        // builder in download, and creating it again with the same id does not add a second
        // channel.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("downloadservice", "EvrovelSms", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * 移除任务
     */
    public void removeTask() {
        // Only the download that brings the count to zero removes the foreground notification;
        // with two running, the first to finish leaves the count at 1 and the notification stays.
        if (downlloadCount.decrementAndGet() == 0) {
            stopForeground(true);
        }
    }

    /**
     * 下载成功
     */
    public void downloadSuccess(File file) {
        // Reports 100 with flag 0, the final-result form, before starting the install.
        onResult(null, 100, 0);
        // 安装apk
        DeviceUtil.install(this,file.getName());
    }

    public void downloadFail(String msg) {
        // A result of -1 with flag 0 marks failure; msg carries the server reason or exception
        // message, which may be null.
        onResult(msg, -1, 0);

    }

    public void noFile() {
    }

    /**
     * 执行回调
     */
    public void onResult(String msg, int result, int flag) {
        // Calls each callback in turn; a RemoteException from one, such as a client whose process
        // has died, is logged and the loop goes on with the rest.
        for (ICallback callback : callbacks) {
            try {
                callback.onResult(msg, result, flag);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Streams the body into the file in 4 KB chunks, reporting progress with flag 1 after each
     * chunk, then decides whether to report success. Completion is assumed when the body length is
     * 0, when progress reaches 100, or when the length is unknown (negative) and the call was not
     * cancelled.
     */
    private void writeFile(Call call, Response<ResponseBody> response, File file) {
        long currentLength = 0;
        boolean isAlreadyDo = false;
        BufferedInputStream bis = new BufferedInputStream(response.body().byteStream());
        long contentLength = response.body().contentLength();
        if (contentLength == 0) {
            //说明此时是已经下载了
            isAlreadyDo = true;
        }
        RandomAccessFile raf = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            raf = new RandomAccessFile(file, "rw");
            // Appends after any existing bytes, and total adds them to the body length so the
            // percentage covers the whole file. With 8000 bytes expected and an empty file, the
            // first chunk gives 100*4096/8000 = 51 and the second gives 100*8000/8000 = 100.
            raf.seek(raf.length());
            currentLength = raf.length();
            long total = contentLength + raf.length();
            byte[] bs = new byte[1024 * 4];
            int len = 0;
            //写文件
            while ((len = bis.read(bs)) != -1) {
                // A cancelled call stops writing without setting the success flag.
                if (call.isCanceled()) {
                    break;
                }
                raf.write(bs, 0, len);
                currentLength += len;
                // With an unknown length every chunk reports 0, since no percentage can be
                // computed.
                int progress = contentLength > 0 ? (int) (100L * currentLength / total) : 0;
                onResult(null, progress, 1);
                if (progress == 100) {
                    isAlreadyDo = true;
                }
            }
            if (contentLength < 0 && !call.isCanceled()) {
                isAlreadyDo = true;
            }
        } catch (Exception ex_write) {
            ex_write.printStackTrace();
            // An error while writing reports failure here and clears the flag, so success is not
            // also reported below.
            isAlreadyDo = false;
            downloadFail(ex_write.getMessage());
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Success is reported only after both streams have been closed.
        if (isAlreadyDo) {
            downloadSuccess(file);
        }
    }
}
