package com.netease.mpay.view.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * The expanded editor of a mail field: once "@" is typed it offers the known mail domains that
 * match what follows it.
 */
public class ExpandEmailHelper extends ExpandEditHelper {
    private final String[] domains;

    public ExpandEmailHelper(Context context, EditText target, int maxLength, String[] domains) {
        super(context, target, maxLength);
        this.domains = domains;
    }

    @Override
    protected EditText createEditor() {
        final AutoCompleteTextView editor = new AutoCompleteTextView(context);
        editor.setThreshold(1);
        if (domains == null) {
            return editor;
        }
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                int at = text.indexOf('@');
                ArrayList<String> matches = new ArrayList<String>();
                if (at > 0) {
                    for (String domain : domains) {
                        if (domain.startsWith(text.substring(at + 1)) && !domain.equals(text.substring(at + 1))) {
                            matches.add(text.substring(0, at + 1) + domain);
                        }
                    }
                }
                editor.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, matches));
            }
        });
        return editor;
    }
}
