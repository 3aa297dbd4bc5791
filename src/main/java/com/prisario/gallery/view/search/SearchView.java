/*
 * Holds the keys of a search as removable chips followed by a single-line text field, and decides
 * when the search runs. Chip changes (add, remove, clear, restore) search at once through
 * onKeysChanged, while typing is debounced by posting searchRunnable with TYPING_DELAY.
 * startSearch reports an empty query as cleared. Otherwise it shows progress on the UI thread and
 * runs performSearch on the thread pool, where the listener reads getSearchKeys. The settingText
 * flag keeps text written from code from scheduling a search of its own.
 */
package com.prisario.gallery.view.search;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.gallery.entity.SearchKeyEntity;

import java.util.ArrayList;
import java.util.List;

import app.resources.R;
import executor.ThreadPool;

/**
 * Search field of the search screen: the chosen keys (months, places, history words...) show as
 * chips in front of a text field whose words are text keys too. Any change of keys or text starts
 * a search; the search key on the keyboard also submits the typed text to the history.
 */
public class SearchView extends LinearLayout implements TextWatcher, TextView.OnEditorActionListener {

    /** Told when the search is cleared, submitted or has to run again. */
    public interface SearchViewListener {

        /** No key and no text is left. */
        void onSearchCleared();

        /** The typed text was submitted from the keyboard. */
        void onSearchSubmit(String keyword);

        /** Shows the search progress; called on the UI thread before {@link #performSearch()}. */
        void showProgress();

        /** Runs the search for {@link #getSearchKeys()}; called on a worker thread. */
        void performSearch();
    }

    /** Typing pauses this long before the search runs. */
    private static final long TYPING_DELAY = 300L;

    /**
     * Chip keys in display order; the methods that add keys keep out a second entry with the same
     * type and keyword.
     */
    private final ArrayList<SearchKeyEntity> keys = new ArrayList<>();
    private final LinearLayout chipLayout;
    private final HorizontalScrollView chipScroll;
    /**
     * Its getSearchKeys supplies the text keys for the typed words.
     */
    private final SpannableEditText editText;
    private final ImageView clearButton;
    private SearchViewListener listener;
    /** Set while the text is changed from code, so the change does not search. */
    private boolean settingText;

    /**
     * One shared instance, so removeCallbacks can cancel a pending debounced search.
     */
    private final Runnable searchRunnable = this::startSearch;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(8);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x1F808080);
        background.setCornerRadius(dp(20));
        setBackground(background);
        setPadding(padding, 0, padding / 2, 0);

        chipScroll = new HorizontalScrollView(context);
        chipScroll.setHorizontalScrollBarEnabled(false);
        chipLayout = new LinearLayout(context);
        chipLayout.setOrientation(HORIZONTAL);
        chipLayout.setGravity(Gravity.CENTER_VERTICAL);
        chipScroll.addView(chipLayout);
        // Hidden while there are no chips, so the empty field takes the whole width.
        chipScroll.setVisibility(GONE);
        addView(chipScroll, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        editText = new SpannableEditText(context);
        editText.setBackground(null);
        editText.setSingleLine(true);
        editText.setHint(R.string.search_view_hint);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setPadding(padding, 0, padding, 0);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        editText.setOnKeyListener(this::onEditKey);
        // Zero width with weight 1 lets the field take whatever space the chips and the clear
        // button leave.
        addView(editText, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        clearButton = new ImageView(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setContentDescription(context.getString(R.string.search_view_clear));
        clearButton.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        clearButton.setOnClickListener(v -> clearAll());
        clearButton.setVisibility(GONE);
        addView(clearButton, new LayoutParams(dp(36), dp(36)));
    }

    public void setListener(SearchViewListener listener) {
        this.listener = listener;
    }

    /** The chosen keys followed by one text key per typed word; a new list each call. */
    public ArrayList<SearchKeyEntity> getSearchKeys() {
        // A new list on each call, chips first and then one key per typed word; changing it does
        // not change the chips.
        ArrayList<SearchKeyEntity> result = new ArrayList<>(keys);
        result.addAll(editText.getSearchKeys());
        return result;
    }

    /** Replaces the chosen keys (e.g. restored after a rotation) and searches again. */
    public void setSearchKeys(List<SearchKeyEntity> list) {
        keys.clear();
        if (list != null) {
            for (SearchKeyEntity key : list) {
                // Nulls and repeats of type and keyword are dropped, and the first of two equal
                // keys is kept.
                if (key != null && indexOf(key) < 0) {
                    keys.add(key);
                }
            }
        }
        rebuildChips();
        onKeysChanged();
    }

    /**
     * Adds a key as a chip, unless one with the same type and keyword is there, and searches.
     * Typed words become chips first, so the query keeps them beside the new key.
     */
    public void addSearchKey(SearchKeyEntity key) {
        if (key == null) {
            return;
        }
        // Typed text counts as a change, so adding a key with words in the field always searches,
        // even if the key is already a chip; the words move into chips either way.
        boolean changed = editText.length() > 0;
        for (SearchKeyEntity word : editText.getSearchKeys()) {
            if (indexOf(word) < 0) {
                keys.add(word);
            }
        }
        if (indexOf(key) < 0) {
            keys.add(key);
            changed = true;
        }
        if (!changed) {
            return;
        }
        // Cleared through setInputText so the emptied field does not also schedule a debounced
        // search.
        setInputText("");
        rebuildChips();
        // Posted so the scroll happens after the new chips are laid out, which brings the newest
        // chip into view.
        chipScroll.post(() -> chipScroll.fullScroll(FOCUS_RIGHT));
        onKeysChanged();
    }

    public String getInputText() {
        CharSequence text = editText.getText();
        // Trimmed, so text made only of spaces counts as empty.
        return text == null ? "" : text.toString().trim();
    }

    /** Sets the typed text without starting a search. */
    public void setInputText(String text) {
        // afterTextChanged runs inside setText while the flag is still set, so it only updates the
        // clear button.
        settingText = true;
        editText.setText(text);
        editText.setSelection(editText.length());
        settingText = false;
        updateClearButton();
    }

    private int indexOf(SearchKeyEntity key) {
        for (int i = 0; i < keys.size(); i++) {
            SearchKeyEntity item = keys.get(i);
            // Matches on type and keyword; the chip label from getKey plays no part.
            if (item.getType() == key.getType() && item.getKeyword().equals(key.getKeyword())) {
                return i;
            }
        }
        return -1;
    }

    private void removeKey(SearchKeyEntity key) {
        // Removes the entry matching the chip's key; when nothing is removed, no search runs.
        if (keys.remove(key)) {
            rebuildChips();
            onKeysChanged();
        }
    }

    private void rebuildChips() {
        // All chips are rebuilt from keys on each change, and each click listener captures its own
        // key.
        chipLayout.removeAllViews();
        for (SearchKeyEntity key : keys) {
            TextView chip = new TextView(getContext());
            chip.setText(key.getKey() + "  \u00D7");
            chip.setSingleLine(true);
            chip.setGravity(Gravity.CENTER_VERTICAL);
            chip.setPadding(dp(10), dp(4), dp(10), dp(4));
            GradientDrawable background = new GradientDrawable();
            background.setColor(0x332196F3);
            background.setCornerRadius(dp(14));
            chip.setBackground(background);
            // Tapping a chip takes its key out of the search.
            chip.setOnClickListener(v -> removeKey(key));
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMarginEnd(dp(4));
            chipLayout.addView(chip, params);
        }
        chipScroll.setVisibility(keys.isEmpty() ? GONE : VISIBLE);
        updateClearButton();
    }

    private void updateClearButton() {
        // Shown while there is any chip or any typed text.
        clearButton.setVisibility(keys.isEmpty() && editText.length() == 0 ? GONE : VISIBLE);
    }

    /**
     * Empties both the chips and the text and then searches at once, which ends in onSearchCleared
     * because nothing is left.
     */
    private void clearAll() {
        keys.clear();
        setInputText("");
        rebuildChips();
        onKeysChanged();
    }

    private void onKeysChanged() {
        // A pending typing search is dropped, since this search already includes the current text.
        removeCallbacks(searchRunnable);
        startSearch();
    }

    /** Clears when nothing is left to search for; otherwise runs the search off the UI thread. */
    private void startSearch() {
        if (listener == null) {
            return;
        }
        // With nothing to search for, the listener is told to clear instead of running an empty
        // search.
        if (getSearchKeys().isEmpty()) {
            listener.onSearchCleared();
            return;
        }
        // Captured so the worker runs the same listener that showed progress, even if setListener
        // replaces it in the meantime.
        SearchViewListener target = listener;
        target.showProgress();
        // performSearch runs off the UI thread, after showProgress has run on it.
        ThreadPool.get().execute(target::performSearch);
    }

    private boolean onEditKey(View view, int keyCode, KeyEvent event) {
        // Delete on an empty field removes the last chip.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                && editText.length() == 0 && !keys.isEmpty()) {
            // Runs only on key down with an empty field, so one press removes one chip, and a
            // field with text deletes characters as usual.
            removeKey(keys.get(keys.size() - 1));
            return true;
        }
        return false;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // A hardware Enter key-down is accepted as well as the keyboard's search action; any other
        // action is left to the field.
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (actionId != EditorInfo.IME_ACTION_SEARCH && !enter) {
            return false;
        }
        String text = getInputText();
        // Only non-empty text goes to the history; the search itself runs either way, so chips
        // alone are still searched.
        if (listener != null && !TextUtils.isEmpty(text)) {
            listener.onSearchSubmit(text);
        }
        // Searches at once instead of waiting for the typing delay, dropping any pending search.
        removeCallbacks(searchRunnable);
        startSearch();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClearButton();
        // The clear button follows every change, but text set from code schedules no search.
        if (settingText) {
            return;
        }
        removeCallbacks(searchRunnable);
        // Each keystroke restarts the 300 ms wait, so a burst of typing runs one search after the
        // last key.
        postDelayed(searchRunnable, TYPING_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending debounced search so it cannot run after the view leaves the window; a
        // search already handed to the thread pool is not stopped.
        removeCallbacks(searchRunnable);
        super.onDetachedFromWindow();
    }

    private int dp(float value) {
        // Rounds to whole pixels; e.g. dp(8) is 21 at density 2.625.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
