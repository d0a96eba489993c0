/*
 * Abstract Fragment base that obliges each subclass to implement refresh().
 */
package fragment;

import android.support.v4.app.Fragment;

/**
 * Fragment的基类（主要把fragment中的方法写成抽象，子类必须实现）
 */
public abstract class BaseFragment extends Fragment {

    public  abstract void refresh();
}
