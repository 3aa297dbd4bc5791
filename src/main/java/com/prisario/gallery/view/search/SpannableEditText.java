/*
 * Splits the field's current text on runs of whitespace and turns each non-empty word into a
 * text-type search key, in typing order. An empty or null text gives an empty list.
 */
package com.prisario.gallery.view.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.prisario.gallery.entity.SearchKeyEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Search field whose text is read as search keys: each word typed becomes a text key.
 */
public class SpannableEditText extends AppCompatEditText {

    public SpannableEditText(Context context) {
        this(context, null);
    }

    public SpannableEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
    }

    /** The words of the field as text keys, in order, without blanks. */
    public List<SearchKeyEntity> getSearchKeys() {
        List<SearchKeyEntity> keys = new ArrayList<>();
        CharSequence text = getText();
        if (text == null) {
            return keys;
        }
        // Trimming first stops leading blanks from producing an empty first word, so "  cat  dog "
        // gives cat and dog. The isEmpty check still covers an all-blank text, whose split yields
        // one empty string.
        for (String word : text.toString().trim().split("\\s+")) {
            if (!TextUtils.isEmpty(word)) {
                keys.add(new SearchKeyEntity(SearchKeyEntity.TYPE_TEXT, word));
            }
        }
        return keys;
    }
}
