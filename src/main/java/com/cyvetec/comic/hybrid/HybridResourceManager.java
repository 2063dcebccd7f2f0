package com.cyvetec.comic.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.network.Connection;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.HybridResource;
import com.cyvetec.comic.storage.DefaultSharePrefUtil;
import com.cyvetec.comic.util.Coder;
import com.cyvetec.comic.util.FileUtil;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.SyncResourceUtils;
import com.cyvetec.comic.util.ThreadPoolUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;

public class HybridResourceManager {

    /**
     * Changed by sync and tryInitLocalResource; getLocalPagePath raises it to remoteVersion.
     */
    int localVersion; // current local version of hybrid
    int remoteVersion; // current remote version of hybrid
    /**
     * Set by sync when a newer package was installed; getLocalPagePath consumes it once.
     */
    private boolean needsRefresh;
    private Context context; // Application Context

    private String webResDirPath; // directory path of hybrid web resource, with "file://" as prefix

    /**
     * True once sync obtained a remote resource; cleared at the start of each sync.
     */
    boolean resourceSynced;

    private HybridResourceManager() {
        context = KKMHApp.getInstance();
        // Points at the root without a version folder until sync calls updateWebResDir.
        webResDirPath = "file://" + getResourceRootDir();
    }

    private static HybridResourceManager instance;

    static final String TAG = "KKMH" + HybridResourceManager.class.getSimpleName();

    public void sync() {
        ThreadPoolUtils.executeMultiple(new Runnable() {
            @Override
            public void run() {
                LogUtil.markStart("syncResource");
                resetSynced();
                localVersion = (int) DefaultSharePrefUtil.getLongOrZero("key_hybrid_resource_version");
                // 11008 is the version of the package bundled in assets
                if(localVersion < 11008) {
                    localVersion = 11008;
                }

                // Set both before and after tryInitLocalResource, because that call can fall back
                // to the bundled version and change localVersion.
                updateWebResDir(localVersion);
                remoteVersion = localVersion;
                HybridResource remoteResource = null;

                if(tryInitLocalResource()) {
                    updateWebResDir(localVersion);
                    // With a valid local copy, a download happens only when the server reports a
                    // higher version; otherwise the server reply is kept as is, so the later check
                    // leaves needsRefresh false.
                    remoteResource = requestRemoteResource();
                    if(remoteResource != null && remoteResource.getVersion() > localVersion) {
                        remoteResource = replaceResource(remoteResource);
                    }
                } else {
                    // Without a usable local copy, the server package is downloaded whatever its
                    // version.
                    remoteResource = fetchRemoteResource();
                }

                if(remoteResource != null) {
                    remoteVersion = remoteResource.getVersion();
                    if(remoteVersion > localVersion) {
                        // Example: with local 11008 and remote 11010, 11010 is stored, so the next
                        // sync starts from hybrid_11010.
                        DefaultSharePrefUtil.putLong("key_hybrid_resource_version", remoteVersion);
                    }
                    resourceSynced = true;
                    // a newer package is taken up by the next getLocalPagePath
                    needsRefresh = remoteVersion > localVersion;
                }
                LogUtil.logElapsed("syncResource", "total cast: ");
            }
        });
    }

    private String getResourceRootDir() {
        return FileUtil.getDirPath("hybrid");
    }
    private String getVersionDirName(int version) {
        return "hybrid_"+version;
    }
    private String getResourceDirPath(String dirname) {
        return getResourceRootDir() + File.separator + dirname;
    }
    private String getVersionDirPath(int version) {
        return getResourceDirPath(getVersionDirName(version));
    }

    private void updateWebResDir(int version) {
        webResDirPath = "file://" + getResourceRootDir() + "/" + getVersionDirName(version);
    }

    final HybridResource fetchRemoteResource() {
        LogUtil.startTiming("getRemoteResource");
        HybridResource remoteResource = requestRemoteResource();
        LogUtil.logElapsed("getRemoteResource", "cast: ");
        return replaceResource(remoteResource);
    }

    final HybridResource requestRemoteResource() {
        return APIRestClient.getInstance().getHybridResource();
    }

    /**
     * Returns the resource only when the download succeeds, the file digest equals getPackageCode
     * and checkResource accepts the unzipped folder; any other outcome, including an exception,
     * returns null.
     */
    private HybridResource replaceResource(HybridResource remoteResource) {
        HybridResource result = null;
        if(remoteResource != null) {
            LogUtil.startTiming("replaceResource");
            String updateUrl = remoteResource.getPackageUpdateUrl();
            if(!TextUtils.isEmpty(updateUrl)) {
                Connection conn = new Connection(updateUrl);
                conn.setSynchronous(true);
                String dirname = getVersionDirName(remoteResource.getVersion());
                String dirPath = getResourceDirPath(dirname);
                // The zip goes to the cache directory under the version name, e.g.
                // hybrid_11010.zip, and is deleted only after the check passes.
                File file = new File(FileUtil.getCacheDir(), dirname+".zip");
                try {
                    if(Connection.NetworkError.OK.equals(conn.download(file))) {
                        if(remoteResource.getPackageCode() != null && remoteResource.getPackageCode().equals(Coder.fileDigest(file))) {
                            File targetDir = new File(dirPath);
                            if(!targetDir.exists()) {
                                targetDir.mkdirs();
                            }
                            FileUtil.unzip(file, dirPath);
                            if(SyncResourceUtils.checkResource(dirPath)) {
                                file.delete();
                            } else {
                                remoteResource = null;
                            }
                            result = remoteResource;
                        }
                    }
                } catch(Exception e) {
                    if(LogUtil.DEBUG) e.printStackTrace();
                } finally {
                    LogUtil.logElapsed("replaceResource", "cast: ");
                }
            }
        }
        return result;
    }

    /**
     * Returns true when the directory for localVersion, or the bundled fallback, passes
     * checkResource; on success every other subdirectory of the root is deleted.
     */
    final boolean tryInitLocalResource() {
        String dirname = getVersionDirName(localVersion);
        String dirPath = getResourceDirPath(dirname);
        File dir = new File(dirPath);
        boolean ok = FileUtil.isNonEmptyDir(dir);
        if(!ok) {
            // The fallback resets localVersion, which is why sync refreshes webResDirPath after
            // this call.
            localVersion = 11008;
            // unpack from assets default zip
            dirname = getVersionDirName(localVersion);
            dirPath = getResourceDirPath(dirname);
            try {
                File targetDir = new File(dirPath);
                if(!targetDir.exists()) {
                    targetDir.mkdirs();
                }
                String filename = dirname+".zip";
                // The asset name is the directory name plus .zip, e.g. hybrid_11008.zip.
                InputStream is = context.getAssets().open(filename);
                File targetFile = new File(FileUtil.getCacheDir(), filename);
                ok = FileUtil.copyToFile(is, targetFile);
                if(ok) FileUtil.unzip(targetFile, dirPath);
            } catch(Exception e) {
                if(LogUtil.DEBUG) e.printStackTrace();
                ok = false;
            }
        }

        if(ok) {
            ok = SyncResourceUtils.checkResource(dirPath);
            if(ok) {
                final String DIRNAME = dirname;
                File root = new File(getResourceRootDir());
                if(root != null) {
                    File[] transfers = root.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            // Keeps only the directory just validated.
                            return pathname.isDirectory() && !pathname.getName().equals(DIRNAME);
                        }
                    });

                    if(transfers != null && transfers.length > 0) {
                        for(File f : transfers) {
                            String path = f.getAbsolutePath();
                            if(!TextUtils.isEmpty(path)) {
                                if(LogUtil.DEBUG) {
                                    Log.d(TAG, "tryInitLocalResource, path: " + path + " have deleted.");
                                }
                                FileUtil.deletePath(path);
                            }
                        }
                    }
                }
            }
        }

        return ok;
    }

    public static HybridResourceManager getInstance() {
        // Double-checked lazy creation of the single shared instance.
        if(instance == null) {
            synchronized(HybridResourceManager.class) {
                if(instance == null) {
                    instance = new HybridResourceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Example: after sync installs 11010 over 11008, the first call moves webResDirPath to
     * hybrid_11010 and returns that path plus /page; needsRefresh is then cleared, so later calls
     * skip the switch.
     */
    public String getLocalPagePath(String pageName) {
        if(needsRefresh) {
            needsRefresh = false;
            if(resourceSynced && remoteVersion > localVersion) {
                localVersion = remoteVersion;
                updateWebResDir(localVersion);
            }
        }
        if(LogUtil.DEBUG) {
            Log.d(TAG, "getLocalPagePath, mWebResDirPath: " + webResDirPath);
        }
        return webResDirPath + "/" + pageName;
    }

    public boolean hasLocalPage(String url) {
        boolean ok = false;
        if(!TextUtils.isEmpty(url)) {
            String pagePath = getVersionDirPath(localVersion) + File.separator + url;
            File file = new File(pagePath);
            if(file.exists() && file.isFile() && file.canRead()) {
                ok = true;
            }
        }
        return ok;
    }

    public void resetSynced() {
        resourceSynced = false;
    }

}
