/*
 * Drives a picture-editing screen: showPics loads the shared picture map into a pager adapter, and
 * a page-change listener keeps currentIndex, the "n/m" counter and the description line in step
 * with the visible page. The delete, rotate and description buttons all act on the item at
 * currentIndex. Deleting renumbers the remaining beans' positions, rotation is handed to
 * ImageSaver2 and finished through the handler, and description edits come back through
 * onEditResult. While rotating is true, clicks are ignored and pager touches are consumed. Leaving
 * by the complete button, or by back after a deletion, writes the map into picList and returns it
 * as the activity result.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity.ImgDescActivity;
import com.torvivex.client.activity7561.R;
import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.AddPicItemListBean;
import com.torvivex.client.image.browse.TorvivexViewPager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 类说明
 * 编辑图片的界面
 *
 */
public class PicEditActivity2 extends BaseView implements android.view.View.OnTouchListener{

	private PhotoPagerAdapter adapter;//用来显示图片容器的适配器
	/**
	 * Keyed by picture path, this map holds one entry more than the pictures shown, so the counter
	 * uses size()-1 and size()==1 counts as no pictures left.
	 */
	private HashMap<String, AddPicItemBean> picsMap;

	private TextView completeView;//完成按钮， 完成编辑
	private ImageView deleteView;//删除按钮
	
	private TorvivexViewPager picPager; //图片容器

	private TextView descView;//展示描述的文字
	
	private Button rightRotateButton;//右旋转按钮
	private Button leftRotateButton;//左旋转按钮
	private Button delPicButton;//删除图片按钮
	private Button descButton;//添加描述按钮
	
	/**
	 * Set by a rotate click and cleared by the handler; both onClick and onTouch read it.
	 */
	private boolean rotating = false;//用来指示图片是否在旋转,防止多次旋转准备的
	
	protected String titleText = null;
	protected String subtitleText = null;
	protected boolean hasTitle = false;
	protected boolean hasSubtitle = false;
	
	private int currentIndex=0;
	
	private AddPicItemListBean picList=null;
	
	private TextView indexText=null;//展示下标的TextView
	
	PageChangeListener pageListener=null;
	
	/**
	 * Set only by deletion; it decides whether the back button returns the edited list or just
	 * leaves.
	 */
	boolean picsChanged=false;
	
	/**
	 * Must run before showPics, which uses indexText, picPager and descView as looked up here.
	 */
	public void initViews(Context context) {
		super.attach(context);

		activity.setContentView(R.layout.pic_edit);

		imageLeft = (ImageView) activity.findViewById(R.id.btn_left);
		completeView = (TextView) activity.findViewById(R.id.complete);
		deleteView = (ImageView) activity.findViewById(R.id.delete);
		deleteView.setOnClickListener(this);

		indexText = (TextView) activity.findViewById(R.id.describe_index);
		picPager = (TorvivexViewPager) activity.findViewById(R.id.pic_pager);
		picPager.setOnTouchListener(this);
		
		descView = (TextView) activity.findViewById(R.id.text_desc_tv);
		rightRotateButton = (Button) activity.findViewById(R.id.right_rotate);
		leftRotateButton = (Button) activity.findViewById(R.id.left_rotate);
		delPicButton = (Button) activity.findViewById(R.id.del_pic);
		descButton = (Button) activity.findViewById(R.id.text_description);
		descButton.setOnClickListener(this);
		
		imageLeft.setOnClickListener(this);
		completeView.setOnClickListener(this);
		rightRotateButton.setOnClickListener(this);
		leftRotateButton.setOnClickListener(this);
		delPicButton.setOnClickListener(this);
		
		contentView = activity.findViewById(R.id.title_bar);
		
		// Registers this view with the theme settings; detachListener removes it again on the
		// back-button path.
		ThemeResources2.getInstance(context).getSettings().addListener(this);
		
		onReload();
		
	}
	
	/**
	 * 显示要编辑的图片
	 * @param picItemList 图片列表
	 * @param index 当前显示的图片下标
	 */
	public void showPics(AddPicItemListBean picItemList, int index) {
		
		picList = picItemList;
		picsMap = picItemList.getPicsHashMap();
		
		adapter = new PhotoPagerAdapter(context, picsMap, picPager);
		picPager.setAdapter(adapter);
		
		pageListener = new PageChangeListener();
		picPager.setOnPageChangeListener(pageListener);//让description随图更新
		
		picPager.setCurrentItem(index);
		// Setting currentIndex here as well keeps the two updates below on index whether or not
		// the pager reports the page change.
		currentIndex=index;
		updateIndexText();
		updateDescription();
	}
	
	/**
	 * 更新下标TextView
	 */
	private void updateIndexText(){
		
		// Shows a 1-based position over the picture count; with 4 pictures (map size 5) and
		// currentIndex 2 the text is 3/4.
		indexText.setText(new StringBuilder().append(currentIndex + 1).append("/")
				.append(picsMap.size()-1).toString());// 更新当前图片是第几张
		
	}
	
	@Override
	public void onReload() {
		
		super.onReload();
	}
	
	
	public void onEditResult(int requestCode, int resultCode, Intent data){
		// 504 is the request code used when the description screen is started from onClick.
		if (requestCode == 504 && data != null) {
			AddPicItemBean picItemBean = (AddPicItemBean) (data.getExtras().getSerializable("addPicItemBean"));
			String url=picItemBean.getPicPath();
			
			// Removing before putting replaces the bean stored under the same path with the edited
			// one returned by the description screen.
			picsMap.remove(url);
			picsMap.put(url, picItemBean);
			
			picList.setPicsHashMap(picsMap);
			
			if(adapter!=null){
				adapter.setItems(picsMap);
				updateDescription();
				
			}
			
		}
		
	}
	
	
	@Override
	public void onClick(View view) {
		if(!rotating){//如果不是正在旋转，才允许点击
			switch (view.getId()) {
			case R.id.btn_left:
				if(picsChanged){//如果图有变更，汇报
					saveAndFinish();
				}
				else{
					onBackClick();
				}
				detachListener();
				break;
			case R.id.complete:
				saveAndFinish();
				break;
			case R.id.delete://删除图片
				
				if(adapter!=null){
					picsChanged=true;//图有变更
					//当前展示的图片的URL
					String url = adapter.getItems().get(currentIndex).getPicPath();
					picsMap.remove(url);
					
					// After the removal, size()-1 is the remaining picture count, and renumbering
					// runs only when the deleted index was not the last one; deleting index 1 of 4
					// gives 1<3, so positions 2 and 3 become 1 and 2.
					if(currentIndex<picsMap.size()-1){
						
						Iterator<Map.Entry<String, AddPicItemBean>> iterator = picsMap.entrySet().iterator();
						
						while (iterator.hasNext()) {
							
							Map.Entry<String, AddPicItemBean> e = iterator.next();
							String txturl=e.getKey();
							AddPicItemBean bean=picsMap.get(txturl);
							int currentPosition=bean.getPosition();
							// Entries with position -1 keep that value.
							if(-1!=currentPosition){
								
								if(currentPosition>currentIndex){
									currentPosition-=1;
								}
								
								bean.setPosition(currentPosition);
								
							}

						}
						
					}
					picList.setPicsHashMap(picsMap);
					if(picsMap.size()==1){//表中的图全被删掉了
						saveAndFinish();
					}
					else{

						// The adapter is refilled from the reduced map and reattached so the pager
						// reloads its pages.
						adapter.setItems(picsMap);
						picPager.setAdapter(adapter);
						//删除的是最后一张时，显示前一张
						if(picsMap.size()-1==currentIndex){
							// Deleting index 3 of 4 leaves map size 4, so 4-1==3 and the view
							// steps back to index 2.
							currentIndex--;
						}

						picPager.setCurrentItem(currentIndex);
						
						updateIndexText();
						updateDescription();
						
					}

				}
				
				break;
			case R.id.left_rotate://图片左旋转
				// The flag is raised before the save starts, so further clicks and pager swipes
				// are blocked until the handler clears it.
				rotating=true;
				
				if(adapter!=null){
					String imgPath=adapter.getItems().get(currentIndex).getThumbPath();
					// Left rotation passes direction 1 and right rotation passes 0; both use the
					// current item's thumbnail path and report back through handler.
					ImageSaver2.getInstance().saveBitmap(context, handler, imgPath, 1);
				}
				break;
			case R.id.right_rotate://图片右旋转
				rotating=true;
				
				if(adapter!=null){
					String imgPath=adapter.getItems().get(currentIndex).getThumbPath();
					ImageSaver2.getInstance().saveBitmap(context, handler, imgPath, 0);
				}
				break;
			case R.id.text_description:
				if(adapter!=null){
					AddPicItemBean bean=adapter.getItems().get(currentIndex);
					
					Intent intent = new Intent(context, ImgDescActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("addPicItemBean", bean);
					intent.putExtras(bundle);
					// Request code 504 routes the result back through onEditResult.
					activity.startActivityForResult(intent, 504);
					slideInTransition();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 保存并返回
	 */
	private void saveAndFinish(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Writes the current map back into picList before it is serialized, so deletions and edits
		// are in the returned list.
		picList.setPicsHashMap(picsMap);
		bundle.putSerializable("addPicItemList", picList);
		intent.putExtras(bundle);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
		slideOutTransition();
	}
	
	/**
	 * 注销注册
	 */
	public void detachListener(){

		ThemeResources2.getInstance(context).getSettings().removeListener(this);
		System.gc();
	}

	/**
	 * 更新图片的描述
	 */
	public void updateDescription() {
		String text="";

		//当前展示的图片的描述
		if(adapter!=null){
			// Reads the description of the item at currentIndex; text stays empty while no adapter
			// exists.
			text= adapter.getItems().get(currentIndex).getImgDesc();
		}

		// Null and empty descriptions both hide the view.
		if(text!=null&&!"".equals(text)){
			descView.setText(text);
			descView.setVisibility(View.VISIBLE);
			
		}
		else{
			descView.setVisibility(View.GONE);
			descView.setText("");
		}
		
	}
	
	/**
	 * 处理图片旋转的结果
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message code 4098 only clears the rotating flag; code 5 carries the rotated Bitmap
			// in obj.
			int arg = msg.what;

			switch (arg) {
			case 4098:
				rotating = false;//完成旋转之后恢复标志位
				break;
			case 5:
				Bitmap bitmap = (Bitmap) msg.obj;
				
				if(adapter!=null){
					// rotating takes the value that adapter.updateImage returns for the current
					// page.
					boolean finish = adapter.updateImage(currentIndex,bitmap);
					rotating = finish;
				}
				
				break;
			default:
				break;
			}

		};
	};
	
	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			
			// Keeps currentIndex in sync with swipes so every button acts on the visible page.
			currentIndex=index;
			updateIndexText();
			updateDescription();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		//如果正在旋转则拦截事件，否则传递事件
		return rotating;
	}
	
	
}
