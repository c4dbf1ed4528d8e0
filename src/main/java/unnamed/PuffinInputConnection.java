/*
 * Each editing call is first forwarded to the page the ImeAdapter returns, then applied to the
 * local Editable through BaseInputConnection. After that, the adapter's composingStart and
 * composingEnd are refreshed. When the adapter has no page, the calls that need one return false
 * and leave the local text untouched. Key events skip the editable entirely and go to the
 * adapter's handleKeyEvent.
 */
package unnamed;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

import com.fenvoro.citrus.ImeAdapter;
import com.fenvoro.lemonade.PuffinPage;

/**
 * The connection the soft keyboard types through over a PuffinInputView: composing and committed
 * text, deletions and keys go to the page's engine, and the IME's own copy of the text
 * (ImeAdapter.inputState) follows them.
 */
public final class PuffinInputConnection extends BaseInputConnection {
    public final PuffinInputView view;
    public final ImeAdapter imeAdapter;
    public final Editable editable;

    public PuffinInputConnection(PuffinInputView view, ImeAdapter imeAdapter, Editable editable) {
        // Passing true asks BaseInputConnection for full editor behaviour, so its default methods
        // work on the Editable returned by getEditable.
        super(view, true);
        this.view = view;
        this.imeAdapter = imeAdapter;
        this.editable = editable;
    }

    @Override
    public final Editable getEditable() {
        return editable;
    }

    @Override
    public final boolean setComposingText(CharSequence text, int newCursorPosition) {
        PuffinPage page = imeAdapter.getPage();
        if (page == null) {
            return false;
        }
        // The engine is told first, then the local copy changes. The span is read afterwards, so
        // the stored range matches the new text. For example, composing "ab" at offset 3 gives
        // start 3 and end 5.
        page.imeSetComposition(text.toString(), newCursorPosition);
        super.setComposingText(text, newCursorPosition);
        imeAdapter.composingStart = getComposingSpanStart(editable);
        imeAdapter.composingEnd = getComposingSpanEnd(editable);
        return true;
    }

    @Override
    public final boolean commitText(CharSequence text, int newCursorPosition) {
        PuffinPage page = imeAdapter.getPage();
        if (page == null) {
            return false;
        }
        page.imeCommitText(text.toString());
        super.commitText(text, newCursorPosition);
        // Committing ends composition, so the stored range is reset to 0 and 0 rather than read
        // from the span.
        imeAdapter.composingStart = 0;
        imeAdapter.composingEnd = 0;
        return true;
    }

    @Override
    public final boolean finishComposingText() {
        // The span is read before the super call, because finishComposingText in the base class
        // removes it and a later read would give -1.
        int start = getComposingSpanStart(editable);
        int end = getComposingSpanEnd(editable);
        PuffinPage page = imeAdapter.getPage();
        // Only a non-empty composing range is sent. With no span both ends are -1 and nothing goes
        // to the engine, but the stored range is still reset.
        if (page != null && start >= 0 && end > start) {
            page.imeCommitText(editable.subSequence(start, end).toString());
        }
        imeAdapter.composingStart = 0;
        imeAdapter.composingEnd = 0;
        return super.finishComposingText();
    }

    @Override
    public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
        PuffinPage page = imeAdapter.getPage();
        if (page == null) {
            return false;
        }
        // The engine deletes first; the local text follows only after that call returns.
        page.imeDeleteSurroundingText(beforeLength, afterLength);
        return super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public final boolean sendKeyEvent(KeyEvent event) {
        return imeAdapter.handleKeyEvent(event);
    }
}
