/*
 * Backs a theme picker grid whose cells show a preview image and, in one mark slot, a selected
 * check or a download icon, plus an optional progress bar. Skin names line up with the resource
 * ids by index and act as keys. They locate the downloaded zip, fill the downloading list, and tag
 * each cell's progress bar so that updateDownloadProgress can find it. Selection and download
 * state change through selectSkin and add/removeDownloadingSkin, which call notifyDataSetChanged;
 * selectSkin does so only when the name is found.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torvivex.client.activity7561.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 主题选择界面Adapter
 */
public class SkinGridAdapter extends BaseAdapter {

	private int[] skinResIds = null;
	private int  savedPosition = -1 , selectedPosition = 0;// 保存选择状态
	private Context context;

	private String[] skinNames = null;

	private List<String> downloadingSkins = new ArrayList<String>();
	private GridView gridView = null;

	public SkinGridAdapter(Context c, int[] skinResIds, String[] names, String selected, GridView gridView) {
		this.skinResIds = skinResIds;
		this.context = c;
		this.skinNames = names;

		this.gridView = gridView;
		// skinNames is indexed up to the length of skinResIds, so it must be at least as long. If
		// the selected name appears twice, the last index wins; with no match, the selection stays
		// at 0.
		for(int i = 0; i < skinResIds.length; i++){
			if(this.skinNames[i].equals(selected)){
				selectedPosition = i;
			}
		}
	}

	public int getCount() {
		return (skinResIds == null) ? 0 : skinResIds.length;
	}

	public Object getItem(int position) {
		return skinResIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.skin_grid_adapter_view, null);

			holder.skinImage = (ImageView) convertView.findViewById(R.id.skin_image);
			holder.loadingShadow = (RelativeLayout) convertView.findViewById(R.id.skin_loadind_shadow);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.skin_loading_pb);
			holder.selectedMark = (ImageView) convertView.findViewById(R.id.skin_choosed);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.skinImage.setImageResource(skinResIds[position]);
		// The mark and shadow start hidden on each bind. The checks below then run in order, and
		// later ones override earlier ones.
		holder.selectedMark.setVisibility(View.GONE);
		holder.loadingShadow.setVisibility(View.GONE);
		String tag = skinNames[position];
		
		holder.progressBar.setTag(tag);
		// Position 0 is treated as needing no download, so it never gets the download icon.
		if(isSkinDownloaded(tag) || position == 0){
			holder.progressBar.setVisibility(View.GONE);
		}
		if(downloadingSkins.contains(tag)){
			holder.loadingShadow.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.selectedMark.setVisibility(View.GONE);
		}
		// The selected cell hides the progress bar even if its skin is also in the downloading
		// list.
		if(position == selectedPosition){
			holder.loadingShadow.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			holder.selectedMark.setVisibility(View.VISIBLE);
			holder.selectedMark.setImageResource(R.drawable.sign_phiz_select);
		}
		
		// A skin that is neither on disk nor downloading gets the download icon in the mark slot,
		// replacing the selected check when both apply.
		if(!isSkinDownloaded(tag) && !downloadingSkins.contains(tag) && position != 0){
			holder.loadingShadow.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			holder.selectedMark.setVisibility(View.VISIBLE);
			holder.selectedMark.setImageResource(R.drawable.ic_bg_down);
		}

		return convertView;
	}
	
	public boolean isSkinDownloaded(String skinCode){
		// Looks for skinCode plus ".zip" in the folder PathUtil builds for "/theme/skin"; for
		// example, "blue" checks ".../blue.zip".
		String path = PathUtil.buildPath("/theme/skin") + File.separator + skinCode + ".zip";
		File f = new File(path);
		return f.exists();
	}
	
	public void selectSkin(String skinCode){
		int len = skinNames.length;
		// Only the first matching name is used; an unknown code leaves both the selection and the
		// grid unchanged.
		for(int i =0; i < len; i++){
			if(skinNames[i].equals(skinCode)){
				selectedPosition = i;
				SkinGridAdapter.this.notifyDataSetChanged();
				break;
			}
		}
	}

	final class ViewHolder {
		public ImageView skinImage;
		public RelativeLayout loadingShadow;
		public ProgressBar progressBar;
		public ImageView selectedMark;
	}
	
	public void updateDownloadProgress(String skin, int progress){
		// This finds only a progress bar in a cell currently attached to the grid, so updates for
		// skins scrolled off screen are dropped.
		ProgressBar progressBar = (ProgressBar) gridView.findViewWithTag(skin);
		if(progressBar !=null){
			progressBar.setProgress(progress);
		}
	}
	
	public void addDownloadingSkin(String skin){
		// The list allows duplicates, and removeDownloadingSkin takes out only one occurrence per
		// call.
		downloadingSkins.add(skin);
		SkinGridAdapter.this.notifyDataSetChanged();
	}
	
	public void removeDownloadingSkin(String skin){
		if(downloadingSkins.contains(skin)){
			downloadingSkins.remove(skin);
		}
		SkinGridAdapter.this.notifyDataSetChanged();
	}

	
}
