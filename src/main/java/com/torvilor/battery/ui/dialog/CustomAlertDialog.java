/*
 * A dialog with its own layout: a title row with optional left and right icon buttons, a message
 * or a custom content view, up to three buttons, and an optional tappable check box. Setters only
 * store values in fields. onCreate inflates the layout, and initViews looks up the views and
 * pushes those values into them once, so values set after onCreate are kept but not shown. Every
 * click on the buttons, the check box and the title buttons reaches the single onClick, which
 * routes it by view id to the matching listener.
 */
package com.torvilor.battery.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvilor.battery.R;
import com.torvilor.battery.ui.view.TitleButtonListener;

/**
 * Acts as the click listener for every interactive view. Also acts as a TitleButtonListener that
 * forwards to the listener set by setTitleButtonClickListener.
 */
public class CustomAlertDialog extends AlertDialog 
	implements View.OnClickListener, TitleButtonListener {
	
	private LinearLayout titleTemplate;
	private TextView titleText;
	
	private LinearLayout contentPanel, checkBoxLayout;
	private TextView messageView;
	private FrameLayout customPanel;
	
	private Button rightButton, leftButton, midButton;
	private ImageView checkBoxIcon, leftIconView, rightIconView;
	
	private CharSequence title, message;
	private CharSequence rightButtonText, leftButtonText, midButtonText;
	
	private View.OnClickListener rightButtonListener = null;
	private View.OnClickListener leftButtonListener = null;
	private View.OnClickListener midButtonListener = null;
	private CompoundButton.OnCheckedChangeListener checkListener = null;
	
	private Drawable leftIcon, rightIcon;
	private View customView, customTitleView;
	
	/**
	 * Read only in initViews, so it must be set before the dialog is created.
	 */
	private boolean checkBoxEnabled = false;
	/**
	 * 0 means unchecked and 1 means checked. It is reset to 0 each time initViews runs and is
	 * flipped only in onClick.
	 */
	private int checkState;
	
	private TitleButtonListener titleButtonListener;
	
	public CustomAlertDialog(Context context) {
		super(context);
	}
	
	/**
	 * Requires setContentView to have run, since every lookup is in the custom_alert_dialog
	 * layout. Wires this dialog as the click listener of the three buttons, the check box row and
	 * both title buttons, then applies the title, content and buttons in that order.
	 */
	private void initViews() {
		titleTemplate = (LinearLayout)findViewById(R.id.title_template);
		titleText = (TextView)findViewById(R.id.alert_title);
		
		leftIconView = (ImageView)findViewById(R.id.left_icon);
		rightIconView = (ImageView)findViewById(R.id.right_icon);
			
		contentPanel = (LinearLayout)findViewById(R.id.content_panel);
		messageView = (TextView)findViewById(R.id.message);
		customPanel = (FrameLayout)findViewById(R.id.custom_panel);
		
		leftButton = (Button)findViewById(R.id.left_btn);
		midButton = (Button)findViewById(R.id.mid_btn);
		rightButton = (Button)findViewById(R.id.right_btn);
		
		checkBoxLayout = (LinearLayout)findViewById(R.id.check_box_layout);
		checkBoxIcon = (ImageView)findViewById(R.id.check_box_iv);
		checkState = 0;
		
		if(checkBoxEnabled) {
			checkBoxLayout.setVisibility(View.VISIBLE);
		} else {
			checkBoxLayout.setVisibility(View.GONE);
		}
		
		leftButton.setOnClickListener(this);
		midButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		checkBoxLayout.setOnClickListener(this);
		
		findViewById(R.id.left_title_btn).setOnClickListener(this);
		findViewById(R.id.right_title_btn).setOnClickListener(this);
		
		updateTitle();
		updateContent();
		updateButtons();
	}
	
	/**
	 * Null or empty text hides the button with GONE, so it takes no space; the text is set either
	 * way.
	 */
	private void setButtonText(Button btn, CharSequence text) {
		if(TextUtils.isEmpty(text)) {
			btn.setVisibility(View.GONE);
		} else {
			btn.setVisibility(View.VISIBLE);
		}
		btn.setText(text);
	}

	/**
	 * Only stored; updateTitle puts this view in place of the whole standard title row.
	 */
	@Override
	public void setCustomTitle(View view) {
		customTitleView = view;
	}

	@Override
	public void setMessage(CharSequence message) {
		this.message = message;
	}
	
	public void setMessageResId(int resId) {
		setMessage(getContext().getText(resId));
	}

	@Override
	public void setTitle(int resId) {
		setTitle(getContext().getText(resId));
	}

	@Override
	public void setTitle(CharSequence title) {
		this.title = title;
	}
	
	public void setRightButton(int resId, View.OnClickListener listener) {
		setRightButton(getContext().getText(resId), listener);
	}
	
	public void setCheckListener(CompoundButton.OnCheckedChangeListener listener) {
		this.checkListener = listener;
	}
	
	public void setRightButton(CharSequence text, View.OnClickListener listener) {
		this.rightButtonText = text;
		this.rightButtonListener = listener;
	}
	
	public void setCheckBoxVisible(boolean visible) {
		this.checkBoxEnabled = visible;
	}
	
	public void setTitleButtonClickListener(TitleButtonListener listener) {
		this.titleButtonListener = listener;
	}
	
	/**
	 * Resolves the drawable at once, so resId must exist in the context's resources. A non-null
	 * icon makes updateTitle show the left title button.
	 */
	public void setLeftIcon(int resId) {
		leftIcon = getContext().getResources().getDrawable(resId);
	}
	
	public void setLeftButton(int resId, View.OnClickListener listener) {
		setLeftButton(getContext().getText(resId), listener);
	}
	
	public void setLeftButton(CharSequence text, View.OnClickListener listener) {
		this.leftButtonText = text;
		this.leftButtonListener = listener;
	}
	
	/**
	 * With a custom title view, the title row's children are all replaced by it, and the title
	 * text and icons are ignored. Otherwise an empty title hides the row, and each title button is
	 * shown only when its icon is set.
	 */
	private void updateTitle() {
		
		if(customTitleView == null) {
			if(TextUtils.isEmpty(title)) {
				titleTemplate.setVisibility(View.GONE);
			} else {
				titleTemplate.setVisibility(View.VISIBLE);
			}
			titleText.setText(title);
			
			if(leftIcon != null) {
				findViewById(R.id.left_title_btn).setVisibility(View.VISIBLE);
				leftIconView.setImageDrawable(leftIcon);
			} else {
				findViewById(R.id.left_title_btn).setVisibility(View.GONE);
			}
			
			if(rightIcon != null) {
				findViewById(R.id.right_title_btn).setVisibility(View.VISIBLE);
				rightIconView.setImageDrawable(rightIcon);
			} else {
				findViewById(R.id.right_title_btn).setVisibility(View.GONE);
			}
			
		} else {
			titleTemplate.removeAllViews();
			titleTemplate.addView(customTitleView);
		}
		
	}
	
	/**
	 * Exactly one of the two panels is visible: the message panel when no custom view is set,
	 * otherwise the custom panel holding only the custom view.
	 */
	private void updateContent() {
		if(customView == null) {
			customPanel.setVisibility(View.GONE);
			contentPanel.setVisibility(View.VISIBLE);
			customPanel.removeAllViews();

			// No message leaves the panel empty. Converting to a String first drops any spans
			// already on the message. The parsed result is stored back into message.
			message = Html.fromHtml(message == null ? "" : message.toString());
			messageView.setText(message);		
		} else {
			customPanel.setVisibility(View.VISIBLE);
			contentPanel.setVisibility(View.GONE);
			customPanel.removeAllViews();
			customPanel.addView(customView);
		}
	}

	/**
	 * Each button is shown only if its text is non-empty, so a dialog with no button texts has no
	 * buttons.
	 */
	private void updateButtons() {
		setButtonText(rightButton, rightButtonText);
		setButtonText(leftButton, leftButtonText);
		setButtonText(midButton, midButtonText);
	}

	// A button closes the dialog, then tells its listener.
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.right_btn:
				dismiss();
				if(rightButtonListener != null) {
					rightButtonListener.onClick(v);
				}
				break;
			// The box flips and redraws only when a check listener is set. The listener receives
			// the new state (checked when 1); the box is no CompoundButton, so buttonView is null.
			case R.id.check_box_layout:
				if(checkListener != null) {
					if(checkState == 0) {
						checkState = 1;
						checkBoxIcon.setBackgroundResource(R.drawable.item_checked);
					} else {
						checkState = 0;
						checkBoxIcon.setBackgroundResource(R.drawable.item_unchecked);
					}
					checkListener.onCheckedChanged(null, checkState == 1);
				}
				break;
			case R.id.left_btn:
				dismiss();
				if(leftButtonListener != null) {
					leftButtonListener.onClick(v);
				}
				break;
			case R.id.mid_btn:
				dismiss();
				if(midButtonListener != null) {
					midButtonListener.onClick(v);
				}
				break;
			// Title buttons do not dismiss the dialog. They pass the icon view inside the button,
			// not the clicked view, to the listener.
			case R.id.left_title_btn:
				if(titleButtonListener != null) {
					titleButtonListener.onLeftButtonClick(leftIconView);
				}
				break;
				
			case R.id.right_title_btn:
				if(titleButtonListener != null){
					titleButtonListener.onRightButtonClick(rightIconView);
				}
				break;
		}
	}
	
	/**
	 * The layout must be set before initViews, which looks up views in it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_alert_dialog);
		initViews();
	}

	/**
	 * Forwards to the registered listener; with none set, nothing happens.
	 */
	@Override
	public void onLeftButtonClick(View buttonView) {
		if(titleButtonListener != null) {
			titleButtonListener.onLeftButtonClick(buttonView);
		}
	}

	@Override
	public void onRightButtonClick(View buttonView) {
		if(titleButtonListener != null) {
			titleButtonListener.onRightButtonClick(buttonView);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
