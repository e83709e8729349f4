/*
 * Builds file paths for cached downloads. The constructor picks and creates a directory: LazyList
 * on mounted external storage, else the app cache. getCacheFile names each file by the url's
 * hashCode inside the app's external files directory.
 */
package com.alsavo.blings;

import android.content.Context;
import android.os.Environment;

import com.unity3d.services.core.properties.ClientProperties;

import java.io.File;
import java.util.Objects;

public class FileCache
{
    private File cacheDir;

    public FileCache(Context context)
    {
        // Pick the cache directory
        if (Environment.getExternalStorageState() .equals(Environment.MEDIA_MOUNTED))
            cacheDir = new File(Environment.getExternalStorageDirectory(), "LazyList");
        else
            cacheDir = context.getCacheDir();

        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public File getCacheFile(String url)
    {
        // The name is the decimal hashCode, which may be negative, so URLs with equal hashes share
        // one file.
        String filename = String.valueOf(url.hashCode());
        
        File f = ClientProperties.getApplicationContext().getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, and this then
        // throws NullPointerException.
        Objects.requireNonNull(f);
        String absolutePath = f.getAbsolutePath() +"/";

        return new File(absolutePath, filename);

    }
}
