/*
 * Wraps plain text in a minimal UTF-8 HTML page and extracts plain text back from HTML using
 * Jsoup.
 */
package com.example.yeastjun.utils.file;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class TGHtmlHelp {

    /**
     * 文字转html代码
     */
    public static String textToHtml(String content){
        // null is treated as empty text. "&" is escaped before "<" and ">" so that the entities
        // just produced are not escaped again into "&amp;lt;".
        content = content == null ? "" : content;
        // Newlines become <br> and spaces become &nbsp; so the layout survives rendering.
        content = content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        content = content.replace("\n", "<br>");
        content = content.replace(" ", "&nbsp;");

        String label_prefix = "<html><head><meta charset='UTF-8'></head><body><span>";
        String label_suffix = "</span></body></html>";
        return label_prefix + content + label_suffix;
    }

    /**
     * html 转纯文本
     */
    public static String htmlToText(String html) {
        // Jsoup.parse accepts fragments as well as whole pages, and text() returns the document's
        // combined text with whitespace normalised.
        Document doc = Jsoup.parse(html);
        String content = doc.text();
        return content;
    }
}
