package com.evrovel.fengzhan;

// Progress of the update download, reported by CheckUpdateService to the bound screens.
interface ICallback {
    void onResult(String msg, int progress, int total);
}
