package unnamed;

/**
 * Clicks in the add-picture grid: the add cell, a picture's upload control and a picture.
 */
public interface AddPicCallback {
	void openPicSelect();

	void onDefaultAction();

	void openPicEdit(int position);
}
