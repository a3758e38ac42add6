/*
 * A TextView that treats any text given to it as a count and shows it as a badge number: text that
 * does not parse as an integer, and values at or below zero, show 0, and values above 99 show
 * "99+" with the plus raised as a superscript.
 */
package com.example.yeastjun.utils.view.redpoint;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class TGRedPointTextView extends TextView {

    public TGRedPointTextView(Context context) {
        super(context);
    }

    public TGRedPointTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public TGRedPointTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        int count;
        try {
            // Concatenating with "" turns a null text into the string "null", which fails to parse
            // and so lands in the 0 case; untrimmed text such as " 5" fails the same way.
            count = Integer.parseInt(text + "");
        } catch (NumberFormatException e) {
            // 非数字内容（如构造时的空文本）按0处理
            count = 0;
        }
        // 大于99显示99+，小于0显示0，其他显示实际数量
        count = count <= 0 ? 0 : count;
        if (count > 99) {
            // 需要将99+中的+设置为上标形式！
            SpannableString spannableString = new SpannableString("99+");
            // Start 2 and end 3 cover only the third character of "99+", so just the plus sign is
            // raised.
            spannableString.setSpan(new SuperscriptSpan(), 2, 3,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            super.setText(spannableString, type);
        } else {
            super.setText(count + "", type);
        }

    }
}
