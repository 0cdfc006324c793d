package unnamed;

import com.torvivex.client.bean.ThreadDetailBean;

/**
 * Reply to one floor of a thread.
 */
public interface ReplyClickListener {
	void onReplyClick(ThreadDetailBean floor, String title);
}
