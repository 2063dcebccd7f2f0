package com.cyvetec.comic.ui.fragment;

import com.cyvetec.comic.account.manager.KKAccountManager;

class FindCategoryFragment$5 implements KKAccountManager.KKAccountChangeListener {

    final FindCategoryFragment fragment;

    FindCategoryFragment$5(FindCategoryFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only sign-in (ADD) and sign-out (REMOVE) reload the category from the first page. Other
     * actions are ignored.
     */
    public void onAccountChanged(KKAccountManager.KKAccountAction kkAccountAction) {
        if(KKAccountManager.KKAccountAction.ADD.equals(kkAccountAction) || KKAccountManager.KKAccountAction.REMOVE.equals(kkAccountAction)) {
            FindCategoryFragment.callLoadData(this.fragment, 0L);
        }

    }
}
