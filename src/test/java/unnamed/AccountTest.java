/*
 * Exercises account work below the screens: login with IM on, registering a taken name, loading an
 * unknown profile, and signing in twice in one day. Each test calls a helper, then checks what
 * reply gives back for a numeric code, so a wrong code fails even if the text is right.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.torvivex.client.bean.SignPostParamBean;

import io.rong.app.ImContext;

import org.junit.Test;

/** Under the Me tab's jobs (MeScreenTest): the IM account a login gets, a taken name, an unknown profile, one sign-in a day. */
public class AccountTest extends ForumTest {
	@Test
	public void loginWithImOnGetsTheImAccountAndDecryptsItsToken() throws Exception {
		new ImContext(ctx);
		// imEnabled is static, so it stays true for later code in the same JVM unless something
		// resets it.
		AppConfig.imEnabled = true;
		login("bob", "bob123");
		String imToken = AppPrefs.getDefaultSetting(ctx, "im_token");
		assertEquals("u3", AppPrefs.getDefaultSetting(ctx, "im_name"));
		assertFalse(imToken.isEmpty());
		// Ties the two stored values together: ry_token must be "ry-u3-" followed by the stored
		// im_token.
		assertEquals("ry-u3-" + imToken, AppPrefs.getDefaultSetting(ctx, "ry_token"));
	}

	@Test
	public void registeringATakenNameIsRefused() throws Exception {
		new UserRegistrar(ctx).register(h, "alice", "x1", "x1", "c@forum.example");
		assertEquals("该用户名已被注册", reply(5));
	}

	@Test
	public void anUnknownUsersProfileIsAnError() throws Exception {
		new UserInfoLoader().loadUserInfo(h, ctx, "999");
		assertEquals("用户不存在", reply(7));
	}

	@Test
	public void signInOncePerDay() throws Exception {
		login("admin", "admin123");
		SignManager sign = new SignManager(ctx);
		sign.loadSignPlugin(h);
		SignPostParamBean form = reply(4100);
		assertFalse(form.getEmots().isEmpty());
		// Signs in with the first emotion code the form offers. The second attempt, with "kx",
		// must produce a non-empty answer under code 7.
		sign.postSign(h, form.getEmots().get(0).getQdxq(), "今天天气不错");
		assertTrue(this.<String>reply(4).contains("积分"));
		sign.postSign(h, "kx", "再签一次试试");
		assertNotEquals("", reply(7));
		sign.loadSignPlugin(h);
		// After one sign-in, the reloaded form reports "1" for today.
		assertEquals("1", this.<SignPostParamBean>reply(4101).getTodaySignin());
	}
}
