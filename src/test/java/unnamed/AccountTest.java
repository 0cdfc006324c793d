package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.torvivex.client.bean.SignPostParamBean;
import com.torvivex.client.bean.UserBean;

import io.rong.app.ImContext;

import org.junit.Test;

/** Log in, the IM account got with it, register, my profile, daily sign-in. */
public class AccountTest extends ForumTest {
	@Test
	public void loginKeepsTokenAndUserAndWrongPasswordIsRefused() throws Exception {
		String token = login("alice", "alice123");
		assertFalse(token.isEmpty());
		assertEquals("2", AppPrefs.getLoginInfo(ctx).getUid());
		assertTrue(CacheStore.getCache(ctx, "user_info").getJsonData().contains("alice"));
		assertTrue(AppPrefs.getSetting(ctx, "userinfo_avtUrl").endsWith("/img/avatar_2.png"));
		new LoginManager(ctx).login(h, "alice", "wrong");
		assertEquals("用户名或密码错误", reply(5));
		assertEquals(token, AppPrefs.getToken(ctx));
	}

	@Test
	public void loginWithImOnGetsTheImAccountAndDecryptsItsToken() throws Exception {
		new ImContext(ctx);
		AppConfig.imEnabled = true;
		login("bob", "bob123");
		String imToken = AppPrefs.getDefaultSetting(ctx, "im_token");
		assertEquals("u3", AppPrefs.getDefaultSetting(ctx, "im_name"));
		assertFalse(imToken.isEmpty());
		assertEquals("ry-u3-" + imToken, AppPrefs.getDefaultSetting(ctx, "ry_token"));
	}

	@Test
	public void registerSignsInAndATakenNameIsRefused() throws Exception {
		new UserRegistrar(ctx).register(h, "carol", "carol123", "carol123", "carol@forum.example");
		reply(4);
		assertFalse(AppPrefs.getToken(ctx).isEmpty());
		assertTrue(CacheStore.getCache(ctx, "user_info").getJsonData().contains("carol"));
		new UserRegistrar(ctx).register(h, "carol", "x1", "x1", "c@forum.example");
		assertEquals("该用户名已被注册", reply(5));
		login("carol", "carol123");
	}

	@Test
	public void myProfileLoadsAndIsCachedAndAnUnknownUserIsAnError() throws Exception {
		login("alice", "alice123");
		UserInfoLoader loader = new UserInfoLoader();
		loader.loadUserInfo(h, ctx, "2");
		UserBean me = reply(4);
		assertEquals("alice", me.getUserName());
		assertEquals(2, me.getExtcreditsBeans().size());
		loader.loadCachedUser(h, ctx);
		assertEquals("注册会员", this.<UserBean>reply(4100).getGrouptitle());
		loader.loadUserInfo(h, ctx, "999");
		assertEquals("用户不存在", reply(7));
	}

	@Test
	public void signInOncePerDay() throws Exception {
		login("admin", "admin123");
		SignManager sign = new SignManager(ctx);
		sign.loadSignPlugin(h);
		SignPostParamBean form = reply(4100);
		assertFalse(form.getEmots().isEmpty());
		sign.postSign(h, form.getEmots().get(0).getQdxq(), "今天天气不错");
		assertTrue(this.<String>reply(4).contains("积分"));
		sign.postSign(h, "kx", "再签一次试试");
		assertNotEquals("", reply(7));
		sign.loadSignPlugin(h);
		assertEquals("1", this.<SignPostParamBean>reply(4101).getTodaySignin());
	}
}
