/*
 * Drives a numeric on-screen keyboard for entering, confirming and checking a PIN, with one dot
 * per digit showing how many have been typed. The constructor binds the activity, the dots layout
 * and the keyboard view; the static setters and createDots must then run in order, with
 * setPinLength before createDots, because resizing zeroes the dot ids. Each key press updates the
 * entered text and the dots, and once the PIN reaches full length the current mode decides between
 * storing its hash, comparing it with the stored one, or unlocking. All modes hash the PIN joined
 * with the stored token and go on by starting another activity.
 */
package com.lannera.mydays;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

public class PinKeyboard {

    /**
     * Host activity
     */
    protected static Activity activity;

    /**
     * Layout holding the dots
     */
    protected static LinearLayout dotsLayout;

    /**
     * Progress bar
     */
    protected static ProgressBar progressBar;

    /**
     * Pin mode
     * 1 - Add pin
     * 2 - Confirm pin
     * 999 - Unlock
     */
    protected static int mode = 1;

    /**
     * Style for number view
     * 0 - None style
     */
    protected static int dotStyle = 0;

    /**
     * Length of PIN
     */
    protected static int pinLength = 4;

    /**
     * Entered pin
     */
    protected String pinInput = null;

    /**
     * Ids of number dots
     * Init array
     */
    protected static int[] dotIds = new int[PinKeyboard.pinLength];

    /**
     * Delete key code
     */
    protected int deleteKey = -1;

    /**
     * Clear key code
     */
    protected int clearKey = 28;

    /**
     * Keyboard view
     */
    private KeyboardViewFix keyboardView;

    /**
     * Listen for key presses
     */
    public KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeUp() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // Delete drops the last digit and unchecks its dot; for example "123" gives index 2,
            // leaving "12" with dot dotIds[2] unchecked. Nothing happens while the input is null
            // or empty.
            if (primaryCode == deleteKey) {
                if (pinInput != null && pinInput.length() >= 1) {
                    int index = pinInput.length() - 1;
                    pinInput = pinInput.substring(0, index);
                    RadioButton dot = (RadioButton) dotsLayout.findViewById(dotIds[index]);
                    dot.setChecked(false);
                }
            } else if (primaryCode == clearKey) {
                // Clear unchecks one dot per typed digit and leaves the input as an empty string
                // rather than null. Ids of 0, left in dotIds when createDots has not run since
                // resizing, are skipped.
                if (pinInput != null && pinInput.length() > 0) {
                    for (int i = 0; i < pinInput.length(); i++) {
                        if (dotIds[i] > 0) {
                            RadioButton dot = (RadioButton) dotsLayout.findViewById(dotIds[i]);
                            dot.setChecked(false);
                        }
                    }
                    pinInput = "";
                }
            } else if (pinInput == null || pinInput.length() < PinKeyboard.pinLength) {
                if (pinInput == null) {
                    pinInput = "";
                }
                pinInput += primaryCode;
                int index = pinInput.length() - 1;
                RadioButton dot = (RadioButton) dotsLayout.findViewById(dotIds[index]);
                dot.setChecked(true);
            }

            // This check runs after every key, and the input is not reset here, so while it stays
            // at full length each further press other than delete or clear repeats the action for
            // the current mode.
            if ((pinInput != null) && (pinInput.length() == PinKeyboard.pinLength)) {
                if (mode == 1) {
                    // The stored value is the hash of the PIN followed by the token string, so the
                    // same PIN gives a different value for a different token.
                    MenstruationData.saveSetting(AppConstants.valueKey, MenstruationData.hash(pinInput + MenstruationData.stringSettings.get(AppConstants.tokenKey)));
                    Intent intent = new Intent(PinKeyboard.activity, SetPinActivity.class);
                    intent.putExtra("step", 2);
                    PinKeyboard.activity.startActivity(intent);
                } else if (mode == 2) {

                    // Confirmation hashes the second entry the same way and compares it, as a
                    // string, with the first hash saved under valueKey.
                    if (MenstruationData.hash(pinInput + MenstruationData.stringSettings.get(AppConstants.tokenKey)).equals(MenstruationData.stringSettings.get(AppConstants.valueKey))) {
                        MenstruationData.saveSetting(AppConstants.valueRepeatKey, MenstruationData.hash(pinInput + MenstruationData.stringSettings.get(AppConstants.tokenKey)));
                        Intent intent = new Intent(PinKeyboard.activity, SetPinActivity.class);
                        intent.putExtra("step", 3);
                        PinKeyboard.activity.startActivity(intent);
                    } else {
                        Toast.makeText(PinKeyboard.activity, R.string.different_password, Toast.LENGTH_SHORT).show();

                        // On a mismatch the first hash is cleared and the flow restarts at step 1,
                        // so both entries must be typed again.
                        MenstruationData.saveSetting(AppConstants.valueKey, AppConstants.nullString);
                        Intent intent = new Intent(PinKeyboard.activity, SetPinActivity.class);
                        intent.putExtra("step", 1);
                        PinKeyboard.activity.startActivity(intent);
                    }
                } else if (mode == 999) {

                    // Unlocking compares against the same stored hash; on a match the keyboard is
                    // hidden and the progress bar, if one was set, is shown while MainActivity
                    // starts.
                    if (MenstruationData.hash(pinInput + MenstruationData.stringSettings.get(AppConstants.tokenKey)).equals(MenstruationData.stringSettings.get(AppConstants.valueKey))) {
                        PinKeyboard.this.keyboardView.setVisibility(View.GONE);
                        if (progressBar != null) {
                            PinKeyboard.progressBar.setVisibility(View.VISIBLE);
                        }
                        Intent intent = new Intent(PinKeyboard.activity, MainActivity.class);
                        PinKeyboard.activity.startActivity(intent);
                    } else {
                        Toast.makeText(PinKeyboard.activity, R.string.wrong_pin, Toast.LENGTH_SHORT).show();
                        // A wrong PIN goes back to StartActivity with wrongPass set to true.
                        Intent intent = new Intent(PinKeyboard.activity, StartActivity.class);
                        intent.putExtra("wrongPass", true);
                        PinKeyboard.activity.startActivity(intent);
                    }
                }
            }
        }
    };


    /**
     * Constructor
     *
     * @param activity
     * @param keyboardViewId
     * @param keyboardXmlId
     * @param dotsLayoutId
     */
    public PinKeyboard(Activity activity, int keyboardViewId, int keyboardXmlId, int
            dotsLayoutId) {
        KeyboardViewFix.wrapContext = false;
        // The activity is stored statically, so a newer PinKeyboard replaces it for every
        // instance, and all the static helpers below use it.
        PinKeyboard.activity = activity;
        PinKeyboard.dotsLayout = (LinearLayout) PinKeyboard.activity.findViewById(dotsLayoutId);

        //将在xml中建好的虚拟键盘设置为Keyboard型
        Keyboard keyboard = new Keyboard(PinKeyboard.activity, keyboardXmlId);
        //为键盘View绑定键盘
        keyboardView = (KeyboardViewFix) PinKeyboard.activity.findViewById(keyboardViewId);
        // The keyboard is built from the XML resource given here; key codes come from that file
        // and must match deleteKey, clearKey and the digit codes.
        keyboardView.setKeyboard(keyboard);
        //禁止默认的预览
        keyboardView.setPreviewEnabled(false);
        //为键盘View添加虚拟键盘事件
        keyboardView.setOnKeyboardActionListener(keyListener);
    }

    /**
     * Create dots programmatically
     */
    protected static void createDots() {
        for (int i = 0; i < PinKeyboard.pinLength; i++) {
            // The theme wrapper and the style argument both use dotStyle, so setDotStyle must be
            // called before the dots are created.
            RadioButton dot = new RadioButton(new ContextThemeWrapper(PinKeyboard.activity, PinKeyboard.dotStyle), null, PinKeyboard.dotStyle);
            // Ids run from 1 to pinLength, so every stored id is above 0, which the clear branch
            // relies on to tell real dots from unset slots.
            dot.setId(i + 1);
            dot.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup
                    .LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams
                    .WRAP_CONTENT));
            dot.setClickable(false);
            dot.setFocusable(false);
            PinKeyboard.dotsLayout.addView(dot);
            // Calling this again adds another set of dots to the layout and overwrites dotIds with
            // the new ids.
            PinKeyboard.dotIds[i] = dot.getId();
        }
    }

    /**
     * Set pin length
     *
     * @param pinLength
     */
    protected static void setPinLength(int pinLength) {
        PinKeyboard.pinLength = pinLength;
        // The new array is all zeros, so createDots must run after this call before any key press,
        // or the dot lookups find no view.
        PinKeyboard.dotIds = new int[PinKeyboard.pinLength];
    }

    /**
     * Setter for style of dots
     *
     * @param dotStyle
     */
    protected static void setDotStyle(int dotStyle) {
        PinKeyboard.dotStyle = dotStyle;
    }

    /**
     * Set mode
     *
     * @param mode
     */
    protected static void setMode(int mode) {
        PinKeyboard.mode = mode;
    }

    /**
     * Set progress bar
     * @param progressBarId
     */
    protected static void setProgressBar(int progressBarId) {
        // Requires the constructor to have set the activity first. The field stays null if no view
        // has this id, which the unlock branch checks.
        PinKeyboard.progressBar = (ProgressBar) PinKeyboard.activity.findViewById(progressBarId);
    }

}
