package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtil {

	/**
	 *  Json string to Object, use JavaBean simulate JSONObject
	 *  
	 *  @param jsonStr -JSON string 
	 *  @param type - Type information of the JavaBean
	 * */
	public static Object fromJson(String jsonStr, Type type) {	
		Object obj = null;
		try {
			Gson gson = new Gson();
			obj = gson.fromJson(jsonStr, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 *  Json string to Object, use JavaBean simulate JSONObject
	 *  
	 *  @param jsonStr -JSON string 
	 *  @param clazz - Class of the JavaBean
	 * */
	public static <T> T fromJson(String jsonStr, Class<T> clazz) {	
		T obj = null;
		try {
			Gson gson = new Gson();
			obj = gson.fromJson(jsonStr, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	
    // 解析程序接口生成JSON结果
    public static String extractWords(String jsonResult) {
        // 如果结果集为空
        if (TextUtils.isEmpty(jsonResult)) {
            return "";
        }
        // 创建JSONTokener对象
        StringBuffer sb = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(jsonResult);
            JSONObject joResult = new JSONObject(tokener);
            JSONArray words = joResult.getJSONArray("ws");
            JSONObject wsList;
            JSONArray cwList;
            for (int i = 0; i < words.length(); i++) {
                wsList = words.getJSONObject(i);
                cwList = wsList.getJSONArray("cw");
                JSONObject cw = cwList.getJSONObject(0);
                String word = cw.getString("w"); // 词

                sb.append(word);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
