/*
 * Runs a feedback form: initView sets the layout and title bar, the send button hides the keyboard
 * and validates the subject and then the message, and a FeedbackSender reports progress back
 * through the handler. Message 1 shows a progress dialog, 4 shows a success toast and goes back, 2
 * shows a failure toast and closes the dialog, and 3 only closes the dialog.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;

public class FeedbackController extends BaseView implements View.OnClickListener {
	
	TextView sendButton = null;
	EditText subjectInput = null;
	EditText messageInput = null;
	FeedbackSender sender = null;
	
	public FeedbackController(Context context) {
		super.attach(context);
	}
	
	public void initView() {
		
		activity.setContentView(R.layout.feedback);
		contentView = activity.findViewById(R.id.title_bar);
		imageLeft = (ImageView) activity.findViewById(R.id.btn_left);
		imageLeft.setOnClickListener(this);
		titleView = (TextView) activity.findViewById(R.id.title_text);
		titleView.setText(R.string.feedback);
		
		sendButton = (TextView) activity.findViewById(R.id.send);
		sendButton.setVisibility(View.VISIBLE);
		sendButton.setText(R.string.send);
		sendButton.setOnClickListener(this);
		
		subjectInput = (EditText) activity.findViewById(R.id.subject);
		messageInput = (EditText) activity.findViewById(R.id.message);
		
		onReload();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.send:
			KeyboardUtils.hideKeyboard(context, v);
			submitFeedback();
			break;
		}
	}
	
	/**
	 * Each empty field shows its own hint and stops before a sender is created, so nothing is sent
	 * until both fields have text.
	 */
	private void submitFeedback() {
		String subject = subjectInput.getText().toString();
		if (InputUtil.isEmpty((CharSequence) subject)) {
			showShortToast(R.string.subject_hint);
			return;
		}
		String message = messageInput.getText().toString();
		if (InputUtil.isEmpty((CharSequence) message)) {
			showShortToast(R.string.message_hint);
			return;
		}
		
		// A new sender is made for each submission and replaces the previous one in the field.
		sender = new FeedbackSender(context, subject, message);
		sender.submitFeedback(handler);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String msgStr = context.getResources().getString(R.string.send_ing);
				showProgressMessage(msgStr);
				break;
			case 4:
				showShortToast(R.string.send_success);
				onBackClick();
				break;
			case 2:
				showShortToast(R.string.send_fail);
				dismissProgressDialog();
				break;
			case 3:
				dismissProgressDialog();
				break;
			}

		}

	};

}
