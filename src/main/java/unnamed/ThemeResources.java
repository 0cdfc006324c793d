/*
 * Serves theme drawables and colors from files in a theme directory on disk. Colors are parsed
 * from colors.xml into colorMap when the object is built. A drawable comes from an XML state file
 * of the resource's name when one exists, which getStateDrawable turns into a StateListDrawable.
 * Otherwise it comes from the first matching .9.png, .png or .jpg file, decoded as RGB_565 and
 * kept in an LRU cache keyed by file path.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 基础的主题资源读取类<br/>
 * 
 * 从主题文件夹下读取对应的资源文件
 * <p>
 * 资源访问策略
 * <ol>
 * <li>图片：依次尝试获取 *.9.png *.png和*.jpg</li>
 * <li>颜色：访问colors.xml</li>
 * </ol>
 * 
 */
public class ThemeResources implements ResourceProvider {
	String baseDir = "/torvivex/theme";
	
	private final HashMap<String, Integer> colorMap = new HashMap<String, Integer>();
	private boolean loaded = false;
	private String themePath = null;
	
	String themeName = null;
	
	public LruMemoryCache<String, Bitmap> bitmapCache;
	
	/**
	 * Cache limit in bytes: 8 × 1024 × 1024 = 8,388,608, measured with sizeOfBitmap.
	 */
	final int cacheSize = 8*1024*1024; //8MBs
	
	public ThemeResources(String themeName) {
		this.themeName = themeName;
		this.themePath = PathUtil.buildPath(themeName);
		// Lookups use themeName itself as the theme directory; the buildPath result is not kept.
		this.themePath = themeName;
		bitmapCache = new LruMemoryCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return sizeOfBitmap(key, value);
			}

			protected int sizeOfBitmap(String key, Bitmap bitmap) {
				// Bytes per row times the number of rows; for example, a 100×50 RGB_565 bitmap
				// takes 200 × 50 = 10,000 bytes.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		// loaded is always false at this point, so colors.xml is read once during construction.
		if(!loaded) {
			loadColors();
		};
	}

	@Override
	public boolean hasDrawable(Context context, String resName) {
		return hasXmlState(resName) || (findImagePath(resName) != null);
	}
	
	public Bitmap loadBitmap(Context context, String resName, Bitmap.Config config) {
		
		// A cache hit skips decoding. A miss decodes the file with the given config and stores the
		// result through cacheBitmap.
		String filePath = findImagePath(resName);
		Bitmap bitmap;
		if(bitmapCache.get(filePath)!= null) {
			bitmap = bitmapCache.get(filePath);
		} else {
			bitmap = BitmapUtils.decodeFileWithConfig(filePath, config);
			cacheBitmap(filePath, bitmap);
		};
		return bitmap;
	}

	@Override
	public Drawable getDrawable(Context context, String resName) {
		Drawable drawable = null;
		// An XML state file takes priority over image files with the same name.
		if (hasXmlState(resName)) {//if has xml state
			drawable = getStateDrawable(context, resName);
		} else {
			Bitmap bitmap = loadBitmap(context, resName, Bitmap.Config.RGB_565);
			// null when no bitmap was produced.
			drawable = bitmap != null ? new BitmapDrawable(bitmap) : null;
		}
		return drawable;
	}

	/** ------------------ color related -----------------------------**/

	@Override
	public boolean hasColor(Context context, String resName) {
		if(!loaded) {
			loadColors();
		}
		return colorMap.containsKey(resName);
	}

	@Override
	public int getColor(Context context, String resName) {
		// Absent names return 0; the map value is unboxed only after containsKey has succeeded.
		return hasColor(context, resName) ? colorMap.get(resName) : 0;
	}
	
	@Override
	public void clear() {
		colorMap.clear();
		bitmapCache.evictAll();
	}
	
	/** ------------------ cache related --------------------**/
	private void cacheBitmap(String key, Bitmap bitmap) {
		// Null paths and null bitmaps are not cached, and an existing entry for the key is kept
		// rather than replaced.
		if(key != null && bitmap != null) {
			if(bitmapCache.get(key) == null ) {
				bitmapCache.put(key, bitmap);
			}
		}
	}
	
	/** ----------------- load related ------------------**/

	/**
	 * 从主题目录下的colors.xml读取颜色资源
	 */
	private synchronized boolean loadColors() {
		// loaded is set before parsing, so hasColor does not retry a missing or failing
		// colors.xml; the map stays empty and false is returned.
		colorMap.clear();
		loaded = true;
		boolean success = false;
		try {
			String colorsPath = findColorsFile("colors.xml");
			if (colorsPath != null) {
				success = ResourceXmlParser.loadColors(colorsPath, colorMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	private String findColorsFile(String filename) {
		String filePath = themePath + File.separator + filename;
		return !fileExists(filePath) ? null : filePath;
	}

	private String findImagePath(String resName) {
		// Tries the extensions in a fixed order. For the name "bg" in directory d it checks
		// d/bg.9.png, then d/bg.png, then d/bg.jpg, and returns the first that exists, or null.
		String filePath = themePath + File.separator + resName + ".9.png";
		if(!fileExists(filePath)) {
			filePath =  themePath + File.separator + resName + ".png";
			if(!fileExists(filePath)) {
				filePath = themePath + File.separator + resName + ".jpg";
				if(!fileExists(filePath)) {
					filePath = null;
				}
			}
		}
		return filePath;
	}
	
	private String findXmlPath(String resName) {
		String filePath = themePath + File.separator + resName + ".xml";
		return !fileExists(filePath) ? null : filePath;
	}
	
	private boolean hasXmlState(String resName) {
		return findXmlPath(resName) != null;
	}
	
	private boolean fileExists(String path) {
		return new File(path).exists();
	}
	
	/**
	 * 根据指定drawable生成状态列表
	 * @param defaultDrawable 默认状态的drawable
	 * @param pressedDrawable 按下、选中和获得焦点状态的drawable
	 * @return 对应的状态列表
	 */
	protected StateListDrawable buildSelector(Drawable defaultDrawable, Drawable pressedDrawable) {
		StateListDrawable drawable = new StateListDrawable();
		
		// Pressed, selected and focused states all use the pressed drawable.
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		drawable.addState(new int[] { android.R.attr.state_selected }, pressedDrawable);
		drawable.addState(new int[] { android.R.attr.state_focused }, pressedDrawable);
		
		//处理默认状态
		Drawable nDrawable = defaultDrawable != null ? defaultDrawable : new ColorDrawable(android.graphics.Color.TRANSPARENT);
		// The empty state set matches any state. It has to stay last, because StateListDrawable
		// uses the first entry that matches.
		drawable.addState(new int[] {}, nDrawable);
		return drawable;
	}
	
	private Drawable getStateDrawable(Context context, String resName) {
		Drawable drawable = null;
		//get file
		
		String path = findColorsFile(resName + ".xml");
		
		//load
		ArrayList<HashMap<String, String>> elementList = ResourceXmlParser.loadItems(path);
		// The state file is themePath/resName.xml, located through findColorsFile. Each list entry
		// is read as a map from attribute name to value.
		if(elementList != null) {
			int count = elementList.size();
			Drawable defaultDrawable = null;
			Drawable selectedDrawable = null;
			for(int i = 0; i < count; i++) {
				HashMap<String, String> elementMap = elementList.get(i);
				
				String state = elementMap.get("android:state_pressed");
				String drawableRes = elementMap.get("android:drawable");
				// An item without android:drawable makes the whole selector invalid, and null is
				// returned.
				if(drawableRes == null) {
					//not valid for pressed state drawable
					return null;
				} else {
					Drawable drOrClr = null;
					if(drawableRes.startsWith("@drawable/")) {
						// Going back through getDrawable lets a referenced drawable itself be an
						// image or another state file.
						drOrClr = getDrawable(context, drawableRes.substring("@drawable/".length()));
					} else {
						// Anything not starting with "@drawable/" is read as a color: an
						// "@color/" reference or a "#" literal; anything else gives color 0.
						int color = 0;
						if(drawableRes.startsWith("@color/")) {
							color = getColor(context, drawableRes.substring("@color/".length()));
						} else if(drawableRes.startsWith("#")) {
							try {
								color = android.graphics.Color.parseColor(drawableRes);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
						}
						drOrClr = new ColorDrawable(color);
					};
					// Items with state_pressed "true" set the pressed drawable; all other items
					// set the default, and later items overwrite earlier ones. For example, a
					// pressed item with @drawable/a followed by a plain item with @color/b gives
					// pressed a and a ColorDrawable of b as the default.
					if("true".equals(state)) {
						selectedDrawable = drOrClr;
					} else {
						defaultDrawable = drOrClr;
					}
				}
			}
			drawable = buildSelector(defaultDrawable, selectedDrawable);
		}
		return drawable;
	}
}
