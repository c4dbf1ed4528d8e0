/*
 * Links one native view's soft keyboard to the engine. On construction the adapter registers
 * itself on the view as user data keyed by ImeAdapter.class and keeps the wrapper for later page
 * lookups. inputTypeFlagsFor maps the engine's text input bits onto InputType flags.
 * handleKeyEvent looks up the container's active page on every call and forwards key presses to
 * it. clearComposition works on the one inputState buffer the adapter keeps for its whole life.
 */
package com.fenvoro.citrus;

import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

import com.fenvoro.lemonade.PuffinPage;

import unnamed.NativeViewWrapper;
import unnamed.PuffinInputConnection;
import unnamed.PuffinInputView;

/**
 * The IME side of a page's view, kept as the view's user data: the text input the engine has
 * focused (its type and flags, numbered as the engine numbers them), the text the soft keyboard
 * edits (inputState), the composing range, and the connection the keyboard types through. Keys
 * and text go to the active page, which hands them to the engine.
 */
public final class ImeAdapter {
    /**
     * Single bits of the engine's text input flags; bits 0, 4 and 6 are not tested anywhere in
     * this class.
     */
    public static final int FLAG_AUTOCOMPLETE_OFF = 1 << 1;
    public static final int FLAG_AUTOCORRECT_ON = 1 << 2;
    public static final int FLAG_AUTOCORRECT_OFF = 1 << 3;
    public static final int FLAG_SPELLCHECK_OFF = 1 << 5;
    public static final int FLAG_AUTOCAPITALIZE_CHARACTERS = 1 << 7;
    public static final int FLAG_AUTOCAPITALIZE_WORDS = 1 << 8;
    public static final int FLAG_AUTOCAPITALIZE_SENTENCES = 1 << 9;

    public final NativeViewWrapper wrapper;
    public int textInputType;
    public int textInputFlags;
    public final Editable inputState = new SpannableStringBuilder();
    public PuffinInputConnection inputConnection;
    public int composingStart;
    public int composingEnd;
    public int selectionOffset;

    public ImeAdapter(NativeViewWrapper wrapper) {
        this.wrapper = wrapper;
        wrapper.view.setUserData(ImeAdapter.class, this);
    }

    /**
     * The text input's flags as InputType flags: suggestions, auto-correction and
     * capitalization.
     */
    public static int inputTypeFlagsFor(int flags) {
        int inputType = 0;
        // Any of the three off bits wins over autocorrect on. Example: flags 6 (autocomplete off
        // and autocorrect on) give NO_SUGGESTIONS and no AUTO_CORRECT.
        if ((flags & (FLAG_AUTOCOMPLETE_OFF | FLAG_AUTOCORRECT_OFF | FLAG_SPELLCHECK_OFF)) != 0) {
            inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        } else if ((flags & FLAG_AUTOCORRECT_ON) != 0) {
            inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        }
        // Capitalization modes are exclusive and checked characters first, then words, then
        // sentences; flags 768 (words and sentences) give CAP_WORDS.
        if ((flags & FLAG_AUTOCAPITALIZE_CHARACTERS) != 0) {
            inputType |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
        } else if ((flags & FLAG_AUTOCAPITALIZE_WORDS) != 0) {
            inputType |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
        } else if ((flags & FLAG_AUTOCAPITALIZE_SENTENCES) != 0) {
            inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }
        // 0 when none of the tested bits is set.
        return inputType;
    }

    public final PuffinPage getPage() {
        return PuffinInputView.activePageOf(wrapper.container);
    }

    /**
     * A key press or release goes to the engine as a key down (1) or up (3) with its modifiers
     * (shift 1, control 2, alt 4, meta 8). Returns false when no page takes it.
     */
    public final boolean handleKeyEvent(KeyEvent event) {
        // The page is looked up per event, so keys follow whichever page is active now, and it may
        // be null.
        PuffinPage page = getPage();
        int action = event.getAction();
        if (page == null || (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP)) {
            return false;
        }
        // Example: Ctrl and Shift held give 1 | 2 = 3.
        int modifiers = (event.isShiftPressed() ? 1 : 0) | (event.isCtrlPressed() ? 2 : 0)
                | (event.isAltPressed() ? 4 : 0) | (event.isMetaPressed() ? 8 : 0);
        page.imeSendKeyEvent(action == KeyEvent.ACTION_DOWN ? 1 : 3, event.getKeyCode(), modifiers);
        return true;
    }

    /**
     * Drops the composing text's marks; the text itself stays.
     */
    public final void clearComposition() {
        BaseInputConnection.removeComposingSpans(inputState);
    }
}
