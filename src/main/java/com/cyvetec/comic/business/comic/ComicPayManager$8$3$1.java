package com.cyvetec.comic.business.comic;

import com.cyvetec.comic.util.RetrofitErrorUtil;

class ComicPayManager$8$3$1 implements RetrofitErrorUtil.Interceptor {
    final ComicPayManager$8$3 owner;

    ComicPayManager$8$3$1(ComicPayManager$8$3 callback) {
        this.owner = callback;
    }

    @Override
    public boolean intercept(int code) {
        // Claims only 11013 and 11014 from the result request. owner.owner is the first-step
        // callback that holds the layer.
        if (code != RetrofitErrorUtil.IERROR_TYPE.ERROR_CODE_11013.code
                && code != RetrofitErrorUtil.IERROR_TYPE.ERROR_CODE_11014.code) {
            return false;
        }
        owner.owner.showGrabResult(RetrofitErrorUtil.IERROR_TYPE.getMessage(code));
        return true;
    }
}
