/*
 * Reads a text file into one string; the location is a directory relative to the external storage
 * root plus a file name. Each line gets a trailing "\n", and a missing file or a read error yields
 * whatever was read so far, often "".
 */
package net.ixvino.artisdk.impl.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtil {
    private static final String TAG = "HDK:: " + FileUtil.class.getSimpleName();

    public static String readFile(String path, String fileName) {
        return FileUtil.readFileContents(path, fileName);
    }
    
    /**
     * Plain concatenation, so ep must start with a separator: "/dir/" becomes the root path
     * followed by "/dir/".
     */
    private static String externalPath(String ep) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + ep;
    }

    private static String readFileContents(String path, String fileName) {
        // path must end with a separator, because the file name is appended directly.
        String filePath = externalPath(path) + fileName;

        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                String s;
                while ((s = br.readLine()) != null) {
                    // readLine drops the line ending, so a newline is added back; a non-empty
                    // result always ends with "\n".
                    sb.append(s).append("\n");
                }
            } else {
                Logger.error(TAG, filePath + " NOT exists.");
            }
        } catch (Exception e) {
            // Read errors go to standard error instead of Logger, and the partial content is still
            // returned.
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Logger.error(TAG, "", e);
                }
            }
        }

        return sb.toString();
    }
}
