/*
 * Builds its whole UI in code: a header with the hint, the PIN dots and a switch link, and an
 * entry frame holding a keypad grid and a PatternView, only one of which is visible. Input flows
 * from onKey or onPatternDone into submit, which either verifies against AppSettings or runs the
 * new-then-confirm steps that end in savePassword, depending on mode. The lockout end time lives
 * in private SharedPreferences and the error count in ErrorCountStore, so both outlast this view.
 * countdownTick rereads that end time every second while lockedOut is set, and hint updates are
 * skipped while a countdown shows.
 */
package com.prisario.gallery.view.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.gallery.util.AppSettings;
import app.resources.R;

import auth.DialogListener;
import auth.ErrorCountStore;
import auth.FingerprintAuthHelper;

/**
 * Password entry of the private album: a 4-digit PIN pad or a pattern grid, after the lock type
 * in {@link AppSettings}. It verifies the stored password (the listener's onShow on success) or
 * sets a new one, asked twice and refused on a mismatch (onDismiss once saved). Wrong entries
 * are counted in {@link ErrorCountStore}; the fifth starts a 30 second lockout that survives
 * leaving the screen.
 */
public class LockView extends LinearLayout implements PatternView.OnPatternListener {

    /**
     * Steps of the flow: verifying the stored password, typing a new one, and typing it again to
     * confirm.
     */
    private static final int MODE_VERIFY = 0;
    private static final int MODE_NEW = 1;
    private static final int MODE_CONFIRM = 2;

    /**
     * Lock types, used to choose which password in AppSettings is read or written and which entry
     * widget is shown.
     */
    private static final int TYPE_PIN = 0;
    private static final int TYPE_PATTERN = 1;

    private static final int PIN_LENGTH = 4;
    private static final int MIN_PATTERN_DOTS = 4;
    /** Wrong entries allowed before the lockout starts. */
    private static final int MAX_ERROR_COUNT = 5;
    private static final long LOCKOUT_TIME = 30000L;
    /**
     * How long an error hint and a red pattern stay before restoreHint and clearLater bring back
     * the normal state.
     */
    private static final long ERROR_SHOW_TIME = 1500L;

    private static final String PREFS_NAME = "lock_view";
    /**
     * Absolute end time of the lockout in ms from System.currentTimeMillis; a missing key reads as
     * 0, which means no lockout.
     */
    private static final String KEY_LOCK_UNTIL = "lock_until";

    private static final int ERROR_COLOR = 0xFFE53935;

    private final LinearLayout headerLayout;
    private final TextView hintView;
    private final TextView dotsView;
    private final TextView switchView;
    private final FrameLayout entryLayout;
    private final GridLayout keypad;
    private final PatternView patternView;
    private final StringBuilder pinInput = new StringBuilder();
    private final int hintColor;

    private DialogListener listener;
    private FingerprintAuthHelper fingerprintHelper;
    private int mode;
    /** The kind of password being typed now. */
    private int entryType;
    /** The kind of password being set. */
    private int targetType;
    /** The new password is the other lock type, which then becomes the lock type. */
    private boolean setOther;
    /**
     * The new password from the first step, held until the confirm step compares the second entry
     * against it.
     */
    private String firstInput;
    /**
     * Set while a lockout is being shown. It blocks key presses, pattern input and hint updates.
     */
    private boolean lockedOut;

    private final Runnable countdownTick = new Runnable() {
        @Override
        public void run() {
            // Each tick measures against the stored end time. When that time has passed,
            // showCountdown clears lockedOut, which stops the chain.
            showCountdown(getLockUntil() - System.currentTimeMillis());
            if (lockedOut) {
                postDelayed(this, 1000L);
            }
        }
    };

    /**
     * Kept in a field rather than made anew each time, so removeCallbacks can cancel a pending
     * restore before a new one is posted.
     */
    private final Runnable restoreHint = this::updateHint;

    public LockView(Context context) {
        this(context, null);
    }

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = dp(16);
        setPadding(padding, padding, padding, padding);

        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(VERTICAL);
        headerLayout.setGravity(Gravity.CENTER);
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The theme's default hint colour is saved, so updateHint can switch back from
        // ERROR_COLOR.
        hintColor = hintView.getCurrentTextColor();
        headerLayout.addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        dotsView = new TextView(context);
        dotsView.setGravity(Gravity.CENTER);
        dotsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        dotsView.setLetterSpacing(0.3f);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dotsParams.topMargin = dp(12);
        headerLayout.addView(dotsView, dotsParams);
        switchView = new TextView(context);
        switchView.setTextColor(0xFF2196F3);
        switchView.setPadding(dp(8), dp(8), dp(8), dp(8));
        switchView.setOnClickListener(v -> switchEntryType());
        headerLayout.addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(headerLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        entryLayout = new FrameLayout(context);
        keypad = createKeypad(context);
        // A 280dp wide keypad whose three columns split that width equally through the weights set
        // in createKeypad.
        entryLayout.addView(keypad, new FrameLayout.LayoutParams(dp(280), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        patternView = new PatternView(context);
        patternView.setOnPatternListener(this);
        entryLayout.addView(patternView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        LayoutParams entryParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        entryParams.topMargin = dp(24);
        addView(entryLayout, entryParams);

        // Without a stored password there is nothing to verify, so entry starts with a new one.
        int lockType = getLockType();
        if (TextUtils.isEmpty(getStoredPassword(TYPE_PIN)) && TextUtils.isEmpty(getStoredPassword(TYPE_PATTERN))) {
            beginSet(lockType);
        } else {
            startVerify();
        }
    }

    /** Told with onShow when the password is verified and with onDismiss when a new one is saved. */
    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /** Same as {@link #setListener(DialogListener)}, under the name the lock page uses. */
    public void setLockListener(DialogListener listener) {
        setListener(listener);
    }

    /** Asks for the current password; a lockout still running is shown. */
    public void startVerify() {
        // setOther and firstInput are cleared, so a set flow left midway cannot leak into
        // verification.
        mode = MODE_VERIFY;
        setOther = false;
        firstInput = null;
        entryType = getLockType();
        // A pattern lock whose pattern is missing falls back to the PIN.
        if (TextUtils.isEmpty(getStoredPassword(entryType)) && !TextUtils.isEmpty(getStoredPassword(TYPE_PIN))) {
            entryType = TYPE_PIN;
        }
        clearInput();
        updateEntry();
        // Runs after updateEntry, so a running lockout's countdown replaces the normal hint
        // updateEntry just wrote.
        refreshLockout();
    }

    /** Asks twice for a new password of the current lock type. */
    public void startSetNewPassword() {
        setOther = false;
        beginSet(getLockType());
    }

    /** Asks twice for a password of the other lock type, which becomes the lock type once saved. */
    public void startSetOtherPassword() {
        setOther = true;
        // E.g. with a PIN lock this asks for a pattern, and savePassword then stores it and
        // switches the lock type.
        beginSet(getLockType() == TYPE_PATTERN ? TYPE_PIN : TYPE_PATTERN);
    }

    /** Starts fingerprint listening when verifying, fingerprint unlock is on and no lockout runs. */
    public void activate() {
        if (mode != MODE_VERIFY) {
            return;
        }
        refreshLockout();
        // No fingerprint listening during a lockout; the countdown has to end first.
        if (!lockedOut && FingerprintAuthHelper.isFingerprintAvailable(getContext())) {
            if (fingerprintHelper == null) {
                fingerprintHelper = new FingerprintAuthHelper(getContext());
            }
            // A running session is ended first, so repeated activation keeps one listener.
            fingerprintHelper.cancel();
            fingerprintHelper.startListening();
        }
    }

    /** Locks again: back to verifying, with fingerprint listening when it is on. */
    public void lock() {
        startVerify();
        activate();
    }

    /** Stops fingerprint listening and the countdown ticks; the lockout itself stays stored. */
    public void stop() {
        if (fingerprintHelper != null) {
            fingerprintHelper.cancel();
        }
        // Both posted runnables are removed so nothing changes the views after stop. The stored
        // end time still holds the lockout for the next refreshLockout.
        removeCallbacks(countdownTick);
        removeCallbacks(restoreHint);
    }

    /**
     * Back to the first step of the current flow with an empty input; when verifying, fingerprint
     * listening starts again as in {@link #activate()}.
     */
    public void reset() {
        if (mode == MODE_VERIFY) {
            clearInput();
            updateEntry();
            activate();
        } else {
            // In a set flow this returns to the first entry of the same target type, and setOther
            // is kept.
            beginSet(targetType);
        }
    }

    public void clearInput() {
        // Clears both the PIN and the pattern whichever one is shown, and redraws the dots as
        // empty.
        pinInput.setLength(0);
        patternView.clear();
        updateDots();
    }

    /** Called as the screen goes away: stops everything and drops the listener. */
    public void release() {
        stop();
        listener = null;
    }

    /** Starts the lockout after too many wrong entries, unless one is already running. */
    public void onStartLock() {
        long now = System.currentTimeMillis();
        // An end time still in the future is kept, so repeated calls do not extend the lockout.
        if (getLockUntil() <= now) {
            prefs().edit().putLong(KEY_LOCK_UNTIL, now + LOCKOUT_TIME).apply();
        }
        clearInput();
        if (fingerprintHelper != null) {
            fingerprintHelper.cancel();
        }
        removeCallbacks(countdownTick);
        // Posting runs the first tick after the current event. It shows the countdown and keeps
        // ticking each second.
        post(countdownTick);
    }

    /**
     * Shows the time left in a lockout, in milliseconds, with the input disabled. The stored
     * lockout wins when it lasts longer; once neither is left the input is enabled again.
     */
    public void showCountdown(long leftTime) {
        // E.g. leftTime 0 with 12,300 ms still stored gives 12,300 ms, while a larger leftTime
        // wins over an earlier stored end.
        long left = Math.max(leftTime, getLockUntil() - System.currentTimeMillis());
        if (left <= 0) {
            if (lockedOut) {
                // Only a lockout that was being shown is ended; otherwise nothing changes.
                endLockout();
            }
            return;
        }
        lockedOut = true;
        setInputEnabled(false);
        removeCallbacks(restoreHint);
        // Rounds up, so 12,300 ms shows as 13 s and the display never reads 0 while still locked.
        long seconds = (left + 999) / 1000;
        hintView.setTextColor(ERROR_COLOR);
        hintView.setText(getContext().getString(R.string.lock_hint_countdown, (int) seconds));
    }

    /** Same as {@link #showCountdown(long)}. */
    public void updateTime(long leftTime) {
        showCountdown(leftTime);
    }

    public void onFingerprintError() {
        showFingerprintError();
    }

    /** Shows for a moment that the fingerprint was not recognised. */
    public void showFingerprintError() {
        if (lockedOut) {
            return;
        }
        showError(R.string.lock_hint_fingerprint_error);
    }

    /** Lays the hint beside the entry in landscape, above it in portrait. */
    public void setLandscape(boolean landscape) {
        setOrientation(landscape ? HORIZONTAL : VERTICAL);
        LayoutParams headerParams = (LayoutParams) headerLayout.getLayoutParams();
        LayoutParams entryParams = (LayoutParams) entryLayout.getLayoutParams();
        if (landscape) {
            // In landscape, header and entry share the width equally through width 0 and weight 1,
            // and the top margin that separated them vertically is dropped.
            headerParams.width = 0;
            headerParams.weight = 1;
            entryParams.width = 0;
            entryParams.weight = 1;
            entryParams.topMargin = 0;
        } else {
            headerParams.width = LayoutParams.WRAP_CONTENT;
            headerParams.weight = 0;
            entryParams.width = LayoutParams.WRAP_CONTENT;
            entryParams.weight = 0;
            entryParams.topMargin = dp(24);
        }
        headerLayout.setLayoutParams(headerParams);
        entryLayout.setLayoutParams(entryParams);
    }

    @Override
    public void onPatternDone(String pattern) {
        if (lockedOut) {
            // A pattern finished during a lockout is wiped without counting as a try.
            patternView.clear();
            return;
        }
        // Too short patterns are rejected before submit, so they never count as a wrong entry nor
        // become a first new password.
        if (pattern.length() < MIN_PATTERN_DOTS) {
            patternView.setError(true);
            showError(R.string.lock_hint_too_short);
            patternView.clearLater(ERROR_SHOW_TIME);
            return;
        }
        submit(pattern);
    }

    private void beginSet(int type) {
        mode = MODE_NEW;
        targetType = type;
        entryType = type;
        firstInput = null;
        // Setting a password is not held back by a lockout of the old one.
        lockedOut = false;
        // stop ends fingerprint listening and pending ticks from verification, which a set flow
        // does not use.
        stop();
        setInputEnabled(true);
        clearInput();
        updateEntry();
    }

    private void submit(String input) {
        if (mode == MODE_VERIFY) {
            verify(input);
        } else if (mode == MODE_NEW) {
            firstInput = input;
            // Second step: the same entry type is asked for again, and the next submit compares it
            // in the branch below.
            mode = MODE_CONFIRM;
            clearInput();
            updateHint();
        } else if (input.equals(firstInput)) {
            // Reached only in MODE_CONFIRM, when both entries matched.
            savePassword(input);
        } else {
            // A mismatch starts the new password over.
            mode = MODE_NEW;
            firstInput = null;
            patternView.setError(true);
            pinInput.setLength(0);
            updateDots();
            showError(R.string.lock_hint_mismatch);
            patternView.clearLater(ERROR_SHOW_TIME);
        }
    }

    private void verify(String input) {
        if (input.equals(getStoredPassword(entryType))) {
            // Success resets the error count and the lockout, so the next wrong entry starts
            // counting from one again.
            ErrorCountStore.getInstance().setErrorCount(0);
            prefs().edit().remove(KEY_LOCK_UNTIL).apply();
            stop();
            clearInput();
            if (listener != null) {
                listener.onShow();
            }
            return;
        }
        int errorCount = ErrorCountStore.getInstance().getErrorCount() + 1;
        ErrorCountStore.getInstance().setErrorCount(errorCount);
        // E.g. with MAX_ERROR_COUNT 5, the fifth wrong entry starts the lockout, and the fourth
        // passes 1 to the hint text.
        if (errorCount >= MAX_ERROR_COUNT) {
            onStartLock();
            return;
        }
        // The error count stays stored, so leaving and returning gives no fresh tries.
        patternView.setError(true);
        pinInput.setLength(0);
        updateDots();
        hintView.setTextColor(ERROR_COLOR);
        hintView.setText(getContext().getString(R.string.lock_hint_wrong, MAX_ERROR_COUNT - errorCount));
        removeCallbacks(restoreHint);
        // Unlike showError, the wrong-entry hint carries a count, so it is set directly here
        // before the same delayed restore.
        postDelayed(restoreHint, ERROR_SHOW_TIME);
        patternView.clearLater(ERROR_SHOW_TIME);
    }

    private void savePassword(String password) {
        AppSettings settings = AppSettings.getInstance();
        if (targetType == TYPE_PATTERN) {
            settings.setPatternPassword(password);
        } else {
            settings.setPinPassword(password);
        }
        // Only the other-type flow switches the lock type; a new password of the current type
        // leaves the lock type unchanged.
        if (setOther) {
            settings.setLockType(targetType);
        }
        ErrorCountStore.getInstance().setErrorCount(0);
        // Saving clears any pending lockout and the error count, just as a successful verify does.
        prefs().edit().remove(KEY_LOCK_UNTIL).apply();
        clearInput();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    private void onKey(int digit) {
        if (lockedOut) {
            return;
        }
        // A negative digit is delete (-1 from the keypad). It removes the last digit and is a
        // no-op on empty input.
        if (digit < 0) {
            if (pinInput.length() > 0) {
                pinInput.setLength(pinInput.length() - 1);
            }
            updateDots();
            return;
        }
        int length = getPinLength();
        // Once the expected length is reached, further digits are ignored.
        if (pinInput.length() >= length) {
            return;
        }
        removeCallbacks(restoreHint);
        // Typing again removes a lingering error hint at once instead of waiting for restoreHint.
        updateHint();
        pinInput.append(digit);
        updateDots();
        if (pinInput.length() == length) {
            // A full PIN submits itself, since the pad has no enter key.
            submit(pinInput.toString());
        }
    }

    /** Between PIN and pattern while verifying a pattern lock that also has a PIN. */
    private void switchEntryType() {
        if (mode != MODE_VERIFY) {
            return;
        }
        int other = entryType == TYPE_PIN ? TYPE_PATTERN : TYPE_PIN;
        // Switching needs a stored password of the other type; otherwise the tap does nothing.
        if (TextUtils.isEmpty(getStoredPassword(other))) {
            return;
        }
        entryType = other;
        clearInput();
        updateEntry();
        if (lockedOut) {
            // updateHint is skipped while locked out, so showCountdown(0) falls back to the stored
            // end time and keeps the countdown shown and the input disabled.
            showCountdown(0);
        }
    }

    private void updateEntry() {
        boolean pin = entryType == TYPE_PIN;
        keypad.setVisibility(pin ? VISIBLE : GONE);
        dotsView.setVisibility(pin ? VISIBLE : GONE);
        patternView.setVisibility(pin ? GONE : VISIBLE);
        int other = pin ? TYPE_PATTERN : TYPE_PIN;
        // The switch link is offered only while verifying, and only when the other type has a
        // stored password.
        boolean canSwitch = mode == MODE_VERIFY && !TextUtils.isEmpty(getStoredPassword(other));
        switchView.setVisibility(canSwitch ? VISIBLE : GONE);
        switchView.setText(pin ? R.string.lock_use_pattern : R.string.lock_use_pin);
        updateDots();
        updateHint();
    }

    private void updateHint() {
        if (lockedOut) {
            return;
        }
        boolean pin = entryType == TYPE_PIN;
        int textId;
        if (mode == MODE_VERIFY) {
            textId = pin ? R.string.lock_hint_enter_pin : R.string.lock_hint_draw_pattern;
        } else if (mode == MODE_NEW) {
            textId = pin ? R.string.lock_hint_new_pin : R.string.lock_hint_new_pattern;
        } else {
            textId = pin ? R.string.lock_hint_confirm_pin : R.string.lock_hint_confirm_pattern;
        }
        hintView.setTextColor(hintColor);
        hintView.setText(textId);
    }

    private void showError(int textId) {
        hintView.setTextColor(ERROR_COLOR);
        hintView.setText(textId);
        removeCallbacks(restoreHint);
        postDelayed(restoreHint, ERROR_SHOW_TIME);
    }

    private void updateDots() {
        StringBuilder dots = new StringBuilder();
        int length = getPinLength();
        for (int i = 0; i < length; i++) {
            // One character per PIN position: the first for each typed digit and the second for
            // each remaining one, e.g. 2 typed of 4 gives two of each.
            dots.append(i < pinInput.length() ? '\u25CF' : '\u25CB');
        }
        dotsView.setText(dots);
    }

    /** A stored PIN of another length is verified at its own length; new PINs have 4 digits. */
    private int getPinLength() {
        if (mode == MODE_VERIFY) {
            String stored = getStoredPassword(TYPE_PIN);
            if (!TextUtils.isEmpty(stored)) {
                // E.g. a stored 6-digit PIN makes the pad wait for 6 digits and draw 6 positions.
                return stored.length();
            }
        }
        return PIN_LENGTH;
    }

    private void refreshLockout() {
        // Lockouts are only shown while verifying, and a set flow ignores them.
        if (mode != MODE_VERIFY) {
            return;
        }
        removeCallbacks(countdownTick);
        if (getLockUntil() > System.currentTimeMillis()) {
            // Runs the tick at once, which shows the time left and posts the next tick.
            countdownTick.run();
        } else if (lockedOut) {
            // The stored lockout expired while no tick was running, so the input is released here.
            endLockout();
        }
    }

    private void endLockout() {
        lockedOut = false;
        removeCallbacks(countdownTick);
        prefs().edit().remove(KEY_LOCK_UNTIL).apply();
        // The count is reset along with the lockout, so after it expires, MAX_ERROR_COUNT new
        // wrong entries are needed to lock again.
        ErrorCountStore.getInstance().setErrorCount(0);
        setInputEnabled(true);
        clearInput();
        updateHint();
    }

    private void setInputEnabled(boolean enabled) {
        for (int i = 0; i < keypad.getChildCount(); i++) {
            keypad.getChildAt(i).setEnabled(enabled);
        }
        keypad.setAlpha(enabled ? 1f : 0.4f);
        patternView.setEnabled(enabled);
        patternView.setAlpha(enabled ? 1f : 0.4f);
    }

    private GridLayout createKeypad(Context context) {
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(3);
        // Digits 1-9, then an empty cell, 0 and delete (-1).
        int[] keys = {1, 2, 3, 4, 5, 6, 7, 8, 9, -2, 0, -1};
        for (int i = 0; i < keys.length; i++) {
            int key = keys[i];
            TextView button = new TextView(context);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, key == -1 ? 16 : 26);
            if (key >= 0) {
                button.setText(String.valueOf(key));
            } else if (key == -1) {
                button.setText(R.string.lock_key_delete);
            }
            // -2 is the blank cell, which gets no ripple and no click listener.
            if (key != -2) {
                TypedValue ripple = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, ripple, true);
                // A theme without that attribute leaves resourceId 0, and the button then keeps no
                // background.
                if (ripple.resourceId != 0) {
                    button.setBackgroundResource(ripple.resourceId);
                }
                button.setOnClickListener(v -> onKey(key));
            }
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(i / 3, 1f), GridLayout.spec(i % 3, 1f));
            params.width = 0;
            params.height = dp(64);
            grid.addView(button, params);
        }
        return grid;
    }

    private int getLockType() {
        // Any stored value other than TYPE_PATTERN is read as TYPE_PIN.
        return AppSettings.getInstance().getLockType() == TYPE_PATTERN ? TYPE_PATTERN : TYPE_PIN;
    }

    private String getStoredPassword(int type) {
        return type == TYPE_PATTERN ? AppSettings.getInstance().getPatternPassword()
                : AppSettings.getInstance().getPinPassword();
    }

    private long getLockUntil() {
        return prefs().getLong(KEY_LOCK_UNTIL, 0L);
    }

    private SharedPreferences prefs() {
        // One private preferences file named PREFS_NAME, shared by every LockView, holds the
        // lockout end time.
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-attaching picks up a lockout that started or expired while the view was detached.
        refreshLockout();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching stops ticks and fingerprint listening, and the stored lockout remains for the
        // next attach.
        stop();
        super.onDetachedFromWindow();
    }
}
