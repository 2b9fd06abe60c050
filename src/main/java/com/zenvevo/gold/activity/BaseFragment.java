/*
 * Base of the app's fragments. It hands each one the shared Account and turns changes of the
 * platform's user-visible hint into two empty hooks that subclasses override to react when their
 * page is shown or hidden.
 */
package com.zenvevo.gold.activity;

import android.app.Fragment;

import com.zenvevo.gold.manager.account.Account;

public class BaseFragment extends Fragment {

    protected Account mAccount = Account.getInstance();

    /**
     * Calls onUserVisibleHint or onUserInvisibleHint when the hint changes while the view exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Read before super stores the new value; read afterwards, the two would always be equal.
        boolean changed = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (changed && getView() != null) {
            if (isVisibleToUser) {
                onUserVisibleHint();
            } else {
                onUserInvisibleHint();
            }
        }
    }

    public void onUserVisibleHint() {
    }

    public void onUserInvisibleHint() {
    }
}
