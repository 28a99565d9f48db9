package com.evrovel.fengzhan;

import com.evrovel.fengzhan.ICallback;

// The update service's binder: screens register for progress and start the download.
interface IMyAidlInterface {
    void registerCallback(ICallback cb);
    void unregisterCallback(ICallback cb);
    void download(String path);
}
