/*
 * Shows a feedback question and its administrator reply, both read from the launching intent's
 * extras, and lets the user post a follow-up. onCreate calls initViews before showReplyInfo
 * because showReplyInfo writes into the view fields that initViews fills. On a submit click, the
 * trimmed text goes to submitFeedback, which builds a JSON body and posts it through ServerClient.
 * The shared callback then re-enables the button and dismisses loadingDialog. On success it also
 * reports the result and closes the screen. Every close goes through the overridden finish, which
 * returns to MainActivity.
 */
package com.torvilor.battery.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.app.AppContextHolder;
import com.common.util.NetworkUtils;
import com.torvilor.battery.R;
import com.torvilor.battery.net.ResponseCallback;
import com.torvilor.battery.net.ServerClient;
import com.torvilor.battery.util.DateUtils;
import com.torvilor.battery.ui.MainActivity;
import com.torvilor.battery.ui.dialog.LoadingDialog;
import com.torvilor.battery.ui.view.TitleButtonListener;
import com.torvilor.battery.ui.view.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackReplyActivity extends Activity implements View.OnClickListener, TitleButtonListener
{
  private TextView adminContentView;
  private TextView adminTimeView;
  /**
   * Set in onCreate from AppContextHolder; the callback toasts and submitFeedback's network check
   * and post use it rather than the activity.
   */
  Context context;
  private TitleView titleView;
  Button submitButton;
  private TextView userContentView;
  private TextView userTimeView;
  private EditText suggestionEdit;
  /**
   * Shared by every submission; both paths first undo what submitFeedback set up, the disabled
   * button and the shown dialog.
   */
  ResponseCallback callback = new ResponseCallback()
  {

	@Override
	public void onFailure(int code) {
		submitButton.setEnabled(true);
		if (loadingDialog != null) loadingDialog.dismiss();
		Toast.makeText(context, R.string.setting_server_busy, Toast.LENGTH_SHORT).show();			
	}

	@Override
	public void onSuccess(String responseContent) {		
		submitButton.setEnabled(true);
		if (loadingDialog != null) loadingDialog.dismiss();
		parseSubmitResult(context, responseContent);
		// Leaves after any successful response, even one whose code is not 0 and so shows no
		// toast.
		FeedBackReplyActivity.this.finish();
	}	  
  };
  LoadingDialog loadingDialog;
  
  private void showReplyInfo()
  {
    // All extras are read as strings; qtime and atime are parsed below as seconds.
    Bundle extras = getIntent().getExtras();
    String qtime = extras.getString("qtime");
    String question = extras.getString("question");
    String atime = extras.getString("atime");
    String answer = extras.getString("answer");
    String title = extras.getString("title");
    
    // Only hides the question rows; their text is still set below, so they stay filled but
    // invisible.
    if (TextUtils.isEmpty(qtime) || TextUtils.isEmpty(question)) {
      userTimeView.setVisibility(View.GONE);
      userContentView.setVisibility(View.GONE);
    }
    long questionTime = 0L;
   
    try
    {
       // Turns seconds into milliseconds, e.g. "60" becomes 60000; a null or non-numeric value
       // throws and leaves 0.
       questionTime = Long.parseLong(qtime) * 1000L;
    }
    catch (Exception ignored)
    {     
    	// ignore
    }
    
    long answerTime = 0L;
    try
    {
      answerTime = Long.parseLong(atime) * 1000L;
    }
    catch (Exception ignored)
    {
      //ignore
    }
       
    userTimeView.setText(DateUtils.formatTime(questionTime, "yyyy-MM-dd HH:mm"));
    userContentView.setText(question);
    adminTimeView.setText(DateUtils.formatTime(answerTime, "yyyy-MM-dd HH:mm"));
    // The answer is rendered as HTML, and LinkMovementMethod makes its links tappable; an empty
    // answer keeps the layout's own text.
    if (!TextUtils.isEmpty(answer))
    {
      adminContentView.setText(Html.fromHtml(answer));
      adminContentView.setClickable(true);
      adminContentView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    // A non-empty title from the extras replaces the default title set in initViews.
    if (!TextUtils.isEmpty(title))
      titleView.setTitle(title);
  }

  private void initViews()
  {
    titleView = (TitleView)findViewById(R.id.feedback_reply);
    userTimeView = (TextView)findViewById(R.id.feedback_user_time);
    userContentView = (TextView)findViewById(R.id.feedback_user_content);
    adminTimeView = (TextView)findViewById(R.id.feedback_admin_time);
    adminContentView = (TextView)findViewById(R.id.feedback_admin_content);
    suggestionEdit = (EditText)findViewById(R.id.feedback_suggestion_response);
    submitButton = (Button)findViewById(R.id.feedback_response_submit);
   
    titleView.setTitleButtonClickListener(this);
    submitButton.setOnClickListener(this);
    
    titleView.setLeftIcon(R.drawable.title_back_normal);
    titleView.setTitle(R.string.feedback_response_title);
    loadingDialog = new LoadingDialog(this);
  }
  
  /**
   * Shows the success toast only when the JSON has a "code" of 0; other codes, a missing key or
   * non-JSON content (whose exception is caught and printed) show nothing.
   */
  static void parseSubmitResult(Context context, String content) {
	  try {
		JSONObject json = new JSONObject(content);
		if (json.has("code")) {
			int code = json.getInt("code");			
			if (code == 0) { 
				Toast.makeText(context, R.string.feedback_sumbit_success,
						Toast.LENGTH_LONG).show();
			}
		}
		
	} catch (Exception e) {
		e.printStackTrace();
	}
  }
  
  public void submitFeedback(Context context, String suggestion, String contact)
  {
	  // The body carries the text under "cont", the contact under "email" and the phone model from
	  // Build.MODEL under "device".
	  JSONObject json = new JSONObject();
	  try {
		json.put("cont", suggestion);
		json.put("email", contact);
		json.put("device", Build.MODEL);
		
	  } catch (JSONException e) {
		e.printStackTrace();
	  }
	  
	  // Offline, nothing is sent and the button stays enabled. Online, the button is disabled
	  // until the callback runs, so a second tap cannot send the same text again.
	  if (NetworkUtils.isNetworkAvailable(context)) {	
		  submitButton.setEnabled(false);
		  loadingDialog.show();
		  ServerClient.getInstance().post(context, "", json.toString(), callback);
	  } else {
		Toast.makeText(context, R.string.setting_network_failure,
				Toast.LENGTH_SHORT).show();
	  }
  }
  
  /**
   * CLEAR_TOP with SINGLE_TOP brings an existing MainActivity in the task forward and finishes the
   * activities above it, instead of stacking a new one. This activity then finishes with the
   * scale-down animation.
   */
  public void finish() {
		Intent intent = new Intent(this, MainActivity.class ); 
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);			
		this.startActivity(intent);	
	    super.finish();
		overridePendingTransition(R.anim.activity_scale_down_enter, R.anim.activity_scale_down_exit);
		
	}
  public void onClick(View view)
  {
    switch (view.getId())
    {
    default:
    	break;
    case R.id.feedback_response_submit:  
       // Whitespace-only input trims to empty and shows the hint instead of sending.
       String suggestion = suggestionEdit.getText().toString().trim();
       if (TextUtils.isEmpty(suggestion)) {
			Toast.makeText(getApplicationContext(),
					R.string.response_tip, Toast.LENGTH_LONG).show();
       } else {
			submitFeedback(context, suggestion, null);
       }
	   break;
    }
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    context = AppContextHolder.getContext();
    setContentView(R.layout.setting_feedback_reply);
    initViews();
    showReplyInfo();
  }
  
  @Override
  protected void onDestroy() {
	super.onDestroy();
	// Nulled here so the callback's null checks skip a dialog whose window belongs to a destroyed
	// activity.
	loadingDialog = null;
  }


  public void onLeftButtonClick(View view)
  {
    finish();
  }

  public void onRightButtonClick(View view)
  {
  }
}
