package com.torvilor.battery.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the tab fragments: it records whether the fragment's view exists.
 */
public class BaseFragment extends Fragment {

	/** True between the creation and the destruction of this fragment's view. */
	boolean viewCreated;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewCreated = true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewCreated = false;
	}
}
