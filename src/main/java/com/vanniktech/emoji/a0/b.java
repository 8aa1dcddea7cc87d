/*
 * Callback contract whose single method receives an EmojiImageView and an Emoji.
 */
package com.vanniktech.emoji.a0;

import com.vanniktech.emoji.EmojiImageView;

public interface b {
  void a(EmojiImageView view, com.vanniktech.emoji.emoji.Emoji emoji);
}
