/*
 * Handles local files: it copies a file, closes streams quietly, extracts zip archives under a
 * base folder, deletes file trees, and groups the device's images by folder. copyFile and unzip
 * open their streams in try blocks and release them through the closeQuietly overloads in finally.
 * Both report failure by returning false rather than throwing. queryPicFiles reads the MediaStore
 * image table, builds one detail bean per parent folder, and adds an entry for the app's own photo
 * folder before returning all groups in one PicFileBean.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.torvivex.client.bean.PicFileBean;
import com.torvivex.client.bean.PicFileDetailBean;

import io.rong.app.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil2 {

	/**
	 * copy a file from srcFile to destFile, return true if succeed, return
	 * false if fail
	 */
	public static boolean copyFile(String srcFileName, String destFileName) {
		// Stays false unless the copy loop finishes; any exception leaves it false, and a partly
		// written destination file is not removed.
		boolean isSuccess = false;
		FileInputStream fin = null;
		BufferedInputStream bfin = null;
		FileOutputStream fout = null;
		BufferedOutputStream bfout = null;
		try {
			fin = new FileInputStream(srcFileName);
			bfin = new BufferedInputStream(fin);
			fout = new FileOutputStream(destFileName);
			bfout = new BufferedOutputStream(fout);
			byte[] buffer = new byte[8192];
			int lenRead = 0;
			// Reads in 8192-byte chunks and writes only lenRead bytes, so a short final chunk does
			// not copy stale buffer contents.
			while ((lenRead = bfin.read(buffer)) != -1) {
				bfout.write(buffer, 0, lenRead);
				bfout.flush();
			}
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the buffered wrappers before the raw streams; each call ignores nulls, so
			// streams that were never opened are skipped.
			closeQuietly(bfout);
			closeQuietly(fout);
			closeQuietly(bfin);
			closeQuietly(fin);
			System.gc();
		}
		return isSuccess;
	}

	/**
	 * Each overload does nothing for null and prints, rather than rethrows, an IOException from
	 * close.
	 */
	public static void closeQuietly(FileOutputStream fileOutputStream) {
		if (null != fileOutputStream) {
			try {
				fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeQuietly(FileInputStream fileInputStream) {
		if (null != fileInputStream) {
			try {
				fileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeQuietly(InputStream inputStream) {
		if (null != inputStream) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeQuietly(BufferedInputStream bis) {
		if (null != bis) {
			try {
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeQuietly(InputStreamReader isr) {
		if (null != isr) {
			try {
				isr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeQuietly(GZIPInputStream gis) {
		if (null != gis) {
			try {
				gis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeQuietly(OutputStream os) {
		if (null != os) {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeQuietly(RandomAccessFile raf) {
		if (null != raf) {
			try {
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * unzip .zip file to a directory
	 * 
	 * @param zipFile
	 *            the zip file which will be unzipped
	 * @param extractBase
	 *            the target folder the zip file will be unzipped
	 */
	public static boolean unzip(String zipFile, String extractBase) {
		boolean isSuccess = false;
		ZipInputStream in = null;
		FileOutputStream out = null;
		// The trailing separator makes extractBase + entry name a path inside the folder, e.g.
		// "out" + "a.txt" becomes "out/a.txt" and not "outa.txt".
		if (!extractBase.endsWith(File.separator)) {
			extractBase += File.separator;
		}

		final int BUFFER = 4096;
		byte data[] = new byte[BUFFER];
		BufferedInputStream bInputStream = null;
		try {
			String basePath = new File(extractBase).getCanonicalPath();
			// The trailing separator stops a sibling such as "/data/outside/x" from passing a
			// prefix test against "/data/out".
			String basePrefix = basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator;
			bInputStream = new BufferedInputStream(new FileInputStream(zipFile));
			in = new ZipInputStream(bInputStream);
			ZipEntry entry;
			File fileToExtract;
			while ((entry = in.getNextEntry()) != null) {
				String entryName = extractBase + entry.getName();
				fileToExtract = new File(entryName);
				String targetPath = fileToExtract.getCanonicalPath();
				// An entry such as "../x" resolves outside the base, so it throws and the whole
				// extraction returns false; files already extracted remain on disk.
				if (!targetPath.startsWith(basePrefix)
						&& !targetPath.equals(basePath)) {
					throw new IOException("Zip entry is outside of the target folder: "
							+ entry.getName());
				}
				// Missing parent folders are created first, because an archive may list a file
				// before any entry for its folder.
				if (!entry.isDirectory()) {
					File parentDir = fileToExtract.getParentFile();
					if (!parentDir.exists()) {
						parentDir.mkdirs();
					}
					// This stream is closed after each entry; if writing fails, the finally block
					// closes the one still held in out.
					out = new FileOutputStream(fileToExtract);
					int count = -1;
					while ((count = in.read(data)) > 0) {
						out.write(data, 0, count);
					}
					out.close();
				} else {
					fileToExtract.mkdirs();
				}
				in.closeEntry();
			}
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
			closeQuietly(in);
			closeQuietly(bInputStream);
		}
		return isSuccess;
	}

	/**
	 * Returns false for null; otherwise it returns File.delete's result, which fails on non-empty
	 * folders.
	 */
	public static boolean deleteFile(File debugFolder) {
		if (null == debugFolder)
			return false;
		return debugFolder.delete();
	}

	/**
	 * remove files recursively
	 * 
	 * @param folderName
	 *            the file or folder to delete; a non-empty folder is emptied
	 *            but kept
	 * @return <code>true</code> if remove succeed. <code>false</code>
	 *         otherwise.
	 */
	public static boolean deleteRecursively(String folderName) {
		// A path that does not exist returns false.
		boolean isSuccess = false;
		File folder = new File(folderName);
		if (folder.exists()) {
			if (folder.isDirectory()) {
				File[] filesList = folder.listFiles();
				// Files and empty folders are deleted; a folder with children only has those
				// children processed.
				if (null == filesList || 0 == filesList.length) {
					isSuccess = deleteFile(folder);
				} else {
					// Stops at the first child that fails and returns false, leaving later
					// children untouched. Example: for a/b/c.txt, deleting "a" removes c.txt but
					// keeps b and a, then returns true.
					for (File f : filesList) {
						if (!deleteRecursively(f.getAbsolutePath())) {
							return false;
						}
					}
					isSuccess = true;
				}
			} else {
				isSuccess = deleteFile(folder);
			}
		}
		return isSuccess;
	}

	/**
	 * <h4>
	 * 
	 * Return local PIC files in scan
	 */
	public static PicFileBean queryPicFiles(final Context context) {
		// Stays null when the cursor is null or holds no rows, so callers must check for null.
		PicFileBean picFileBean = null;
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
				null);
		if (null != cursor && cursor.moveToFirst()) {
			PicFileDetailBean picFileDetailBean = null;
			Map<String, PicFileDetailBean> picFileDetailBeanMap = new HashMap<String, PicFileDetailBean>();
			picFileBean = new PicFileBean();
			List<PicFileDetailBean> picFileDetailBeanList = new ArrayList<PicFileDetailBean>();
			// For each row, the DATA column holds the image's file path, and the image is grouped
			// under its parent folder, which is the map key.
			while (!cursor.isAfterLast()) {
				int nameColumn = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				String fileName = cursor.getString(nameColumn);
				File file = new File(fileName);
				// skip entries whose file no longer exists
				if (!file.exists()) {
					cursor.moveToNext();
					continue;
				}
				String parentPath = file.getParent();
				if (null == picFileDetailBeanMap.get(parentPath)) { // 第一次遇到
					picFileDetailBean = new PicFileDetailBean();
					picFileDetailBean
							.setCounts(picFileDetailBean.getCounts() + 1);
					File parentPathFile = new File(parentPath);
					picFileDetailBean.setFileName(parentPathFile.getName());
					picFileDetailBean.setFilePath(parentPath);
					// Overwritten for every image in the folder, so it ends as the path from the
					// folder's last cursor row.
					picFileDetailBean.setFirstPicPath(fileName);
					picFileDetailBeanMap.put(parentPath, picFileDetailBean);
				} else {
					picFileDetailBean = picFileDetailBeanMap.get(parentPath);
					picFileDetailBean
							.setCounts(picFileDetailBean.getCounts() + 1);
					picFileDetailBean.setFirstPicPath(fileName);
					picFileDetailBeanMap.put(parentPath, picFileDetailBean);
				}
				cursor.moveToNext();
			}
			// Creates the app's photo folder if it is missing, so it is listed even when it holds
			// no images.
			String bbsPicPath = PathUtil.buildPath("/photo");
			File bbsPicFile = new File(bbsPicPath);
			if (!bbsPicFile.exists()) {
				bbsPicFile.mkdirs();
			}
			if (bbsPicFile.isDirectory()) {
				// Keeps .png, .jpg and .jpeg files with any letter case; zero-length images are
				// deleted while filtering and are not counted.
				File[] fileList = bbsPicFile.listFiles(new FileFilter() {
					@Override
					public boolean accept(File f) {
						String fileName = f.getName().toLowerCase();
						if (fileName.endsWith(".png")
								|| fileName.endsWith(".jpg")
								|| fileName.endsWith(".jpeg")) {
							if (f.length() <= 0) {
								f.delete();
							} else {
								return true;
							}
						}
						return false;
					}

				});
				String appName = context.getResources().getString(
						R.string.app_name);
				// This group's count is the number of files the filter kept, and its first picture
				// is the last element of the listFiles array when any exist.
				picFileDetailBean = new PicFileDetailBean();
				picFileDetailBean.setCounts(fileList.length);
				picFileDetailBean.setFileName(appName);
				picFileDetailBean.setFilePath(bbsPicPath);
				if (fileList.length > 0) {
					picFileDetailBean.setFirstPicPath(fileList[fileList.length - 1]
							.getAbsolutePath());
				}
				// Replaces any MediaStore group for the same folder path, so the photo folder
				// appears only once.
				picFileDetailBeanMap.put(bbsPicPath, picFileDetailBean);
			}
			// The list follows HashMap iteration order, so folder order in the result is not
			// defined.
			for (String key : picFileDetailBeanMap.keySet()) {
				picFileDetailBeanList.add(picFileDetailBeanMap.get(key));
			}
			picFileBean.setPicFileList(picFileDetailBeanList);
		}
		// The cursor is closed on both the empty and the filled path.
		if (null != cursor) {
			cursor.close();
		}
		return picFileBean;
	}
}
