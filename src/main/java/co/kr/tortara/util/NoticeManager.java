package co.kr.tortara.util;

import android.app.Application;

import co.kr.tortara.api.NoticeInfo;
import co.kr.tortara.tapsonic.ConfigData;

import java.io.File;

public class NoticeManager {
    static NoticeManager sharedManager = null;
    private String noticeURL = null;

    private NoticeManager() {
    }

    public static NoticeManager getInstance() {
        if (sharedManager == null) {
            sharedManager = new NoticeManager();
        }
        return sharedManager;
    }
  
    public void loadNotice(Application app) {
        String	version = ConfigData.getInstance().getAppVersion(app).replace(".", "");
        String	ver_benoti = NoticeInfo.latestVersion.replace(".", "");

        // Dots are removed and the digits compared as integers: 1.2.3 gives 123 and 1.3.0 gives
        // 130, so the update branch is taken.
        boolean bUpdate = Integer.parseInt(version) < Integer.parseInt(ver_benoti);
        
        String pUrl = null;
        String cKey = null;
        if (bUpdate) {
            pUrl = NoticeInfo.versionUpZip;
            cKey = "update";
            noticeURL = NoticeInfo.versionUpUrl;
        } else {
            pUrl = NoticeInfo.noticeZip;
            cKey = "notice";
            noticeURL = NoticeInfo.noticeUrl;
        }

        ZipedFileCache zcache = ZipedFileCache.getInstance();
        String path = zcache.GetCacheFolderPath(pUrl, cKey);
        path = findIndexFile(path);
        if (path != null) {
            noticeURL = "file://" + path;
        }
    }

    public String noticeURL() {
        return noticeURL;
    }

    //특정 폴더로 부터 index.html파일의 절대 경로를 가져온다.
    private String findIndexFile(String path) {
        // A null cache path means there is no local copy, so the remote URL stays in place.
        if (path == null) {
            return null;
        }
        File file = new File(path);
        // Checks the folder's own files for index.html first and only then recurses into
        // subfolders depth first, returning the first match found.
        if (file.exists()) {
            File[] files = file.listFiles();
            for (File f : files) {
                if (f.getName().equals("index.html")) {
                    return f.getAbsolutePath();
                }
            }
            for (File f : files) {
                if (f.isDirectory()) {
                    String str = findIndexFile(f.getAbsolutePath());
                    if (str != null) {
                        return str;
                    }
                }
            }
        }
        return null;
    }
}
