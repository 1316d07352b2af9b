/*
 * Keeps the caller's full text and, at draw time, shows a version that fits in maxLines (2 unless
 * set) at the current width, dropping trailing words and adding an ellipsis. onTextChanged and
 * setMaxLines mark the view stale. onDraw then rebuilds the text through formatText and
 * formatLine, which measure each candidate with a StaticLayout built from the current paint,
 * width, padding and line spacing. programmaticChange keeps the shortened text from overwriting
 * fullText.
 */
package ru.zenrenix.www.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that limits its text to maxLines, cutting off trailing words
 * and appending an ellipsis to each shortened line.
 */
@SuppressWarnings("unused")
public class EclipsingTextView extends TextView {
    private static final String ELLIPSIS = "…";
    private static final String LINE_BREAK = "\n";

    private int maxLines;
    private boolean hasMaxLines;
    private String fullText;
    private boolean isStale;
    private boolean programmaticChange;
    private float lineSpacingMultiplier = 1.0f;
    private float lineAdditionalVerticalPadding;

    public EclipsingTextView(Context context) {
        super(context);
        // maxLines and hasMaxLines have no field initializers, so a value stored by setMaxLines
        // while the superclass constructor runs survives, and only then is the default of 2
        // skipped.
        if (!hasMaxLines) maxLines = 2;
    }

    public EclipsingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!hasMaxLines) maxLines = 2;
    }

    public EclipsingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!hasMaxLines) maxLines = 2;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        hasMaxLines = true;
        isStale = true;
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // Ellipsize settings are not respected
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        lineAdditionalVerticalPadding = add;
        lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int lengthBefore, final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Text set by resetText is ignored here; otherwise the shortened text would become the new
        // full text and lose words on each redraw.
        if (!programmaticChange) {
            fullText = text.toString();
            isStale = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isStale) {
            // Platform ellipsizing is switched off so only this class shortens the text.
            super.setEllipsize(null);
            resetText();
        }
        super.onDraw(canvas);
    }

    private void resetText() {
        String formatedText = formatText(fullText);
        // Skipping an unchanged setText avoids a fresh text change and redraw on every draw.
        if (!formatedText.equals(getText())) {
            programmaticChange = true;
            try {
                setText(formatedText);
            } finally {
                programmaticChange = false;
            }
        }
        isStale = false;
    }

    private String formatText(String text) {
        int lineCount = getLineCount(text);
        if (lineCount > maxLines) {
            String[] multiText = text.split(LINE_BREAK);
            // A single paragraph may use all maxLines; with several, each is limited to one line
            // and only the first maxLines are kept, so "a\nb\nc" with maxLines 2 becomes "a\nb\n".
            int lines = 1;
            if (multiText.length <= 1)
                lines = maxLines;

            String formatedText = "";
            for (int i = 0; i < multiText.length; i++) {
                if (i < maxLines)
                    formatedText += formatLine(multiText[i], lines) + LINE_BREAK;
            }
            text = formatedText;
        }
        return text;
    }

    private String formatLine(String text, int maxLines) {
        int lineCount = getLineCount(text);
        if (lineCount > maxLines) {
            int lines = getLineCount(text + ELLIPSIS);
            // Words come off the end until text plus ellipsis fits; once no space is left the last
            // word stays and the ellipsis is still appended.
            while (lines > maxLines && isCanDeleteWord(text)) {
                text = deleteLastWord(text);
                lines = getLineCount(text + ELLIPSIS);
            }

            text += ELLIPSIS;
        }
        return text;
    }

    private boolean isCanDeleteWord(String text) {
        return text.contains(" ");
    }

    private String deleteLastWord(String text) {
        int idx = text.lastIndexOf(" ");
        if (idx != -1)
            text = text.substring(0, idx);

        return text;
    }

    private int getLineCount(String text) {
        Layout workingLayout =
                createWorkingLayout(text);

        return workingLayout.getLineCount();
    }

    /**
     * The width excludes padding so counts match the lines the view actually wraps.
     */
    private Layout createWorkingLayout(String workingText) {
        return new StaticLayout(workingText, getPaint(),
                getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier,
                lineAdditionalVerticalPadding, false);
    }
}
