/*
 * Builds all of its views in code: a row of marks on top and, under it, a pad of four rows of
 * keys. Each digit key calls input, which adds to inputPassword, reports it and, on a full entry,
 * clears it and reports the result, while Clear and Back only edit inputPassword. showInput
 * redraws the marks after every change, reading inputPassword and passwordLength.
 * setOnPasswordInputListener must be called before the first digit is typed, as input calls the
 * listener with no check.
 */
package com.nightonke.blurlockview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nightonke.blurlockview.Eases.EaseInOutElastic;
import com.nightonke.blurlockview.Eases.EaseOutBounce;

import java.util.ArrayList;

/**
 * A number pad lock. It shows one mark per digit of the password, filled for each digit typed.
 * Every digit is reported to input; when passwordLength digits are in, they are checked against
 * the correct password, reported to correct or incorrect, and typing starts again.
 */
public class BlurLockView extends LinearLayout {

    /**
     * input gets the digits typed so far after each tap, including the tap that completes an
     * entry; correct and incorrect then get the full entry.
     */
    public interface OnPasswordInputListener {
        void correct(String inputPassword);

        void incorrect(String inputPassword);

        void input(String inputPassword);
    }

    /**
     * Also the first entry in texts, so setTypeface restyles the marks along with the keys.
     */
    private TextView indicator;
    private LinearLayout pad;
    private Button leftButton, rightButton;
    /**
     * Filled in creation order: the indicator, then Clear, Back and each digit key as key makes
     * them.
     */
    private ArrayList<TextView> texts = new ArrayList<>();
    /**
     * Digits that complete an entry, and the number of marks shown.
     */
    private int passwordLength = 4;
    /**
     * correctPassword stays null until set, and String.equals(null) is false, so until then every
     * full entry goes to incorrect.
     */
    private String correctPassword, inputPassword = "";
    private OnPasswordInputListener onPasswordInputListener;

    public BlurLockView(Context context) {
        this(context, null);
    }

    public BlurLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        indicator = new TextView(context);
        indicator.setTextSize(32);
        indicator.setGravity(Gravity.CENTER);
        texts.add(indicator);
        addView(indicator);
        pad = new LinearLayout(context);
        pad.setOrientation(VERTICAL);
        addView(pad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Rows 1-2-3, 4-5-6, 7-8-9, then left button, 0, right button.
        leftButton = key("Clear");
        rightButton = key("Back");
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            pad.addView(line);
            for (int column = 0; column < 3; column++) {
                // Rows 0-2 get digits row * 3 + column + 1, so row 1, column 2 gives 6; row 3
                // holds Clear, 0 and Back.
                View button = row < 3 ? digit(row * 3 + column + 1) : column == 0 ? leftButton : column == 1 ? digit(0) : rightButton;
                // Width 0 with weight 1 gives the three keys of a row equal widths.
                line.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the entry without calling the listener.
                inputPassword = "";
                showInput();
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On an empty entry Back changes nothing and only redraws.
                if (inputPassword.length() > 0) {
                    inputPassword = inputPassword.substring(0, inputPassword.length() - 1);
                }
                showInput();
            }
        });
        // Draws passwordLength empty marks before any key is pressed.
        showInput();
    }

    private Button key(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        texts.add(button);
        return button;
    }

    private Button digit(final int number) {
        Button button = key(String.valueOf(number));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                input(String.valueOf(number));
            }
        });
        return button;
    }

    private void input(String number) {
        inputPassword += number;
        onPasswordInputListener.input(inputPassword);
        // The entry is copied and cleared before the callbacks, so the next tap starts a fresh
        // entry even if a callback reads state.
        if (inputPassword.length() >= passwordLength) {
            String typed = inputPassword;
            inputPassword = "";
            if (typed.equals(correctPassword)) {
                onPasswordInputListener.correct(typed);
            } else {
                // The marks shake before typing starts again.
                indicator.setTranslationX(indicator.getTextSize());
                indicator.animate().translationX(0).setInterpolator(new EaseInOutElastic()).setDuration(600);
                onPasswordInputListener.incorrect(typed);
            }
        }
        showInput();
    }

    private void showInput() {
        // One mark per position, filled where the position is below the typed length: with length
        // 4 and 1 digit typed, one filled and three empty.
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < passwordLength; i++) {
            marks.append(i < inputPassword.length() ? '\u25CF' : '\u25CB');
        }
        indicator.setText(marks);
    }

    public void setTypeface(Typeface typeface) {
        for (TextView text : texts) {
            text.setTypeface(typeface);
        }
    }

    /**
     * NUMBER is the only kind, the pad of digits. With animate the pad drops in and bounces.
     */
    public void setType(Password type, boolean animate) {
        if (animate) {
            // Starts the pad a quarter of the screen height above its place and drops it in over
            // 800 ms.
            pad.setTranslationY(-getResources().getDisplayMetrics().heightPixels / 4f);
            pad.animate().translationY(0).setInterpolator(new EaseOutBounce()).setDuration(800);
        }
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public Button getRightButton() {
        return rightButton;
    }

    public void setPasswordLength(int passwordLength) {
        this.passwordLength = passwordLength;
        // The partial entry is dropped so the marks match the new length.
        inputPassword = "";
        showInput();
    }

    public void setCorrectPassword(String correctPassword) {
        this.correctPassword = correctPassword;
    }

    public void setOnPasswordInputListener(OnPasswordInputListener onPasswordInputListener) {
        this.onPasswordInputListener = onPasswordInputListener;
    }
}
