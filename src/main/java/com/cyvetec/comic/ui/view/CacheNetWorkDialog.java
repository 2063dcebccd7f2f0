/*
 * A modal dialog that asks whether caching may use the mobile network. Allowing calls
 * KKCacheManager.allowMobileCache and then dismisses; refusing only dismisses. The back key is
 * ignored, so the dialog closes only through its two buttons.
 */
package com.cyvetec.comic.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvetec.comic.R;
import com.cyvetec.comic.cache.KKCacheManager;

public class CacheNetWorkDialog extends Dialog implements View.OnClickListener{

    @BindView(R.id.btn_refuse)
    TextView mCancelCacheBtn;
    @BindView(R.id.btn_allow)
    TextView mAllowCacheBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cache_network_choose);

        // Binding must run after setContentView, because the views are looked up in the layout
        // that call inflates.
        ButterKnife.bind(this);

        mCancelCacheBtn.setOnClickListener(this);
        mAllowCacheBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_allow:
                KKCacheManager.getInstance().allowMobileCache(0);
                // falls through: allowing also closes the dialog
            case R.id.btn_refuse:
                dismiss();
                break;
        }
    }

    /**
     * Left empty so the back key neither cancels nor dismisses the dialog, which forces the user
     * to pick one of the two buttons.
     */
    @Override
    public void onBackPressed() {

    }

    public CacheNetWorkDialog(Context context) {
        super(context, R.style.ADSDialogStyle);
    }
}
