package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Paths under the app's storage root: its folder on external storage, or its files folder when no
 * card is mounted. The directory is created on the way.
 */
public class PathUtil {

	public static String buildPath(String dir) {
		Context context = UiUtils.getAppContext();
		File root = context.getExternalFilesDir(null);
		return makeDir(root != null ? root : context.getFilesDir(), dir);
	}

	public static String buildPath(String dir, String fileName) {
		return buildPath(dir) + File.separator + fileName;
	}

	// the same under internal storage
	public static String getDataPath(String dir, String fileName) {
		return makeDir(UiUtils.getAppContext().getFilesDir(), dir) + File.separator + fileName;
	}

	private static String makeDir(File root, String dir) {
		File file = new File(root, dir);
		file.mkdirs();
		return file.getPath();
	}
}
