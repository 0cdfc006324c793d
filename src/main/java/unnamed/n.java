/*
 * Declares eleven abstract methods over support-library Fragments, container view ids, tags and a
 * name; nine return n so calls can chain, two return int.
 */
package unnamed;

import android.support.v4.app.Fragment;

public abstract class n{
	public abstract int a();

	public abstract n a(int containerViewId, Fragment fragment);
	
	public abstract n a(int containerViewId, Fragment fragment, String tag);
	
	public abstract n a(Fragment fragment);

	public abstract n a(Fragment fragment, String tag);

	public abstract n a(String name);

	public abstract int b();

	public abstract n b(int containerViewId, Fragment fragment, String tag);

	public abstract n b(Fragment fragment);

	public abstract n c(Fragment fragment);

	public abstract n d(Fragment fragment);
}
