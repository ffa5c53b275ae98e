/*
 * Builds count random nicknames, each a word of FIRST joined to a word of SECOND.
 */
package com.jalronia.download.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Nicknames for the invitation page's scrolling list.
 */
public class NicknameUtil {
    private static final String[] FIRST = {"快乐的", "安静的", "勇敢的", "可爱的", "淡定的", "阳光的", "机智的", "温柔的"};
    private static final String[] SECOND = {"小熊", "星星", "海豚", "橘子", "云朵", "白鸽", "松鼠", "月亮", "柠檬", "兔子"};

    public static List<String> generateNicknames(int count) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // randomInt includes both ends, so length - 1 keeps the index in range. Names may
            // repeat, and a count of zero or less gives an empty list.
            names.add(FIRST[RandomUtil.randomInt(0, FIRST.length - 1)] + SECOND[RandomUtil.randomInt(0, SECOND.length - 1)]);
        }
        return names;
    }
}
