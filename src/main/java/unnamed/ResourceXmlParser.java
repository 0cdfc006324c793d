/*
 * Reads XML resource files with an XmlPullParser. loadColors opens a file, sets up a parser over
 * it and hands that to parseColors, which fills the caller's map with color values keyed by each
 * color element's first attribute. loadItems turns every item element into a map of its non-empty
 * attributes and returns them in document order. Errors are printed rather than thrown: loadColors
 * then returns false and loadItems returns null.
 */
package unnamed;

import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResourceXmlParser {
	static String colorTag = "color";
	static String itemTag = "item";

	/**
	 * Walks events from the parser's current position up to END_DOCUMENT and returns true only
	 * when that walk completes. Null arguments, or a parse or IO error, give false, but entries
	 * put before the error stay in the map. A repeated key overwrites the earlier value.
	 */
	public static boolean parseColors(XmlPullParser pullParser,
			HashMap<String, Integer> values) {
		if (pullParser != null && values != null) {
			try {
				for (int event = pullParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = pullParser
						.next()) {
					String name = pullParser.getName();
					if (event == XmlPullParser.START_TAG
							&& colorTag.equals(name)) {
						// The key comes from attribute index 0 whatever its name, so <color
						// name="bg">#ff0000</color> maps "bg" to the result of
						// Color.parseColor("#ff0000"), which is 0xFFFF0000.
						String k = pullParser.getAttributeValue(0);
						String v = pullParser.nextText();
						// Elements with empty text are skipped; text that Color.parseColor cannot
						// read throws IllegalArgumentException, which this method does not catch.
						if (v != null && v.length() > 0) {
							System.out.println("#######name:" + k + " val:" + v);
							values.put(k, Color.parseColor(v));
						}
					}
				}
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Returns false for a null path or a missing file. Any exception is caught here, including one
	 * that parseColors does not catch, and the stream is closed in finally.
	 */
	public static boolean loadColors(String path, HashMap<String, Integer> values) {
		boolean result = false;
		if (path != null) {
			File file = new File(path);

			if (file.exists()) {
				InputStream input = null;
				try {

					input = new FileInputStream(file);

					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					XmlPullParser xpullParser = factory.newPullParser();
					xpullParser.setInput(input, "utf-8");

					result = parseColors(xpullParser, values);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (input != null) {
						try {
							input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return result;
	}

	public static ArrayList<HashMap<String, String>> loadItems(String path) {
		ArrayList<HashMap<String, String>> result = null;
		File file = new File(path);

		if (file.exists()) {
			result = new ArrayList<HashMap<String, String>>();
			InputStream input = null;
			try {

				input = new FileInputStream(file);

				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				XmlPullParser xpullParser = factory.newPullParser();
				xpullParser.setInput(input, "utf-8");

				for (int event = xpullParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpullParser
						.next()) {
					String name = xpullParser.getName();
					if (event == XmlPullParser.START_TAG
							&& itemTag.equals(name)) {
						// Each item element yields its own map, so duplicate items give separate
						// list entries.
						int count = xpullParser.getAttributeCount();
						HashMap<String, String> key_val = new HashMap<String, String>();
						for (int i = 0; i < count; i++) {

							String k = xpullParser.getAttributeName(i);
							String v = xpullParser.getAttributeValue(i);
							// Attributes with empty values are left out, so an item whose
							// attributes are all empty still adds an empty map.
							if (v != null && v.length() > 0) {
								key_val.put(k, v);
								System.out.println("#######name:" + k + " val:"
										+ v);
							}
						}
						result.add(key_val);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// A failed parse yields no list at all
				result = null;
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return result;
	}

}
