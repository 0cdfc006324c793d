/*
 * Shows style preview images, marking the selected style with a check image, styles being fetched
 * with a progress spinner, and styles without a downloaded zip with a download image. Whether a
 * style is downloaded is checked on disk at every bind. The selected index and the list of
 * downloading names live in the adapter and are changed through selectStyle, markDownloading and
 * unmarkDownloading, each of which refreshes the views.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torvivex.client.activity7561.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StylePreviewAdapter extends BaseAdapter {

    private Context context;
    private int[] previews = null;
    private String[] styleNames = null;
    /**
     * Stays 0 when no name matches the current style, so the first preview is shown as selected.
     */
    private int selectedIndex = 0;
    private List<String> downloadingNames = new ArrayList<String>();
    private int pendingIndex = -1;

    public StylePreviewAdapter(Context context, int[] previews, String[] styleList, String style) {
        this.previews = previews;
        this.context = context;
        this.styleNames = styleList;
        // Loops over previews.length while reading styleNames, so styleNames must be at least as
        // long as previews; if a name repeats, the last match wins.
        for (int i = 0; i < previews.length; i++) {
            if (styleNames[i].equals(style)) {
                selectedIndex = i;
            }
        }
    }

    @Override
    public int getCount() {
        return previews == null ? 0 : previews.length;
    }

    @Override
    public Object getItem(int arg0) {
        return previews[arg0];
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StylePreviewHolder holder = null;
        if (convertView == null) {
            holder = new StylePreviewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.style_item, null);
            holder.preview = (ImageView) convertView.findViewById(R.id.style_preview);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.style_downloading);
            holder.state = (ImageView) convertView.findViewById(R.id.style_state);
            convertView.setTag(holder);
        } else {
            holder = (StylePreviewHolder) convertView.getTag();
        }
        holder.preview.setImageResource(previews[position]);
        // The checks below run in order, and later ones override earlier ones; position 0 is
        // always treated as available. For example, a selected style that is neither downloaded
        // nor downloading, and not at position 0, ends with the download image because the last
        // block overrides the check mark.
        holder.state.setVisibility(View.GONE);
        String styleName = styleNames[position];
        if (isDownloaded(styleName) || position == 0) {
            holder.progress.setVisibility(View.GONE);
        }
        if (downloadingNames.contains(styleName)) {
            holder.progress.setVisibility(View.VISIBLE);
            holder.state.setVisibility(View.GONE);
        }
        if (position == selectedIndex) {
            holder.progress.setVisibility(View.GONE);
            holder.state.setVisibility(View.VISIBLE);
            holder.state.setImageResource(R.drawable.sign_phiz_select);
        }
        if (!isDownloaded(styleName) && !downloadingNames.contains(styleName) && position != 0) {
            holder.progress.setVisibility(View.GONE);
            holder.state.setVisibility(View.VISIBLE);
            holder.state.setImageResource(R.drawable.ic_bg_down);
        }
        return convertView;
    }

    public boolean isDownloaded(String styleName) {
        // Looks for the style's zip under the theme style folder; a style named blue counts as
        // downloaded only if blue.zip exists there.
        String themePath = PathUtil.buildPath("/theme/style") + File.separator + styleName + ".zip";
        boolean aExists = (new File(themePath)).exists();
        return aExists;
    }

    public void selectStyle(String style) {
        int length = styleNames.length;
        // Only a matching name changes the selection and refreshes; an unknown name leaves
        // everything as it is.
        for (int i = 0; i < length; i++) {
            if (styleNames[i].equals(style)) {
                selectedIndex = i;
                notifyDataSetChanged();
                break;
            }
        }
    }

    final class StylePreviewHolder {
        public ImageView preview;
        public ProgressBar progress;
        public ImageView state;

        private StylePreviewHolder() {
        }
    }

    public void markDownloading(String styleName) {
        // Duplicates are allowed: marking the same name twice adds it twice, and one
        // unmarkDownloading call then removes only one copy, so the spinner stays shown.
        downloadingNames.add(styleName);
        notifyDataSetChanged();
    }

    public void unmarkDownloading(String styleName) {
        if (downloadingNames.contains(styleName)) {
            downloadingNames.remove(styleName);
        }
        notifyDataSetChanged();
    }

}
