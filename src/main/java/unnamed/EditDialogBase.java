/*
 * Shared back-key handling for post-editing screens. While a send is running it only shows a
 * toast. When the title or content field holds text it asks for confirmation in a full-screen
 * popup, and otherwise it leaves through onBackClick. Subclasses supply the two EditText fields
 * and the editing flag, and onClick handles the popup's buttons.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.PostThreadBean;

public abstract  class EditDialogBase extends BaseView{
	protected PostThreadBean postThread  = new PostThreadBean();
	/**
	 * handleBack returns this flag and refuses to leave while it is true.
	 */
	protected boolean editing = false;
	protected PopupWindow dialogPopup;
	
	protected EditText contentEdit,titleEdit;

	/**
	 * Confirm dismisses the popup and leaves via onBackClick; cancel or a tap on the background
	 * layout only dismisses it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_layout:
			dialogPopup.dismiss();
			break;
		case R.id.dialog_button_ok:
			dialogPopup.dismiss();
			onBackClick();
			break;
		case R.id.dialog_button_cancle:
			dialogPopup.dismiss();
			break;
		}
	}
	
	/**
	 * Returns editing, so the result is true only when leaving was refused because a send is
	 * running; a null field counts as empty.
	 */
	public boolean handleBack(){

		if (editing) {
			showShortToast(R.string.send_ing);
		}else if ((contentEdit != null && !"".equals(contentEdit.getText().toString()))
				|| (titleEdit != null && !"".equals(titleEdit.getText().toString()))){
			showGiveUpDialog();
		}else{
			onBackClick();
		}
		
		return editing;
	}
	
	private void showGiveUpDialog() {
		View view  = LayoutInflater.from(context).inflate(R.layout.btn2_dialog_layout, null);
		((LinearLayout)view.findViewById(R.id.dialog_layout)).setOnClickListener(this);
		
        TextView okButton = (TextView) view.findViewById(R.id.dialog_button_ok);
        okButton.setText(R.string.confirm);
        TextView cancelButton = (TextView) view.findViewById(R.id.dialog_button_cancle);
        cancelButton.setText(R.string.cancle);
        TextView contentText = (TextView) view.findViewById(R.id.dialog_content);
        TextView titleText = (TextView) view.findViewById(R.id.dialog_title);
        titleText.setText(R.string.hint_dialog_title);
        contentText.setText(R.string.give_up_edit);
        
		// Full-screen focusable popup anchored to the activity's post_title_bar view, so that view
		// must exist in the current layout.
		dialogPopup = new PopupWindow(view,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,true);
		dialogPopup.setBackgroundDrawable(new BitmapDrawable());
		dialogPopup.showAtLocation((View) activity.findViewById(R.id.post_title_bar), Gravity.CENTER_HORIZONTAL, 0, 0);
		dialogPopup.update();
        
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
	}
}
