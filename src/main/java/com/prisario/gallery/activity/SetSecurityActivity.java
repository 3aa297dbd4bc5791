/*
 * Sets, changes or checks the security question and answer. The mode comes from the "check" or
 * "reset" extra, and plain setup is used when neither is set. Check mode shows the stored question
 * read-only; when the typed answer matches the stored one, it opens SetPasswordActivity's reset
 * flow. The other modes let the user type a question or pick one from a popup list, built from a
 * string array plus any saved custom question. Saving writes both to AppSettings, clears
 * Config.needSecurityQuestion and posts a SecuritySetFinishEvent. The popup and its adapter are
 * created the first time the dropdown opens and are reused after that.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.lb.library.AndroidUtil;

import event.CancelLockEvent;
import event.EventManager;
import event.LockPrivateEvent;
import event.SecuritySetFinishEvent;

import util.DensityUtil;
import app.util.DeviceUtil;
import common.KeyboardUtil;
import common.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.gallery.util.AppSettings;
import app.gallery.util.Config;
import app.gallery.util.StringUtils;

import eventbus.Subscribe;

import theme.ThemeManager;

import resources.Ids;
import resources.Layouts;
import resources.Menus;
import resources.StringArrays;
import app.resources.Strings;

public class SetSecurityActivity extends BaseActivity implements View.OnClickListener {
    private boolean isCheckMode;
    private boolean isResetMode;
    private EditText questionInput;
    private PopupWindow questionPopup;
    private ImageView questionDropdownIcon;
    private EditText answerInput;
    /**
     * Null until the dropdown is first opened.
     */
    private ArrayAdapter questionAdapter;
    /**
     * -1 means nothing has been picked from the dropdown yet.
     */
    private int selectedQuestionIndex = -1;

    public static void startCheck(Context context) {
        Intent intent = new Intent(context, SetSecurityActivity.class);
        intent.putExtra("check", true);
        context.startActivity(intent);
    }

    /**
     * Check mode verifies the answer and moves on to the password reset. The other modes validate
     * and store the question and answer. Every failed check shows a toast and returns, so the
     * screen stays open.
     */
    private void savePassword() {
        String question = questionInput.getText().toString();
        String answer = answerInput.getText().toString();
        if (isCheckMode) {
            String storedAnswer = AppSettings.getInstance().getSecurityAnswer();
            if (TextUtils.isEmpty(StringUtils.trim(answer))) {
                ToastUtil.show(this, Strings.answer_empty);
                return;
            }
            // The emptiness test trims, but this comparison is exact and untrimmed. A stored
            // "Blue" against a typed "blue" or "Blue " gives answer_wrong.
            if (!answer.equals(storedAnswer)) {
                ToastUtil.show(this, Strings.answer_wrong);
                return;
            }
            SetPasswordActivity.startResetPassword(this);
        } else {
            // A question is required only when nothing was picked or the last (custom) entry was
            // picked. When the index is -1 the || stops before questionAdapter is read. That
            // matters because the adapter is still null if the dropdown never opened.
            if ((selectedQuestionIndex == -1 || selectedQuestionIndex == questionAdapter.getCount() - 1)
                    && TextUtils.isEmpty(StringUtils.trim(question))) {
                ToastUtil.show(this, Strings.question_empty);
                return;
            }
            if (TextUtils.isEmpty(StringUtils.trim(answer))) {
                ToastUtil.show(this, Strings.answer_empty);
                return;
            }
            // Stores the text of the question field, not the list item, so edits made after a pick
            // are kept.
            AppSettings.getInstance().setSecurityQuestion(question);
            AppSettings.getInstance().setSecurityAnswer(answer);
            Config.needSecurityQuestion = false;
            EventManager.getInstance().post(SecuritySetFinishEvent.create());
            int messageId;
            // Reset mode sets no result; plain setup returns RESULT_OK.
            if (isResetMode) {
                messageId = Strings.security_question_modified;
            } else {
                setResult(RESULT_OK);
                messageId = Strings.security_question_set;
            }
            ToastUtil.show(this, messageId);
        }
        KeyboardUtil.hideSoftInput(questionInput, this);
        KeyboardUtil.hideSoftInput(answerInput, this);
        finish();
    }

    /**
     * Copies the presets into a mutable list. A saved question that matches no preset exactly is
     * inserted before the last entry, which stays last. With 5 presets it goes in at index 4, and
     * the old last entry moves to index 5.
     */
    private List loadQuestionOptions() {
        String[] presetQuestions = getResources().getStringArray(StringArrays.security_questions);
        List options = new ArrayList(Arrays.asList(presetQuestions));
        String customQuestion = AppSettings.getInstance().getSecurityQuestion();
        if (!TextUtils.isEmpty(customQuestion)) {
            boolean isPreset = false;
            for (String preset : presetQuestions) {
                if (preset.equals(customQuestion)) {
                    isPreset = true;
                    break;
                }
            }
            // A saved custom question goes right before the last entry
            if (!isPreset) {
                options.add(presetQuestions.length - 1, customQuestion);
            }
        }

        return options;
    }

    private void initViews() {
        CustomToolbarLayout toolbarLayout = (CustomToolbarLayout) findViewById(Ids.toolbar_layout);
        toolbarLayout.setup(this, Strings.set_security_question);
        TextView inputHint = (TextView) findViewById(Ids.question_hint);
        questionInput = (EditText) findViewById(Ids.question_edit);
        questionDropdownIcon = (ImageView) findViewById(Ids.question_dropdown);
        questionDropdownIcon.setOnClickListener(this);
        answerInput = (EditText) findViewById(Ids.answer_edit);
        findViewById(Ids.confirm_button).setOnClickListener(this);
        TextView answerHint = (TextView) findViewById(Ids.answer_hint);
        // Check mode shows the stored question but blocks editing and the dropdown, so only the
        // answer can be typed.
        if (isCheckMode) {
            toolbarLayout.setTitle(getString(Strings.forgot_password));
            answerHint.setText(Strings.security_answer_verify);
            questionInput.setText(AppSettings.getInstance().getSecurityQuestion());
            questionInput.setEnabled(false);
            questionInput.setFocusable(false);
            questionDropdownIcon.setVisibility(View.GONE);
            inputHint.setVisibility(View.GONE);
        } else {
            int titleId;
            if (isResetMode) {
                titleId = Strings.modify_security_question;
            } else {
                // Plain setup prefills the default question and moves focus to the answer field.
                questionInput.setText(Strings.default_security_question);
                questionInput.clearFocus();
                answerInput.requestFocus();
                titleId = Strings.set_security_question;
            }
            toolbarLayout.setTitle(getString(titleId));
            answerHint.setText(Strings.security_answer);
        }
    }

    private void restoreWindowAlpha() {
        setWindowAlpha(1.0F);
    }

    /**
     * Any entry except the last copies its text into the question field and focuses the answer.
     * The last entry empties the field for a custom question and focuses it.
     */
    private void onQuestionSelected(AdapterView parent, View view, int position, long id) {
        questionPopup.dismiss();
        selectedQuestionIndex = position;
        if (position != questionAdapter.getCount() - 1) {
            String selectedQuestion = (String) questionAdapter.getItem(position);
            questionInput.setText(selectedQuestion);
            questionInput.clearFocus();
            answerInput.requestFocus();
        } else {
            // The last entry lets the user type a custom question
            answerInput.clearFocus();
            questionInput.requestFocus();
            questionInput.setText("");
        }
    }

    public static void startReset(Context context) {
        Intent intent = new Intent(context, SetSecurityActivity.class);
        intent.putExtra("reset", true);
        context.startActivity(intent);
    }

    /**
     * The popup width is the screen width minus the icon width and two 18 dp margins. On a 1080 px
     * screen with a 96 px icon at density 3, that is 1080 - 96 - 108 = 876 px. -2 makes the height
     * wrap its content, and the true flag lets the popup take focus.
     */
    private void showQuestionDropdown() {
        KeyboardUtil.hideSoftInput(questionInput, this);
        if (questionPopup == null) {
            ListView listView = new ListView(this);
            listView.setDividerHeight(0);
            questionAdapter = new ArrayAdapter(this, Layouts.item_security_question, loadQuestionOptions());
            listView.setAdapter(questionAdapter);
            int anchorWidth = questionDropdownIcon.getMeasuredWidth();
            int margin = DensityUtil.dp2px(this, 18.0F);
            int dropdownWidth = DeviceUtil.getScreenWidth(this) - anchorWidth - margin * 2;
            questionPopup = new PopupWindow(listView, dropdownWidth, -2, true);
            questionPopup.setBackgroundDrawable(ThemeManager.getInstance().getTheme().getPopupBackground());
            questionPopup.setTouchable(true);
            questionPopup.setOutsideTouchable(true);
            questionPopup.setOnDismissListener(this::restoreWindowAlpha);
            listView.setOnItemClickListener((parent, view, position, id) ->
                    onQuestionSelected(parent, view, position, id));
        }
        // Dims the window to 0.8 on every show; the dismiss listener set above restores it to 1.0.
        setWindowAlpha(0.8F);
        questionPopup.showAsDropDown(questionInput);
    }

    private void setWindowAlpha(float alpha) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        isResetMode = getIntent().getBooleanExtra("reset", false);
        isCheckMode = getIntent().getBooleanExtra("check", false);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activity_set_security;
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent cancelEvent) {
        finish();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent lockPrivateEvent) {
        showLockScreen();
    }

    @Override
    protected boolean needsStatusTracking() {
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both back and skip leave through AndroidUtil.end without saving anything.
        if (id == Ids.toolbar_back || id == Ids.menu_skip) {
            AndroidUtil.end(this);
        } else if (id == Ids.question_dropdown) {
            showQuestionDropdown();
        } else if (id == Ids.confirm_button) {
            savePassword();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The skip item appears only once: the flag is cleared right after inflating, so later
        // menu preparations leave the menu empty. A tap on its action view goes to onClick as
        // menu_skip.
        menu.clear();
        if (AppSettings.getInstance().isShowSkip()) {
            getMenuInflater().inflate(Menus.security_skip, menu);
            AppSettings.getInstance().setShowSkip(false);
            menu.findItem(Ids.menu_skip).getActionView().setOnClickListener(this);
        }
        return true;
    }
}
