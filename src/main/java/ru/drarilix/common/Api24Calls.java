/*
 * Static helpers, all named m, that wrap three platform calls: compact HTML-to-Spanned conversion,
 * picking the first entry of a LocaleList, and setting a seekable channel's position.
 */
package ru.drarilix.common;

import android.os.Build;
import android.os.LocaleList;
import android.text.Html;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.nio.channels.SeekableByteChannel;
import java.util.Locale;

public abstract class Api24Calls {

    public static Spanned m(String str) {
        return Html.fromHtml(str, Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE | Html.FROM_HTML_MODE_COMPACT);
    }

    /**
     * This needs API 24. Index 0 is the list's first locale, which is its top-priority one.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static Locale m(@NonNull LocaleList list) {
        return list.get(0);
    }

    public static void m(SeekableByteChannel channel, long position) throws IOException {
        channel.position(position);
    }
}
