/*
 * Builds the rows of a thread detail screen in a ListView, picking one of twelve view types from
 * each bean's item type: post headers, plain and colored text, images, emoticons, tables, inline
 * and external videos, events and polls. getView works in two stages: it gets a holder, either by
 * inflating a layout and storing the holder as its tag or by reading the tag back from a recycled
 * view, and then fills the holder from the row bean. Images load through NetImageLoader, whose
 * callbacks look the target view up again by a key tag, so a row rebound in the meantime is
 * skipped. The adapter also drives a video player and container supplied by the caller, an ad
 * gallery header, and one collapsible poll list whose heights, params and animator sit in fields
 * shared by every poll row. Taps go to the reply and forum listeners, to the user info and image
 * browse activities, or to the system for links and external video.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity.ImageBrowseActivity;
import com.torvivex.client.activity.UserInfoActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.ActBean;
import com.torvivex.client.bean.AdBean;
import com.torvivex.client.bean.AdListBean;
import com.torvivex.client.bean.PollBean;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.bean.PostDetialListBean;
import com.torvivex.client.bean.SheetBean;
import com.torvivex.client.bean.SheetCellBean;
import com.torvivex.client.bean.SheetCellsBean;
import com.torvivex.client.bean.ThreadDetailBean;
import com.torvivex.client.jcvideo_lib.JCVideoPlayer;
import com.torvivex.client.jcvideo_lib.JCVideoPlayerStandard;
import com.torvivex.client.view.AdGallery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ImageOptions.ImageType;

public class PostDetailAdapter extends BaseAdapter implements OnItemClickListener {

    /**
     * Views of a post header row (view_holder_1), created once per inflated view and kept as its
     * tag: avatar, reply button, author name, post time and floor label.
     */
    public class PostHeaderHolder {
        public ImageView avatarView;
        public ImageView replyIcon;
        public TextView nameView;
        public TextView timeView;
        public TextView floorView;
    }

    /**
     * Views of a plain text row, cached as the tag of an inflated view_holder_2 so a recycled view
     * skips the findViewById calls.
     */
    public class TextHolder {
        public LinearLayout layout;
        public TextView contentView;
    }

    /**
     * Views of an image row. The ImageView carries two tags: the raw URL under img_url_id for the
     * click handler, and the load key as its plain tag for the loader callbacks.
     */
    public class ImageHolder {
        public LinearLayout layout;
        public ImageView imageView;
        public ProgressBar progressBar;
        public TextView progressView;
    }

    /**
     * Views of an emoticon row (item type 3), tagged the same way as image rows.
     */
    public class GifHolder {
        public LinearLayout layout;
        public ImageView gifView;
    }

    /**
     * Views of the colored text row (item type 4); the content view gets a different text color
     * and size set from plain text.
     */
    public class BlockTextHolder {
        public LinearLayout layout;
        public TextView contentView;
    }

    /**
     * Views of the item type 5 row, looked up once when view_holder_6 is inflated.
     */
    public class ThumbHolder {
        public LinearLayout layout;
        public ImageView imageView;
    }

    /**
     * Views of the item type 6 row, looked up once when view_holder_7 is inflated.
     */
    public class AnimatedHolder {
        public LinearLayout layout;
        public ImageView gifView;
    }

    /**
     * Holds the GridLayout created in code and placed inside the row's HorizontalScrollView; each
     * bind clears it and adds the cells again.
     */
    public class SheetHolder {
        public GridLayout grid;
    }

    /**
     * Views of an inline video row (viewTypeVideo). The thumbnail view holds the video URL as its
     * tag so the frame task can confirm the view still shows that video.
     */
    public class VideoItemHolder {
        public RelativeLayout layout;
        public ImageView videoIcon;
        public TextView titleView;
        public ImageView thumbnailView;
    }

    /**
     * Views of an external video row (viewTypeVideoItem), whose tap hands the URL to another app
     * instead of the inline player.
     */
    public class VideoHolder {
        public LinearLayout layout;
        public ImageView videoIcon;
        public TextView titleView;
    }

    /**
     * Views of an event row; every text is rebuilt from the ActBean on each bind.
     */
    public class ActHolder {
        public FrameLayout layout;
        public TextView timeView;
        public TextView genderView;
        public TextView personNumView;
        public TextView costView;
        public TextView deadlineView;
        public TextView placeView;
    }

    /**
     * Views of a poll row. The option list's height is set from measured values, and the arrow
     * toggles the list between the collapsed and expanded heights.
     */
    public class PollHolder {
        public LinearLayout layout;
        public TextView titleView;
        public TextView timeView;
        public ListView optionList;
        public ImageView arrowView;
    }

    /**
     * Must be an Activity: the constructor, the sheet width code and several click handlers cast
     * it to one.
     */
    private Context context = null;
    /**
     * Thread being shown; its getForummsginfo list provides one row per entry. It may be null
     * after setData(null), and getCount then returns 0.
     */
    private PostDetialListBean data = null;
    /**
     * Created by the first ad load that returns ads and reused by later loads; onItemClick reads
     * the tapped ad from it.
     */
    private AdGalleryAdapter adAdapter = null;
    /**
     * Found in the header layout by bindAdHeader; the ad callback checks it for null before use.
     */
    private AdGallery adGallery = null;
    /**
     * False only when the img_on_off setting is the exact string "false"; image rows then skip all
     * binding.
     */
    private boolean showImages = true;
    /**
     * Preference value "h" or "l", or anything else, which counts as medium; applyTextSize uses it
     * to pick a dimension.
     */
    private String textSizeLevel = "m";
    /**
     * Used here only to put loaded bitmaps or fallback drawables onto image views.
     */
    private BitmapCache imageCache = new LruBitmapCache(500);
    /**
     * Created from the context in the constructor and used to inflate every row layout and table
     * cell.
     */
    private LayoutInflater inflater;
    // 帖子列表
    private ListView listView;
    /**
     * Placeholder drawables loaded from resources on their first use and then shared by every row
     * of the matching type.
     */
    private Drawable defaultAvatar = null;
    private Drawable defaultPic = null;
    private Drawable defaultFace = null;

    /**
     * Layout params of the poll list the arrow animates; each animation frame writes a height into
     * them and applies them again.
     */
    private ViewGroup.LayoutParams pollLayoutParams;
    /**
     * Poll list targeted by the arrow animation; set only when the poll has a collapsed height,
     * meaning more than three options.
     */
    private ListView pollList;
    /**
     * Built from the first poll that is bound; once it is non-null the two poll heights count as
     * measured, and later binds reuse them.
     */
    private PollResultAdapter pollAdapter;
    // 可折叠投票列表框折叠状态下的高度
    private int pollCollapsedHeight;
    // 可折叠投票列表框展开状态下的高度
    private int pollExpandedHeight;
    // 投票可折叠列表项高度属性动画
    private ValueAnimator pollAnimator;
    // 可折叠投票列表框状态标识，默认为折叠
    private boolean pollExpanded = false;
    // 对话楼层名称
    private List<String> floorNames = new ArrayList<String>();

    /**
     * Values returned by getItemViewType and used as case labels in getView. They must stay in
     * 0..11, below getViewTypeCount, because the list uses them to choose which recycled views to
     * pass back.
     */
    private final int viewTypeHeader = 0;
    private final int viewTypeText = 1;
    private final int viewTypeImage = 2;
    private final int viewTypeGif = 3;
    private final int viewTypeBlockText = 4;
    private final int viewTypeThumb = 5;
    private final int viewTypeAnimated = 6;
    private final int viewTypeSheet = 7;
    /**
     * Chosen for item type 8 when VideoFileChecker accepts the URL; the row plays the video in the
     * inline player.
     */
    private final int viewTypeVideo = 8;
    /**
     * Chosen for item type 8 when the URL is not accepted as a video file; the row opens the URL
     * in another app.
     */
    private final int viewTypeVideoItem = 9;
    private final int viewTypeAct = 10;
    private final int viewTypePoll = 11;

    // 单元格宽度
    private int sheetCellWidth = 0;

    // 投票项索引
    private int pollPosition = -1;

    // 网络图片加载类
    private NetImageLoader imageLoader = NetImageLoader.getInstance();

    // 视频
    private JCVideoPlayerStandard videoPlayer;

    /**
     * URL most recently passed to playVideo. While the player is visible, the inline video row
     * with this URL is hidden on bind.
     */
    private String currentVideoUrl = "";
    /**
     * Container owned by the caller around the player; hidden at construction and shown by
     * playVideo.
     */
    private RelativeLayout videoContainer;
    /**
     * Title view next to the player; only setTitleVisible changes its visibility.
     */
    private TextView videoTitleView;
    Bitmap videoThumbnail;
    // 表格单元格外边距
    private int cellMargin;

    /**
     * Receives the header row bean, with its quote filled in, together with the reply prefix text.
     */
    private ReplyClickListener replyListener;
    /**
     * Told the thread id and title when an ad of type "8" is tapped.
     */
    private ForumListener forumListener;

    // 需要隐藏的视频项位置
    private Set<Integer> playedVideoPositions;
    // 点击过的视频位置
    HashSet<Integer> clickedVideoPositions = new HashSet<Integer>();


    /**
     * Wires up the caller's video player, container and title view, reads the image and text size
     * preferences, and loads floor names from the stored custom info JSON. The context must be an
     * Activity because the screen width helper is given it cast.
     */
    public PostDetailAdapter(final Context context, PostDetialListBean data, ListView listView, ReplyClickListener replyListener,
                             ForumListener forumListener, JCVideoPlayerStandard videoPlayer, RelativeLayout videoContainer, TextView videoTitleView) {
        // Starts empty; an external video row whose position is in this set is hidden on bind.
        playedVideoPositions = new HashSet<Integer>();
        JCVideoPlayer.t();
        this.videoPlayer = videoPlayer;
        this.videoContainer = videoContainer;
        this.videoTitleView = videoTitleView;
        videoPlayer.a("", new Object[]{""});

        // Callback given to the player. Its a() hides the player, the container and the title, and
        // its b() shows the title; the player decides when each is called.
        videoPlayer.a(new JCVideoPlayer.a() {
            @Override
            public void a() {
                JCVideoPlayer.t();
                videoPlayer.setVisibility(View.GONE);
                videoContainer.setVisibility(View.GONE);
                setTitleVisible(false);
            }

            @Override
            public void b() {
                setTitleVisible(true);
            }
        });

        // Hidden from the start, so nothing shows until playVideo makes it visible.
        videoContainer.setVisibility(View.GONE);

        // Integer division. A 1080-pixel-wide screen gives 1080 / 160 = 6.75, truncated to a
        // 6-pixel margin between table cells.
        cellMargin = NetworkChecker.getScreenWidth((Activity) context) / 160;
        this.replyListener = replyListener;
        this.forumListener = forumListener;
        this.context = context;
        this.data = data;
        this.listView = listView;
        // Uses the context that was just assigned; every later inflate goes through this inflater.
        inflater = LayoutInflater.from(this.context);

        // Only the exact string "false" turns images off; a missing or different setting leaves
        // them on.
        if ("false".equals(AppPrefs.getSetting(this.context, "img_on_off"))) {
            showImages = false;
        }
        // Read once here, so a size change made while this adapter exists is not picked up.
        textSizeLevel = AppPrefs.getTxSize(this.context);
        // init NetImageLoader
        imageLoader.init(this.context);

        // Stored JSON array of floor names; it is read before any load is started below.
        String customInfo = AppPrefs.getCustomInfo(this.context);
        // When nothing is stored, a load is started. The parse below still sees the empty text
        // read above, which makes JSONArray throw, so floorNames stays empty and headers fall back
        // to the "N#" form.
        if ("".equals(customInfo)) {
            CustomInfoLoader.loadCustomInfo(this.context.getApplicationContext(), true);
        }

        JSONArray names;
        try {
            // Each array element becomes a floor name at its index. If getString fails partway
            // through, the names added before the failure stay in the list.
            names = new JSONArray(customInfo);
            for (int i = 0; i < names.length(); i++) {
                floorNames.add(names.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 根据条件显示标题
    private void setTitleVisible(Boolean visible) {
        if (visible && videoTitleView.getVisibility() != View.VISIBLE) {
            videoTitleView.setVisibility(View.VISIBLE);
        }
        if (!visible && videoTitleView.getVisibility() != View.GONE) {
            videoTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the title and ad gallery inside a header layout supplied by the caller, then starts
     * an ad load whose callback fills the gallery. The gallery stays hidden unless a load returns
     * at least one ad. The handler goes to the loader and, when scrolling is on, to the gallery
     * adapter.
     */
    public void bindAdHeader(final LinearLayout adLayout, final String title,
                             Handler handler) {
        TextView titleTextView = (TextView) adLayout
                .findViewById(R.id.postlist_top);
        adGallery = (AdGallery) adLayout.findViewById(R.id.ad_gallery);
        // 隐藏广告滚动
        adGallery.setVisibility(View.GONE);
        adGallery.setSpacing(10);
        // Ad taps come back to this adapter's onItemClick, which reads the ad from adAdapter.
        adGallery.setOnItemClickListener(this);

        // The "title" tag makes applyTextSize use the title dimensions, so it has to be set before
        // that call.
        titleTextView.setTag("title");
        applyTextSize(titleTextView);
        titleTextView.setText(title);

        // The shared manager gets this adapter's context before the load starts.
        AdDataManager adm = AdDataManager.getInstance();
        adm.setContext(context);
        adm.loadAdWithCache(handler, false, "1",
                new AdDataManager.AdListCallback() {
                    @Override
                    public void onAdListLoaded(AdListBean data) {
                        // An empty or null result is ignored, so ads shown by an earlier load stay
                        // in place.
                        if (adGallery != null
                                && data != null
                                && data.getData() != null
                                && data.getData().size() >= 1) {
                            // The first load with ads creates the adapter and shows the gallery;
                            // later loads only replace the ad list and reset the selection.
                            if (adAdapter == null) {
                                adGallery.setVisibility(View.VISIBLE);
                                adAdapter = new AdGalleryAdapter(context, data
                                        .getData(), adGallery,
                                        0.16666667F);
                                adGallery.setAdapter(adAdapter);
                                adGallery.setSelection(data.getData().size()
                                        * 100000000);
                            } else {
                                adAdapter.setAds(data.getData());
                                adGallery.setSelection(data.getData().size()
                                        * 100000000);
                            }
                            // Only an isscroll value of exactly "1" starts automatic scrolling;
                            // any other value, including null, stops it.
                            if ("1".equals(data.getIsscroll())) {
                                adAdapter.start(handler);
                            } else {
                                adAdapter.stop();
                            }
                        }
                    }
                });
    }

    /**
     * A null bean is stored like any other. getCount then reports 0, and the list is told to
     * refresh.
     */
    public void setData(PostDetialListBean data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // When data is set, its message list must not be null, since its size is read directly.
        return data != null ? data.getForummsginfo().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Besides returning the bean, this records the last position seen holding a poll in
        // pollPosition, which the poll animation uses to scroll the outer list. getItemViewType
        // calls this, so every bind updates it.
        if (data == null) {
            return null;
        } else {
            // 记录投票项的位置
            if (null != data.getForummsginfo().get(position).getPoll()) {
                pollPosition = position;
            }
            return data.getForummsginfo().get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; BaseAdapter's default of no stable ids is left unchanged.
        return 0;
    }

    /**
     * Maps the bean's item type to a view type. From item type 8 on, the numbers no longer match:
     * 8 becomes 8 or 9 depending on the URL check, 9 becomes viewTypeAct (10) and 10 becomes
     * viewTypePoll (11). A null bean, or any item type outside 0..10, falls back to plain text.
     */
    @Override
    public int getItemViewType(int position) {
        ThreadDetailBean data = (ThreadDetailBean) getItem(position);
        if (data == null) {
            return viewTypeText;
        } else if (data.getItemType() == 0) {
            return viewTypeHeader;
        } else if (data.getItemType() == 1) {
            return viewTypeText;
        } else if (data.getItemType() == 2) {
            return viewTypeImage;
        } else if (data.getItemType() == 3) {
            return viewTypeGif;
        } else if (data.getItemType() == 4) {
            return viewTypeBlockText;
        } else if (data.getItemType() == 5) {
            return viewTypeThumb;
        } else if (data.getItemType() == 6) {
            return viewTypeAnimated;
        } else if (data.getItemType() == 7) {
            return viewTypeSheet;
        } else if (data.getItemType() == 8) {
            if (VideoFileChecker.isVideoFile(data.getVideoUrl())) {
                return viewTypeVideo;
            }
            return viewTypeVideoItem;
        } else if (data.getItemType() == 9) {
            return viewTypeAct;
        } else if (data.getItemType() == 10) {
            return viewTypePoll;
        }
        return viewTypeText;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return, which runs from 0 to 11.
        return 12;
    }

    /**
     * Opens the user info screen for the uid captured when the row was bound; a null or empty uid,
     * or the text "null", shows a toast instead.
     */
    class UserInfoClickListener implements OnClickListener {
        private String uid;

        public UserInfoClickListener(String uid) {
            this.uid = uid;
        }

        @Override
        public void onClick(View v) {
            if (uid == null || "".equals(uid) || "null".equals(uid)) {
                Toast.makeText(context, R.string.no_visitor_info,
                        Toast.LENGTH_SHORT).show();
            } else {
                // 用户个人信息
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("uid", uid);
                // The context is cast to Activity right after this so the slide-in transition
                // applies to this start.
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(
                        R.anim.activity_left_in, R.anim.activity_left_out);
            }
        }
    }

    /**
     * The list only passes back a convertView created for the same view type, so the holder cast
     * in the else branch matches its case. A holder variable is filled only for the current
     * viewType; every other holder stays null.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PostHeaderHolder postHeaderHolder = null;
        TextHolder textHolder = null;
        ImageHolder imageHolder = null;
        GifHolder gifHolder = null;
        BlockTextHolder blockTextHolder = null;
        ThumbHolder thumbHolder = null;
        AnimatedHolder animatedHolder = null;
        SheetHolder sheetHolder = null;
        VideoItemHolder videoItemHolder = null;
        VideoHolder videoHolder = null;
        ActHolder actHolder = null;
        PollHolder pollHolder = null;

        // Computed once and used by both stages. Through getItem it also updates pollPosition.
        final int viewType = getItemViewType(position);

        // New view: inflate the layout for this type, look up its children once, and store the
        // holder as the tag.
        if (convertView == null) {
            switch (viewType) {
                case viewTypeHeader:
                    postHeaderHolder = new PostHeaderHolder();
                    convertView = inflater.inflate(R.layout.view_holder_1, null);
                    postHeaderHolder.avatarView = (ImageView) convertView.findViewById(R.id.personal_pic);
                    postHeaderHolder.replyIcon = (ImageView) convertView.findViewById(R.id.thread_reply_icon);
                    postHeaderHolder.nameView = (TextView) convertView.findViewById(R.id.personal_name);
                    postHeaderHolder.timeView = (TextView) convertView.findViewById(R.id.post_time);
                    postHeaderHolder.floorView = (TextView) convertView.findViewById(R.id.floor);
                    convertView.setTag(postHeaderHolder);
                    break;

                case viewTypeText:
                    textHolder = new TextHolder();
                    convertView = inflater.inflate(R.layout.view_holder_2, null);
                    textHolder.layout = (LinearLayout) convertView
                            .findViewById(R.id.view_hold_2);
                    textHolder.contentView = (TextView) convertView
                            .findViewById(R.id.content);
                    convertView.setTag(textHolder);
                    break;

                case viewTypeImage:
                    imageHolder = new ImageHolder();
                    convertView = inflater.inflate(R.layout.view_holder_3, null);
                    imageHolder.layout = (LinearLayout) convertView
                            .findViewById(R.id.view_hold_3);
                    imageHolder.imageView = (ImageView) convertView
                            .findViewById(R.id.img);
                    imageHolder.progressBar = (ProgressBar) convertView
                            .findViewById(R.id.loading);
                    imageHolder.progressView = (TextView) convertView
                            .findViewById(R.id.progress);
                    convertView.setTag(imageHolder);
                    break;

                case viewTypeGif:
                    gifHolder = new GifHolder();
                    convertView = inflater.inflate(R.layout.view_holder_4, null);
                    gifHolder.layout = (LinearLayout) convertView
                            .findViewById(R.id.view_hold_4);
                    gifHolder.gifView = (ImageView) convertView
                            .findViewById(R.id.gif);
                    convertView.setTag(gifHolder);
                    break;

                case viewTypeBlockText:
                    blockTextHolder = new BlockTextHolder();
                    convertView = inflater.inflate(R.layout.view_holder_5, null);
                    blockTextHolder.layout = (LinearLayout) convertView
                            .findViewById(R.id.view_hold_5);
                    blockTextHolder.contentView = (TextView) convertView
                            .findViewById(R.id.content);
                    convertView.setTag(blockTextHolder);
                    break;

                case viewTypeThumb:
                    thumbHolder = new ThumbHolder();
                    convertView = inflater.inflate(R.layout.view_holder_6, null);
                    thumbHolder.layout = (LinearLayout) convertView
                            .findViewById(R.id.view_hold_6);
                    thumbHolder.imageView = (ImageView) convertView
                            .findViewById(R.id.img);
                    convertView.setTag(thumbHolder);
                    break;

                case viewTypeAnimated:
                    animatedHolder = new AnimatedHolder();
                    convertView = inflater.inflate(R.layout.view_holder_7, null);
                    animatedHolder.layout = (LinearLayout) convertView
                            .findViewById(R.id.view_hold_7);
                    animatedHolder.gifView = (ImageView) convertView
                            .findViewById(R.id.gif);
                    convertView.setTag(animatedHolder);
                    break;

                case viewTypeSheet:
                    sheetHolder = new SheetHolder();
                    convertView = inflater.inflate(R.layout.view_holder_8, null);
                    HorizontalScrollView sheetHolderLayout = (HorizontalScrollView) convertView
                            .findViewById(R.id.view_hold_8);
                    // The grid is made in code and added to the scroll view once per inflated
                    // view; binds only clear and refill it.
                    sheetHolder.grid = new GridLayout(context);
                    // 关闭默认外边距，转而使用自定义外边距
                    sheetHolder.grid.setUseDefaultMargins(false);

                    sheetHolderLayout.addView(sheetHolder.grid);
                    convertView.setTag(sheetHolder);
                    break;
                case viewTypeVideo: // 视频帧
                    videoItemHolder = new VideoItemHolder();
                    convertView = inflater.inflate(R.layout.view_holder_9, null);
                    videoItemHolder.layout = (RelativeLayout) convertView
                            .findViewById(R.id.view_hold_9);
                    videoItemHolder.videoIcon = (ImageView) convertView
                            .findViewById(R.id.iv_video);
                    videoItemHolder.titleView = (TextView) convertView
                            .findViewById(R.id.tv_res);
                    videoItemHolder.thumbnailView = (ImageView) convertView
                            .findViewById(R.id.iv_video_define);
                    convertView.setTag(videoItemHolder);
                    break;
                case viewTypeVideoItem: // 视频项
                    videoHolder = new VideoHolder();
                    convertView = inflater.inflate(R.layout.view_holder_10, null);
                    videoHolder.layout = (LinearLayout) convertView
                            .findViewById(R.id.view_hold_10);
                    videoHolder.videoIcon = (ImageView) convertView
                            .findViewById(R.id.iv_video);
                    videoHolder.titleView = (TextView) convertView
                            .findViewById(R.id.tv_res);
                    convertView.setTag(videoHolder);
                    break;
                case viewTypeAct:
                    actHolder = new ActHolder();
                    convertView = inflater.inflate(R.layout.view_holder_11, null);
                    actHolder.costView = (TextView) convertView
                            .findViewById(R.id.act_cost);
                    actHolder.genderView = (TextView) convertView
                            .findViewById(R.id.act_gender);
                    actHolder.personNumView = (TextView) convertView
                            .findViewById(R.id.act_persion_num);
                    actHolder.placeView = (TextView) convertView
                            .findViewById(R.id.act_place);
                    actHolder.deadlineView = (TextView) convertView
                            .findViewById(R.id.act_time2);
                    actHolder.timeView = (TextView) convertView
                            .findViewById(R.id.act_time_ft);
                    actHolder.layout = (FrameLayout) convertView
                            .findViewById(R.id.view_hold_11);
                    convertView.setTag(actHolder);
                    break;
                case viewTypePoll:
                    pollHolder = new PollHolder();
                    convertView = inflater.inflate(R.layout.view_holder_12, null);
                    pollHolder.layout = (LinearLayout) convertView
                            .findViewById(R.id.view_hold_10);
                    pollHolder.titleView = (TextView) convertView
                            .findViewById(R.id.tp_title);
                    pollHolder.timeView = (TextView) convertView
                            .findViewById(R.id.tp_time);
                    pollHolder.optionList = (ListView) convertView
                            .findViewById(R.id.tp_root);
                    pollHolder.arrowView = (ImageView) convertView
                            .findViewById(R.id.iv_arrow);

                    // 添加投票列表框折叠与展开事件监听
                    pollHolder.arrowView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // Picks the direction from the current state: an expanded list
                            // animates from the expanded height down to the collapsed height, and
                            // a collapsed list animates the other way. Each click creates a new
                            // animator.
                            if (pollExpanded) {
                                pollAnimator = ValueAnimator.ofInt(
                                        pollExpandedHeight, pollCollapsedHeight);
                            } else {
                                pollAnimator = ValueAnimator.ofInt(
                                        pollCollapsedHeight, pollExpandedHeight);
                            }
                            pollAnimator.addUpdateListener(new AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(
                                        ValueAnimator valueAnimator) {
                                    // Each frame writes the animated height into the shared params
                                    // and applies them again, which lays pollList out at that
                                    // height.
                                    int curValue = (Integer) valueAnimator
                                            .getAnimatedValue();
                                    pollLayoutParams.height = curValue;
                                    pollList.setLayoutParams(pollLayoutParams);
                                }
                            });
                            // Flipped before the animation starts, so onAnimationEnd sees the
                            // state being entered, not the one being left.
                            pollExpanded = !pollExpanded;
                            pollAnimator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // 动画结束后滚动到列表框顶端
                                    pollList.smoothScrollToPosition(0);
                                    // After expanding, the outer list scrolls to three rows past
                                    // the poll; after collapsing, to four. Each scroll happens
                                    // only if the list has that many rows, and the arrow drawable
                                    // changes to match. Example: a poll at position 2 in a 10-row
                                    // list scrolls to 5 after expanding.
                                    if (pollExpanded) {
                                        // 滚动帖子列表到投票项附近
                                        if (pollPosition > -1
                                                && listView.getCount() >= pollPosition + 3) {
                                            listView.smoothScrollToPosition(pollPosition + 3);
                                        }
                                        view.setBackgroundResource(R.drawable.arrow_up);
                                    } else {
                                        // 滚动帖子列表到投票项附近
                                        if (pollPosition > -1
                                                && listView.getCount() >= pollPosition + 4) {
                                            listView.smoothScrollToPosition(pollPosition + 4);
                                        }
                                        view.setBackgroundResource(R.drawable.arrow_down);
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            // 随着投票项的增多动画的延时时间增长
                            pollAnimator.setDuration(pollList.getCount() - 3 + 200);
                            pollAnimator.start();
                        }
                    });

                    convertView.setTag(pollHolder);
                    break;
            }
        } else {
            // Recycled view: reuse the holder stored when it was inflated, with no lookups.
            switch (viewType) {
                case viewTypeHeader:
                    postHeaderHolder = (PostHeaderHolder) convertView.getTag();
                    break;

                case viewTypeText:
                    textHolder = (TextHolder) convertView.getTag();
                    break;

                case viewTypeImage:
                    imageHolder = (ImageHolder) convertView.getTag();
                    break;

                case viewTypeGif:
                    gifHolder = (GifHolder) convertView.getTag();
                    break;

                case viewTypeBlockText:
                    blockTextHolder = (BlockTextHolder) convertView.getTag();
                    break;

                case viewTypeThumb:
                    thumbHolder = (ThumbHolder) convertView.getTag();
                    break;

                case viewTypeAnimated:
                    animatedHolder = (AnimatedHolder) convertView.getTag();
                    break;

                case viewTypeSheet:
                    sheetHolder = (SheetHolder) convertView.getTag();
                    break;

                case viewTypeVideo:
                    videoItemHolder = (VideoItemHolder) convertView.getTag();
                    break;

                case viewTypeVideoItem:
                    videoHolder = (VideoHolder) convertView.getTag();
                    break;

                case viewTypeAct:
                    actHolder = (ActHolder) convertView.getTag();
                    break;

                case viewTypePoll:
                    pollHolder = (PollHolder) convertView.getTag();
                    break;
            }
        }
        // 当前项数据
        final ThreadDetailBean rowBean = data.getForummsginfo().get(position);
        // Binding stage. Each case fills only its own holder, taking values from the bean at this
        // position.
        switch (viewType) {
            case viewTypeHeader:// 标题内容
                applyTextSize(postHeaderHolder.nameView);
                applyTextSize(postHeaderHolder.timeView);
                applyTextSize(postHeaderHolder.floorView);
                // A null or empty author shows the fixed anonymous label instead.
                String author = rowBean.getAuthor();
                if (author == null || "".equals(author)) {
                    postHeaderHolder.nameView.setText("匿名");
                } else {
                    postHeaderHolder.nameView.setText(author);
                }
                // 时间
                postHeaderHolder.timeView.setText(rowBean.getDateline());

                int floor = rowBean.getFloor();
                // Floor labels come from the names loaded in the constructor. With no names, floor
                // 5 shows "5#". Otherwise floors below size use their own name, and higher floors
                // print the number followed by the first name. With 4 names, floors 1 to 3 use
                // names 1 to 3, and floor 4 shows "4" plus name 0.
                if (floorNames.size() < 1) {
                    postHeaderHolder.floorView.setText(floor + "#");
                } else if (floor < floorNames.size()) {
                    postHeaderHolder.floorView.setText(floorNames.get(floor));
                } else {
                    postHeaderHolder.floorView.setText(floor
                            + floorNames.get(0));
                }

                // The raw URL goes under the img_url_id key. This is separate from the plain tag
                // set below, which the load callback searches for.
                postHeaderHolder.avatarView.setTag(R.id.img_url_id, rowBean.getAvatarUrl());
                if (defaultAvatar == null) {
                    defaultAvatar = context.getResources().getDrawable(
                            R.drawable.default_user_icon);
                }
                // The placeholder is set first, so a recycled row does not keep the previous
                // avatar while the new one loads.
                postHeaderHolder.avatarView.setImageDrawable(defaultAvatar);

                // The key joins the URL and the position, for example the URL plus "_list_4" for
                // row 4. The same string becomes the view's tag, so the callback finds this view
                // only if it has not been rebound to another row since.
                String avatarKey = rowBean.getAvatarUrl() + "_list_" + position;
                postHeaderHolder.avatarView.setTag(avatarKey);

                String avatarKeyPrefix = rowBean.getAvatarUrl() + "_list";

                // The loader may return a bitmap at once, which is shown just below. Otherwise the
                // callback looks the view up by its tag within the list and shows the bitmap if
                // that view is still there.
                Bitmap avatarBitmap = imageLoader.loadBitmapKeyed(avatarKey, avatarKeyPrefix,
                        rowBean.getAvatarUrl(), ImageType.TYPE_0, null,
                        0, 0, 0, true, new ImageLoadCallback() {
                            @Override
                            public void onLoadComplete(Object tag, String key,
                                                 Bitmap bitmap) {
                                // 获取与tag关联的view后显示其图片
                                View view = listView
                                        .findViewWithTag(tag);
                                if (view != null && view instanceof ImageView) {
                                    ImageView imageView = (ImageView) view;
                                    imageCache.display(bitmap, imageView);
                                }
                            }
                        });
                if (avatarBitmap != null) {
                    imageCache.display(avatarBitmap, postHeaderHolder.avatarView);
                }
                // 个人信息
                postHeaderHolder.avatarView.setOnClickListener(new UserInfoClickListener(rowBean
                        .getAuthorid()));

                // Built at bind time from the author and floor; for author "x" on floor 3 it reads
                // "回复 x[3]".
                final String replyText = "回复 " + rowBean.getAuthor() + "["
                        + rowBean.getFloor() + "]";
                // The quote comes from the rows after the header and is read when the button is
                // tapped, so it reflects the list as it is at that moment.
                final int nextPosition = position + 1;
                postHeaderHolder.replyIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 后一项数据
                        ThreadDetailBean nextRow = data.getForummsginfo().get(nextPosition);
                        String quote = "";
                        // 文字回复
                        if (nextRow.getItemType() == 1) {
                            String dataLastContent = nextRow.getPdTypeBean().getMsg();
                            // Doubled newlines are collapsed first, so blank lines take up less of
                            // the 30-character cut.
                            dataLastContent = stripDoubleNewlines(dataLastContent);
                            int length = dataLastContent.length();
                            if (length > 30) {
                                quote = (String) dataLastContent.subSequence(0, 30);
                            } else {
                                quote = (String) dataLastContent.subSequence(0,
                                        length);
                            }
                        }
                        // 后一项不是文字时，取再后一项的文字
                        else if (nextRow.getItemType() > 3
                                && nextPosition + 1 < data.getForummsginfo().size()) {
                            ThreadDetailBean rowAfterNext = data.getForummsginfo().get(nextPosition + 1);
                            if (rowAfterNext.getItemType() == 1) {
                                String dataLast2Content = rowAfterNext.getPdTypeBean().getMsg();
                                dataLast2Content = stripDoubleNewlines(dataLast2Content);
                                int length = dataLast2Content.length();
                                if (length > 30) {
                                    quote = (String) dataLast2Content.subSequence(0, 30);
                                } else {
                                    quote = (String) dataLast2Content
                                            .subSequence(0, length);
                                }
                            }
                        }
                        // The quote is stored on the header bean itself before the listener
                        // receives it.
                        rowBean.setQuote(quote);
                        // 激发监听
                        replyListener.onReplyClick(rowBean, replyText);
                    }
                });
                break;
            case viewTypeText:// 文字内容
                PostDetailTypeBean postText = rowBean.getPdTypeBean();
                // Binding happens only when a content bean is present.
                if (postText != null) {
                    textHolder.contentView.setLineSpacing(0, 1.2f);
                    textHolder.contentView.setText(postText.getMsg());
                    System.out.println("第492行：" + postText.getMsg());
                    // The "content" tag makes applyTextSize use the content dimensions, so it must
                    // be set before that call. The keyed tag set afterwards does not change the
                    // plain tag.
                    textHolder.contentView.setTag("content");
                    applyTextSize(textHolder.contentView);
                    textHolder.contentView.setTag(
                            R.id.thread_detail_view_item_long_click_listener, "");
                }
                break;
            case viewTypeImage:// 图片内容
                // With images off, nothing in this row is touched.
                if (showImages) {
                    PostDetailTypeBean postImage = rowBean.getPdTypeBean();
                    // The click handler reads the URL stored under img_url_id. The enlarged image
                    // therefore matches this row even after the plain tag is replaced by the load
                    // key.
                    imageHolder.imageView.setTag(R.id.img_url_id, postImage.getMsg());
                    imageHolder.imageView.setOnClickListener(new OnClickListener() {
                        public void onClick(View view) {
                            // 观察大图
                            String imgUrl = (String) view.getTag(R.id.img_url_id);
                            Intent intent = new Intent(context,
                                    ImageBrowseActivity.class);
                            Bundle b = new Bundle();
                            b.putString("imgUrl", imgUrl);
                            // The thread's whole image list goes along with the tapped URL to the
                            // browse screen.
                            b.putSerializable("imgList", data.getImgList());
                            intent.putExtras(b);
                            ((Activity) context).startActivityForResult(intent, 318);
                            ((Activity) context).overridePendingTransition(
                                    R.anim.activity_left_in,
                                    R.anim.activity_left_out);
                        }
                    });
                    if (defaultPic == null) {
                        // 本地加载默认图片
                        defaultPic = context.getResources().getDrawable(
                                R.drawable.nopic);
                    }
                    imageHolder.imageView.setImageDrawable(defaultPic);
                    String imageKey = postImage.getMsg() + "_list_" + position;

                    imageHolder.imageView.setTag(imageKey);

                    String keyPrefix = postImage.getMsg() + "_list";

                    // Unlike the avatar, a failed load swaps in the load_pic_fail drawable. The
                    // "_thumb" suffix and TYPE_1 are passed on to the loader.
                    Bitmap bitmap = imageLoader.loadBitmap(imageKey, keyPrefix,
                            postImage.getMsg(), ImageType.TYPE_1, "_thumb", 0,
                            0, true, new ImageLoadCallback() {

                                @Override
                                public void onLoadFailed(Object tag, String key,
                                                    ImageLoadError error) {
                                    View view = listView.findViewWithTag(tag);
                                    if (view != null
                                            && view instanceof ImageView) {
                                        ImageView imageView = (ImageView) view;
                                        imageCache.display(
                                                R.drawable.load_pic_fail,
                                                imageView);
                                    }
                                }

                                @Override
                                public void onLoadComplete(Object tag, String key,
                                                     Bitmap bitmap) {
                                    View view = listView.findViewWithTag(tag);
                                    if (view != null
                                            && view instanceof ImageView) {
                                        ImageView imageView = (ImageView) view;
                                        imageCache.display(bitmap, imageView);
                                    }
                                }
                            });
                    if (bitmap != null) {
                        imageCache.display(bitmap, imageHolder.imageView);
                    }
                }
                break;
            case viewTypeGif:// 表情
                PostDetailTypeBean postGif = rowBean.getPdTypeBean();
                // Same tagging as image rows: the URL under img_url_id, and the load key as the
                // plain tag that the callbacks search for.
                gifHolder.gifView.setTag(R.id.img_url_id, postGif.getMsg());
                gifHolder.gifView.setTag(postGif);
                if (defaultFace == null) {
                    // 本地加载默认图片
                    defaultFace = context.getResources().getDrawable(
                            R.drawable.noface);
                }
                gifHolder.gifView.setImageDrawable(defaultFace);
                String gifKey = postGif.getMsg() + "_list_" + position;

                gifHolder.gifView.setTag(gifKey);
                String gifKeyPrefix = postGif.getMsg() + "_list";

                // A failed load shows load_face_fail; a success, whether returned at once or
                // through the callback, shows the bitmap.
                Bitmap bitmap = imageLoader.loadBitmap(gifKey,
                        gifKeyPrefix, postGif.getMsg(),
                        ImageType.TYPE_0, null, 0, 0, true,
                        new ImageLoadCallback() {
                            @Override
                            public void onLoadFailed(Object tag, String key,
                                                ImageLoadError error) {
                                View view = listView.findViewWithTag(tag);
                                if (view != null && view instanceof ImageView) {
                                    ImageView imageView = (ImageView) view;

                                    imageCache.display(
                                            R.drawable.load_face_fail, imageView);
                                }
                            }

                            @Override
                            public void onLoadComplete(Object tag, String key,
                                                 Bitmap bitmap) {
                                View view = listView.findViewWithTag(tag);
                                if (view != null && view instanceof ImageView) {
                                    ImageView imageView = (ImageView) view;

                                    imageCache.display(bitmap, imageView);
                                }
                            }
                        });
                if (bitmap != null) {
                    imageCache.display(bitmap, gifHolder.gifView);
                }
                break;
            // Same as plain text, but colored with post_title_click. Its "block_content" tag makes
            // applyTextSize use the general size set instead of the content set.
            case viewTypeBlockText:// 文字（变色）
                PostDetailTypeBean postBlockText = rowBean.getPdTypeBean();
                if (postBlockText != null) {
                    blockTextHolder.contentView.setLineSpacing(0, 1.2f);
                    blockTextHolder.contentView.setText(postBlockText.getMsg());
                    blockTextHolder.contentView.setTag("block_content");
                    blockTextHolder.contentView.setTextColor(context.getResources().getColor(
                            R.color.post_title_click));
                    applyTextSize(blockTextHolder.contentView);
                    blockTextHolder.contentView.setTag(
                            R.id.thread_detail_view_item_long_click_listener, "");
                }
                break;
            case viewTypeThumb:// 缩略图
                break;
            case viewTypeAnimated:// GIF动画

                break;
            case viewTypeSheet:// 表格
                try {
                    // Any exception while building, including a null sheet bean or a bad span,
                    // goes to the catch below, which replaces the table with an error image.
                    final SheetBean bean = rowBean.getSheet();
                    final int totalRowCount = bean.getMaxRow();
                    final int totalColumnCount = bean.getMaxColumn();

                    // Cells from the previous bind are removed before the grid is resized for this
                    // table.
                    sheetHolder.grid.removeAllViews();
                    // 行数
                    sheetHolder.grid.setRowCount(totalRowCount);
                    // 列数
                    sheetHolder.grid.setColumnCount(totalColumnCount);

                    // 每个cell占用的像素
                    sheetCellWidth = (NetworkChecker
                            .getScreenWidth((Activity) context)
                            - (totalColumnCount + 7) * cellMargin)
                            / 2;

                    // Column width is computed just above. With a 1080-pixel screen, a 6-pixel
                    // margin and 3 columns it is (1080 - (3 + 7) * 6) / 2 = 510 pixels, so wide
                    // tables scroll sideways. The row index i is also the grid row; the columns
                    // come from each cell's own start and span.
                    for (int i = 0; i < bean.getRows().size(); i++) {
                        int colsCount = bean.getRows().get(i).getCells().size();
                        for (int j = 0; j < colsCount; j++) {
                            final SheetCellBean cellBean = bean.getRows().get(i)
                                    .getCells().get(j);

                            // A cell with no content adds nothing. One content item becomes a text
                            // or image cell; two or more go into a shared LinearLayout.
                            if (cellBean.getContents().size() >= 1) {
                                if (cellBean.getContents().size() < 2) {
                                    int cellType = (cellBean.getContents().get(0))
                                            .getMsgType();
                                    // msgType 0 is text and 1 is an image; a single-item cell of
                                    // any other type adds nothing.
                                    if (cellType == 0) {
                                        // 文字
                                        TextView tv = (TextView) inflater.inflate(
                                                R.layout.view_holder_8_textview, null);
                                        GridLayout.LayoutParams glp = new GridLayout.LayoutParams();
                                        // 设置横坐标左右位置与占用空间
                                        glp.columnSpec = GridLayout.spec(cellBean
                                                .getCSpecStart(), cellBean
                                                .getColSpan());
                                        // Only cells that touch the last row get a bottom margin,
                                        // either by starting in it or by spanning down to it.
                                        // Example: with 4 rows, a cell at i = 2 with rowSpan 2
                                        // ends at 2 + 2 - 1 = 3, the last index.
                                        if (i == totalRowCount - 1
                                                || cellBean.getRowSpan() + i - 1 == totalRowCount - 1) {

                                            glp.bottomMargin = cellMargin * 1;
                                        }

                                        // Only the last cell in the row's list gets a right
                                        // margin, so the gaps between cells come from left margins
                                        // alone and are not doubled.
                                        if (j == colsCount - 1) {
                                            glp.rightMargin = cellMargin * 1;
                                        }

                                        glp.topMargin = cellMargin * 1;
                                        glp.leftMargin = cellMargin * 1;
                                        // FILL stretches the cell to the full height of the grid
                                        // rows it spans.
                                        glp.rowSpec = GridLayout.spec(i, cellBean
                                                .getRowSpan(), GridLayout.FILL);
                                        tv.setLayoutParams(glp);
                                        // The width covers the spanned columns plus the margins
                                        // between them: colSpan 2 with 510-pixel columns and a
                                        // 6-pixel margin gives 510 * 2 + 1 * 6 = 1026.
                                        tv
                                                .setWidth(sheetCellWidth
                                                        * cellBean.getColSpan()
                                                        + (cellBean.getColSpan() - 1)
                                                        * cellMargin);
                                        String cellMsg = (cellBean.getContents()
                                                .get(0)).getMsg();
                                        // Empty cell text shows a dash.
                                        if ("".equals(cellMsg)) {
                                            tv.setText("-");
                                        } else {
                                            tv.setText(cellMsg);
                                        }
                                        sheetHolder.grid.addView(tv);
                                    } else if (cellType == 1) {
                                        // 图片
                                        LinearLayout ll = (LinearLayout) inflater
                                                .inflate(
                                                        R.layout.view_holder_8_linearlayout,
                                                        null);

                                        ImageView iv = (ImageView) inflater
                                                .inflate(
                                                        R.layout.view_holder_8_imageview,
                                                        null);

                                        GridLayout.LayoutParams glp = new GridLayout.LayoutParams();
                                        glp.columnSpec = GridLayout.spec(cellBean
                                                .getCSpecStart(), cellBean
                                                .getColSpan());

                                        if (i == totalRowCount - 1
                                                || cellBean.getRowSpan() + i - 1 == totalRowCount - 1) {

                                            glp.bottomMargin = cellMargin * 1;
                                        }

                                        if (j == colsCount - 1) {
                                            glp.rightMargin = cellMargin * 1;
                                        }
                                        glp.topMargin = cellMargin * 1;
                                        glp.leftMargin = cellMargin * 1;
                                        glp.rowSpec = GridLayout.spec(i, cellBean
                                                .getRowSpan(), GridLayout.FILL);
                                        // Image cells set the width on the grid params instead of
                                        // on the view; the formula is the same as for text cells.
                                        glp.width = sheetCellWidth
                                                * cellBean.getColSpan()
                                                + (cellBean.getColSpan() - 1)
                                                * cellMargin;

                                        ll.setLayoutParams(glp);
                                        // The wrapper joins the grid before the image is added to
                                        // it.
                                        sheetHolder.grid.addView(ll);
                                        ll.addView(iv);
                                        // Read after addView. Inflating with a null parent leaves
                                        // the image without params, and addView gives it
                                        // LinearLayout params, so this cast holds only in this
                                        // order.
                                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv
                                                .getLayoutParams();
                                        lp.width = glp.width;
                                        lp.height = glp.height;
                                        String imgUrl = (cellBean.getContents()
                                                .get(0)).getMsg();

                                        // Unlike the list rows, the key has no position in it, so
                                        // cells sharing a URL share a tag. The callbacks search
                                        // only this cell's wrapper, not the whole list.
                                        String cellKey = imgUrl + "_cell_list";

                                        iv.setTag(cellKey);

                                        Bitmap bitmapSheetCell = imageLoader
                                                .loadBitmap(cellKey, cellKey,
                                                        imgUrl, ImageType.TYPE_0,
                                                        null, 0, 0, true,
                                                        new ImageLoadCallback() {
                                                            @Override
                                                            public void onLoadFailed(
                                                                    Object tag,
                                                                    String key,
                                                                    ImageLoadError error) {
                                                                View view = ll
                                                                        .findViewWithTag(tag);
                                                                if (view != null
                                                                        && view instanceof ImageView) {
                                                                    ImageView imageView = (ImageView) view;

                                                                    imageCache
                                                                            .display(
                                                                                    R.drawable.load_face_fail,
                                                                                    imageView);
                                                                }
                                                            }

                                                            @Override
                                                            public void onLoadComplete(
                                                                    Object tag,
                                                                    String key,
                                                                    Bitmap bitmap) {
                                                                View view = ll
                                                                        .findViewWithTag(tag);
                                                                if (view != null
                                                                        && view instanceof ImageView) {
                                                                    ImageView imageView = (ImageView) view;

                                                                    imageCache
                                                                            .display(
                                                                                    bitmap,
                                                                                    imageView);
                                                                }
                                                            }
                                                        });
                                        // A bitmap returned at once is shown directly; otherwise
                                        // the callback fills the image later.
                                        if (bitmapSheetCell != null) {
                                            imageCache.display(bitmapSheetCell, iv);
                                        }

                                    }
                                } else {// 混合
                                    // A mixed cell stacks each content item inside one
                                    // LinearLayout that is placed in the grid once. Text items get
                                    // the full cell width, and image items get the same size as an
                                    // image cell.
                                    LinearLayout ll = (LinearLayout) inflater
                                            .inflate(
                                                    R.layout.view_holder_8_linearlayout,
                                                    null);
                                    GridLayout.LayoutParams glp = new GridLayout.LayoutParams();
                                    glp.columnSpec = GridLayout.spec(cellBean
                                            .getCSpecStart(), cellBean.getColSpan());
                                    // 外边距
                                    if (i == totalRowCount - 1
                                            || cellBean.getRowSpan() + i - 1 == totalRowCount - 1) {
                                        glp.bottomMargin = cellMargin * 1;
                                    }
                                    if (j == colsCount - 1) {
                                        glp.rightMargin = cellMargin * 1;
                                    }
                                    glp.topMargin = cellMargin * 1;
                                    glp.leftMargin = cellMargin * 1;
                                    glp.rowSpec = GridLayout.spec(i, cellBean
                                            .getRowSpan(), GridLayout.FILL);
                                    // 单元格宽度
                                    glp.width = sheetCellWidth
                                            * cellBean.getColSpan()
                                            + (cellBean.getColSpan() - 1)
                                            * cellMargin;

                                    ll.setLayoutParams(glp);
                                    sheetHolder.grid.addView(ll);

                                    // Items are added in content order; types other than 0 and 1
                                    // are skipped.
                                    for (int k = 0; k < cellBean.getContents().size(); k++) {
                                        int cellType = (cellBean.getContents().get(k))
                                                .getMsgType();
                                        if (cellType == 0) {
                                            TextView tv = (TextView) inflater
                                                    .inflate(
                                                            R.layout.view_holder_8_textview,
                                                            null);
                                            tv
                                                    .setWidth(sheetCellWidth
                                                            * cellBean.getColSpan()
                                                            + (cellBean.getColSpan() - 1)
                                                            * cellMargin);
                                            String cellMsg = (cellBean.getContents()
                                                    .get(k)).getMsg();
                                            if ("".equals(cellMsg)) {
                                                tv.setText("-");
                                            } else {
                                                tv.setText(cellMsg);
                                            }
                                            ll.addView(tv);
                                        } else if (cellType == 1) {
                                            ImageView iv = (ImageView) inflater
                                                    .inflate(
                                                            R.layout.view_holder_8_imageview,
                                                            null);
                                            ll.addView(iv);
                                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv
                                                    .getLayoutParams();
                                            lp.width = glp.width;
                                            lp.height = glp.height;
                                            String imgUrl = (cellBean.getContents()
                                                    .get(k)).getMsg();

                                            String cellKey = imgUrl + "_cell_list";

                                            iv.setTag(cellKey);
                                            Bitmap bitmapSheetCell = imageLoader
                                                    .loadBitmap(cellKey,
                                                            cellKey, imgUrl,
                                                            ImageType.TYPE_0, null,
                                                            0, 0, true,
                                                            new ImageLoadCallback() {
                                                                @Override
                                                                public void onLoadFailed(
                                                                        Object tag,
                                                                        String key,
                                                                        ImageLoadError error) {
                                                                    View view = ll
                                                                            .findViewWithTag(tag);
                                                                    if (view != null
                                                                            && view instanceof ImageView) {
                                                                        ImageView imageView = (ImageView) view;

                                                                        imageCache
                                                                                .display(
                                                                                        R.drawable.load_face_fail,
                                                                                        imageView);
                                                                    }
                                                                }

                                                                @Override
                                                                public void onLoadComplete(
                                                                        Object tag,
                                                                        String key,
                                                                        Bitmap bitmap) {
                                                                    View view = ll
                                                                            .findViewWithTag(tag);
                                                                    if (view != null
                                                                            && view instanceof ImageView) {
                                                                        ImageView imageView = (ImageView) view;

                                                                        imageCache
                                                                                .display(
                                                                                        bitmap,
                                                                                        imageView);
                                                                    }
                                                                }
                                                            });
                                            if (bitmapSheetCell != null) {
                                                imageCache.display(bitmapSheetCell, iv);
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Partly built cells are removed. A single cell at grid row 0 then holds the
                    // loading_sheet_error image, with its column spec left at the default.
                    sheetHolder.grid.removeAllViews();
                    LinearLayout ll = (LinearLayout) inflater.inflate(
                            R.layout.view_holder_8_linearlayout, null);
                    ImageView iv = (ImageView) inflater.inflate(
                            R.layout.view_holder_8_imageview, null);
                    GridLayout.LayoutParams glp = new GridLayout.LayoutParams();
                    glp.bottomMargin = cellMargin * 1;
                    glp.rightMargin = cellMargin * 1;
                    glp.topMargin = cellMargin * 1;
                    glp.leftMargin = cellMargin * 1;
                    glp.rowSpec = GridLayout.spec(0, 1, GridLayout.FILL);

                    ll.setLayoutParams(glp);
                    sheetHolder.grid.addView(ll);
                    ll.addView(iv);

                    iv.setImageResource(R.drawable.loading_sheet_error);
                }
                break;
            case viewTypeVideo: // 视频
                // A row whose URL is playing in the visible player is hidden. Otherwise it shows a
                // thumbnail and title and starts inline playback when tapped.
                if (rowBean.getVideoUrl().equals(currentVideoUrl)
                        && videoPlayer.getVisibility() == View.VISIBLE) {
                    videoItemHolder.layout.setVisibility(View.GONE);
                } else {
                    videoItemHolder.layout.setVisibility(View.VISIBLE);
                    // The tap plays the video inline, records the position, and marks the title
                    // and icon selected right away, without waiting for a rebind.
                    videoItemHolder.layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            playVideo(rowBean.getVideoUrl(), InputUtil
                                    .getFileNameFromPath(rowBean.getVideoUrl()));
                            clickedVideoPositions.add(position);
                            RelativeLayout rootView =
                                    (RelativeLayout) view;
                            rootView.findViewById(R.id.tv_res).setSelected(
                                    true);
                            rootView.findViewById(R.id.iv_video)
                                    .setSelected(true);
                        }
                    });

                    // The URL tag lets the thumbnail task check that this view still shows the
                    // same video before it sets the frame.
                    videoItemHolder.thumbnailView.setTag(rowBean.getVideoUrl());
                    loadVideoThumb(rowBean, videoItemHolder.thumbnailView);
                    videoItemHolder.titleView.setText(InputUtil.getFileNameFromPath(rowBean.getVideoUrl()));
                    videoItemHolder.videoIcon.setTag(R.id.thread_detail_view_item_long_click_listener, "");
                }

                // Selected state is worked out again from clickedVideoPositions on every bind,
                // because a recycled view may carry another row's state. This also runs when the
                // row is hidden.
                if (clickedVideoPositions.contains(position)) {
                    videoItemHolder.titleView.setSelected(true);
                    videoItemHolder.videoIcon.setSelected(true);
                } else {
                    videoItemHolder.titleView.setSelected(false);
                    videoItemHolder.videoIcon.setSelected(false);
                }
                break;
            case viewTypeVideoItem: // 视频项
                // The URL is tagged onto the title view whether or not the row ends up visible.
                String url = rowBean.getVideoUrl();
                videoHolder.titleView.setTag(url);
                videoHolder.videoIcon.setTag(
                        R.id.thread_detail_view_item_long_click_listener, "");
                // Rows whose position is in playedVideoPositions are hidden and keep no tap
                // handler from this bind.
                if (playedVideoPositions.contains(position)) {
                    videoHolder.layout.setVisibility(View.GONE);
                } else {
                    videoHolder.layout.setVisibility(View.VISIBLE);
                    videoHolder.layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openVideoUrl(rowBean.getVideoUrl());
                            clickedVideoPositions.add(position);
                            view.findViewById(R.id.tv_res).setSelected(
                                    true);
                            view.findViewById(R.id.iv_video)
                                    .setSelected(true);
                        }
                    });
                    // Selected state is restored only for visible rows, from the positions tapped
                    // so far.
                    if (clickedVideoPositions.contains(position)) {
                        videoHolder.titleView.setSelected(true);
                        videoHolder.videoIcon.setSelected(true);
                    } else {
                        videoHolder.titleView.setSelected(false);
                        videoHolder.videoIcon.setSelected(false);
                    }
                }
                break;

            case viewTypeAct:
                ActBean act = rowBean.getAct();
                // A null event bean leaves the recycled texts unchanged.
                if (act != null) {
                    // A cost of "0" shows the free label; otherwise the cost is followed by the
                    // yuan suffix, so "50" gives "50元". Gender "0" means any, "1" male, and
                    // anything else female. Each compared field must be non-null, since equals is
                    // called on it.
                    actHolder.costView.setText(act.getCost().equals("0") ? "免费" : act
                            .getCost()
                            + "元");
                    actHolder.genderView.setText(act.getGender().equals("0") ? "不限"
                            : (act.getGender().equals("1") ? "男士" : "女士"));
                    // Shows the getApplynumber value followed by the getNumber value in
                    // parentheses, for example "12(30)".
                    actHolder.personNumView.setText(act.getApplynumber() + "("
                            + act.getNumber() + ")");
                    actHolder.placeView.setText(act.getPlace());
                    // An expiration of "0" clears the deadline text; any other value is prefixed
                    // with the deadline label.
                    actHolder.deadlineView.setText(act.getExpiration().equals("0") ? ""
                            : ("截止报名时间：" + act.getExpiration()));
                    // An end time of "0" shows only the start time; otherwise it shows start "到"
                    // end.
                    if (act.getStarttimeto().equals("0")) {
                        actHolder.timeView.setText("活动时间：" + act.getStarttimefrom());
                    } else {
                        actHolder.timeView.setText("活动时间：" + act.getStarttimefrom()
                                + " 到 " + act.getStarttimeto());
                    }
                }
                break;

            case viewTypePoll:
                // 投票项
                PollBean pollBean = rowBean.getPoll();
                if (pollBean != null) {
                    pollHolder.titleView.setText(pollBean.getTitle());
                    // An expiration of "0" shows the no-deadline message instead of a date.
                    if ("0".equals(pollBean.getExpiration())) {
                        pollHolder.timeView.setText("不限制截止时间！");
                    } else {
                        pollHolder.timeView.setText("截止时间：" + pollBean.getExpiration());
                    }

                    // 确保不会重复初始化投票
                    if (pollAdapter == null) {
                        // Measuring and building the adapter happen once per adapter instance.
                        // Later binds of a poll row refresh the title and deadline, and a newly
                        // inflated list gets the same adapter and height below.
                        pollAdapter = new PollResultAdapter(pollBean.getPoll_option());
                        pollHolder.optionList.setAdapter(pollAdapter);
                        // 1、这里完成两种高度的定义
                        pollExpandedHeight = 0;
                        pollCollapsedHeight = 0;
                        // 2、根据投票个数进行动态高度定义
                        if (pollAdapter.getCount() > 3) {
                            // Only polls with more than three options get an arrow and a collapsed
                            // height: the first three measured option views plus two dividers.
                            // Example: three 60-pixel rows with a 2-pixel divider give 180 + 4 =
                            // 184.
                            pollHolder.arrowView.setVisibility(View.VISIBLE);
                            // 初始状态折叠帖子投票选项数目为3项
                            for (int i = 0; i < 3; i++) {
                                View childView = pollAdapter.getView(i, null,
                                        pollHolder.optionList);
                                // measure(0, 0) passes UNSPECIFIED specs, so each option view
                                // reports its natural height.
                                childView.measure(0, 0);
                                pollCollapsedHeight += childView.getMeasuredHeight();
                            }
                            // 增加记载折叠状态高度，需要增加分隔线高度
                            pollCollapsedHeight += pollHolder.optionList.getDividerHeight() * 2;
                            // Set here and when a new list is bound below, so the arrow click
                            // handler works against the current poll list.
                            pollList = pollHolder.optionList;
                        } else {
                            pollHolder.arrowView.setVisibility(View.GONE);
                        }
                        // 3、根据投票项数目计算展开全部时的高度
                        for (int i = 0; i < pollAdapter.getCount(); i++) {
                            // The expanded height adds every option row plus one divider between
                            // each pair: five 60-pixel rows with 2-pixel dividers give 300 + 8 =
                            // 308.
                            View itemView = pollAdapter.getView(i, null,
                                    pollHolder.optionList);
                            itemView.measure(0, 0);
                            // 记录展开高度
                            pollExpandedHeight += itemView.getMeasuredHeight();
                        }
                        // 记录总高度，需要记录分隔线高度
                        pollExpandedHeight += pollHolder.optionList.getDividerHeight()
                                * (pollAdapter.getCount() - 1);
                        // 4、设置投票列表的初始高度
                        pollLayoutParams = pollHolder.optionList.getLayoutParams();
                        // Starts collapsed when there is a collapsed height; otherwise the list
                        // shows every option at full height.
                        pollLayoutParams.height = pollCollapsedHeight > 0 ? pollCollapsedHeight
                                : pollExpandedHeight;
                        pollHolder.optionList.setLayoutParams(pollLayoutParams);
                    } else if (pollHolder.optionList.getAdapter() != pollAdapter) {
                        pollHolder.optionList.setAdapter(pollAdapter);
                        if (pollCollapsedHeight > 0) {
                            pollHolder.arrowView.setVisibility(View.VISIBLE);
                            pollHolder.arrowView.setBackgroundResource(pollExpanded
                                    ? R.drawable.arrow_up : R.drawable.arrow_down);
                            pollList = pollHolder.optionList;
                        } else {
                            pollHolder.arrowView.setVisibility(View.GONE);
                        }
                        pollLayoutParams = pollHolder.optionList.getLayoutParams();
                        // Height follows the saved state: expanded, or no collapsed height, gives
                        // the full height; otherwise the collapsed height.
                        pollLayoutParams.height = pollExpanded || pollCollapsedHeight <= 0
                                ? pollExpandedHeight : pollCollapsedHeight;
                        pollHolder.optionList.setLayoutParams(pollLayoutParams);
                    }
                }
                break;
        }
        return convertView;
    }

    /**
     * Pulls a frame from the video off the UI thread and sets it on the thumbnail when done. The
     * frame is passed through a holder local to this task rather than the task result.
     */
    private void loadVideoThumb(final ThreadDetailBean rowBean, final ImageView thumbnailView) {
        // A one-element array, so the task subclass and its callback, which are separate objects,
        // can share the frame.
        final Bitmap[] frame = new Bitmap[1];
        DefaultContextTask task = new DefaultContextTask(context) {
            protected void onPreExecute() {
                super.onPreExecute();

                // The holder is cleared before work starts. A failed extraction then leaves it
                // null, and onSuccess skips the image.
                frame[0] = null;
            }

            @Override
            protected void onSuccess(Context context, Integer result) {
                // The tag check drops a frame whose view has since been rebound to another video.
                // The String cast relies on the video row setting the URL tag before calling this
                // method.
                if (null != frame[0] && ((String) thumbnailView.getTag()).equals(rowBean.getVideoUrl())) {
                    thumbnailView.setImageBitmap(frame[0]);
                }

                UiUtils.logDebug("url=" + rowBean.getVideoUrl());
                UiUtils.logDebug("bitmap=" + frame[0]);
            }
        };

        task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {
            @Override
            public Integer doWork(ContextTask<Integer, Void,
                    Integer> task, Integer[] params)
                    throws Exception {
                // Runs inside doWork and asks for a 210 by 210 frame. An extraction failure leaves
                // the holder null instead of throwing.
                frame[0] = extractFrame(rowBean.getVideoUrl(), 210, 210);

                // The return value only signals that the work finished; onSuccess reads the frame
                // from the holder.
                return 0;
            }
        });

        task.execute(new Integer[]{0});
    }

    /**
     * 广告点击事件处理
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped ad is read from the gallery adapter at the gallery position, and the click is
        // reported before anything is opened.
        AdBean ad = (AdBean) adAdapter.getItem(position);
        // 统计报告服务器广告点击情况
        AdDataManager.getInstance().reportAdClick(ad.getAdID());

        // Ads of type "8" open a thread inside the app through forumListener; every other type is
        // treated as a web link.
        if ("8".equals(ad.getAdType())) {
            forumListener.onThreadPushed(ad.getTid(), ad.getAdTitle());
        } else { // 链接广告
            Uri uri = null;
            // If parsing throws, nothing is opened.
            try {
                uri = Uri.parse(ad.getWebUrl());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                // Tries the stock browser component first. If that activity does not exist, a
                // plain ACTION_VIEW intent lets the system pick a handler.
                browserIntent.setClassName("com.android.browser",
                        "com.android.browser.BrowserActivity");
                context.startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(viewIntent);
                e.printStackTrace();
            }
        }
    }

    // 设置字体大小
    private void applyTextSize(TextView textView) {
        // Picks one of three dimension sets by the view's plain tag ("title", "content", or
        // anything else), then one of three sizes by textSizeLevel, with medium as the fallback.
        // Sizes are set in pixels because getDimension already returns pixels.
        if ("title".equals(textView.getTag())) {
            if ("h".equals(textSizeLevel)) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
                        .getResources().getDimension(R.dimen.title_h_ts));
            } else if ("l".equals(textSizeLevel)) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
                        .getResources().getDimension(R.dimen.title_l_ts));
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
                        .getResources().getDimension(R.dimen.title_m_ts));
            }
        } else if ("content".equals(textView.getTag())) {
            if ("h".equals(textSizeLevel)) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
                        .getResources().getDimension(R.dimen.content_h_ts));
            } else if ("l".equals(textSizeLevel)) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
                        .getResources().getDimension(R.dimen.content_l_ts));
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
                        .getResources().getDimension(R.dimen.content_m_ts));
            }
        } else {
            if ("h".equals(textSizeLevel)) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
                        .getResources().getDimension(R.dimen.h_ts));
            } else if ("l".equals(textSizeLevel)) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
                        .getResources().getDimension(R.dimen.l_ts));
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
                        .getResources().getDimension(R.dimen.m_ts));
            }
        }
    }

    /**
     * Repeats until no doubled newline remains, so a run of any length ends up as one newline:
     * "a\n\n\n\nb" becomes "a\n\nb" and then "a\nb". content must not be null.
     */
    private String stripDoubleNewlines(String content) {
        if (content.contains("\n\n")) {
            return stripDoubleNewlines(content.replace("\n\n", "\n"));
        } else {
            return content;
        }
    }

    /**
     * Shows the container and player and hides the title. It remembers the URL so the matching row
     * is hidden on its next bind, then passes the URL and title to the player.
     */
    private void playVideo(String url, String title) {
        JCVideoPlayer.t();
        if (videoContainer.getVisibility() != View.VISIBLE) {
            videoContainer.setVisibility(View.VISIBLE);
        }
        if (videoPlayer.getVisibility() != View.VISIBLE) {
            videoPlayer.setVisibility(View.VISIBLE);
        }
        setTitleVisible(false);
        currentVideoUrl = url;
        videoPlayer.a(url, new Object[]{title});
        videoPlayer.i.performClick();
        UiUtils.logDebug("video" + url);
    }

    // 用系统应用打开视频地址
    private void openVideoUrl(String url) {
        // A null URL shows a toast; otherwise an ACTION_VIEW intent for the URL is started with
        // the slide-in transition.
        if (url == null) {
            Toast.makeText(context, "抱歉,您请求的资源无法显示！", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            ((Activity) context).startActivity(intent);
            ((Activity) context).overridePendingTransition(
                    R.anim.activity_left_in, R.anim.activity_left_out);
        }
    }

    /**
     * Returns the frame getFrameAtTime picks by default, or null when the source cannot be read.
     * Runtime failures are swallowed, and release is attempted in every case. On API 14 and later
     * the URL is opened with an empty header map.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private Bitmap extractFrame(String videoUrl, int targetWidth,
                                int targetHeight) throws IOException {
        Bitmap videoFrame = null;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                retriever.setDataSource(videoUrl, new HashMap<String, String>());
            } else {
                retriever.setDataSource(videoUrl);
            }
            videoFrame = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException e) {
                // Ignore failures while cleaning up.
            }
        }

        return videoFrame;
    }

}
