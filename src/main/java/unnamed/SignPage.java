/*
 * Runs a daily sign-in screen. attach sets the activity's content and finds the views, and
 * loadSignInfo asks a SignManager for the sign-in setup. That reply reaches signHandler, which
 * either fills the emotion grid and mood text or shows the page as already signed. The send button
 * checks several flags in order, then either queries status or posts the chosen emotion and text;
 * replies go to signResultHandler, which reloads the setup after success. signParam, signedToday
 * and signEnabled are shared between the handlers and onClick, and the last sign-in time is stored
 * in AppPrefs under the logged-in username.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.EmotBean;
import com.torvivex.client.bean.SignPostParamBean;

import java.util.List;

public class SignPage extends BaseView {

    private GridView emotGrid;
    // 签到布局
    private LinearLayout signLayout;
    // 确定按钮
    private TextView sendButton;
    // 心情
    private EditText todaySayEdit;
    // 签到信息
    private TextView signInfoText;
    // 已签到标记
    private TextView signFlagText;
    private EmotionGridAdapter emotAdapter = null;
    private List<EmotBean> emots;
    // 快捷签到语弹出框
    private PopupWindow fastReplyPopup = null;
    /**
     * The emotion value picked in the grid. It is set to the first emotion when the setup arrives
     * and changed by EmotClickListener.
     */
    private String selectedQdxq;
    /**
     * True once a reply reports that today's sign-in is done; send then only shows a toast.
     */
    private boolean signedToday = false;
    /**
     * Cleared when the setup reply says sign-in is not available, and never set back to true in
     * this class.
     */
    private boolean signEnabled = true;
    /**
     * Grid position whose highlight is currently shown. It starts at 0 to match the default
     * selectedQdxq.
     */
    private int selectedPosition = 0;
    /**
     * The setup returned by SignManager. It stays null until the first reply, and both send and
     * the quick-phrase button check for that.
     */
    private SignPostParamBean signParam;

    /**
     * Replaces the activity's whole content view with the sign-in layout, then looks up the title
     * bar, send button, mood field and login hint. It also fills the inherited loading fields used
     * by showLoading, hideLoading and showLoadError.
     */
    @Override
    public void attach(Context context) {
        super.attach(context);
        activity.setContentView(R.layout.sign_activity);
        emotGrid = (GridView) activity.findViewById(R.id.sign_grid);
        // 标题栏
        contentView = activity.findViewById(R.id.title_bar);
        imageLeft = (ImageView) activity.findViewById(R.id.btn_left);
        imageLeft.setVisibility(View.VISIBLE);
        titleView = (TextView) activity.findViewById(R.id.title_text);
        titleView.setText(R.string.sign_page);
        imageLeft.setOnClickListener(this);

        signLayout = (LinearLayout) activity.findViewById(R.id.sign_layout);
        sendButton = (TextView) activity.findViewById(R.id.send);
        sendButton.setText(R.string.sign);
        sendButton.setTextColor(context.getResources().getColor(
                R.color.location_text_color));
        sendButton.setBackgroundResource(R.drawable.barbut_selector);
        sendButton.setOnClickListener(this);
        todaySayEdit = (EditText) activity.findViewById(R.id.today_say_word);
        todaySayEdit.setOnClickListener(this);
        signInfoText = (TextView) activity.findViewById(R.id.sign_info);
        // 快捷签到语
        ImageView todaySayImage = (ImageView) activity
                .findViewById(R.id.today_say_word_more);
        todaySayImage.setOnClickListener(this);
        signFlagText = (TextView) activity.findViewById(R.id.sign_flag);
        loadingLayout = (LinearLayout) activity.findViewById(R.id.load_layout);
        progressBar = (ProgressBar) activity.findViewById(R.id.load_pb);
        loadingText = (TextView) activity.findViewById(R.id.load_tv);
        loadingLayout.setOnClickListener(this);
        // 登陆提示
        textRight = (TextView) activity.findViewById(R.id.login_hint);
        textRight.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        textRight.setOnClickListener(this);
        skinManager.getSettings().addListener(this);
        onReload();
    }

    @Override
    public void onClick(View v) {
        // Handles the hint dialog's OK, the back button, the login hint, the quick-phrase arrow
        // and send.
        switch (v.getId()) {
            case R.id.btn1_dialog_button_ok: {
                onBackClick();
                break;
            }
            case R.id.btn_left: {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                onBackClick();
                break;
            }
            case R.id.login_hint: {
                // handleResult matches request code 506 to hide the hint and reload once login
                // returns OK.
                startLoginForResult(506);
                break;
            }
            case R.id.today_say_word_more: {
                // Does nothing until the setup has arrived. With an empty phrase list, a toast is
                // shown instead of the popup.
                if (signParam != null) {
                    if (signParam.getFastReply().size() > 0) {
                        showFastReplyPopup(signParam.getFastReply());
                    } else {
                        showShortToast(R.string.no_fastsign_set_yet);
                    }
                }
                break;
            }
            case R.id.send: {
                // Send checks, in this order, that sign-in is available, that the user has not
                // signed today, that the setup is loaded, and then the plugin id. Only after all
                // of these pass is the text validated. The keyboard is hidden first, whichever
                // branch follows.
                KeyboardUtils.hideKeyboard(context, v);
                if (!signEnabled) {
                    showShortToast(R.string.no_sign_function_yet);
                    break;
                }

                if (signedToday) {
                    showShortToast(R.string.signed);
                    sendButton.setTextColor(context.getResources().getColor(
                            R.color.common_text_color));
                    break;
                }
                if (signParam == null) {
                    showShortToast(R.string.sign_msg_loading);
                    break;
                }
                // ljdaka 插件直接查询签到状态
                if ("ljdaka".equals(signParam.getPluginid())) {
                    // For this plugin no emotion or text is posted; the status reply arrives at
                    // signResultHandler.
                    checkSignStatus();
                    break;
                }
                String say = todaySayEdit.getEditableText().toString();
                // The mood text needs at least 3 characters. "hi" (length 2) gets the input toast,
                // while "hello" goes on to doSign with the selected emotion.
                if (say == null || say.length() < 3) {
                    showShortToast(R.string.please_input_wrod);
                } else {
                    doSign(selectedQdxq, say);
                }
                break;
            }

        }
    }

    /**
     * Takes the request code first. Only request 506 with RESULT_OK acts.
     */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 506: {
                    textRight.setVisibility(View.GONE);
                    loadSignInfo();
                    break;
                }
            }
        }
    }

    // 加载签到详情
    public void loadSignInfo() {
        // A new SignManager is made per call and no reference is kept, so replies arrive only
        // through the handler passed in.
        new SignManager(context).loadSignPlugin(signHandler);
    }

    // 提交签到信息
    public void doSign(String qdxq, String say) {
        // Replies come back through signResultHandler, not signHandler.
        new SignManager(context).postSign(signResultHandler, qdxq, say);
    }

    // 查询签到状态
    public void checkSignStatus() {
        new SignManager(context).querySignStatus(signResultHandler);
    }

    /**
     * Receives setup replies from loadSignInfo. Codes 6 and 8 both turn off signing and show the
     * hint dialog. Codes 5 and 7 only hide loading and show a toast, 7 using the String carried in
     * obj.
     */
    public Handler signHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case 1: {
                    showLoading();
                    break;
                }
                case 5: {
                    hideLoading();
                    showShortToast(R.string.no_net_and_check);
                    break;
                }
                case 2: {
                    showLoadError();
                    break;
                }
                case 6: {
                    hideLoading();
                    signEnabled = false;
                    showHintDialog(R.string.no_sign_function_yet);
                    break;
                }
                case 7: {
                    hideLoading();
                    String content = (String) m.obj;
                    showShortToast(content);
                    break;
                }
                case 8: {
                    hideLoading();
                    signEnabled = false;
                    showHintDialog(R.string.no_sign_function_yet);
                    break;
                }
                // Not yet signed: obj must be a SignPostParamBean with at least one emotion,
                // because the first emotion becomes the default selection. The first quick phrase,
                // if any, pre-fills the mood field. The HTML message is shown as plain text by
                // turning the Spanned into a String.
                case 4100: {
                    hideLoading();
                    signedToday = false;
                    signParam = (SignPostParamBean) m.obj;
                    signLayout.setVisibility(View.VISIBLE);
                    emots = signParam.getEmots();
                    selectedQdxq = emots.get(0).getQdxq();
                    selectedPosition = 0;
                    emotAdapter = new EmotionGridAdapter(context, emots,
                            emotGrid);
                    emotGrid.setAdapter(emotAdapter);
                    emotGrid.setOnItemClickListener(new EmotClickListener());
                    if (signParam.getFastReply().size() > 0) {
                        todaySayEdit.setText(signParam.getFastReply().get(0));
                    }
                    Spanned spanned = Html.fromHtml(signParam.getMessage());
                    signInfoText.setText(spanned.toString());
                    break;
                }
                // 已经签到
                case 4101: {
                    // Already signed: stores the current time in milliseconds under the username,
                    // hides the sign-in area and shows the signed flag.
                    hideLoading();
                    sendButton.setTextColor(context.getResources().getColor(
                            R.color.common_text_color));
                    signedToday = true;
                    signParam = (SignPostParamBean) m.obj;
                    String today = String.valueOf(System.currentTimeMillis());
                    AppPrefs.saveSetting(context, AppPrefs
                            .getLoginInfo(context).getUsername(), today);
                    signFlagText.setVisibility(View.VISIBLE);
                    signLayout.setVisibility(View.GONE);
                    Spanned spanned = Html.fromHtml(signParam.getMessage());
                    signInfoText.setText(spanned.toString());
                    break;
                }
                // Status reply. A todaySignin of "0" means not signed and leaves the message text
                // unchanged; anything else marks the day signed, stores the time and shows the
                // message. Unlike 4101, it does not change the sign-in area's visibility.
                case 8196: {
                    hideLoading();
                    sendButton.setTextColor(context.getResources().getColor(
                            R.color.common_text_color));
                    signParam = (SignPostParamBean) m.obj;
                    if ("0".equals(signParam.getTodaySignin())) {
                        signedToday = false;
                    } else {
                        signedToday = true;
                        String today = String.valueOf(System
                                .currentTimeMillis());
                        AppPrefs.saveSetting(context, AppPrefs
                                .getLoginInfo(context).getUsername(), today);
                        Spanned spanned = Html.fromHtml(signParam.getMessage());
                        signInfoText.setText(spanned.toString());
                    }
                    break;
                }
            }
        }
    };

    /**
     * 获取签到结果
     */
    public Handler signResultHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            // Uses the same loading and error codes as signHandler, except that 6 only shows a
            // toast without disabling signing and 7 uses a long toast.
            switch (m.what) {
                case 1: {
                    showLoading();
                    break;
                }
                case 5: {
                    hideLoading();
                    showShortToast(R.string.no_net_and_check);
                    break;
                }
                case 2: {
                    showLoadError();
                    break;
                }
                case 6: {
                    hideLoading();
                    showShortToast(R.string.no_net_and_check);
                    break;
                }
                case 7: {
                    hideLoading();
                    String content = (String) m.obj;
                    showLongToast(content);
                    break;
                }
                // Success: greys the button, stores the time under the username and reloads the
                // setup so signHandler redraws the page. It does not call hideLoading itself.
                case 4: {
                    sendButton.setTextColor(context.getResources().getColor(
                            R.color.common_text_color));
                    showShortToast(R.string.sign_in_succces);
                    String today = String.valueOf(System.currentTimeMillis());
                    AppPrefs.saveSetting(context, AppPrefs
                            .getLoginInfo(context).getUsername(), today);
                    loadSignInfo();
                    break;
                }
            }
        }
    };

    /**
     * Moves the highlight by looking up grid children whose tag equals the Integer position. The
     * old image is hidden and the new one shown, then selectedPosition and selectedQdxq follow.
     * For example, going from 0 to 2 hides the image tagged 0 and shows the one tagged 2.
     */
    class EmotClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            ImageView lastImage = (ImageView) parent
                    .findViewWithTag(selectedPosition);
            lastImage.setVisibility(View.GONE);
            selectedQdxq = emots.get(position).getQdxq();
            ImageView bgView = (ImageView) parent.findViewWithTag(position);
            bgView.setVisibility(View.VISIBLE);
            selectedPosition = position;
        }
    }

    /**
     * Shows the quick phrases in a focusable popup as wide as the mood field, placed just under
     * it. If the field sits at window point (20, 300) with height 48, the popup's top-left is (20,
     * 348). Picking a phrase closes the popup and replaces the field's text.
     */
    @SuppressWarnings("deprecation")
    private void showFastReplyPopup(final List<String> fastReplies) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.sign_pattern_popwin, null);
        ListView patternList = (ListView) layout
                .findViewById(R.id.sign_pattern_list);
        PatternAdapter adapter = new PatternAdapter(fastReplies);
        patternList.setAdapter(adapter);
        patternList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // fastReplyPopup is assigned below, before the popup is shown, so it is set by the
                // time a row can be tapped.
                fastReplyPopup.dismiss();
                todaySayEdit.setText(fastReplies.get(position));
            }
        });
        int popWidth = todaySayEdit.getWidth();
        fastReplyPopup = new PopupWindow(layout, popWidth,
                LayoutParams.WRAP_CONTENT, true);
        fastReplyPopup.setBackgroundDrawable(new BitmapDrawable());
        // 获取相对于父Activity的坐标
        int[] location = new int[2];
        todaySayEdit.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        fastReplyPopup.showAtLocation(
                (View) activity.findViewById(R.id.today_say_word), Gravity.TOP
                        | Gravity.LEFT, x, y + todaySayEdit.getHeight());
        fastReplyPopup.update();
    }

    /**
     * 显示提示对话框
     *
     * @param messageId
     */
    private void showHintDialog(int messageId) {
        // Builds the same full-screen popup as the confirm dialog but with one button, kept in the
        // inherited popupWindow. Its OK is routed to onClick, which calls onBackClick.
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.btn1_dialog_layout, null);
        LinearLayout linear = (LinearLayout) layout
                .findViewById(R.id.btn1_dialog_layout);
        linear.setOnClickListener(this);
        TextView sureButton = (TextView) layout
                .findViewById(R.id.btn1_dialog_button_ok);
        sureButton.setText(R.string.ok);
        TextView messageView = (TextView) layout
                .findViewById(R.id.btn1_dialog_content);
        TextView titleView = (TextView) layout
                .findViewById(R.id.btn1_dialog_title);
        titleView.setText(R.string.hint_dialog_title);
        messageView.setText(messageId);

        popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation((View) activity.findViewById(R.id.title_bar),
                Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.update();
        sureButton.setOnClickListener(this);
    }

    /**
     * Lists the quick phrases, and item ids are just their positions.
     */
    class PatternAdapter extends BaseAdapter {
        private List<String> patterns;

        public PatternAdapter(List<String> patterns) {
            this.patterns = patterns;
        }

        @Override
        public int getCount() {
            return patterns.size();
        }

        @Override
        public Object getItem(int position) {
            return patterns.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PatternHolder patternHolder;
            // Recycled rows reuse the holder stored in their tag, so the TextView is looked up
            // only when a row is first inflated.
            if (convertView == null) {
                patternHolder = new PatternHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.sign_pattern_item, null);
                patternHolder.patternText = (TextView) convertView
                        .findViewById(R.id.sign_pattern);
                convertView.setTag(patternHolder);
            } else {
                patternHolder = (PatternHolder) convertView.getTag();
            }
            String pattern = patterns.get(position);
            patternHolder.patternText.setText(pattern);
            return convertView;
        }

        public final class PatternHolder {
            public TextView patternText;
        }

    }

}
