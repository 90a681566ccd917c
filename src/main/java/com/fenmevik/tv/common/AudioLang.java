package com.fenmevik.tv.common;

/**
 * The languages of audio and subtitle tracks, by the index the TV services use: ISO 639-2 codes.
 */
public class AudioLang {
    private static final String[] LABELS = {
            "und", "eng", "chi", "zho", "fre", "ger", "spa", "ita", "por", "rus", "jpn", "kor", "ara",
            "tha", "vie", "ind", "msa", "tur", "pol", "nld", "swe", "nor", "dan", "fin", "ces", "hun",
            "gre", "heb", "hin", "per"
    };

    /**
     * @return the label of the index, null for an unknown index
     */
    public static String getAudioLangLabel(int index) {
        return index >= 0 && index < LABELS.length ? LABELS[index] : null;
    }

    /**
     * @return the index of the label, -1 for an unknown label
     */
    public static int getAudioLangIndex(String label) {
        for (int i = 0; i < LABELS.length; i++) {
            if (LABELS[i].equalsIgnoreCase(label)) {
                return i;
            }
        }
        return -1;
    }
}
