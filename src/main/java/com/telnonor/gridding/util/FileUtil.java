/*
 * Builds the absolute path of rtm.log in the app's private files directory; AppTest reads that
 * file after sign-in to find the login line.
 */
package com.telnonor.gridding.util;

import android.content.Context;

import java.io.File;

public class FileUtil {
    private static final String RTM_LOG_FILE_NAME = "rtm.log";

    /**
     * @brief RTM SDK 日志文件路径，位于应用自己的 files 目录。
     */
    public static String rtmLogFile(Context context) {
        return new File(context.getFilesDir(), RTM_LOG_FILE_NAME).getAbsolutePath();
    }
}
