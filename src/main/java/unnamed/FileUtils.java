/*
 * Static helpers for copying bundled assets to disk, moving directory trees, reading a whole file
 * into memory, deleting database files found in a directory, and a few boolean flags in default
 * shared preferences. The copy, read and move paths share copyStream and closeQuietly, and report
 * failure by logging through AppUtils and returning false or null rather than throwing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    /**
     * Treats an asset name containing a dot as a file and any other name as a folder to recurse
     * into; results are combined with &=, which still evaluates every copy, so one failure makes
     * the call return false while the remaining entries are still attempted.
     */
    public static boolean copyAssetFolder(AssetManager assetManager, String fromAssetPath, String toPath) {
        boolean res = false;
        try {
            String[] files = assetManager.list(fromAssetPath);
            // The target directory is created before any child copy so copyAsset can create files
            // inside it.
            new File(toPath).mkdirs();
            res = true;
            for (String file : files)
                if (file.contains(".")) {
                    res &= copyAsset(assetManager, fromAssetPath + "/" + file, toPath + "/" + file);
                } else {
                    res &= copyAssetFolder(assetManager, fromAssetPath + "/" + file, toPath + "/" + file);
                }
        } catch (Exception e) {
            AppUtils.logException(e, "copyAssetFolder", "FileUtils");
            res = false;
        }
        return res;
    }

    /**
     * Streams are closed explicitly on success and again in finally; closeQuietly absorbs the
     * repeated close or any close error, so a failed copy still releases both handles.
     */
    private static boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) {
        boolean res = false;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(fromAssetPath);
            new File(toPath).createNewFile();
            out = new FileOutputStream(toPath);
            copyStream(in, out);
            in.close();
            out.flush();
            out.close();
            res = true;
        } catch (Exception e) {
            AppUtils.logException(e, "copyAsset", "FileUtils");
            res = false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return res;
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the count actually read so a
     * short final chunk adds no stale bytes; neither stream is closed here.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Returns the file's full contents, or null if opening or reading fails, including a missing
     * file, since FileNotFoundException is an IOException.
     */
    public static byte[] readFileBytes(File f) {
        byte[] byteArray = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(f);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024 * 8];
            int bytesRead = 0;
            while ((bytesRead = inputStream.read(b)) != -1) {
                bos.write(b, 0, bytesRead);
            }
            byteArray = bos.toByteArray();
        } catch (IOException e) {
            AppUtils.logException(e, "convertFileToByteArray", "FileUtils");
        } finally {
            closeQuietly(inputStream);
        }
        return byteArray;
    }

    /**
     * Deletes through the Context each direct child whose name contains the given text anywhere,
     * so "app.db" also matches "app.db-journal"; nested folders are not searched.
     */
    public static void deleteDatabasesMatching(final Context context, final File directoryPath,
                                               final String databaseFileName) {
        if (directoryPath.isDirectory()) {
            for (File child : directoryPath.listFiles()) {
                if (child.getName().contains(databaseFileName)) {
                    context.deleteDatabase(child.getAbsolutePath());
                }
            }
        }
    }


    public static void deleteAllDatabases(Context context, File directoryPath) {
        if (directoryPath.isDirectory()) {
            for (File child : directoryPath.listFiles()) {
                context.deleteDatabase(child.getAbsolutePath());
                AppUtils.logMessage("e","Deleting Database:",child.getName());
            }
        }
    }

    /**
     * Stored under show_training_screen in the default preferences; apply writes asynchronously.
     */
    public static void setTrainingScreenShown(Context context, boolean isShown) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("show_training_screen", isShown);
        editor.apply();
    }

    public static void setUserSignedIn(Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("user_signed_in", true);
        editor.apply();
    }

    /**
     * Defaults to false when setUserSignedIn has never run; nothing in this class clears the flag.
     */
    public static boolean isUserSignedIn(Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getBoolean("user_signed_in", false);
    }

    /**
     * Walks the source tree, copying each file to the matching destination path and then deleting
     * the original; true only means the listing and walk finished, because per-file failures are
     * logged inside and the recursive calls' results are ignored.
     */
    public static boolean moveFiles(String srcFilePath, String destFilePath) {
        boolean isMoved = false;
        try {
            File srcFile = new File(srcFilePath);
            File[] files = srcFile.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    moveFiles(srcFilePath + "/" + file.getName(), destFilePath + "/" + file.getName());
                } else {
                    String fileName = file.getName();
                    InputStream in = null;
                    OutputStream out = null;
                    try {

                        File destFile = new File(destFilePath + "/" + fileName);
                        // The old destination file is removed first, and the destination directory
                        // is created only when a file is about to be copied into it.
                        if (destFile.exists()) {
                            destFile.delete();
                        }
                        File desinationDir = new File(destFilePath);
                        if (!desinationDir.exists()) {
                            desinationDir.mkdirs();
                        }
                        in = new FileInputStream(srcFilePath + "/" + fileName);

                        out = new FileOutputStream(destFilePath + "/" + fileName);

                        copyStream(in, out);
                        in.close();
                        out.flush();
                        out.close();

                        // The source is deleted only after the copy and closes succeed, because
                        // any exception jumps straight to the catch blocks.
                        File old = new File(srcFilePath + "/" + fileName);
                        old.delete();

                    } catch (FileNotFoundException e1) {
                        AppUtils.logException(e1, "moveFile", "FileUtils");
                    } catch (Exception e) {
                        AppUtils.logException(e, "moveFile", "FileUtils");
                    } finally {
                        closeQuietly(in);
                        closeQuietly(out);
                    }
                }
            }
            isMoved = true;
        } catch (Exception e) {
            AppUtils.logException(e, "transferFiles", "FileUtils");
        }
        return isMoved;
    }
}
