/*
 * Lists subscription accounts, each row showing the account's name and avatar and, when the item
 * carries one, its latest article with title, date, thumbnail and a read or unread title color.
 * Images come from the shared NetImageLoader: each target ImageView is tagged with the image URL
 * plus the row position, and load callbacks look the view up in the ListView by that tag, so a row
 * recycled for another item is not overwritten. Tapping the account area opens RSSListActivity;
 * tapping the article records it as read in CacheStore and opens RSSDetailActivity. Both click
 * handlers cast the context to Activity, so it must be one.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity.RSSDetailActivity;
import com.torvivex.client.activity.RSSListActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.WeiXinDyItem;
import com.torvivex.client.bean.WeiXinDyItem.ContentBean;

import java.util.ArrayList;
import java.util.List;

public class WeiXinDyAdapter extends BaseAdapter {

    List<WeiXinDyItem> items = null;
    Context context = null;
    LayoutInflater inflater = null;

    /**
     * Used only by image-load callbacks to find the target view by its tag, since the row's holder
     * may by then belong to another item.
     */
    ListView listView = null;
    int thumbWidth = 0, thumbHeight = 0;
    private NetImageLoader imageLoader = NetImageLoader.getInstance();
    // 微信订阅的图标
    private int[] defaultIcons = { R.drawable.comment };

    public WeiXinDyAdapter(Context context, List<WeiXinDyItem> items, ListView listView) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
        // The loader is a shared instance and is initialised with this context each time an
        // adapter is built.
        imageLoader.init(context);
        this.listView = listView;

        // Thumbnail size is 90 by 70 density-independent pixels converted to pixels; at density
        // 2.0 that is 180 by 140.
        float density = context.getResources().getDisplayMetrics().density;
        thumbWidth = (int) (90 * density);
        thumbHeight = (int) (70 * density);
    }

    /**
     * Replaces the list and redraws; a null list shows no rows.
     */
    public void setItems(List<WeiXinDyItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {

        // Reads items without the null check that getCount makes.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View listItemView, ViewGroup parent) {
        WeiXinDyViewHolder holder = null;

        if (listItemView == null) {
            holder = new WeiXinDyViewHolder();
            listItemView = inflater.inflate(R.layout.plaza_dy_item_layout, null);
            holder.layout = listItemView.findViewById(R.id.list_type_layout);
            holder.typeIcon = (ImageView) listItemView.findViewById(R.id.list_type_icon);
            holder.typeName = (TextView) listItemView.findViewById(R.id.list_type_name);
            holder.typeButton = (ImageView) listItemView.findViewById(R.id.list_type_btn);

            holder.contentLayout = listItemView.findViewById(R.id.list_content_layout);
            holder.contentTitle = (TextView) listItemView.findViewById(R.id.list_content_title);
            holder.contentIcon = (ImageView) listItemView.findViewById(R.id.list_content_icon);
            holder.contentDate = (TextView) listItemView.findViewById(R.id.list_content_date);
            listItemView.setTag(holder);
        } else {
            holder = (WeiXinDyViewHolder) listItemView.getTag();
        }

        WeiXinDyItem item = items.get(pos);
        // A new listener per bind captures this item's id, name, source URL and mark, so a
        // recycled row opens the item it now shows.
        holder.layout.setOnClickListener(new WeiXinDyListClickListener(item.getId(), item.getName(), item
                .getSourceurl(), item.getMark()));
        // 微信公众号名称
        holder.typeName.setText(item.getName());

        // 微信公众号默认图片
        holder.typeIcon.setImageResource(R.drawable.forum_default_icon);
        // Clearing the tag first means a pending callback for the image this row showed before no
        // longer finds it, and rows without an avatar URL keep the default icon.
        holder.typeIcon.setTag(null);
        // 微信公众号头像
        String typeIconUrl = item.getImageUrl();
        if (typeIconUrl != null && typeIconUrl.length() > 0) {
            // Adding the position keeps tags distinct when two rows use the same URL; URL u at row
            // 3 gives the tag u_3.
            String tag = typeIconUrl + "_" + pos;
            holder.typeIcon.setTag(tag);

            Bitmap b = imageLoader.loadBitmapByUrl(tag, typeIconUrl, ImageOptions.ImageType.TYPE_0, null, 0, 0, true,
                    new ImageLoadCallback() {
                        @Override
                        public void onLoadComplete(Object tag, String url, Bitmap bitmap) {
                            ImageView imageView = (ImageView) listView.findViewWithTag(tag);
                            if (imageView != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
            // A non-null return is shown at once; otherwise the default icon stays until the
            // callback finds a view still carrying this tag.
            if (b != null) {
                holder.typeIcon.setImageBitmap(b);
            }
        }

        // 公众号文章的内容
        ContentBean content = item.getContent();
        // Items without an article hide the whole article area, so stale article views from a
        // recycled row are not shown.
        if (content == null) {
            holder.contentLayout.setVisibility(View.GONE);
        } else {
            holder.contentLayout.setVisibility(View.VISIBLE);
            // Read articles use the clicked title color and unread ones the normal color; both are
            // set on every bind because the row may be recycled.
            if (content.getIsRead()) {// 已读文章显示
                holder.contentTitle.setTextColor(context.getResources().getColor(R.color.post_title_click));
            } else {
                holder.contentTitle.setTextColor(context.getResources().getColor(R.color.post_title_word));
            }
            holder.contentLayout.setOnClickListener(new WeiXinDyContentClickListener(content, item.getMark()));

            holder.contentTitle.setText(content.getTitle());

            holder.contentDate.setText(content.getPublishtime());

            holder.contentIcon.setImageResource(R.drawable.noface);
            holder.contentIcon.setTag(null);
            String contentImgUrl = content.getImgUrl();
            if (contentImgUrl != null && contentImgUrl.length() > 0) {
                String tag = contentImgUrl + "_" + pos;
                holder.contentIcon.setTag(tag);

                // Thumbnails load at the precomputed thumbWidth by thumbHeight size with the
                // "_wxdy" argument, unlike the avatar call, which passes no suffix and sizes of 0.
                Bitmap b = imageLoader.loadBitmapByUrl(tag, contentImgUrl, ImageOptions.ImageType.TYPE_3, "_wxdy",
                        thumbWidth, thumbHeight, true, new ImageLoadCallback() {
                            @Override
                            public void onLoadComplete(Object tag, String url, Bitmap bitmap) {
                                ImageView imageView = (ImageView) listView.findViewWithTag(tag);
                                if (imageView != null) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            }

                            @Override
                            public void onLoadFailed(Object tag, String url, ImageLoadError error) {
                                ImageView imageView = (ImageView) listView.findViewWithTag(tag);
                                if (imageView != null) {
                                    imageView.setImageResource(R.drawable.ic_community_center_photo);
                                }
                            }
                        });
                if (b != null) {
                    holder.contentIcon.setImageBitmap(b);
                }
            } else {
                // With no image URL, the photo placeholder is shown directly.
                holder.contentIcon.setImageResource(R.drawable.ic_community_center_photo);
            }
        }

        return listItemView;
    }

    /**
     * 微信订阅详情列表界面的点击监听
     * 
     */
    class WeiXinDyListClickListener implements View.OnClickListener {

        String id = "";
        String title = "";
        String url = "";
        String mark = "";

        public WeiXinDyListClickListener(String id, String title, String url, String mark) {
            this.id = id;
            this.title = title;
            this.url = url;
            this.mark = mark;
        }

        @Override
        public void onClick(View v) {
            // The source URL travels as the "referer" extra and the name as "title".
            Intent intent = new Intent(context, RSSListActivity.class);

            intent.putExtra("id", this.id);
            intent.putExtra("title", this.title);
            intent.putExtra("referer", this.url);
            intent.putExtra("mark", this.mark);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
        }

    }

    /**
     * 微信公众号文章点击监听
     * 
     */
    class WeiXinDyContentClickListener implements View.OnClickListener {

        ContentBean content = null;
        String mark = "";

        public WeiXinDyContentClickListener(ContentBean content, String mark) {
            this.content = content;
            this.mark = mark;
        }

        @Override
        public void onClick(View v) {

            // v is the article layout, so the title is found within it; it is recolored only when
            // the article was unread.
            boolean isread = content.getIsRead();
            TextView textTile = (TextView) v.findViewById(R.id.list_content_title);
            if (!isread) {
                textTile.setTextColor(context.getResources().getColor(R.color.post_title_click));
            }
            // 记录文章已读
            CacheBean obj = new CacheBean();
            // The read record's id joins the mark and the article id, so mark "m" and id "17" give
            // "m17"; its time is the current epoch in milliseconds.
            obj.setCid(mark + content.getId());
            obj.setJsonData("");
            obj.setCacheTime(String.valueOf(System.currentTimeMillis()));
            obj.setType("read_wxdingyue");
            CacheStore.saveCache(context, obj);
            // The detail screen gets a one-element id list holding this article's id, with the
            // "id" extra set to 0.
            ArrayList<String> list = new ArrayList<String>();
            list.add(content.getId());
            Intent intent = new Intent(context, RSSDetailActivity.class);
            intent.putExtra("id", 0);
            intent.putExtra("title", content.getTitle());
            intent.putStringArrayListExtra("idsList", list);
            intent.putExtra("mark", mark);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
        }
    }

    /**
     * 微信订阅的ViewHolder
     * 
     */
    class WeiXinDyViewHolder {
        /**
         * The whole account row area, used only as a click target.
         */
        View layout;
        ImageView typeIcon;
        TextView typeName;
        ImageView typeButton;
        View contentLayout;

        ImageView contentIcon;
        TextView contentTitle, contentDate;
    }

}
