/*
 * Collects a feedback text and an optional contact email, validates them, and posts them together
 * with the device model as JSON through ServerClient. The draft is restored from AppSettings when
 * the screen opens and saved back whenever the user leaves by the back key or the title's back
 * icon. Only a successful post clears that saved draft. While a post is in flight the submit
 * button is disabled and a loading dialog shows, and the shared callback undoes both on either
 * outcome.
 */
package com.torvilor.battery.ui.settings;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.common.app.AppContextHolder;
import com.common.util.NetworkUtils;
import com.torvilor.battery.AppSettings;
import com.torvilor.battery.R;
import com.torvilor.battery.net.ResponseCallback;
import com.torvilor.battery.net.ServerClient;
import com.torvilor.battery.ui.BaseActivity;
import com.torvilor.battery.ui.dialog.LoadingDialog;
import com.torvilor.battery.ui.view.TitleButtonListener;
import com.torvilor.battery.ui.view.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener,
        TitleButtonListener {
    private TitleView titleView;

    private EditText suggestionEdit;
    private EditText emailEdit;

    Button submitButton;

    /****
     * 服务器访问
     ***/
    Context context;
    /**
     * Created in initViews and set to null in onDestroy, so the callback checks for null before
     * dismissing it when a reply arrives late.
     */
    LoadingDialog loadingDialog;

    /**
     * One callback serves every submit. Both outcomes re-enable the button and dismiss the dialog,
     * so the user can retry after a failure.
     */
    ResponseCallback callback = new ResponseCallback() {
        @Override
        public void onFailure(int error) {
            // On failure the saved draft is left untouched, and the user sees a server-busy toast.
            submitButton.setEnabled(true);
            if (loadingDialog != null) loadingDialog.dismiss();
            Toast.makeText(context, R.string.setting_server_busy, Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void onSuccess(String response) {
            // The draft is cleared only here, so a failed or abandoned send keeps it for the next
            // visit.
            AppSettings.saveSuggestion("");
            AppSettings.saveEmail("");

            submitButton.setEnabled(true);
            if (loadingDialog != null) loadingDialog.dismiss();
            handleResponse(context, response);
            // Closes the screen after the reply is handled. Because finish is overridden, this
            // also plays the scale-down animation.
            finish();
        }
    };

    private void initViews() {
        titleView = (TitleView)findViewById(R.id.feedback_title);
        suggestionEdit = (EditText)findViewById(R.id.feedback_suggestion_edittext);
        emailEdit = (EditText)findViewById(R.id.feedback_mail_edittext);
        submitButton = (Button)findViewById(R.id.feedback_submit);

        titleView.setTitleButtonClickListener(this);
        submitButton.setOnClickListener(this);

        titleView.setLeftIcon(R.drawable.title_back_normal);
        titleView.setTitle(R.string.feedback_title);

        String suggestion = AppSettings.getSuggestion();
        suggestionEdit.setText(suggestion);
        // Puts the cursor after the restored text; length() requires getSuggestion to return
        // non-null, and an empty draft puts the cursor at 0.
        suggestionEdit.setSelection(suggestion.length());

        String email = AppSettings.getEmail();
        emailEdit.setText(email);
        emailEdit.setSelection(email.length());

        // Created once per activity and shown by submitFeedback only when a post actually starts.
        loadingDialog = new LoadingDialog(this);
    }

    /**
     * Matches the whole string against the platform email pattern. An empty string fails, so
     * callers treating email as optional must check emptiness first.
     */
    public static boolean isValidEmail(String target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Shows the success toast only when the reply parses as a JSON object whose code is 0. A reply
     * of {"code":0} toasts, while {"code":1}, a reply with no code, or unparsable text shows
     * nothing; parse errors are only printed.
     */
    static void handleResponse(Context context, String content) {
        try {
            JSONObject json = new JSONObject(content);
            if (json.has("code")) {
                int code = json.getInt("code");
                if (code == 0) {
                    Toast.makeText(context, R.string.feedback_sumbit_success, Toast.LENGTH_LONG)
                            .show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the body before checking the network, then either posts it or shows a network-failure
     * toast. The button is disabled before posting, so a second tap cannot send again until the
     * callback re-enables it.
     */
    public void submitFeedback(Context context, String content, String email) {
        JSONObject json = new JSONObject();
        try {
            json.put("cont", content);
            json.put("email", email);
            // Adds the device model from Build so the server receives it alongside the user text.
            json.put("device", Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (NetworkUtils.isNetworkAvailable(context)) {
            submitButton.setEnabled(false);
            loadingDialog.show();
            ServerClient.getInstance().post(context, "", json.toString(),
                    callback);
        } else {
            Toast.makeText(context, R.string.setting_network_failure, Toast.LENGTH_SHORT)
                    .show();
        }

    }

    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_scale_down_enter, R.anim.activity_scale_down_exit);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_submit:
                // Both fields are trimmed, so input made only of whitespace counts as empty.
                String suggestion = suggestionEdit.getText().toString().trim();
                String email = emailEdit.getText().toString().trim();

                if (TextUtils.isEmpty(suggestion)) {
                    Toast.makeText(getApplicationContext(), R.string.suggestion_tip, Toast.LENGTH_LONG)
                            .show();
                    return;
                } else if (!TextUtils.isEmpty(email) && !isValidEmail(email)) {
                    Toast.makeText(getApplicationContext(), R.string.connection_email_tip, Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                // Passes the application context stored in onCreate rather than this activity, so
                // the network check and toasts do not hold the activity.
                submitFeedback(context, suggestion, email);
                break;
            default:
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Taken before initViews so that the callback and submitFeedback have a context from the
        // start.
        context = AppContextHolder.getContext();

        setContentView(R.layout.setting_suggestion_feedback);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set to null so that a reply arriving after destruction skips dismissing this activity's
        // dialog.
        loadingDialog = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Saves the trimmed draft before the default back handling finishes the activity.
        // onLeftButtonClick does the same, so both ways out keep the text.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String suggestion = suggestionEdit.getText().toString().trim();

            String email = emailEdit.getText().toString().trim();
            AppSettings.saveSuggestion(suggestion);
            AppSettings.saveEmail(email);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLeftButtonClick(View v) {
        String suggestion = suggestionEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        AppSettings.saveSuggestion(suggestion);
        AppSettings.saveEmail(email);

        // The draft is saved before closing, matching the back-key path.
        finish();
    }

    @Override
    public void onRightButtonClick(View v) {
    }
}
