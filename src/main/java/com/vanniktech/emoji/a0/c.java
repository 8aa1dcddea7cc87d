/*
 * Second callback contract, with the same method shape as interface b.
 */
package com.vanniktech.emoji.a0;

import com.vanniktech.emoji.EmojiImageView;

public interface c {
    void a(EmojiImageView view, com.vanniktech.emoji.emoji.Emoji emoji);
}
