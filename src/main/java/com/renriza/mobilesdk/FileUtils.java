package com.renriza.mobilesdk;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

  public static final String TAG = "FileUtils";

  public FileUtils() {
  }

  /**
   * Get a file from the {@link android.os.Environment#getExternalStorageDirectory()}
   *
   * @param dirPath  the dir under external storage; created if it does not exist
   * @param fileName the file in that dir; created if it does not exist
   * @return the file object or null if anything goes wrong throughout the process
   */
  public static File getFileInExternalStorageDir(String dirPath, String fileName) {
    File dir = new File(android.os.Environment.getExternalStorageDirectory(), dirPath);

    // mkdir creates only the last path element, so a dirPath whose parent directories do not exist
    // yields null.
    if (!dir.exists() && !dir.mkdir()) {
      // Directory was neither created nor existed.
      return null;
    }
    File file = new File(dir, fileName);
    try {
      // An existing file is returned as is, without truncation.
      if (!file.exists()) {
        if (!file.createNewFile()) {
          LogUtils.println(TAG, "File not created");
          return null;
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    return file;
  }

  /**
   * Get a file from one of the public dirs in the {@link android.os.Environment}
   *
   * @param publicDirName the name of a public dir from one of the {@link android.os.Environment} directories
   * @param fileName      the name of the file; it is created if it does not exist
   * @return the file object
   */
  public static File getFileInPublicStorageDir(String publicDirName, String fileName) {
    // Get the file in the requested public directory.
    File file = new File(android.os.Environment.getExternalStoragePublicDirectory(
      publicDirName), fileName);

    // createNewFile returns false when the file already exists. The file object is returned in
    // every case, including after an IOException.
    try {
      if (!file.createNewFile()) {
        LogUtils.println(TAG, "Directory not created");
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return file;
  }

  /* Checks if external storage is available to at least read */
  public static boolean isExternalStorageReadable() {
    String state = Environment.getExternalStorageState();
    // Counts read-only mounts as readable.
    return Environment.MEDIA_MOUNTED.equals(state) ||
      Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
  }

  /* Checks if external storage is available for read and write */
  public static boolean isExternalStorageWritable() {
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      return true;
    }
    return false;
  }

  public void write(FileOutputStream outputStream) {
  }

  public static void write(File file, byte[] body) {
    // A null body writes nothing. An empty body still opens the file, creating it if needed.
    if (body == null) {
      return;
    }
    int length = body.length;
    write(file, body, length);
  }

  public static void write(File file, byte[] body, int length) {
    try {
      LogUtils.println("===== " + "is file a directory: " + file.isDirectory());
      // Append mode: repeated writes accumulate. length must not exceed body.length.
      FileOutputStream outputStream = new FileOutputStream(file, true);
      try {
        outputStream.write(body, 0, length);
      } finally {
        outputStream.close();
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
