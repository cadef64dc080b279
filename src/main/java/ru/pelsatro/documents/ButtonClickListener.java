/*
 * Maps a button to one of AnketaItemActivity's finish outcomes: action 0 is OK, 1 is Clear, any
 * other value is Cancel. Each case sets both flags, so a flag left by an earlier click, such as
 * one followed by a failed validation, cannot carry over.
 */
package ru.pelsatro.documents;

import android.view.View;

public class ButtonClickListener implements View.OnClickListener {
    private final int action;
    private final AnketaItemActivity owner;

    public ButtonClickListener(AnketaItemActivity owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (action){
            case 0:
                owner.cancelPressed = false;
                owner.clearPressed = false;
                owner.finish();
                break;
            case 1: owner.cancelPressed= false;
                owner.clearPressed = true;
                owner.finish(); break;
            default: owner.cancelPressed = true;
                owner.clearPressed = false;
                owner.finish();
        }
    }
}
