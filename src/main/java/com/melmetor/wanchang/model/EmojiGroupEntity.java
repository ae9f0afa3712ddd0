/*
 * Wraps a list of emojis; the list stays null until setEmojis is called.
 */
package com.melmetor.wanchang.model;

import java.util.List;

public class EmojiGroupEntity {
    private List<Emoji> emojis;

    public List<Emoji> getEmojis() { return emojis; }
    public void setEmojis(List<Emoji> emojis) { this.emojis = emojis; }
}
