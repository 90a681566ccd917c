/*
 * Holds one element of a translator's reply: a list of results, each giving the translated text
 * and its target language.
 */
package com.zalmevik.conference.entity;

import java.util.List;

/**
 * 翻译结果, one element of the translator's reply: [{"translations":[{"text":"..","to":"en"}]}].
 */
public class TransBean {
    private List<TranslationsBean> translations;

    public List<TranslationsBean> getTranslations() {
        return translations;
    }

    /**
     * Pairs one translated text with the language code it was translated into, such as "en".
     */
    public static class TranslationsBean {
        private String text;
        private String to;

        public String getText() {
            return text;
        }

        public String getTo() {
            return to;
        }
    }
}
