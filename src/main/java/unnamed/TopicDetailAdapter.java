/*
 * Renders a topic detail list in which each SquareImgDetailBean picks one of five row layouts by
 * its item type: title, text, image, source with vote buttons, or comment with avatar. getView
 * first creates or recovers the holder for that type, then binds the bean's data to it. Images and
 * avatars come from the shared NetImageLoader under a tag built from URL and position, and the
 * callbacks find the target views in the ListView by that tag. Votes are recorded in the bean's
 * map and passed to SquareImgDetailLoader under topicId.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity.ImageBrowseActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.ImgListBean;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.bean.SquareImgDetailBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicDetailAdapter extends BaseAdapter {

	private Context context;
	private List<SquareImgDetailBean> beans;

	private ListView listView;
	private LayoutInflater inflater;
	private NetImageLoader imageLoader = NetImageLoader.getInstance();
	private BitmapCache memoryCache = new LruBitmapCache(500);

	/**
	 * These values serve as both the bean item types and the view type ids, so they must stay
	 * within 0 to getViewTypeCount() minus 1.
	 */
	private final int TYPE_TITLE = 0;
	private final int TYPE_CONTENT = 1;
	private final int TYPE_IMAGE = 2;
	private final int TYPE_SOURCE = 3;
	private final int TYPE_COMMENT = 4;

	private String topicId;
	
	public TopicDetailAdapter(Context context, List<SquareImgDetailBean> beans,
			ListView listView, String topicId) {
		this.context = context;
		this.topicId = topicId;
		this.beans = beans;
		this.listView = listView;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView, which reads beans directly, is never reached
		// in that case.
		return (beans != null) ? beans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (beans != null) ? beans.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		SquareImgDetailBean detailBean = (SquareImgDetailBean) getItem(position);
		// Null beans and unknown item types both fall back to the plain content layout.
		if (detailBean == null) {
			return TYPE_CONTENT;
		}

		if (detailBean.getItemType() == TYPE_TITLE) {
			return TYPE_TITLE;
		} else if (detailBean.getItemType() == TYPE_CONTENT) {
			return TYPE_CONTENT;
		} else if (detailBean.getItemType() == TYPE_IMAGE) {
			return TYPE_IMAGE;
		} else if (detailBean.getItemType() == TYPE_SOURCE) {
			return TYPE_SOURCE;
		} else if (detailBean.getItemType() == TYPE_COMMENT) {
			return TYPE_COMMENT;
		}
		
		return TYPE_CONTENT;
	}

	@Override
	public int getViewTypeCount() {
		// This must equal the number of TYPE_ constants so the ListView keeps a separate recycle
		// pool per layout. That pooling is what lets the getTag casts below assume the holder
		// matches the type.
		return 5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		TitleHolder titleHolder = null;
		ContentHolder contentHolder = null;
		ImageHolder imageHolder = null;
		SourceHolder sourceHolder = null;
		CommentHolder commentHolder = null;
		// Only a fresh view is inflated; a recycled one already holds this type's holder in its
		// tag.
		if(convertView == null) {
			switch (type) {
			case TYPE_TITLE:
				titleHolder = new TitleHolder();
				convertView = inflater.inflate(R.layout.view_holder_title, null);
				titleHolder.titleText = (TextView) convertView.findViewById(io.rong.app.R.id.title);
				convertView.setTag(titleHolder);
				break;

			case TYPE_CONTENT:
				contentHolder = new ContentHolder();
				convertView = inflater.inflate(R.layout.view_holder_content,
						null);
				contentHolder.contentText = (TextView) convertView
						.findViewById(R.id.content);
				convertView.setTag(contentHolder);
				break;

			case TYPE_IMAGE:
				imageHolder = new ImageHolder();
				convertView = inflater.inflate(R.layout.view_holder_img, null);
				imageHolder.image = (ImageView) convertView
						.findViewById(R.id.img);
				imageHolder.progressText = (TextView) convertView
						.findViewById(R.id.p_d);
				convertView.setTag(imageHolder);
				break;

			case TYPE_SOURCE:
				sourceHolder = new SourceHolder();
				convertView = inflater.inflate(R.layout.view_holder_source,
						null);
				sourceHolder.favourButton = (Button) convertView
						.findViewById(R.id.favour);
				sourceHolder.disfavourButton = (Button) convertView
						.findViewById(R.id.disfavour);
				sourceHolder.sourceText = (TextView) convertView
						.findViewById(R.id.source);
				convertView.setTag(sourceHolder);
				break;

			case TYPE_COMMENT:
				commentHolder = new CommentHolder();
				convertView = inflater.inflate(R.layout.view_holder_comment,
						null);
				commentHolder.layout = (RelativeLayout) convertView
						.findViewById(R.id.comment_layout);
				commentHolder.nicknameText = (TextView) convertView
						.findViewById(R.id.personal_name);
				commentHolder.avatar = (ImageView) convertView
						.findViewById(R.id.personal_pic);
				commentHolder.timeText = (TextView) convertView
						.findViewById(R.id.post_time);
				commentHolder.contentText = (TextView) convertView
						.findViewById(R.id.content);
				convertView.setTag(commentHolder);
				break;
			}
		} else {
			switch (type) {
			case TYPE_TITLE:
				titleHolder = (TitleHolder) convertView.getTag();
				break;

			case TYPE_CONTENT:
				contentHolder = (ContentHolder) convertView.getTag();
				break;

			case TYPE_IMAGE:
				imageHolder = (ImageHolder) convertView.getTag();
				break;

			case TYPE_SOURCE:
				sourceHolder = (SourceHolder) convertView.getTag();
				break;

			case TYPE_COMMENT:
				commentHolder = (CommentHolder) convertView.getTag();
				break;
			}
		}

		SquareImgDetailBean detailBean = beans.get(position);
		switch (type) {
		case TYPE_TITLE:
			titleHolder.titleText.setText(detailBean.getTitle());
			break;
			
		case TYPE_CONTENT:
			contentHolder.contentText.setText(detailBean.getContent());
			break;

		case TYPE_IMAGE:
			// The placeholder goes in first so a recycled row does not show the previous image
			// while the new one loads.
			imageHolder.image.setImageResource(R.drawable.nopic);
			// The key includes the position, so URL "a.jpg" at position 3 gives "a.jpg_detail_3",
			// and the progress text is tagged "a.jpg_detail_3_progress" so callbacks can find both
			// views. The marker leaves the position out.
			final String key = detailBean.getImgUrl() + "_detail_"
					+ position;
			String marker = detailBean.getImgUrl() + "_detail";

			imageHolder.image.setTag(R.id.img_url_id, detailBean.getImgUrl());
			imageHolder.image.setTag(key);
			imageHolder.progressText.setTag(key + "_progress");
			imageHolder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The URL is read from the view's tag at click time, so it follows whatever
					// row the recycled view now shows.
					String url = (String) v.getTag(R.id.img_url_id);
					Intent intent = new Intent(context,
							ImageBrowseActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("imgUrl", url);

					// The browser gets a one-item image list holding only this URL, plus the same
					// URL under "imgUrl". The context must be an Activity for
					// startActivityForResult and the transition.
					ImgListBean imgListBean = new ImgListBean();
					List<PostDetailTypeBean> detailList = new ArrayList<PostDetailTypeBean>();
					PostDetailTypeBean pic = new PostDetailTypeBean();
					pic.setMsg(url);
					detailList.add(pic);
					imgListBean.setImgList(detailList);
					bundle.putSerializable("imgList", imgListBean);

					intent.putExtras(bundle);
					((Activity) context).startActivityForResult(intent,
							318);
					((Activity) context).overridePendingTransition(
							R.anim.activity_left_in,
							R.anim.activity_left_out);
				}
			});
			Bitmap bitmap = imageLoader.loadBitmap(key,
					marker, detailBean.getImgUrl(), ImageOptions.ImageType.TYPE_1,
					"_thumb", 0, 0, true, new ImageLoadCallback() {
						@Override
						public void onLoadComplete(Object tag, String url,
								Bitmap bitmap) {
							View v = listView.findViewWithTag(tag);
							if (v != null && v instanceof ImageView) {
								final ImageView imgView = (ImageView) v;
								memoryCache.display(bitmap, imgView);
							}

							// The progress view is found by appending "_progress" to the callback
							// tag, which matches the tag set on progressText above.
							View pv = listView.findViewWithTag(tag
									+ "_progress");
							if (pv != null && pv instanceof TextView) {
								final TextView progressText = (TextView) pv;
								if (progressText != null) {
									progressText.setVisibility(View.GONE);
								}
							}
						}

						@Override
						public void onLoadFailed(Object tag, String url,
								ImageLoadError error) {
							View v = listView.findViewWithTag(tag);
							if (v != null && v instanceof ImageView) {
								final ImageView imgView = (ImageView) v;
								// On failure, the image shows the loading_fail drawable and the
								// progress text is hidden.
								memoryCache.display(R.drawable.loading_fail,
										imgView);
							}

							View pv = listView.findViewWithTag(tag
									+ "_progress");
							if (pv != null && pv instanceof TextView) {
								final TextView progressText = (TextView) pv;
								if (progressText != null) {
									progressText.setVisibility(View.GONE);
								}
							}
						}

						@Override
						public void onLoadProgress(Object tag, String url,
								long total, long current) {
							View pv = listView.findViewWithTag(tag
									+ "_progress");
							if (pv != null && pv instanceof TextView) {
								final TextView progressText = (TextView) pv;
								if (progressText != null) {
									// The current value is shown with a percent sign: 40 shows as
									// "40%".
									progressText.setText(current + "%");
									progressText.setVisibility(View.VISIBLE);
								}
							}
						}
					});

			// A bitmap returned synchronously is shown at once; otherwise the placeholder stays
			// until a callback finds the view.
			if (bitmap != null) {
				memoryCache.display(bitmap, imageHolder.image);
			}
			break;

		case TYPE_SOURCE:
			sourceHolder.sourceText.setText(detailBean.getTitle());

			// The vote state is stored under "setDigBury" in the bean's map as "digg" or "bury".
			// Both buttons carry the bean as their tag so onVoteClicked can read and update it.
			HashMap<String, Object> map = detailBean.getMap();
			sourceHolder.favourButton.setTag(detailBean);
			sourceHolder.disfavourButton.setTag(detailBean);

			if ("digg".equals(map.get("setDigBury"))) {
				sourceHolder.favourButton
						.setBackgroundResource(R.drawable.favour_yet_btn);
			} else if ("bury".equals(map.get("setDigBury"))) {
				sourceHolder.disfavourButton
						.setBackgroundResource(R.drawable.disfavour_yet_btn);
			}
			// Listeners are replaced on each bind, so a recycled row always votes on the bean just
			// bound.
			sourceHolder.favourButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onVoteClicked(v, "digg");
						}
					});
			sourceHolder.disfavourButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onVoteClicked(v, "bury");
						}
					});
			break;

		case TYPE_COMMENT:
			commentHolder.nicknameText.setText(detailBean.getTitle());
			commentHolder.timeText.setText(detailBean.getTime());
			commentHolder.contentText.setText(detailBean.getContent());

			commentHolder.avatar.setImageResource(R.drawable.default_user_icon);
			// Avatars use the same keying as images, with "_comment_" and the position, so the
			// same avatar URL in different rows gets separate tags.
			final String avatarKey = detailBean.getImgUrl() + "_comment_"
					+ position;
			String avatarMarker = detailBean.getImgUrl() + "_comment";

			commentHolder.avatar.setTag(avatarKey);

			Bitmap avatar = imageLoader.loadBitmapKeyed(avatarKey, avatarMarker,
					detailBean.getImgUrl(), ImageOptions.ImageType.TYPE_0, null, 0, 0, 0,
					true, new ImageLoadCallback() {
						@Override
						public void onLoadComplete(Object tag, String url,
								Bitmap bitmap) {
							final ImageView imgView = (ImageView) listView
									.findViewWithTag(tag);
							if (imgView != null) {
								memoryCache.display(bitmap, imgView);
							}
						}
					});

			if (avatar != null) {
				memoryCache.display(avatar, commentHolder.avatar);
			}
			break;
		}

		return convertView;
	}
	
	/**
	 * Allows one vote per bean. If the map already holds "digg" or "bury", a toast says so and
	 * nothing changes. Otherwise the new vote is stored in the map and cached for topicId, and the
	 * clicked button switches to its voted background.
	 */
	private void onVoteClicked(View v, String type) {
		Object tag = v.getTag();
		if(tag instanceof SquareImgDetailBean){
			SquareImgDetailBean db = (SquareImgDetailBean) tag;
			String vote = (String) db.getMap().get("setDigBury");
			if("digg".equals(vote) || "bury".equals(vote)){
				if("digg".equals(vote)){
					Toast.makeText(context, R.string.favour_yet, Toast.LENGTH_SHORT).show();
				} else if("bury".equals(vote)){
					Toast.makeText(context, R.string.disfavor_yet, Toast.LENGTH_SHORT).show();
				}
			} else {
				// The map entry is set here, so a later rebind of this row shows the voted state.
				db.getMap().put("setDigBury", type);
				SquareImgDetailLoader.getInstance().cacheDigBury(topicId, type);
				if("digg".equals(type)){
					// 顶
					v.setBackgroundResource(R.drawable.favour_yet_btn);
				} else {
					// 踩
					v.setBackgroundResource(R.drawable.disfavour_yet_btn);
				}
			}
		}
	}

	class CommentHolder {
		public RelativeLayout layout;
		public ImageView avatar;
		public TextView nicknameText;
		public TextView timeText;
		public TextView contentText;
	}

	class ContentHolder {
		public TextView contentText;
	}

	class TitleHolder {
		public TextView titleText;
	}

	class ImageHolder {
		public ImageView image;
		public TextView progressText;
	}

	class SourceHolder {
		public Button favourButton;
		public Button disfavourButton;
		public TextView sourceText;
	}
}
