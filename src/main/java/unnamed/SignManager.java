/*
 * Talks to a sign-in plugin over form POSTs and reports every outcome to the caller's Handler as a
 * Message, not by return value. Each public method runs its request in the doWork of a
 * PreExecuteHandlerTask and always sends the token read from AppPrefs. It then checks the reply's
 * "erron" field: "0" is success, and any other value sends what 7 with the server's "msg". A null
 * reply sends 5, and an exception while parsing sends 6. loadSignPlugin branches on the reply's
 * "pluginid" and hands the "data" object to one of two parsers, and each parser fills a
 * SignPostParamBean and sends it with its own what code.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.EmotBean;
import com.torvivex.client.bean.Emottop;
import com.torvivex.client.bean.InfoBean;
import com.torvivex.client.bean.MrcsBean;
import com.torvivex.client.bean.SignPostParamBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignManager {
	/**
	 * Used for the tasks, the token lookup and every HTTP call, and held for the manager's whole
	 * lifetime.
	 */
	private Context context;

	public SignManager(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 加载签到接口插件
	 */
	public void loadSignPlugin(final Handler handler) {
		// Asks getSignPluginPath which plugin the server runs, then lets the matching parser build
		// and send the bean.
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {

			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task,
								  Integer[] params) throws Exception {
				String url = ApiPaths.getPluginUrl("getSignPluginPath");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("token", AppPrefs.getToken(context));
				// A null reply from postForm is treated as a failed request: what 5 is sent and
				// the task returns without parsing.
				String result = HttpUtils2.postForm(context, url, map);
				if (result == null) {
					handler.sendEmptyMessage(5);
					return 0;
				} 
				// Only the error branch uses this Message; the parsers obtain their own from the
				// same handler.
				Message msg = handler.obtainMessage();
				try {
					JSONObject obj = new JSONObject(result);
					if ("0".equals(obj.getString("erron"))) {
						JSONObject data = obj.getJSONObject("data");
						String pluginId = data.getString("pluginid");
						// Only these two plugin ids are understood; any other id sends what 8 with
						// no payload.
						if ("dsu_paulsign".equals(pluginId)) {
							parseDsuSign(data, handler);
						} else if ("ljdaka".equals(pluginId)) {
							parseLjdakaSign(data, handler);
						} else {
							// 不支持的插件接口
							handler.sendEmptyMessage(8);
						}
					} else {
						msg.what = 7;
						msg.obj = obj.getString("msg");
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(6);
				}
				return 0;
			}

		});
		// The Integer param only satisfies execute; doWork never reads it.
		task.execute(0);
	}

	/**
	 * Builds the bean for dsu_paulsign; the int it returns is always 0, and loadSignPlugin ignores
	 * it.
	 */
	private int parseDsuSign(JSONObject data, Handler handler) throws JSONException {
		Message msg = handler.obtainMessage();
		SignPostParamBean bean = new SignPostParamBean();
		bean.setMessage(data.getString("message"));
		String todaySignin = data.getString("todaysignin");
		bean.setTodaySignin(todaySignin);
		// When todaysignin is "0", only emots and fastreplytext are read and the bean goes out as
		// what 4100, so mrcs and emottops may be absent. Any other value, for example "1", falls
		// through to the 4101 path below.
		if ("0".equals(todaySignin)) {
			JSONArray emots = data.getJSONArray("emots");
			List<EmotBean> newist = new ArrayList<EmotBean>();
			for (int i = 0; i < emots.length(); i++) {
				// Each element is read back as its JSON string and converted by JsonUtil.fromJson
				// into an EmotBean.
				newist.add(JsonUtil.fromJson(emots.getString(i), EmotBean.class));
			}
			bean.setEmots(newist);
			JSONArray fastreplytext = data.getJSONArray("fastreplytext");
			List<String> frtList = new ArrayList<String>();
			for (int i = 0; i < fastreplytext.length(); i++) {
				frtList.add(fastreplytext.getString(i));
			}
			bean.setFastReply(frtList);
			msg.what = 4100;
			msg.obj = bean;
			handler.sendMessage(msg);
			return 0;
		}
		
		// On this path every mrcs entry must carry all ten keys read below, or getString throws
		// and the catch in loadSignPlugin sends 6.
		JSONArray mrcs = data.getJSONArray("mrcs");
		List<MrcsBean> mrcsList = new ArrayList<MrcsBean>();
		for (int i = 0; i < mrcs.length(); i++) {
			JSONObject item = mrcs.getJSONObject(i);
			MrcsBean mrcs2 = new MrcsBean();
			mrcs2.setDays(item.getString("days"));
			mrcs2.setMdays(item.getString("mdays"));
			mrcs2.setTime(item.getString("time"));
			mrcs2.setQdxq(item.getString("qdxq"));
			mrcs2.setUid(item.getString("uid"));
			mrcs2.setTodaysay(item.getString("todaysay"));
			mrcs2.setLastreward(item.getString("lastreward"));
			mrcs2.setUsername(item.getString("username"));
			mrcs2.setTodaysignin(item.getString("todaysignin"));
			mrcs2.setLevel(item.getString("level"));
			mrcsList.add(mrcs2);
		}
		
		bean.setMrcs(mrcsList);
		
		JSONArray emottops = data.getJSONArray("emottops");
		List<Emottop> tList = new ArrayList<Emottop>();
		for (int i = 0; i < emottops.length(); i++) {
			tList.add(JsonUtil.fromJson(emottops.getString(i), Emottop.class));
		}
		bean.setEmottops(tList);
		msg.what = 4101;
		msg.obj = bean;
		handler.sendMessage(msg);
		return 0;
	}

	/**
	 * Builds the bean for ljdaka without branching on todaysignin. info is converted to an
	 * InfoBean from its string form, every mrcs entry must carry the nine keys read below, and the
	 * result is sent as what 8196.
	 */
	private int parseLjdakaSign(JSONObject data, Handler handler) throws JSONException {
		Message msg = handler.obtainMessage();
		SignPostParamBean vo = new SignPostParamBean();
		vo.setMessage(data.getString("message"));
		vo.setTodaySignin(data.getString("todaysignin"));
		vo.setInfo(JsonUtil.fromJson(data.getString("info"), InfoBean.class));
		
		JSONArray mrcs = data.getJSONArray("mrcs");
		List<MrcsBean> mrcsList = new ArrayList<MrcsBean>();
		for (int i = 0; i < mrcs.length(); i++) {
			JSONObject item = mrcs.getJSONObject(i);
			MrcsBean mrcs1 = new MrcsBean();
			mrcs1.setId(item.getString("id"));
			mrcs1.setUid(item.getString("uid"));
			mrcs1.setUsername(item.getString("username"));
			mrcs1.setAllday(item.getString("allday"));
			mrcs1.setMoney(item.getString("money"));
			mrcs1.setTimestamp(item.getString("timestamp"));
			mrcs1.setDay(item.getString("day"));
			mrcs1.setFen(item.getString("fen"));
			mrcs1.setTodaysignin(item.getString("todaysignin"));
			mrcsList.add(mrcs1);
		}
		vo.setMrcs(mrcsList);
		msg.what = 8196;
		msg.obj = vo;
		handler.sendMessage(msg);
		return 0;
	}

	/**
	 * 发起签到请求
	 */
	public void postSign(final Handler handler, final String qdxq, final String todaysay) {
		// Posts the token plus qdxq and todaysay to signPath. erron "0" sends what 4 with the
		// server's msg string; any other value sends 7 with msg.
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {

			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task,
								  Integer[] params) throws Exception {
				String url = ApiPaths.getPluginUrl("signPath");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("token", AppPrefs.getToken(context));
				map.put("qdxq", qdxq);
				map.put("todaysay", todaysay);
				String result = HttpUtils2.postForm(context, url, map);
				if (result == null) {
					handler.sendEmptyMessage(5);
					return 0;
				} 
				Message msg = handler.obtainMessage();
				try {
					JSONObject obj = new JSONObject(result);
					if ("0".equals(obj.getString("erron"))) {
						msg.what = 4;
						msg.obj = obj.getString("msg");
						handler.sendMessage(msg);
					} else {
						msg.what = 7;
						msg.obj = obj.getString("msg");
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(6);
				}
				return 0;
			}

		});	
		task.execute(0);
	}

	/**
	 * 查询签到信息
	 */
	public void querySignStatus(final Handler handler) {
		// Posts only the token to the same signPath endpoint as postSign, and handles the reply in
		// the same way: 4 or 7 with msg, 5 when there is no reply, 6 when parsing fails.
		PreExecuteHandlerTask task = new PreExecuteHandlerTask(context, handler);
		task.setCallback(new ContextTask.Callback<Integer, Void, Integer>() {

			@Override
			public Integer doWork(ContextTask<Integer, Void, Integer> task,
								  Integer[] params) throws Exception {
				String url = ApiPaths.getPluginUrl("signPath");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("token", AppPrefs.getToken(context));
				String result = HttpUtils2.postForm(context, url, map);
				if (result == null) {
					handler.sendEmptyMessage(5);
					return 0;
				} 
				Message msg = handler.obtainMessage();
				try {
					JSONObject json = new JSONObject(result);
					if ("0".equals(json.getString("erron"))) {
						msg.what = 4;
						msg.obj = json.getString("msg");
						handler.sendMessage(msg);
					} else {
						msg.what = 7;
						msg.obj = json.getString("msg");
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(6);
				}
				return 0;
			}

		});	
		task.execute(0);
	}
}
