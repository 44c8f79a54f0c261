package com.ralnoro.iwawadraw.appupdater;

import org.json.JSONObject;

/**
 * The latest release as the update server tells it, e.g.
 * {"versionCode":2,"versionName":"1.1","fileSize":1234,"downloadURL":"http://host/files/app.apk"}
 */
public class VersionInfo {

    public int versionCode;
    public String versionName;
    public long fileSize;
    public String downloadURL;

    /** Returns null when the answer cannot be read. */
    public static VersionInfo parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            VersionInfo info = new VersionInfo();
            info.versionCode = object.getInt("versionCode");
            info.versionName = object.getString("versionName");
            info.fileSize = object.getLong("fileSize");
            info.downloadURL = object.getString("downloadURL");
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
