/*
 * A dialog showing the loading_dialog layout that is not cancelled by a touch outside it. onCreate
 * sets the content first so initViews can find the tip text view in it.
 */
package com.torvilor.battery.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.torvilor.battery.R;

public class LoadingDialog extends AlertDialog {

	private TextView tipText;
	
	public LoadingDialog(Context context) {
		super(context);
	}
	
	private void initViews() {
		tipText =(TextView)findViewById(R.id.tip_text);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_dialog);
		setCanceledOnTouchOutside(false);
		initViews();
	}
}
