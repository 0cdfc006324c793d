/*
 * Binds poll options to list rows, each showing the option text, its vote count and a bar filled
 * to that option's share of all votes. The constructor sums every option's votes once into
 * totalVotes, and getView divides each row's count by that fixed total.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.PollOptionBean;
import com.torvivex.client.view.Tjtu;

import java.util.List;

public class PollResultAdapter extends BaseAdapter {
    private float totalVotes = 0;
    private List<PollOptionBean> options = null;

    @Override
    public Object getItem(int position) {

        return getOption(position);
    }

    public PollResultAdapter(List<PollOptionBean> options) {
        this.options = options;
        for (PollOptionBean bean : options) {
            // Vote counts are held as strings, so a value that is not an integer makes
            // Integer.parseInt throw and the constructor fails.
            totalVotes = totalVotes + Integer.parseInt(bean.getVotes());
        }
        // A zero total becomes 1 so getView never divides by zero; with every option at 0 votes,
        // each bar then shows 0/1 = 0.
        totalVotes = totalVotes == 0 ? 1 : totalVotes;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    public PollOptionBean getOption(int index) {
        return options.get(index);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Reassigned on every getView call to the holder of the row being bound.
     */
    private PollResultViewHolder holder;

    @Override
    public View getView(int pos, View listItemView, ViewGroup parent) {
        if (listItemView == null) {
            holder = new PollResultViewHolder();
            listItemView = UiUtils.inflateView(R.layout.tj_item);
            holder.descText = (TextView) listItemView.findViewById(R.id.tj_desc);
            holder.numText = (TextView) listItemView.findViewById(R.id.tj_num);
            holder.bar = (Tjtu) listItemView.findViewById(R.id.tj_tu);
            listItemView.setTag(holder);
        } else {
            holder = (PollResultViewHolder) listItemView.getTag();
        }

        int num = Integer.parseInt(getOption(pos).getVotes());
        holder.descText.setText(getOption(pos).getPolloption());
        holder.numText.setText(getOption(pos).getVotes());

        // Because totalVotes is a float, the division keeps fractions: 3 votes out of 12 gives
        // setProgress(0.25f).
        holder.bar.setProgress((float) num / totalVotes);
        return listItemView;
    }

    class PollResultViewHolder {
        public TextView descText;// 单项调查描述
        public TextView numText;// 投票人数数量
        public Tjtu bar;
    }

}
