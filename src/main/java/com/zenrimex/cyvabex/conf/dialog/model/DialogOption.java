package com.zenrimex.cyvabex.conf.dialog.model;

/**
 * One checkable row of an options dialog: its text as a string resource and whether it is checked.
 */
public class DialogOption {

    private int text;
    private boolean checked;

    public int getText() {
        return text;
    }

    public DialogOption setText(int text) {
        this.text = text;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public DialogOption setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }
}
