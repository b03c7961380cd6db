/*
 * Copies data out of the app's assets. readAssetLines returns the distinct non-empty lines of an
 * asset in first-seen order. copyAssetFile writes an asset into the files directory, and
 * copyAssetDatabase writes one into a "databases" folder beside it. Both copy methods keep an
 * existing copy whose length matches the asset stream's available() count. Otherwise they delete
 * that copy and write the asset again, returning true on success and false after an IOException.
 */
package com.galnelix.cleanking.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AssetUtil {
    /**
     * For example, the lines "a", "", "b", "a" give ["a", "b"]. An IOException, including one for
     * an unsupported charset name, returns only the lines collected before it.
     */
    public static List<String> readAssetLines(Context context, String path, String charset) {
        List<String> lines = new ArrayList<>();
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(path);

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charset);

            BufferedReader reader = new BufferedReader(inputStreamReader);

            String str = null;

            while ((str = reader.readLine()) != null) {
                if(!TextUtils.isEmpty(str)) {
                    // contains scans the whole list, which keeps only the first occurrence of each
                    // line and preserves its position.
                    if(!lines.contains(str)) {
                        lines.add(str);
                    }

                }

            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return lines;
    }
    public static boolean copyAssetFile(Context context, String fileName) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            File dir = context.getFilesDir();
            // The destination is filesDir/fileName, so fileName also decides any subfolder under
            // the files directory.
            File file = new File(dir.getAbsolutePath() + "/" + fileName);
            if (file.exists()) {
                // The existing file is kept only when its length equals available() on the new
                // stream. For example, a 10240-byte file against an available() of 8192 is deleted
                // and copied again.
                if (file.length() != inputStream.available()) {
                    file.delete();
                } else {
                    return true;
                }
            }
            outputStream = new FileOutputStream(file);

            byte[] content = new byte[8192];
            int count;
            // read may return fewer bytes than asked, so it runs until the end of the asset.
            while ((count = inputStream.read(content)) != -1) {
                outputStream.write(content, 0, count);
            }
            outputStream.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }  finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static boolean copyAssetDatabase(Context context, String fileName) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            // The target folder is the parent of the files directory plus "/databases". It and any
            // missing parents are created first.
            File dir = new File(context.getFilesDir().getParentFile().getAbsolutePath() + "/databases");
            if(!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir.getAbsolutePath() + "/" + fileName);
            if(file.exists()) {
                // Uses the same size check as copyAssetFile: a matching length returns true at
                // once without copying.
                if(file.length() != inputStream.available()) {
                    file.delete();
                } else {
                    return true;
                }
            }
            outputStream = new FileOutputStream(file);

            byte [] content = new byte[8192];
            int count;
            while ((count = inputStream.read(content)) != -1) {
                outputStream.write(content, 0, count);
            }
            outputStream.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
