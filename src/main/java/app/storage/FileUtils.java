/*
 * Provides static file helpers for Android storage. They write decoded Base64 or a stream to a
 * file, read a file back as Base64, and make XOR-masked copies. They also create directories,
 * total folder sizes, format byte counts, check assets, save a Bitmap as PNG and start downloads
 * into a folder. The methods that read or write file contents catch exceptions and log the message
 * through Logger. They report failure by returning false or null, or by returning without effect.
 * saveBitmapToCache and saveStream write under UpdateUtils.downloadDir, while saveBitmapToAlbum
 * writes to DCIM/Camera and asks the media scanner to index the result.
 */
package app.storage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import app.ads.Logger;
import app.download.FileDownloader;
import app.util.ToastUtils;
import app.util.UpdateUtils;
import common.util.StringUtils;

import com.quanevik.hidemaster.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class FileUtils {
    public static final String TAG = FileUtils.class.getSimpleName();

    /**
     * Decodes the whole string with NO_WRAP and writes the bytes to fileName, replacing any
     * existing file. It returns true only when the write and flush succeed, and false when the
     * file can't be opened or written. A malformed string makes Base64.decode throw
     * IllegalArgumentException, which is not caught here.
     */
    public static boolean saveBase64ToFile(final String base64, final String fileName) {
        byte[] data = Base64.decode(base64, Base64.NO_WRAP);

        for (int i = 0; i < data.length; ++i) {
            if(data[i] < 0) {
                data[i] += 256;
            }
        }

        // Base64转换为文件
        try (OutputStream out = new FileOutputStream(fileName)) {
            out.write(data);
            out.flush();
            return true;
        } catch (FileNotFoundException e) {
            Logger.info(TAG, e.getMessage());
            return false;
        } catch (IOException e) {
            Logger.info(TAG, e.getMessage());
            return false;
        }
    }

    // If a directory does not exists, create it.  An invalid directory
    // is considered representing failure.
    public static boolean ensureDirectory(File dir) {
        if (dir == null) {
            return false;
        } else if (dir.exists()) {
            // An existing plain file at that path counts as failure rather than being replaced.
            return dir.isDirectory();
        }
        return dir.mkdirs();
    }

    /**
     * When StringUtils.isEmpty accepts the path, toFile gives null, which ensureDirectory reports
     * as false.
     */
    public static boolean ensureDirectoryPath(String path) {
        return ensureDirectory(toFile(path));
    }

    /**
     * Does nothing when context is null, or when the target file already exists with content, so a
     * finished file is not fetched again. Otherwise it creates dirPath when missing and passes
     * url, dirPath and fileName to FileDownloader.startDownload.
     */
    public static void download(
        final Context context, final String dirPath,
        final String fileName, final String url, boolean validate) {
        if (context == null) {
            return;
        }
        if (!isNonEmptyFile(new File(dirPath, fileName))) {
            File dir = new File(dirPath);
            // 目录不存在则创建
            if (dir.exists()) {
                dir.isDirectory();
            } else {
                dir.mkdirs();
            }
            FileDownloader.startDownload(context, url, dirPath, fileName, new FileDownloader.DownloadListener() {
                @Override
                public void onStart(String url) {

                }

                @Override
                public void onSuccess(File file) {

                }

                @Override
                public void onProgress(long current, long total) {

                }
            });
        }
    }

    /**
     * Exceptions are logged and swallowed; the caller gets no signal that the copy failed. Both
     * files are closed either way.
     */
    public static void xorCopyFile(File src, File dest, boolean firstByteOnly) {
        // With firstByteOnly, only the first byte is XORed with 0x88 and the rest is copied in
        // 2048-byte chunks. Otherwise every byte is XORed, so 0x41 becomes 0xC9. XOR with the same
        // value undoes itself, so running this again in the same mode restores the original
        // content.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dest)) {
            // Transfer bytes from in to out
            if (firstByteOnly) {
                int firstByte = in.read();
                if (firstByte > -1) {
                    out.write(firstByte ^ 0x88);
                }
                byte[] buf = new byte[2048];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    Logger.warn(TAG, String.valueOf(len));
                }
            } else {
                int b;
                while ((b = in.read()) > -1) {
                    out.write(b ^ 0x88);
                }
            }

            out.flush();
        } catch (IOException e) {
            Logger.info(TAG, e.getMessage());
        }
    }

    /**
     * Same transform as xorCopyFile but from an open stream, which this method closes, also when
     * the copy fails; a null stream writes nothing.
     */
    public static void xorWriteStream(InputStream in, File dest, boolean firstByteOnly) {
        if (in == null) {
            return;
        }
        // input is declared here only so that the caller's stream is closed when the block ends.
        // Reading still goes through in, which is the same object.
        try (InputStream input = in;
             OutputStream out = new FileOutputStream(dest)) {
            // Transfer bytes from in to out
            if (firstByteOnly) {
                int firstByte = in.read();
                if (firstByte > -1) {
                    out.write(firstByte ^ 0x88);
                }
                byte[] buf = new byte[2048];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    Logger.warn(TAG, String.valueOf(len));
                }
            } else {
                int b;
                while ((b = in.read()) > -1) {
                    out.write(b ^ 0x88);
                }
            }

            out.flush();
        } catch (IOException e) {
            Logger.info(TAG, e.getMessage());
        }
    }

    /**
     * Returns null when StringUtils.isEmpty accepts the path, instead of a File for an empty name,
     * so callers can test for it.
     */
    public static File toFile(String path) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        return new File(path);
    }

    /**
     * Picks the largest unit the size reaches, dividing by a power of 1024 and keeping one
     * decimal. For example, 1536 gives 1536 / 1024.0 = 1.5 and "1.5 KB", 512 gives "512 B", and
     * zero or any negative size gives "0B".
     */
    public static String formatSize(long size) {
        StringBuilder sb = new StringBuilder();
        DecimalFormat df = new DecimalFormat("###.0");
        if (size >= 1024 * 1024 * 1024) {
            sb.append(df.format(size / (1024.0 * 1024 * 1024))).append(" GB");
        } else if (size >= 1024 *1024) {
            sb.append(df.format(size / (1024.0 * 1024))).append(" MB");
        } else if (size >= 1024) {
            sb.append(df.format(size / 1024.0)).append(" KB");
        }  else if (size <= 0) {
            sb.append("0B");
        } else {
            sb.append(size).append(" B");
        }
        return sb.toString();
    }

    /**
     * Running total filled by computeDirSize. It is only ever added to, so a caller wanting a
     * fresh count sets it to 0 before the call and reads it afterwards.
     */
    public static long totalBytes = 0;
    /**
     * Walks the tree depth-first, adding the length of each regular file and recursing into each
     * subdirectory. A missing path, or a folder whose listFiles returns null, adds nothing.
     */
    public static void computeDirSize(String path) {
        File dir = new File(path);
        if (!dir.exists()) return;
        File[] children = dir.listFiles();
        if (children != null && children.length > 0) {
            for (File child : children) {
                if (child.isFile())
                    totalBytes += child.length();
                if (child.isDirectory())
                    computeDirSize(child.getPath());
            }
        }
    }

    /**
     * Reads the file into a buffer sized by available() and returns its Base64 text encoded with
     * NO_CLOSE. It returns null for an empty path or any exception, and the stream is closed in
     * finally either way.
     */
    public static String readFileAsBase64(String path)
    {
        if (TextUtils.isEmpty(path)) return null;

        String res = null;
        FileInputStream fin = null;
        try
        {
            //根据路径打开(构造)一个文件输入流
            fin = new FileInputStream(path);
            //得到能内读取的数据量
            byte[] buffer = new byte[fin.available()];
            fin.read(buffer);
            res = Base64.encodeToString(buffer, Base64.NO_CLOSE);
        }
        catch (Exception ex)
        {
            Logger.info(TAG, ex.getMessage());
        }
        finally
        {
            try
            {
                if (fin != null)
                    fin.close();
            }
            catch (IOException e)
            {
                Logger.info(TAG, e.getMessage());
            }

        }
        return res;
    }

    /**
     * Lists the asset folder at path and looks for an exact name match. A null context, a missing
     * folder or any exception gives false.
     */
    public static boolean assetExists(Context context, String path, String fileName)
    {
        if (context == null) return false;

        try
        {
            String[] fileList = context.getAssets().list(path);
            if (fileList != null)
            {
                for (String name : fileList)
                {
                    if (name.equals(fileName))
                    {
                        return true;
                    }
                }
            }
        }
        catch (Exception ex)
        {
        }

        return false;
    }

    /**
     * Directories, missing files and zero-length files all give false.
     */
    public static boolean isNonEmptyFile(File file) {
        if (file == null) return false;
        return file.exists() && file.isFile() && file.length() > 0;
    }

    /**
     * Writes the bitmap as a quality-100 PNG to DCIM/Camera on external storage, creating the file
     * if needed and overwriting an existing one. It then broadcasts a media-scan intent for the
     * file Uri and shows a toast. The bitmap is recycled on success and on failure, so the caller
     * must not use it afterwards.
     */
    public static Uri saveBitmapToAlbum(Context context, Bitmap bitmap, String fileName)
    {
        if (bitmap == null) return null;

        String path = Environment.getExternalStorageDirectory()
            + File.separator + Environment.DIRECTORY_DCIM
            + File.separator + "Camera" + File.separator;

        try
        {
            File file = new File(path, fileName);
            if (!file.exists())
            {
                File parent = file.getParentFile();
                if (parent == null)
                {
                    return null;
                }

                if (!parent.exists() && ensureDirectoryPath(path))
                {
                    parent.mkdir();
                }

                file.createNewFile();
            }

            //保存Bitmap
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(baos.toByteArray());
                fos.flush();
            }
            bitmap.recycle();

            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);
            context.sendBroadcast(intent);

            ToastUtils.showShortBottom(R.string.already_saved_to_album);

            return uri;
        }
        catch (Exception ex)
        {
            if (!bitmap.isRecycled())
            {
                bitmap.recycle();
            }

            Logger.info(TAG, ex.getMessage());
        }

        // Reached after any exception, as is the early null return for a missing parent.
        return null;
    }

    /**
     * Returns the Uri at once when a non-empty file with this name already exists in downloadDir,
     * without looking at the bitmap. A different bitmap saved under the same name therefore does
     * not replace the cached one.
     */
    public static Uri saveBitmapToCache(Bitmap bitmap, String fileName)
    {
        File file = new File(UpdateUtils.downloadDir, fileName);

        if (file != null && file.exists() && file.isFile() && file.length() > 0)
        {
            return Uri.fromFile(file);
        }

        // The bitmap is checked only after the cache lookup, so a null bitmap still gets an
        // existing cached file.
        if (bitmap == null) return null;

        File parent = file.getParentFile();
        if (parent == null)
        {
            return null;
        }

        if (!parent.exists() && ensureDirectoryPath(UpdateUtils.downloadDir))
        {
            parent.mkdir();
        }

        try
        {
            file.createNewFile();

            //保存Bitmap
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(baos.toByteArray());
                fos.flush();
            }
            // Recycled once written, as in saveBitmapToAlbum, so the caller must not reuse the
            // bitmap.
            bitmap.recycle();
            return Uri.fromFile(file);
        }
        catch (Exception ex)
        {
            // a partly written file would be taken as the cached picture next time
            file.delete();
            if (!bitmap.isRecycled())
            {
                bitmap.recycle();
            }

            Logger.info(TAG, ex.getMessage());
        }

        return null;
    }

    /**
     * Copies the stream in 2048-byte chunks into downloadDir/fileName, replacing the content of an
     * existing file. It returns silently if that path is a directory or the file can't be created.
     * The input stream stays open for the caller to close.
     */
    public static void saveStream(InputStream inputStream, String fileName) throws IOException
    {
        FileOutputStream fileOutputStream = null;

        try
        {
            File file = new File(UpdateUtils.downloadDir, fileName);

            if (file.exists())
            {
                if (!file.isFile())
                {
                    return;
                }
            }
            else
            {
                if (!file.createNewFile())
                {
                    return;
                }
            }

            byte[] buffer = new byte[2048];
            int bytesRead;

            fileOutputStream = new FileOutputStream(file);

            // read returns -1 only at end of stream, so a zero-length read keeps the loop going.
            while ((bytesRead = inputStream.read(buffer)) > -1)
            {
                fileOutputStream.write(buffer, 0, bytesRead);
            }
        }
        catch (Exception ex)
        {
            Logger.info(TAG, ex.getMessage());
        }
        finally
        {
            // Exceptions from the copy are logged above, but an IOException from this close still
            // reaches the caller through the throws clause.
            if (fileOutputStream != null) fileOutputStream.close();
        }
    }
}
