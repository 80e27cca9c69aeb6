package com.inet.editor;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Selector;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host server's HTML converter, done with jsoup.
 */
public class HtmlConverter {

    /**
     * Moves the rules of the document's style elements into the style attributes of the elements
     * they select. An element's own style comes after them, so it still wins. At-rules and selectors
     * that jsoup can't match are left out.
     *
     * @param html the document
     * @param removeStyleElements true to drop the style elements afterwards
     * @param removeClasses true to drop the class attributes afterwards
     * @param css further rules, applied after those of the document, or null
     * @return the converted document
     */
    public static String html2inlinedHtml(String html, boolean removeStyleElements, boolean removeClasses, String css) {
        Document document = Jsoup.parse(html);
        StringBuilder rules = new StringBuilder();
        for (Element style : document.select("style")) {
            rules.append(style.data()).append('\n');
            if (removeStyleElements) {
                style.remove();
            }
        }
        if (css != null) {
            rules.append(css);
        }
        Map<Element, StringBuilder> styles = new LinkedHashMap<>();
        for (String rule : rules.toString().replaceAll("(?s)/\\*.*?\\*/", "").split("\\}")) {
            int open = rule.indexOf('{');
            String selectors = open < 0 ? "" : rule.substring(0, open).trim();
            String declarations = rule.substring(open + 1).trim();
            if (selectors.isEmpty() || selectors.startsWith("@") || declarations.isEmpty()) {
                continue;
            }
            for (String selector : selectors.split(",")) {
                try {
                    for (Element element : document.select(selector.trim())) {
                        styles.computeIfAbsent(element, key -> new StringBuilder()).append(declarations)
                                .append(declarations.endsWith(";") ? "" : ";");
                    }
                } catch (Selector.SelectorParseException e) {
                    // a selector jsoup can't match, such as a pseudo-class of user actions
                }
            }
        }
        styles.forEach((element, style) -> element.attr("style", style + element.attr("style")));
        if (removeClasses) {
            document.select("[class]").removeAttr("class");
        }
        return document.outerHtml();
    }
}
