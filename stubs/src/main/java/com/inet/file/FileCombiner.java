package com.inet.file;

import com.google.gson.Gson;
import com.inet.classloader.I18nMessages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the host server's file combiner, which serves several parts as one file.
 */
public class FileCombiner {

    /**
     * Data that is produced anew for each request of the file.
     */
    public interface RuntimeData {

        InputStream getDataStream();
    }

    /**
     * A file made of resources, runtime data and messages, served in the order they were added.
     */
    public static class CombinedFile {

        private final String contentType;
        private final List<RuntimeData> parts = new ArrayList<>();
        private final List<URL> urls = new ArrayList<>();

        public CombinedFile(String contentType, URL[] urls) {
            this.contentType = contentType;
            Arrays.stream(urls).forEach(this::add);
        }

        public void add(URL url) {
            urls.add(url);
            parts.add(() -> {
                try {
                    return url.openStream();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            });
        }

        public void addRuntimeData(RuntimeData data) {
            parts.add(data);
        }

        /**
         * Adds the messages as the JavaScript object <code>messages</code>, by key, for the
         * client's locale.
         */
        public void addMessages(I18nMessages messages) {
            parts.add(() -> new ByteArrayInputStream(("var messages = " + new Gson().toJson(messages.getMessages()) + ";\n")
                    .getBytes(StandardCharsets.UTF_8)));
        }

        public String getContentType() {
            return contentType;
        }

        /**
         * @return the resources added by URL; null stands for one that was not found
         */
        public List<URL> getUrls() {
            return urls;
        }

        /**
         * @return the content of all parts, one after the other
         * @throws IOException if a part can't be read
         */
        public byte[] getContent() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (RuntimeData part : parts) {
                try (InputStream in = part.getDataStream()) {
                    in.transferTo(out);
                }
            }
            return out.toByteArray();
        }
    }
}
