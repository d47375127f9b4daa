/*
 * A KeyboardView whose constructors, while the static wrapContext flag is true, receive a context
 * wrapper in place of the real context. The wrapper answers null when asked for the audio system
 * service and forwards every other service request to the real context, so the keyboard view gets
 * no AudioManager from that context.
 */
package com.lannera.mydays;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

public class KeyboardViewFix extends KeyboardView {
    public static boolean wrapContext = true;
    public KeyboardViewFix(Context context, AttributeSet attrs) {
        super(wrapContext ? new AudioBlockingContext(context) : context, attrs);
    }

    public KeyboardViewFix(Context context, AttributeSet attrs, int defStyleAttr) {
        super(wrapContext ? new AudioBlockingContext(context) : context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public KeyboardViewFix(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(wrapContext ? new AudioBlockingContext(context) : context, attrs, defStyleAttr, defStyleRes);
    }

    public static class AudioBlockingContext extends ContextWrapper {
        Context baseContext;

        public AudioBlockingContext(Context base) {
            super(base);
            baseContext = base;
        }

        @Override
        public Object getSystemService(String name) {
            // "audio" is the value of Context.AUDIO_SERVICE, so only that one service name is
            // blocked.
            return "audio".equals(name) ? null : baseContext.getSystemService(name);
        }


    }
}
