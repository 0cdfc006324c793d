/*
 * Fills a horoscope list in which each position pairs a fixed icon, name, date range and key with
 * that position's detail bean, showing four ratings, several text fields and a share icon. Names
 * and dates are loaded from string-array resources in the constructor, and every array is indexed
 * by the row position in parallel. Tapping the share icon starts WXEntryActivity with the sign's
 * name and a page URL built from the base URL, the app id, the bean's day field and the sign's
 * key.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torvivex.client.activity.wxapi.WXEntryActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.StartDetailBean;

import java.util.List;

public class StarConditionAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context context;

    // 12个星座的名称
    private String[] starNames = null;

    private String[] starDates = null;
    /**
     * Row position indexes this array, starNames, starDates and starKeys alike, so their orders
     * must match, and a details list longer than 12 makes getView throw
     * ArrayIndexOutOfBoundsException.
     */
    private int[] starIcons = { R.drawable.horoscope_xz_by, R.drawable.horoscope_xz_jn, R.drawable.horoscope_xz_szi,
            R.drawable.horoscope_xz_jx, R.drawable.horoscope_xz_sz, R.drawable.horoscope_xz_cn,
            R.drawable.horoscope_xz_tc, R.drawable.horoscope_xz_tx, R.drawable.horoscope_xz_ss,
            R.drawable.horoscope_xz_mj, R.drawable.horoscope_xz_sp, R.drawable.horoscope_xz_sy };
    private List<StartDetailBean> details;

    // h5中的key值（12个星座的拼音缩写）
    private String[] starKeys = { "by", "jn", "szi", "jx", "sz", "cn", "tp", "tx", "ss", "mj", "sp", "sy" };

    public StarConditionAdapter(Context context, List<StartDetailBean> details) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        // 初始化12个星座的名称和日期
        Resources res = context.getResources();
        starNames = res.getStringArray(R.array.stars);
        starDates = res.getStringArray(R.array.stars_date);

        this.details = details;
    }

    @Override
    public int getCount() {
        // A null details list yields zero rows, so getView, which reads details without a null
        // check, is not asked for any row.
        return details != null ? details.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        return details != null ? details.get(position) : null;

    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        StarViewHolder holder = null;
        if (convertView == null) {
            holder = new StarViewHolder();
            convertView = inflater.inflate(R.layout.star_condition_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.start_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.start_name);
            holder.periodText = (TextView) convertView.findViewById(R.id.start_period);
            holder.comprehensiveBar = (RatingBar) convertView.findViewById(R.id.zonghe);
            holder.loveBar = (RatingBar) convertView.findViewById(R.id.aiqing);
            holder.careerBar = (RatingBar) convertView.findViewById(R.id.gongzuo);
            holder.wealthBar = (RatingBar) convertView.findViewById(R.id.licai);

            holder.healthText = (TextView) convertView.findViewById(R.id.jiankang);
            holder.communicationText = (TextView) convertView.findViewById(R.id.shangtan);
            holder.colorText = (TextView) convertView.findViewById(R.id.yanse);
            holder.numberText = (TextView) convertView.findViewById(R.id.shuzi);
            holder.compatibilityText = (TextView) convertView.findViewById(R.id.supei);
            holder.summaryText = (TextView) convertView.findViewById(R.id.gaishu);
            holder.shareIcon = (ImageView) convertView.findViewById(R.id.start_share_icon);
            convertView.setTag(holder);
        } else {
            holder = (StarViewHolder) convertView.getTag();
        }

        // details.get is reached only for positions within getCount, so details is non-null here.
        StartDetailBean detail = details.get(position);
        holder.icon.setImageResource(starIcons[position]);
        holder.nameText.setText(starNames[position]);
        holder.periodText.setText(starDates[position]);
        // Ratings arrive as strings; a non-numeric value throws NumberFormatException and a null
        // one throws NullPointerException, failing the whole row.
        holder.comprehensiveBar.setRating(Float.parseFloat(detail.getZongHe()));
        holder.loveBar.setRating(Float.parseFloat(detail.getAiQing()));
        holder.careerBar.setRating(Float.parseFloat(detail.getGongZuo()));
        holder.wealthBar.setRating(Float.parseFloat(detail.getLiCai()));
        holder.healthText.setText(detail.getJianKang());
        holder.communicationText.setText(detail.getShangTan());
        holder.numberText.setText(detail.getShuZi());
        holder.colorText.setText(detail.getYanSe());
        holder.compatibilityText.setText(detail.getSuPei());
        holder.summaryText.setText(detail.getLotConts());

        // A fresh listener is attached on each bind, so a recycled row's icon shares the sign it
        // now shows rather than the one it first held; for position 0 the URL ends in the bean's
        // day value followed by ".html#by".
        holder.shareIcon.setOnClickListener(new StarShareClickListener(starNames[position], ApiPaths.getBaseUrl()
                + "Mobile/Wap/index/horoscope/" + ApiPaths.getAppId() + "/" + detail.getDayOfInfo() + ".html#"
                + starKeys[position]));

        return convertView;
    }

    class StarShareClickListener implements View.OnClickListener {

        private String shareTitle = "";
        private String shareUrl = "";

        /**
         * Title and URL are captured when the row is bound and handed unchanged to the share
         * screen on each tap.
         */
        public StarShareClickListener(String shareTitle, String shareUrl) {
            this.shareTitle = shareTitle;
            this.shareUrl = shareUrl;
        }

        @Override
        public void onClick(View v) {
            // Starts the share screen from the adapter's context, passing the captured values
            // under the keys shareTitle and shareUrl.
            Intent intent = new Intent(context, WXEntryActivity.class);
            intent.putExtra("shareTitle", shareTitle);
            intent.putExtra("shareUrl", shareUrl);
            context.startActivity(intent);
        }

    }

    /**
     * Caches the views of one inflated row; it is stored as the row's tag and read back when the
     * row is recycled.
     */
    public class StarViewHolder {

        public ImageView icon;// 星座图片
        public TextView nameText;// 星座名字
        public TextView periodText;// 星座日期
        public RatingBar comprehensiveBar;// 综合指数
        public RatingBar loveBar;// 爱情指数
        public RatingBar careerBar;// 工作指数
        public RatingBar wealthBar;// 理财指数

        public TextView healthText;// 健康提醒
        public TextView communicationText;// 商谈提醒
        public TextView numberText;// 幸运数字
        public TextView colorText;// 幸运颜色
        public TextView compatibilityText;// 速配星座
        public TextView summaryText;// 概要

        public ImageView shareIcon;// 分享图标

    }

}
