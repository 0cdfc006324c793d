/*
 * Lays out a flat list of image items as rows of cells, with at most two cells drawn per row. Each
 * cell shows a title, like and dislike counts and a thumbnail fetched through the loader from
 * NetImageLoader.getInstance(). The load callbacks find the image and its progress label by string
 * tags inside the given ListView, so recycled rows are not overwritten. ids mirrors the items' ids
 * in order, and tapping a cell opens the detail screen with that list, the cell's flat index and
 * the option id. Cell height comes from the screen width, computed once in the constructor.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity.SquareImgDetailActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.Lv2GvItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表adapter
 */
public class ImageGridAdapter extends BaseAdapter {
	/**
	 * 定义上下文
	 */
	private Context context ;
	/**
	 * 加载图片部件
	 */
	private NetImageLoader imageLoader = NetImageLoader.getInstance() ;
	/**
	 * 定义图片缓存
	 */
	private BitmapCache imageCache = new LruBitmapCache( 500 ) ;
	/**
	 * 定义栏目选项id
	 */
	private int optionId = 0 ;
	/**
	 * 定义栏目下的grid数据源
	 */
	private List<Lv2GvItemBean> items ;
	/**
	 * 默认图片大小
	 */
	private int imageSize = ViewGroup.LayoutParams.WRAP_CONTENT ;
	/**
	 * 定义每一行的列数
	 */
	private int columns ;
	/**
	 * 当前的listview
	 */
	private ListView listView ;
	/**
	 * 定义ids
	 */
	private ArrayList<String> ids = new ArrayList<String>() ;
	
	/**
	 * 构造方法
	 * @param context
	 * @param items
	 * @param columns
	 * @param listView
	 * @param optionId
	 */
	public ImageGridAdapter( Context context , List<Lv2GvItemBean> items , int columns , ListView listView , int optionId ) {
		this.context = context ;
		this.optionId = optionId ;
		this.items = items ;
		this.listView = listView ;
		this.columns = columns ;
		// calculateImageSize casts context to Activity, so the context must be one; e.g. a 1080 px
		// screen with a 10 px margin gives (1080 - 70) / 2 = 505 px for both the cell height and
		// the load size.
		imageSize = calculateImageSize() / 2 ;
		imageLoader.init( this.context );
		// ids is filled in the same order as items, so a flat item index also indexes ids.
		if ( ( items != null ) && ( items.size() > 0 ) ) {
			for ( Lv2GvItemBean item : this.items ) {
				this.ids.add( item.getId() ) ;
			}
		}
	}
	
	/**
	 * 设置数据
	 * @param items
	 */
	public void setItems( List<Lv2GvItemBean> items , int optionId ) {
		this.items = items ;
		this.optionId = optionId ;
		notifyDataSetChanged() ;
		// ids is cleared and refilled to follow the new items, keeping the flat indexes sent to
		// the detail screen in line; null or empty items leave it empty.
		ids.clear() ;
		if ( ( items != null ) && ( items.size() > 0 ) ) {
			for ( Lv2GvItemBean item : this.items ) {
				this.ids.add( item.getId() ) ;
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		int count = 0 ;
		if ( items != null ) {
			// Rows are the item count divided by columns, rounded up: 5 items in 2 columns give 5
			// / 2 = 2 plus 1 for the remainder, so 3 rows. columns must be above zero, since zero
			// makes the division throw.
			count = items.size() / columns ;
			if ( ( items.size() % columns ) > 0 ) {
				++count ;
			}
		}
		return count ;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem( int position ) {
		return items != null ? items.get( position ) : null ;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId( int position ) {
		return position ;
	}

	/**
	 * 获取view
	 */
	@Override
	public View getView( final int position , View convertView , ViewGroup parent ) {
		ImageGridHolder holder ;
		if ( convertView == null ) {
			// Every child of both cells is looked up once on inflate and kept in the holder stored
			// as the view tag.
			holder = new ImageGridHolder() ;
			convertView = LayoutInflater.from( context ).inflate( R.layout.img_gv_2_item , null ) ;
			holder.firstBlock = (LinearLayout) convertView.findViewById( R.id.first_block ) ;
			holder.img1 = (ImageView) convertView.findViewById( R.id.img_1 ) ;
			holder.divider1 = (ImageView) convertView.findViewById( R.id.divider_1 ) ;
			holder.title1 = (TextView) convertView.findViewById( R.id.title_1 ) ;
			holder.firstClickBlock = (RelativeLayout) convertView.findViewById( R.id.first_click_block ) ;
			holder.favourIcon1 = (ImageView) convertView.findViewById( R.id.favour_iv_1 ) ;
			holder.favourNum1 = (TextView) convertView.findViewById( R.id.favour_num_1 ) ;
			holder.disfavourIcon1 = (ImageView) convertView.findViewById( R.id.disfavour_iv_1 ) ;
			holder.disfavourNum1 = (TextView) convertView.findViewById( R.id.disfavour_num_1 ) ;
			holder.progress1 = (TextView) convertView.findViewById( R.id.p_1 ) ;
			// The click area's height is fixed to the computed image size on inflate, and recycled
			// rows keep it.
			holder.firstClickBlock.getLayoutParams().height = imageSize ;
			
			holder.secondBlock = (LinearLayout) convertView.findViewById( R.id.second_block ) ;
			holder.img2 = (ImageView) convertView.findViewById( R.id.img_2 ) ;
			holder.divider2 = (ImageView) convertView.findViewById( R.id.divider_2 ) ;
			holder.title2 = (TextView) convertView.findViewById( R.id.title_2 ) ;
			holder.secondClickBlock = (RelativeLayout) convertView.findViewById( R.id.second_click_block ) ;
			holder.favourIcon2 = (ImageView) convertView.findViewById( R.id.favour_iv_2 ) ;
			holder.favourNum2 = (TextView) convertView.findViewById( R.id.favour_num_2 ) ;
			holder.disfavourIcon2 = (ImageView) convertView.findViewById( R.id.disfavour_iv_2 ) ;
			holder.disfavourNum2 = (TextView) convertView.findViewById( R.id.disfavour_num_2 ) ;
			holder.progress2 = (TextView) convertView.findViewById( R.id.p_2 ) ;
			holder.secondClickBlock.getLayoutParams().height = imageSize ;
			convertView.setTag( holder ) ;
		} else {
			holder = (ImageGridHolder) convertView.getTag() ;
		}
		
		// Row p holds items columns*p and columns*p+1; with 2 columns, row 2 takes items 4 and 5.
		final Lv2GvItemBean imgItem1 = items.get( columns * position ) ;
		Lv2GvItemBean imgItem2 = null ;
		// The second cell is filled only for more than one column and an index inside the list;
		// with 5 items, row 2 asks for index 5, which is out of range, so imgItem2 stays null.
		if ( ( columns > 1 ) && ( ( ( columns * position ) + 1 ) < items.size() ) ) { 
			imgItem2 = items.get( columns * position + 1 ) ;
		}
		holder.firstBlock.setVisibility( View.VISIBLE ) ;
		holder.firstBlock.setClickable( true ) ;
		holder.title1.setText( imgItem1.getTitle() ) ;
		String digg = imgItem1.getDigg() ;
		// Null, empty, the text "null" and "0" all fall back to the like label string in place of
		// a number.
		if ( ( digg == null ) || ( "".equals( digg ) ) || ( "null".equals( digg ) ) || ( "0".equals( digg ) ) ) {
			digg = context.getResources().getString( R.string.favour ) ;
		}
		holder.favourNum1.setText( digg ) ;
		String bury = imgItem1.getBury() ;
		if ( ( bury == null ) || ( "".equals( bury ) ) || ( "null".equals( bury ) ) || ( "0".equals( bury ) ) ) {
			bury = context.getResources().getString( R.string.disfavor ) ;
		}
		holder.disfavourNum1.setText( bury ) ;
		// The item id is stored under a resource key so it does not clash with the plain tags used
		// for image loading.
		holder.firstClickBlock.setTag( R.id.img_url_id , imgItem1.getId() ) ;
		
		// The flat item indexes of the two cells, sent to the detail screen as the position within
		// ids.
		final int firstIndex = columns * position ;
		final int secondIndex = columns * position + 1 ;
		// A new listener is set on each bind, so a recycled row opens the item it now shows, using
		// the captured flat index.
		holder.firstClickBlock.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				String id = (String) v.getTag( R.id.img_url_id ) ;
				
				Intent intent = new Intent( context , SquareImgDetailActivity.class ) ;
				// The detail screen receives the flat index into ids together with the whole ids
				// list, not the id read from the tag.
				intent.putExtra( "id" , firstIndex ) ;
				intent.putStringArrayListExtra( "ids" , ids ) ;
				intent.putExtra( "optionId" , optionId ) ;
				context.startActivity( intent ) ;
				((Activity) context).overridePendingTransition( R.anim.activity_left_in , R.anim.activity_left_out ) ;
			}
		} ) ;
		// 加载图片 1
		loadImage( imgItem1.getImgUrl() , holder.img1 , firstIndex , holder.progress1 ) ;
		if ( imgItem2 != null ) {
			holder.secondBlock.setVisibility( View.VISIBLE ) ;
			holder.secondBlock.setClickable( true ) ;
			// The divider and icons are restored here because the blank branch below paints them
			// white on rows that may later be recycled.
			holder.divider2.setBackgroundResource( R.color.list_divider ) ;
			holder.title2.setText( imgItem2.getTitle() ) ;
			holder.favourIcon2.setBackgroundResource( R.drawable.ic_pt_up ) ;
			String digg2 = imgItem2.getDigg() ;
			if ( ( digg2 == null ) || ( "".equals( digg2 ) ) || ( "null".equals( digg2 ) ) || ( "0".equals( digg2 ) ) ) {
				digg2 = context.getResources().getString( R.string.favour ) ;
			}
			holder.favourNum2.setText( digg2 ) ;
			holder.disfavourIcon2.setBackgroundResource( R.drawable.ic_pt_down ) ;
			String bury2 = imgItem2.getBury() ;
			if ( ( bury2 == null ) || ( "".equals( bury2 ) ) || ( "null".equals( bury2 ) ) || ( "0".equals( bury2 ) ) ) {
				bury2 = context.getResources().getString( R.string.disfavor ) ;
			}
			holder.disfavourNum2.setText( bury2 ) ;
			holder.secondClickBlock.setTag( R.id.img_url_id , imgItem2.getId() ) ;
			holder.secondClickBlock.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick( View v ) {
					String id = (String) v.getTag( R.id.img_url_id ) ;
					
					Intent intent = new Intent( context , SquareImgDetailActivity.class ) ;
					intent.putExtra( "id" , secondIndex ) ;
					intent.putStringArrayListExtra( "ids" , ids ) ;
					intent.putExtra( "optionId" , optionId ) ;
					context.startActivity( intent ) ;
					((Activity) context).overridePendingTransition( R.anim.activity_left_in , R.anim.activity_left_out ) ;
				}
			} ) ;
			// 加载图片
			loadImage( imgItem2.getImgUrl() , holder.img2 , secondIndex , holder.progress2 ) ;
		} else {
			// With more than one column the empty second cell stays visible but is painted white
			// with empty texts; with one column it is hidden.
			if ( columns > 1 ) {
				holder.secondBlock.setVisibility( View.VISIBLE ) ;
				holder.img2.setImageResource( R.color.white ) ;
				holder.divider2.setBackgroundResource( R.color.white ) ;
				holder.title2.setText( "" ) ;
				holder.favourIcon2.setBackgroundResource( R.color.white ) ;
				holder.favourNum2.setText( "" ) ;
				holder.disfavourIcon2.setBackgroundResource( R.color.white ) ;
				holder.disfavourNum2.setText( "" ) ;
			} else {
				holder.secondBlock.setVisibility( View.GONE ) ;
			}
			// The empty cell stops taking clicks.
			holder.secondClickBlock.setClickable( false ) ;
		}
		
		return convertView ;
	}
	
	/**
	 * 加载图片
	 * 
	 * @param imgUrl
	 * @param imageView
	 */
	private void loadImage( String imgUrl , ImageView imageView , int position , TextView progress ) {
		// The text "null" counts as a missing url along with null and empty, and the failure
		// picture is shown at once.
		if ( ( imgUrl == null ) || ( "".equals( imgUrl ) ) || ( "null".equals( imgUrl ) ) ) { // 未提供图片url
			imageCache.display( R.drawable.load_pic_fail , imageView ) ;
		} else {
			// The tag is url plus flat index, so two cells showing the same url still get distinct
			// tags; the progress label's tag adds "_progress" so the callbacks can find it in the
			// ListView.
			String tagString = imgUrl + "_list_" + position ;
			imageView.setTag( tagString ) ;
			String configString = imgUrl + "_list" ;
			progress.setTag( tagString + "_progress" ) ;
			// The white placeholder replaces any picture left from a recycled row while the load
			// runs.
			imageView.setImageResource( R.color.white ) ;
			Bitmap bm = imageLoader.loadBitmap( tagString , configString , imgUrl , ImageOptions.ImageType.TYPE_3 , "_w50p_thumb" , imageSize , imageSize , true , new ImageLoadCallback() {

				@Override
				public void onLoadComplete( Object tag , String url , Bitmap bm ) {
					// The lookup finds the view only while it still carries this tag; a view
					// recycled for another item has another tag and is left alone.
					View v = listView.findViewWithTag( tag ) ;
					if ( ( v != null ) && ( v instanceof ImageView ) ) {
						ImageView iv = (ImageView) v ;
						imageCache.display( bm , iv ) ;
					}
					// The progress label is hidden once the picture is shown.
					v = listView.findViewWithTag( tag + "_progress" ) ;
					if ( ( v != null ) && ( v instanceof TextView ) ) {
						TextView pv = (TextView) v ;
						if ( pv != null ) {
							pv.setVisibility( View.GONE ) ;
						}
					}
				}

				@Override
				public void onLoadFailed( Object tag , String url , ImageLoadError error ) {
					// On failure the failure picture replaces the placeholder and the progress
					// label is hidden.
					View v = listView.findViewWithTag( tag ) ;
					if ( ( v != null ) && ( v instanceof ImageView ) ) {
						ImageView iv = (ImageView) v ;
						imageCache.display( R.drawable.load_pic_fail , iv ) ;
					}
					v = listView.findViewWithTag( tag + "_progress" ) ;
					if ( ( v != null ) && ( v instanceof TextView ) ) {
						TextView pv = (TextView) v ;
						if ( pv != null ) {
							pv.setVisibility( View.GONE ) ;
						}
					}
				}

				@Override
				public void onLoadProgress( Object tag , String url , long progress , long max ) {
					// Each report makes the label visible and sets its text from the max argument
					// followed by a percent sign.
					View v = listView.findViewWithTag( tag + "_progress" ) ;
					if ( ( v != null ) && ( v instanceof TextView ) ) {
						TextView pv = (TextView) v ;
						if ( pv != null ) {
							pv.setText( max + "%" ) ;
							pv.setVisibility( View.VISIBLE ) ;
						}
					}
				}
			} ) ;
			// A non-null return is shown right away. Otherwise the picture arrives through
			// onLoadComplete.
			if ( bm != null ) {
				// The same display path as the callback, used when the bitmap is available at call
				// time.
				imageCache.display( bm , imageView ) ;
			}
		}
	}
	
	/**
	 * 计算图片大小
	 * @return
	 */
	private int calculateImageSize() {
		// Screen width minus seven margins; the constructor halves this for the cell size.
		int imgSize = NetworkChecker.getScreenWidth( (Activity) context ) ;
		int blank = context.getResources().getDimensionPixelSize( R.dimen.grid_img_margin ) ;
		imgSize = imgSize - blank * 7 ; 
		return imgSize ;
	}
	
	/**
	 * 内部holder类，用于缓存图片grid
	 */
	class ImageGridHolder {
		
		/**
		 * Fields ending in 1 belong to the first cell and those ending in 2 to the second.
		 */
		public LinearLayout firstBlock ;
		public ImageView img1 ;
		public ImageView divider1 ;
		public TextView title1 ;
		public RelativeLayout firstClickBlock ;
		public ImageView favourIcon1 ;
		public TextView favourNum1 ;
		public ImageView disfavourIcon1 ;
		public TextView disfavourNum1 ;
		public TextView progress1 ;
		
		public LinearLayout secondBlock ;
		public ImageView img2 ;
		public ImageView divider2 ;
		public TextView title2 ;
		public RelativeLayout secondClickBlock ;
		public ImageView favourIcon2 ;
		public TextView favourNum2 ;
		public ImageView disfavourIcon2 ;
		public TextView disfavourNum2 ;
		public TextView progress2 ;

		private ImageGridHolder() {}
	}

}
