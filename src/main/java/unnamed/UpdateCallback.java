package unnamed;

import java.io.File;

/**
 * Events of UpdateManager2: update check, APK download and crash report.
 */
public interface UpdateCallback {
	void onUpdateNeeded();

	void onDownloadStart();

	void onDownloadProgress(long total, long current);

	void onDownloadFinished(File file);

	void onDownloadFailed();

	void onReportStart();
}
