/*
 * Classifies a path as video only by its extension (matched without regard to case) against seven
 * fixed formats, and returns false for null.
 */
package unnamed;

public class VideoFileChecker {
	
	public static boolean isVideoFile(String path) {
		boolean isVideo = false;
		
		if (path != null) {
			// With no dot, lastIndexOf gives -1, so the whole path is compared: "mp4" alone counts
			// as video, and "a.MP4" becomes "mp4" and matches.
			String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
			if (extension.equals("mp4") || extension.equals("avi") || extension.equals("3gp") ||
					extension.equals("rmvb") || extension.equals("flv") || extension.equals("swf") ||
					extension.equals("mkv")) {
				isVideo = true;
			}
		}
		
		return isVideo;
	}
}
