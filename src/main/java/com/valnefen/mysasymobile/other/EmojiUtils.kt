package com.valnefen.mysasymobile.other

/**
 * Removes emojis from text sent to the computation web service.
 */
class EmojiUtils {

    /**
     * Drops every code point of the emoji and pictograph blocks, together with the joiners,
     * variation selectors and skin tone modifiers that build emoji sequences. Other characters,
     * accented letters included, are kept.
     */
    fun removeEmojis(text: String): String {
        val builder = StringBuilder()
        var index = 0
        while (index < text.length) {
            // codePointAt joins a surrogate pair, so emojis above U+FFFF are tested as one code
            // point, and charCount then advances by 2. A lone surrogate is kept.
            val codePoint = text.codePointAt(index)
            if (!isEmoji(codePoint)) {
                builder.appendCodePoint(codePoint)
            }
            index += Character.charCount(codePoint)
        }
        return builder.toString()
    }

    private fun isEmoji(codePoint: Int): Boolean {
        // Whole blocks are dropped, so their non-emoji symbols go as well.
        return codePoint in 0x1F000..0x1FAFF ||   // mahjong to symbols and pictographs extended-A
                codePoint in 0x2600..0x27BF ||    // miscellaneous symbols, dingbats
                codePoint in 0x2B00..0x2BFF ||    // arrows and stars such as ⭐
                codePoint in 0xFE00..0xFE0F ||    // variation selectors
                codePoint in 0xE0020..0xE007F ||  // tag characters of flag sequences
                codePoint == 0x200D ||            // zero width joiner
                codePoint == 0x20E3               // combining keycap
    }
}
