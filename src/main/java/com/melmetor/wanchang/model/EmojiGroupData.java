/*
 * Builds a fresh group on every call, so each caller gets its own list.
 */
package com.melmetor.wanchang.model;

import java.util.ArrayList;
import java.util.List;

/** The app's one emoji group: emoji_1 .. emoji_16, each name also its drawable's name. */
public class EmojiGroupData {
    public static EmojiGroupEntity getData() {
        List<Emoji> emojis = new ArrayList<>();
        // i runs from 1 through 16 inclusive, so the list has 16 entries and no entry uses 0.
        for (int i = 1; i <= 16; i++) {
            Emoji emoji = new Emoji();
            emoji.setName("emoji_" + i);
            emojis.add(emoji);
        }
        EmojiGroupEntity group = new EmojiGroupEntity();
        group.setEmojis(emojis);
        return group;
    }
}
