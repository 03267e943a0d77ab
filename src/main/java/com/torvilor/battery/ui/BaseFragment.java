package com.torvilor.battery.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the tab fragments. Some fragments override the lifecycle under its real names, others
 * under the short names declared here: each real callback calls its short name, so both kinds
 * work. The short helpers g/h/k/a/b stand for getActivity, getResources, getView, startActivity,
 * getString and getText.
 */
public class BaseFragment extends Fragment {

	/** True between the creation and the destruction of this fragment's view. */
	boolean viewCreated;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		a(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return a(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewCreated = true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		d(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		l();
	}

	@Override
	public void onPause() {
		super.onPause();
		m();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewCreated = false;
		e();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		n();
	}

	/** onCreate under its short name. */
	public void a(Bundle savedInstanceState) {
	}

	/** onCreateView under its short name; no view unless overridden. */
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	/** onActivityCreated under its short name. */
	public void d(Bundle savedInstanceState) {
	}

	/** onDestroyView under its short name. */
	public void e() {
	}

	/** onResume under its short name. */
	public void l() {
	}

	/** onPause under its short name. */
	public void m() {
	}

	/** onDestroy under its short name. */
	public void n() {
	}

	public final FragmentActivity g() {
		return getActivity();
	}

	public final Resources h() {
		return getResources();
	}

	public final View k() {
		return getView();
	}

	public final void a(Intent intent) {
		startActivity(intent);
	}

	public final String a(int resId) {
		return getString(resId);
	}

	public final CharSequence b(int resId) {
		return getText(resId);
	}
}
