package com.evrotia.bookv4.widget;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrotia.bookv4.view.LoadingIndicatorView;

/**
 * A fragment whose view shows the loading view until its content is shown. The content is
 * installed with setContentView; showData is called once the fragment's view exists.
 */
public abstract class BaseFragment extends Fragment {

    private View progressView;
    private FrameLayout contentContainer;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Content and loading view share one FrameLayout, and setContentShown keeps exactly one of
        // them visible.
        FrameLayout root = new FrameLayout(getActivity());
        contentContainer = new FrameLayout(getActivity());
        contentContainer.setVisibility(View.GONE);
        root.addView(contentContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressView = new LoadingIndicatorView(getActivity());
        // 60 dp in pixels, so at density 2.0 the loading view is 120 by 120.
        int size = (int) (60 * getResources().getDisplayMetrics().density);
        root.addView(progressView, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        return root;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so subclasses can call setContentView and setContentShown
        // from showData.
        showData();
    }

    /** Puts view in the content area, which stays hidden until setContentShown(true). */
    public void setContentView(View view) {
        // The container only exists after onCreateView. A second call replaces the earlier
        // content.
        contentContainer.removeAllViews();
        contentContainer.addView(view);
    }

    /** Shows the content and hides the loading view, or the other way round. */
    public void setContentShown(boolean shown) {
        contentContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        progressView.setVisibility(shown ? View.GONE : View.VISIBLE);
    }

    protected abstract void showData();
}
