/*
 * Handles file work for the app: downloads with an optional CRC32 check and resume, asset copying,
 * unzipping, bitmap decoding and saving, and small file helpers. Most helpers are static and
 * report failure as false, null or -1 instead of throwing. Relative paths are joined onto
 * GamePaths.appDataDir or GamePaths.externalRootDir by plain string concatenation. A download
 * keeps partial data in a ".tmp" file; when interrupted, it records its progress through
 * ResumeInfo in a ".paused" file that the next call with the same checksum reads to continue. The
 * instance methods share one set of bitmap decode options.
 */
package co.kr.tortara.util;

import android.app.Application;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;

import co.kr.tortara.tapsonic.musiclist.GamePaths;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileManager
{
  public static FileManager instance;
  /**
   * Decode options with inPurgeable set, shared by decodeUri, decodeFile and decodeUrl.
   */
  private final BitmapFactory.Options decodeOptions;
  
  public FileManager()
  {
    BitmapFactory.Options options = new BitmapFactory.Options();
    this.decodeOptions = options;
    options.inPurgeable = true;
  }
  
  // Downloads into "<target>.tmp", resuming from "<target>.paused" when the checksum matches,
  // then verifies the CRC32 and renames the file. Returns the content length, or -1 on failure.
  private int downloadWithChecksum(String url, String targetPath, String checksum)
  {
    InputStream input = null;
    FileOutputStream output = null;
    int downloaded = 0;
    String tmpPath = targetPath + ".tmp";
    String pausedPath = targetPath + ".paused";
    HttpURLConnection connection = null;
    int totalLength = 0;
    try
    {
      connection = (HttpURLConnection)new URL(url).openConnection();
      File tmpFile = new File(tmpPath);
      // Connect and read waits are each capped at 15 seconds. A timeout raises an IOException and
      // is handled like any other interrupted transfer, leaving a paused record.
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(15000);
      // Resume applies only when a partial ".tmp" exists, the ".paused" record loads, and the
      // checksum is non-empty and equals the recorded hash. Otherwise the partial file is deleted
      // and the download starts from zero. With an empty checksum, as passed by download, it
      // always restarts.
      if (tmpFile.exists())
      {
        ResumeInfo resumeInfo = new ResumeInfo();
        if (resumeInfo.load(pausedPath) && !checksum.equals("") && checksum != null && checksum.equals(resumeInfo.hash))
        {
          // Asks the server for the bytes from the saved offset onward. The total comes from the
          // record because a ranged reply's content length counts only the remaining bytes.
          // Example: offset 4096 of 10000 sends "bytes=4096-" and downloaded starts at 4096.
          connection.addRequestProperty("Range", "bytes=" + Long.toString(resumeInfo.offset) + "-");
          totalLength = (int)resumeInfo.totalLength;
          downloaded = (int)resumeInfo.offset;
        }
        else
        {
          tmpFile.delete();
          totalLength = 0;
          downloaded = 0;
        }
        // The record is consumed in both branches, so a stale ".paused" never outlives the next
        // attempt.
        File pausedFile = new File(pausedPath);
        if (pausedFile.exists())
          pausedFile.delete();
      }
      else
      {
        totalLength = 0;
      }
      connection.connect();
      if (totalLength == 0)
        totalLength = connection.getContentLength();
      byte[] buffer = new byte[1024];
      input = connection.getInputStream();
      if (input == null)
        throw new NullPointerException("InputStream is Null!!new ");
      // Opened in append mode so resumed bytes follow those already on disk. After a restart the
      // old file was deleted, so appending begins on an empty file.
      output = new FileOutputStream(tmpFile, true);
      while (true)
      {
        int read = input.read(buffer);
        if (-1 == read)
          break;
        downloaded += read;
        output.write(buffer, 0, read);
        new Message().what = (int)(downloaded * 100.0D / totalLength);
      }
      output.flush();
      output.close();
      output = null;
      // parseHexLong("0x1A2B") gives 6699. An empty or unparseable checksum gives -1, and an empty
      // one skips the comparison entirely.
      long expectedCrc = parseHexLong(checksum);
      long actualCrc = computeCrc32(tmpPath);
      if (!checksum.equals("") && expectedCrc != actualCrc)
      {
        tmpFile.delete();
        return -1;
      }
      // The file only takes the target name after the checksum passes, so a partial or mismatched
      // download never appears under the final name.
      if (!renameFile(tmpPath, targetPath))
      {
        tmpFile.delete();
        return -1;
      }
      // On a fresh download this is the content length the server reported for the response.
      return totalLength;
    }
    catch (MalformedURLException e)
    {
      // A malformed URL leaves no resume record behind.
      return -1;
    }
    catch (IOException e)
    {
      // remember the progress so the download can be resumed
      if (!new ResumeInfo(checksum, downloaded, totalLength).save(pausedPath))
      {
        // If the record cannot be written, any half-written ".paused" is removed so a later load
        // cannot misread it. The ".tmp" data is kept for the next attempt.
        File pausedFile = new File(pausedPath);
        if (pausedFile.exists())
          pausedFile.delete();
      }
      return -1;
    }
    finally
    {
      try
      {
        if (input != null)
          input.close();
        if (output != null)
          output.close();
        if (connection != null)
          connection.disconnect();
      }
      catch (IOException e)
      {
      }
    }
  }
	  
  /**
   * Created lazily on the first call and reused afterwards.
   */
  public static FileManager getInstance()
  {
    if (instance == null)
      instance = new FileManager();
    return instance;
  }
  
  /**
   * Reads with the platform default charset, line by line, appending "\n" after each line.
   * Non-empty text therefore always ends with a newline, and "a\r\nb" becomes "a\nb\n". Any I/O
   * failure, including a missing asset, gives "".
   */
  public static String readAssetText(Application application, String assetName)
  {
    AssetManager assetManager = application.getAssets();
    BufferedReader bufferedReader = null;
    InputStreamReader streamReader = null;
    InputStream input = null;
    StringWriter writer = null;
    String text;
    try
    {
      input = assetManager.open(assetName);
      streamReader = new InputStreamReader(input);
      bufferedReader = new BufferedReader(streamReader);
      writer = new StringWriter();
      while (true)
      {
        String line = bufferedReader.readLine();
        if (line == null)
          break;
        writer.append(line + "\n");
      }
      writer.flush();
      text = writer.toString();
    }
    catch (IOException e)
    {
      text = "";
    }
    finally
    {
      try
      {
        if (writer != null)
          writer.close();
        if (bufferedReader != null)
          bufferedReader.close();
        if (streamReader != null)
          streamReader.close();
        if (input != null)
          input.close();
      }
      catch (Exception e)
      {
      }
    }
    return text;
  }
  
  /**
   * Encodes the string's bytes in the platform default charset; returns null if encoding throws,
   * for example when text is null.
   */
  public static String encodeBase64(String text)
  {
    String encoded = null;
    try
    {
      byte[] bytes = text.getBytes();
      encoded = Base642.encode(bytes);
    }
    catch (Exception e)
    {
    }
    return encoded;
  }
  
  /**
   * Keeps null apart from an empty array, so callers can tell an unlistable directory from an
   * empty one.
   */
  private static ArrayList<String> fileNames(File[] files)
  {
    ArrayList<String> names;
    if (files == null)
    {
      names = null;
    }
    else
    {
      names = new ArrayList<String>();
      for (File file : files)
        names.add(file.getName());
    }
    return names;
  }
  
  /**
   * fileName is appended to GamePaths.appDataDir without adding a separator.
   */
  public static boolean copyAssetToDir(Application application, String assetName, String fileName)
  {
    String targetPath = GamePaths.appDataDir + fileName;
    return copyAssetFile(application, assetName, targetPath);
  }
  
  /**
   * Returns true only when compression succeeds. PNG is lossless, so the quality value of 100 has
   * no effect. An existing file at path is overwritten.
   */
  public static boolean saveBitmapPng(Bitmap bitmap, String path)
  {
    boolean saved = false;
    try
    {
      FileOutputStream output = new FileOutputStream(path);
      try
      {
        if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, output))
        {
          output.flush();
          output.close();
          saved = true;
        }
      }
      finally
      {
        output.close();
      }
    }
    catch (IOException e)
    {
    }
    return saved;
  }
  
  /**
   * Deletes the target first and returns false if that fails. A read or write error mid-copy
   * closes and deletes the partial file and leaves output null, which makes the method return
   * false. Only a completed copy returns true.
   */
  private static boolean copyAssetFile(Application application, String assetName, String targetPath)
  {
    boolean copied = false;
    try
    {
      if (deleteFile(targetPath))
      {
        InputStream input = application.getResources().getAssets().open(assetName);
        FileOutputStream output = new FileOutputStream(targetPath, false);
        try
        {
          try
          {
            byte[] buffer = new byte[2048];
            while (true)
            {
              int read = input.read(buffer);
              if (-1 == read)
                break;
              output.write(buffer, 0, read);
            }
          }
          catch (IOException e)
          {
            // drop the partially written copy
            output.close();
            output = null;
            deleteFile(targetPath);
          }
        }
        catch (Throwable t)
        {
          // Closes both streams before rethrowing to the outer handler, which deletes the target.
          if (input != null)
            input.close();
          if (output != null)
            output.close();
          throw t;
        }
        if (input != null)
          input.close();
        if (output != null)
        {
          output.close();
          return true;
        }
      }
    }
    catch (Exception e)
    {
      deleteFile(targetPath);
    }
    return copied;
  }
  
  // Extracts the archive into targetDir; on failure the archive itself is deleted.
  public static boolean unzip(String zipPath, String targetDir)
  {
    FileInputStream input;
    try
    {
      input = new FileInputStream(zipPath);
    }
    catch (IOException e)
    {
      // An archive that cannot be opened is deleted as well.
      deleteFile(zipPath);
      return false;
    }
    boolean extracted = false;
    try
    {
      try
      {
        ZipInputStream zipInput = new ZipInputStream(input);
        // The trailing separator stops a sibling directory from passing as inside. Example: target
        // "/data/out" becomes "/data/out/", so an entry resolving to "/data/out2/a" fails the
        // prefix test.
        String canonicalTarget = new File(targetDir).getCanonicalPath() + File.separator;
        ZipEntry entry;
        while ((entry = zipInput.getNextEntry()) != null)
        {
          String entryPath = targetDir + File.separator + entry.getName();
          // entries that would end up outside the target directory are skipped
          if (!new File(entryPath).getCanonicalPath().startsWith(canonicalTarget))
            continue;
          if (entry.isDirectory())
          {
            makeDirectory(entryPath);
            continue;
          }
          // Parent directories are created first because a file entry may come before its
          // directory entry, or have none at all.
          makeDirectory(new File(entryPath).getParent());
          FileOutputStream output = new FileOutputStream(entryPath);
          try
          {
            byte[] buffer = new byte[1024];
            for (int read = zipInput.read(buffer); -1 != read; read = zipInput.read(buffer))
              output.write(buffer, 0, read);
            zipInput.closeEntry();
          }
          finally
          {
            output.close();
          }
        }
        // Reached only when every entry was read without error. Any exception leaves extracted
        // false, and the archive is then deleted.
        extracted = true;
      }
      catch (Exception e)
      {
      }
      finally
      {
        input.close();
      }
    }
    catch (Exception e)
    {
      extracted = false;
    }
    if (!extracted)
      deleteFile(zipPath);
    return extracted;
  }
  
  /**
   * True when path already names a directory or mkdirs creates it. A path naming a plain file
   * gives false, as does a null path.
   */
  public static boolean makeDirectory(String path)
  {
    boolean created = false;
    try
    {
      File directory = new File(path);
      created = directory.exists() && directory.isDirectory() ? true : directory.mkdirs();
    }
    catch (Exception e)
    {
    }
    return created;
  }
  
  private static boolean renameFile(String sourcePath, String targetPath)
  {
    boolean renamed = false;
    try
    {
      File sourceFile = new File(sourcePath);
      File targetFile = new File(targetPath);
      renamed = sourceFile.renameTo(targetFile);
    }
    catch (Exception e)
    {
    }
    return renamed;
  }
  
  /**
   * path is appended to GamePaths.externalRootDir without adding a separator.
   */
  public static boolean createDirectoryInStore(String path)
  {
    String fullPath = GamePaths.externalRootDir + path;
    return makeDirectory(fullPath);
  }
  
  public static boolean deleteFileInCache(String path)
  {
    String fullPath = GamePaths.appDataDir + path;
    return deleteFile(fullPath);
  }
  
  /**
   * A path that does not exist counts as deleted, so callers can use this to clear a target before
   * writing.
   */
  public static boolean deleteFile(String path)
  {
    boolean deleted = false;
    try
    {
      File file = new File(path);
      deleted = !file.exists() ? true : file.delete();
    }
    catch (Exception e)
    {
    }
    return deleted;
  }
  
  public static boolean existsInCache(String path)
  {
    String fullPath = GamePaths.appDataDir + path;
    return fileExists(fullPath);
  }
  
  /**
   * Only regular files count; a directory gives false.
   */
  public static boolean fileExists(String path)
  {
    boolean exists = false;
    try
    {
      File file = new File(path);
      if (file.isFile() && file.exists())
        exists = true;
    }
    catch (Exception e)
    {
    }
    return exists;
  }
  
  /**
   * Gives -1 for a missing path or a directory, so 0 always means an existing empty file.
   */
  public static long getFileLength(String path)
  {
    long length = -1L;
    try
    {
      File file = new File(path);
      if (file.exists() && file.isFile())
        length = file.length();
    }
    catch (Exception e)
    {
    }
    return length;
  }
  
  /**
   * The buffer is sized from the length when the file is opened. If the file grows while it is
   * being read, put overflows and null is returned. The whole backing array is returned.
   */
  public static byte[] readBytes(String path)
  {
    File file = new File(path);
    FileInputStream input = null;
    ByteBuffer buffer;
    try
    {
      input = new FileInputStream(file);
      buffer = ByteBuffer.allocate((int)file.length());
      byte[] chunk = new byte[2048];
      while (true)
      {
        int read = input.read(chunk);
        if (-1 == read)
          break;
        buffer.put(chunk, 0, read);
      }
    }
    catch (Exception e)
    {
      return null;
    }
    finally
    {
      if (input != null)
      {
        try
        {
          input.close();
        }
        catch (IOException e)
        {
        }
      }
    }
    return buffer.array();
  }
  
  /**
   * Removes every "0x" and parses the rest as base 16. A null or non-hex string, including "",
   * gives -1.
   */
  private static long parseHexLong(String text)
  {
    long value = -1L;
    try
    {
      value = Long.parseLong(text.trim().replace("0x", ""), 16);
    }
    catch (Exception e)
    {
    }
    return value;
  }
  
  /**
   * Reads, in a single call, as many bytes as available() reports and computes the CRC32 over that
   * array. Returns -1 when the file cannot be opened or read.
   */
  private static long computeCrc32(String path)
  {
    long checksum = -1L;
    FileInputStream input = null;
    byte[] data;
    int read;
    try
    {
      input = new FileInputStream(path);
      data = new byte[input.available()];
      read = input.read(data);
    }
    catch (Exception e)
    {
      try
      {
        if (input != null)
          input.close();
      }
      catch (Exception closeError)
      {
      }
      return checksum;
    }
    try
    {
      input.close();
      if (-1 != read)
      {
        CRC32 crc = new CRC32();
        crc.update(data);
        checksum = crc.getValue();
      }
    }
    catch (Exception e)
    {
    }
    return checksum;
  }
  
  /**
   * An empty checksum turns off both the CRC check and resuming. Returns the total length or -1.
   */
  public final int download(String url, String targetPath)
  {
    return downloadWithChecksum(url, targetPath, "");
  }
  
  /**
   * Returns null when the URI cannot be opened or decoded.
   */
  public final Bitmap decodeUri(Application application, Uri uri)
  {
    Bitmap bitmap = null;
    try
    {
      InputStream input = application.getContentResolver().openInputStream(uri);
      try
      {
        bitmap = BitmapFactory.decodeStream(input, null, this.decodeOptions);
      }
      finally
      {
        if (input != null)
          input.close();
      }
    }
    catch (Exception e)
    {
    }
    return bitmap;
  }
  
  public final Bitmap decodeFile(String path)
  {
    Bitmap bitmap = null;
    try
    {
      bitmap = BitmapFactory.decodeFile(path, this.decodeOptions);
    }
    catch (Exception e)
    {
    }
    return bitmap;
  }
  
  /**
   * Checks every direct child of a directory before descending, then searches subdirectories
   * depth-first in listing order. Returns the first match's absolute path, which may itself be a
   * directory. Returns null when path is null, missing, unlistable or holds no match.
   */
  public final String findFilePath(String path, String fileName) {
	  if (path != null) {
	          File root = new File(path);
	          if (root.exists()) {
	                  File [] files = root.listFiles();
	                  if (files == null) {
	                          return null;
	                  }
	                  for (File file : files) {
	                          if (file.getName().equals(fileName)) {
	                                  return file.getAbsolutePath();
	                          }
	                  }
	                  for (File file : files) {
	                          if (file.isDirectory()) {
	                                  String filePath = findFilePath(file.getAbsolutePath(), fileName);
	                                  if (filePath != null) {
	                                          return filePath;
	                                  }
	                          }
	                  }
	          }
	  }
	  return null;
	}
  
  /**
   * Decodes the URL's content as a stream. Returns null on any failure, including content that is
   * not an InputStream.
   */
  public final Bitmap decodeUrl(String url)
  {
    Bitmap bitmap = null;
    try
    {
      InputStream input = (InputStream)new URL(url).getContent();
      try
      {
        bitmap = BitmapFactory.decodeStream(input, null, this.decodeOptions);
      }
      finally
      {
        if (input != null)
          input.close();
      }
    }
    catch (Exception e)
    {
    }
    return bitmap;
  }
  
  // Deletes the plain files (not subdirectories) of the given directory.
  public final boolean clearDirectory(String path)
  {
    // Names are appended directly to directoryPath, so path must end with a separator for the
    // listed files to be the ones deleted.
    String directoryPath = GamePaths.appDataDir + path;
    boolean cleared = false;
    try
    {
      FileFilter fileFilter = new FileFilter()
      {
        @Override
        public final boolean accept(File file)
        {
          return file.isFile();
        }
      };
      ArrayList<String> names = fileNames(new File(directoryPath).listFiles(fileFilter));
      // A missing or unlistable directory counts as cleared. Individual delete results are not
      // checked, so true does not mean every file is gone.
      if (names == null)
      {
        cleared = true;
      }
      else
      {
        for (int i = 0; i < names.size(); i++)
          new File(directoryPath + names.get(i)).delete();
        cleared = true;
      }
    }
    catch (Exception e)
    {
    }
    return cleared;
  }
  
  /**
   * Progress record of an interrupted download: the expected checksum, the bytes already written
   * and the full length. load and save handle these three fields in the same order, a UTF string
   * followed by two longs.
   */
  private final class ResumeInfo
  {
    public String hash;
    public long offset;
    public long totalLength;
    
    public ResumeInfo()
    {
      this.hash = "";
      this.offset = 0L;
      this.totalLength = 0L;
    }
    
    public ResumeInfo(String hash, long offset, long totalLength)
    {
      this.hash = hash;
      this.offset = offset;
      this.totalLength = totalLength;
    }
    
    public final boolean load(String path)
    {
      FileInputStream fileInput = null;
      DataInputStream dataInput = null;
      boolean loaded;
      try
      {
        File file = new File(path);
        fileInput = new FileInputStream(file);
        dataInput = new DataInputStream(fileInput);
        // A short or unreadable record makes load return false, which causes the download to
        // restart.
        this.hash = dataInput.readUTF();
        this.offset = dataInput.readLong();
        this.totalLength = dataInput.readLong();
        dataInput.close();
        loaded = true;
      }
      catch (Exception e)
      {
        try
        {
          if (fileInput != null)
            fileInput.close();
          if (dataInput != null)
            dataInput.close();
        }
        catch (Exception closeError)
        {
        }
        loaded = false;
      }
      return loaded;
    }
    
    public final boolean save(String path)
    {
      boolean saved = false;
      FileOutputStream fileOutput = null;
      DataOutputStream dataOutput = null;
      try
      {
        File file = new File(path);
        fileOutput = new FileOutputStream(file);
        dataOutput = new DataOutputStream(fileOutput);
        dataOutput.writeUTF(this.hash);
        dataOutput.writeLong(this.offset);
        dataOutput.writeLong(this.totalLength);
        saved = true;
      }
      catch (FileNotFoundException e)
      {
        e.printStackTrace();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      finally
      {
        try
        {
          if (fileOutput != null)
            fileOutput.close();
          if (dataOutput != null)
            dataOutput.close();
        }
        catch (Exception e)
        {
          // A failure to close also reports false, so the caller then removes the record.
          saved = false;
        }
      }
      return saved;
    }
  }
}
