package com.cyvetec.comic.business.comic;

import com.cyvetec.comic.util.RetrofitErrorUtil;

class ComicPayManager$8$1 implements RetrofitErrorUtil.Interceptor {
    final ComicPayManager$8 owner;

    ComicPayManager$8$1(ComicPayManager$8 callback) {
        this.owner = callback;
    }

    @Override
    public boolean intercept(int code) {
        // Claims 11006 to 11012 and 11015 from the first grab request and shows their message on
        // the layer. Any other code returns false and keeps the default handling.
        if (code != RetrofitErrorUtil.IERROR_TYPE.ERROR_CODE_11006.code
                && code != RetrofitErrorUtil.IERROR_TYPE.ERROR_CODE_11007.code
                && code != RetrofitErrorUtil.IERROR_TYPE.ERROR_CODE_11008.code
                && code != RetrofitErrorUtil.IERROR_TYPE.ERROR_CODE_11009.code
                && code != RetrofitErrorUtil.IERROR_TYPE.ERROR_CODE_11010.code
                && code != RetrofitErrorUtil.IERROR_TYPE.ERROR_CODE_11011.code
                && code != RetrofitErrorUtil.IERROR_TYPE.ERROR_CODE_11012.code
                && code != RetrofitErrorUtil.IERROR_TYPE.ERROR_CODE_11015.code) {
            return false;
        }
        owner.showGrabResult(RetrofitErrorUtil.IERROR_TYPE.getMessage(code));
        return true;
    }
}
