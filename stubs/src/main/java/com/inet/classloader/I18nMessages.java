package com.inet.classloader;

import com.inet.http.servlet.ClientLocale;

import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

/**
 * Stand-in for the host server's translations: a resource bundle, loaded by the class's loader for
 * the client's locale.
 */
public class I18nMessages {

    private final String bundleName;
    private final ClassLoader loader;

    public I18nMessages(String bundleName, Class<?> owner) {
        this.bundleName = bundleName;
        this.loader = owner.getClassLoader();
    }

    private ResourceBundle getBundle() {
        return ResourceBundle.getBundle(bundleName, ClientLocale.getThreadLocale(), loader);
    }

    /**
     * @return the message of the key, formatted with the arguments
     */
    public String getMsg(String key, Object... args) {
        return new MessageFormat(getBundle().getString(key), ClientLocale.getThreadLocale()).format(args);
    }

    /**
     * @return all messages by key, not formatted
     */
    public Map<String, String> getMessages() {
        ResourceBundle bundle = getBundle();
        Map<String, String> messages = new TreeMap<>();
        bundle.keySet().forEach(key -> messages.put(key, bundle.getString(key)));
        return messages;
    }
}
