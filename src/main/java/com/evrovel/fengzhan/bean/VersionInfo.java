package com.evrovel.fengzhan.bean;

/**
 * Update check result: update says a newer version exists, force makes the dialog not
 * cancelable, filePath is the absolute APK URL.
 */
public class VersionInfo {
    private boolean update;
    private boolean force;
    private String versionName;
    private String versionContent;
    private String filePath;

    public boolean isUpdate() {
        return update;
    }

    public boolean isForce() {
        return force;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionContent() {
        return versionContent;
    }

    public String getFilePath() {
        return filePath;
    }
}
