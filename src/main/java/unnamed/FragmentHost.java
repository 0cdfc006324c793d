/*
 * Abstract contract for a holder of support-library fragments reached by position or tag, with
 * position swapping, a lock flag, transactions, and a Listener notified through onChanged.
 */
package unnamed;

import android.support.v4.app.Fragment;

import java.util.List;

public abstract class FragmentHost {

    public abstract int getFragmentCount();

    public abstract Fragment getFragment(int pos);

    public abstract Fragment getFragmentByTag(String tag);

    public abstract List<Fragment> getFragments();

    public abstract void swapFragments(int posOne, int posTwo);

    public abstract android.support.v4.app.FragmentTransaction beginTransaction();

    public abstract boolean isLocked();

    public interface Listener {
        public void onChanged();
    }
}
