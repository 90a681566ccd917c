/*
 * Precomputes, for one name, its lowercased text, an initial-letter index of its Chinese
 * characters and its full pinyin, so that searchHit can match a query against any of the three.
 */
package com.zalmevik.conference.util;

import android.text.TextUtils;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.ArrayList;

public class PinyinIndex {
    private final String name;
    private String index;   //拼音首字母索引,全小写
    private String pinyin;  //拼音,全小写
    /**
     * Holds the start offset in pinyin of each character's pinyin, one entry per character of
     * name; searchHit accepts a full-pinyin match only if it begins at one of these offsets.
     */
    private ArrayList<Integer> pinyinSeg = new ArrayList<>();

    public PinyinIndex(String name) {
        // A null name becomes "", so the fields below are never built from null.
        this.name = name == null ? "" : name.toLowerCase();
        updateNameIndex();
    }

    //更新索引和拼音
    private void updateNameIndex() {
        // An empty name leaves index and pinyin null, and because searchHit tests them with
        // TextUtils.isEmpty, every search then returns false.
        if (TextUtils.isEmpty(name)) {
            return;
        }

        pinyinSeg.clear();
        StringBuilder index = new StringBuilder();
        StringBuilder pinyin = new StringBuilder();

        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);

            String pinyinStr = Pinyin.toPinyin(c);
            // Only Chinese characters add an initial, but each character's toPinyin output is
            // appended to the full pinyin.
            if (Pinyin.isChinese(c)) {
                index.append(pinyinStr.charAt(0));
            }
            pinyinSeg.add(pinyin.length());
            pinyin.append(pinyinStr);
        }

        this.index = index.toString().toLowerCase();
        this.pinyin = pinyin.toString().toLowerCase();
    }

    /**
     * 通过名字、拼音、拼音索引搜索
     *
     * @param string 需要搜索的字符串，不区分大小写
     * @return 是否搜索命中
     */
    public boolean searchHit(String string) {
        if (TextUtils.isEmpty(string)) {
            return false;
        }

        // The name is stored lowercased, so lowering the query makes all three checks
        // case-insensitive. For full pinyin only the first occurrence counts, and it must start at
        // a character's offset: for 张三 (zhangsan, offsets 0 and 5) "san" hits at 5 and "ang"
        // misses at 2. An absent query gives -1, which is never an offset.
        String searchString = string.toLowerCase();

        //名字搜索
        if (!TextUtils.isEmpty(name) && name.contains(searchString)) {
            return true;
        }

        //拼音首字母搜索
        if (!TextUtils.isEmpty(index) && index.contains(searchString)) {
            return true;
        }

        //全拼搜索
        return !TextUtils.isEmpty(pinyin) && pinyinSeg.contains(pinyin.indexOf(searchString));
    }
}
