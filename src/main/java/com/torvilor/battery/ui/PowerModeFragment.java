/*
 * Shows the list of power saving modes loaded from ModeRepository. In onActivityCreated the modes
 * are loaded before the list view is set up, because the adapter reads this fragment's modes for
 * its count and items. A result with request code 10 redraws the list. showSwitchDialog asks for
 * confirmation before switching to a given mode id.
 */
package com.torvilor.battery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.common.log.Logger;
import com.torvilor.battery.R;
import com.torvilor.battery.database.ModeRepository;
import com.torvilor.battery.ui.dialog.CustomAlertDialog;
import com.torvilor.battery.ui.view.TitleView;

import java.util.List;

public class PowerModeFragment extends BaseFragment {	

	private final String TAG = "ModeFragment";

	private ListView	listView;
	
	/**
	 * Raw list shared with PowerModeAdapter, which casts each item to PowerMode.
	 */
	List modes;
	PowerModeAdapter modeAdapter;
	
	
	private void initTitle(){
		((TitleView) getView().findViewById(R.id.title_view)).setTitle(getString(R.string.title_saving_mode));
	}
	
	/**
	 * Each button gets its own ModeSwitchListener carrying this fragment and the same mode id.
	 */
	void showSwitchDialog(int modeId ){
		CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
		dialog.setTitle(R.string.normal_mode_switch_title);
		dialog.setMessageResId(R.string.normal_mode_switch_warnings);
		
		dialog.setLeftButton(R.string.btn_cancel, new ModeSwitchListener(this, modeId));
		
		dialog.setRightButton(R.string.btn_confirm, new ModeSwitchListener(this, modeId));
		
		dialog.show();
	}
	
	private void initListView(){	
		listView = (ListView) getView().findViewById(R.id.list);
		modeAdapter = new PowerModeAdapter(this, this);	
		listView.setAdapter(modeAdapter);
		listView.setOnItemClickListener(new ModeItemClickListener(this));		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);	
		return inflater.inflate(R.layout.main_fragment_mode, null);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 10 is handled. The adapter is null until onActivityCreated has run,
		// and the list is only redrawn, not reloaded from the repository.
		if (requestCode == 10){
			if (modeAdapter != null){
				modeAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initTitle();
		
		// Must run before initListView, since the adapter reads modes as soon as it is attached.
		modes = ModeRepository.getInstance().getAll();
		initListView();
		
		Logger.log(TAG, "Mode Size : " + modes.size());
	}	

}
