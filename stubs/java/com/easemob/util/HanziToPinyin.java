/* Stand-in for the Easemob chat UI's HanziToPinyin (com.easemob.util), written for this project: the pinyin of a
 * Chinese character comes from pinyin4j. */
package com.easemob.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

public class HanziToPinyin {

    private static final HanziToPinyin INSTANCE = new HanziToPinyin();

    /** One character: its text and its pinyin without tone (other characters stay as they are). */
    public static class Token {
        public String source;
        public String target;
    }

    public static HanziToPinyin getInstance() {
        return INSTANCE;
    }

    public ArrayList<Token> get(String input) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        ArrayList<Token> tokens = new ArrayList<Token>();
        // One token per character here. The chat UI's version joins runs of Latin letters.
        for (char c : input.toCharArray()) {
            Token token = new Token();
            token.source = String.valueOf(c);
            token.target = token.source;
            try {
                String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
                if (pinyin != null && pinyin.length > 0) {
                    token.target = pinyin[0];
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // 按原字符
            }
            tokens.add(token);
        }
        return tokens;
    }
}
