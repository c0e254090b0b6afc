/*
 * Clears leftover marker files and, for certain signatures, wipes the app's shared_prefs files.
 * Both methods use marker files named from AppStorage.rootDir that share one prefix:
 * deleteCheckFiles removes suffixes 1 to 6, while clearOldPrefs tests for and then creates suffix
 * 7, so neither touches the other's files.
 */
package com.pelvorix.android.pop;

import com.pelvorix.android.util.Logger;

import app.core.SignatureHelper;

import java.io.File;

/**
 * 旧配置清理：当应用签名与列表中的某一项匹配时，删除整个
 * /data/data/&lt;pkg&gt;/shared_prefs 目录下的文件。
 */
public class LegacyPrefsCleaner
{

    /** 删除旧版本（v1 ~ v6）留下的标志文件 */
    public static void deleteCheckFiles()
    {
        try
        {
            String path = AppStorage.rootDir + "/.sp_check_dontedit_v";
            // i runs from 1 to 6, so the v7 marker is left in place.
            for (int i = 1; i < 7; i++)
            {
                File file = new File(path + i);
                if (file.exists())
                {
                    file.delete();
                }
            }
        }
        catch (Exception e)
        {
            // An exception here ends the loop, so any later markers stay; it is only logged.
            Logger.d(e.toString());
        }
    }

    /**
     * 检测签名，匹配时清空 shared_prefs 目录。<br>
     * 执行完毕后创建标志文件，之后调用直接跳过。
     */
    public static void clearOldPrefs()
    {
        // 标志文件，存在则说明已执行过
        File check = new File(AppStorage.rootDir + "/.sp_check_dontedit_v7");
        if (check.exists())
        {
            return;
        }

        // Each entry is compared case-insensitively with the current signature hash, and the first
        // match wins.
        String[] shaList = new String[]{"nSv4cyaPiicgwPQ1RkpOrg==", "eigbTG6BqfcYIAClzdV5hg==",
                "fLEfGldDxnX2ig2TUD5wiQ==",
                "GTBMU7TDa1vkydCdukEklQ==", "tbVOBPZtvFgCBBQBhF1p+g==", "vUoOS+Jcx0EQje7Aeb0ywg==",
                "lgprt0pa/iDK+K9TrQDSog==", "Qf7dwv5zJPKpQpvrRLllKQ==", "KelcK60jnTxkG+xFc7XiOw==",
                "xlygT8+4LGK17aNgpYYY+A==", "8kfRM8q5CVZnByGbwPfGnw==", "f8USqvSxbQ9Ha0aFVe0XEw==",
                "rnd+bFB7JpFzlCIad0e4kw==", "a/7teICwjFA89pu2tIzLKw==", "cF2LveFH2uktmjVSQzwY2w==",
                "tupQ1kp3Z2+AdOOjj7rUQw==", "VWIK5CmXl2rTHQHQ7d5W2g==", "cR3aqjUrkgy2SrZoanQDwQ=="};

        try
        {
            String sig = SignatureHelper.getSignatureHash(FexApplication.getContext());
            for (int i = 0; i < shaList.length; i++)
            {
                if (shaList[i].equalsIgnoreCase(sig))
                {
                    // If the directory is absent, listFiles gives null, so the loop below throws
                    // into the empty catch.
                    final File[] xmlFiles = new File("/data/data/" + FexApplication.getContext().getPackageName() + "/" + "shared_prefs/")
                            .listFiles();

                    for (final File file : xmlFiles)
                    {
                        file.delete();
                    }
                    break;
                }
            }
        }
        catch (final Throwable t)
        {
        }

        // This step runs whether a match, no match or an exception occurred, so later calls return
        // early.
        try
        {
            check.createNewFile();
        }
        catch (final Throwable th)
        {
        }
    }
}
