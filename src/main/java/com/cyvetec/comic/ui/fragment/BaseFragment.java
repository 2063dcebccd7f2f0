package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Inflates the layout a subclass names and binds its views. The priority tells whether the
 * fragment may be dropped when its activity is recreated.
 */
public abstract class BaseFragment extends Fragment {

    public enum Priority {
        LOW, NORMAL
    }

    private Unbinder unbinder;

    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * LOW fragments are removed when MainActivity is recreated, instead of being restored.
     */
    public Priority getPriority() {
        return Priority.NORMAL;
    }

    public boolean isFragmentDetached() {
        return getActivity() == null || isDetached() || !isAdded();
    }
}
