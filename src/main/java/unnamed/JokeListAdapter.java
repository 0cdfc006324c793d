/*
 * Shows jokes as list rows with an optional title, the content as plain text, an optional source
 * and a share button. Rows reuse a JokeViewHolder kept in the view tag. On every bind the share
 * button gets a new ShareClickListener carrying the joke's title and a page url built from
 * ApiPaths values and the joke id; tapping it starts the share activity with both as extras.
 * setJokes swaps the list and refreshes.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity.wxapi.WXEntryActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.JokeDetailBean;

import java.util.List;

/**
 * 糗事list适配器
 */
public class JokeListAdapter extends BaseAdapter {
	/**
	 * 定义上下文
	 */
	private Context context ;
	/**
	 * 定义布局加载器
	 */
	private LayoutInflater inflater = null ;
	/**
	 * 定义糗事数据
	 */
	private List<JokeDetailBean> jokes = null ;
	
	/**
	 * 构造方法
	 * @param context
	 * @param jokes
	 */
	public JokeListAdapter( Context context , List<JokeDetailBean> jokes ) {
		// The inflater is created once here and used for every new row.
		inflater = LayoutInflater.from( context ) ;
		this.jokes = jokes ;
		this.context = context ;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		// A null list counts as empty.
		return jokes != null ? jokes.size() : 0;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem( int position ) {
		return jokes != null ? jokes.get( position ) : null;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId( int position ) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * 获取List项
	 */
	public View getView( int position , View convertView , ViewGroup parent ) {
		JokeViewHolder item = null ;
		
		if ( convertView == null ) {
			convertView = inflater.inflate( R.layout.joke_list_item , null ) ;
			item = new JokeViewHolder() ;
			item.title = (TextView) convertView.findViewById( R.id.joke_item_title ) ;
			item.content = (TextView) convertView.findViewById( R.id.joke_item_content ) ;
			item.source = (TextView) convertView.findViewById( R.id.joke_item_source ) ;
			item.titleDivider = convertView.findViewById( R.id.joke_divider_below_title ) ;
			item.contentDivider = convertView.findViewById( R.id.joke_divider_below_content ) ;
			item.shareButton = (ImageView) convertView.findViewById( R.id.joke_item_share ) ;
			convertView.setTag( item ) ;
		} else {
			item = (JokeViewHolder) convertView.getTag() ;
		}
		
		JokeDetailBean tmpItem = jokes.get( position ) ;
		String title = tmpItem.getTitle() ;
		String source = tmpItem.getSourceFrom();
		// Null, empty and the text "null" all hide the title together with its divider; both are
		// set visible again on the other branch because recycled rows may have them hidden.
		if ( ( title != null ) && ( !"".equals( title ) ) && ( !"null".equals( title ) ) ) { 
			item.title.setText( title ) ;
			item.title.setVisibility( View.VISIBLE ) ;
			item.titleDivider.setVisibility( View.VISIBLE ) ;
		} else {
			item.title.setVisibility( View.GONE ) ;
			item.titleDivider.setVisibility( View.GONE ) ;
		}
		// Content is parsed as HTML and shown as plain text, so tags are dropped and entities such
		// as &amp; become characters.
		item.content.setText( Html.fromHtml( tmpItem.getContent() ).toString() ) ;
		// The same test for the source shows or hides the source text and the divider above it as
		// a pair.
		if ( ( source != null ) && ( !"".equals( source ) ) && ( !"null".equals( source ) ) ) {
			item.source.setText( source ) ;
			item.contentDivider.setVisibility( View.VISIBLE ) ;
			item.source.setVisibility( View.VISIBLE ) ;
		} else {
			item.contentDivider.setVisibility( View.GONE ) ;
			item.source.setVisibility( View.GONE ) ;
		}
		// 分享按钮点击后跳转到分享页
		item.shareButton.setOnClickListener( new ShareClickListener( tmpItem.getTitle() , 
				ApiPaths.getBaseUrl() + "Mobile/Wap/index/mrbx/" + ApiPaths.getAppId() + "/" + tmpItem.getId() + ".html" ) ) ;
		
		return convertView;
	}
	
	/**
	 * 设置新的list数据
	 * @param jokes
	 */
	public void setJokes( List<JokeDetailBean> jokes ) {
		// Passing null clears the data and notifies the list, and getCount then reports 0.
		this.jokes = jokes ;
		if ( this.jokes != null ) {
			notifyDataSetChanged() ;
		} else {
			notifyDataSetChanged() ;
		}
	}
	
	/**
	 * 分享按钮响应函数
	 */
	class ShareClickListener implements View.OnClickListener {

		/**
		 * Title and url are captured per bind, so a recycled row shares the joke it now shows.
		 */
		private String shareTitle ;
		private String shareUrl ;
		
		public ShareClickListener( String shareTitle , String url ) {
			this.shareTitle = shareTitle ;
			shareUrl = url ;
		}
		
		@Override
		public void onClick( View v ) {
			// Both values reach the share screen as the "shareTitle" and "shareUrl" extras.
			Intent intent = new Intent( context , WXEntryActivity.class ) ;
			intent.putExtra( "shareTitle" , this.shareTitle ) ;
			intent.putExtra( "shareUrl" , this.shareUrl ) ;
			context.startActivity( intent ) ;
		}
	}
	
	/**
	 * 糗事item的holder
	 */
	public class JokeViewHolder {
		public TextView title ;
		public TextView content ;
		public TextView source ;
		public View titleDivider ;
		public View contentDivider ;
		public ImageView shareButton ;
	}

}
