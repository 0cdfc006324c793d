package unnamed;

import com.torvivex.client.bean.AddPicItemBean;

/**
 * Upload state of one picture, told by PicUploader; a null picture means the whole upload failed.
 */
public interface UploadListener {
	void onPicStart(AddPicItemBean pic);

	void onPicProgress(AddPicItemBean pic);

	void onPicSuccess(AddPicItemBean pic);

	void onPicFailure(AddPicItemBean pic);
}
