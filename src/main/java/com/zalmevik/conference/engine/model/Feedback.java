/*
 * A feedback category parsed from JSON: name, tag strings in list, and a type (all, first,
 * second). It lazily builds selectable tags from list. getFeedbackIssuesByType picks a category by
 * type from the caller's list and otherwise falls back to defaults read once from the asset
 * feedbacks.json into a static list.
 */
package com.zalmevik.conference.engine.model;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class Feedback {
    public static final int TYPE_ALL = 0;
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;

    private String name;

    private String[] list;
    /**
     * Marked transient and rebuilt from list on demand rather than held as data.
     */
    private transient List<Feedback.FeedbackTag> tags = new ArrayList<>();

    private int type;

    public String getSelectedTags() {
        // Joins selected tag names, each followed by ";". Selected A and B give "A;B;", and no
        // selection gives "".
        StringBuilder builder = new StringBuilder();
        for (Feedback.FeedbackTag tag : getTags()) {
            if (tag.isSelected()) {
                builder.append(tag.getName()).append(";");
            }
        }
        return builder.toString();
    }

    public static Feedback getFeedbackIssuesByType(List<Feedback> feedbacks, int type) {
        if (feedbacks != null) {
            for (Feedback feedback : feedbacks) {
                if (feedback.getType() == type) {
                    return feedback;
                }
            }
        }

        // The defaults are loaded on first fallback and reused after that, and every fallback is
        // logged at error level.
        if (DEFAULT_FEEDBACKS == null) {
            DEFAULT_FEEDBACKS = JsonUtil.fromJsonArray(BaseUtil.getAssetFile("feedbacks.json"), Feedback[].class);
        }

        LogUtil.e("Feedback", "getFeedbackIssuesByType, get default");
        for (Feedback feedback : DEFAULT_FEEDBACKS) {
            if (feedback.getType() == type) {
                return feedback;
            }
        }
        return null;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getList() {
        return list;
    }

    public void setList(String[] list) {
        this.list = list;
    }

    public List<FeedbackTag> getTags() {
        // Tags are built only while empty, so a later setList does not change tags that have
        // already been built.
        if (tags.isEmpty() && list != null) {
            for (String s : list) {
                tags.add(new FeedbackTag(s, false));
            }
        }
        return tags;
    }

    /**
     * Builds the tags first if needed, then clears every selection.
     */
    public void initTags() {
        for (Feedback.FeedbackTag tag : getTags()) {
            tag.setSelected(false);
        }
    }

    public static class FeedbackTag {
        private String name;
        private boolean selected;

        public FeedbackTag(String name, boolean selected) {
            this.name = name;
            this.selected = selected;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    private static List<Feedback> DEFAULT_FEEDBACKS;
}
