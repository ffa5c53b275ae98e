/*
 * Holds string helpers for display and parsing. formatSpeed formats byte rates and formatDuration
 * formats durations in Chinese units. leftSubstring and rightSubstring take clamped substrings,
 * which decodeLayered in CryptoUtils uses. substringBetween takes text between markers, and
 * replaceLiteral replaces text without regex meaning.
 */
package com.jalronia.download.util;

public class StringUtils {
    /**
     * Thresholds are powers of 1024, with one decimal place, for example 1536 gives "1.5 K/s".
     * String.format follows the default locale, so the decimal separator can be a comma.
     */
    public static String formatSpeed(long bytesPerSecond) {
        String downloadSpeedString;
        if (bytesPerSecond >= 1024 * 1024 * 1024) {
            downloadSpeedString = String.format("%.1f GB/s",
                    (float) bytesPerSecond / (1024 * 1024 * 1024));
        } else if (bytesPerSecond >= 1024 * 1024) {
            downloadSpeedString = String.format("%.1f M/s",
                    (float) bytesPerSecond / (1024 * 1024));

            // Above 100 units the decimals are dropped, for example 204800 bytes/s is 200 K and
            // prints "200 K/s". The GB branch always keeps one decimal.
            if ((float) bytesPerSecond / (1024 * 1024) > 100) {
                downloadSpeedString = String.format("%.0f M/s",
                        (float) bytesPerSecond / (1024 * 1024));
            }
        } else if (bytesPerSecond >= 1024) {
            downloadSpeedString = String.format("%.1f K/s",
                    (float) bytesPerSecond / (1024));
            if ((float) bytesPerSecond / (1024) > 100) {
                downloadSpeedString = String.format("%.0f K/s",
                        (float) bytesPerSecond / (1024));
            }
        } else {
            // Values below 1024, including zero and negatives, print as whole bytes.
            downloadSpeedString = String.format("%d B/s", bytesPerSecond);
        }
        return downloadSpeedString;
    }
    /**
     * 字符串左取n个字符
     * @param text
     * @param number
     * @return
     */
    public static String leftSubstring(String text, int number) {
        String new_text = "";
        // An empty text or a count of zero or less gives ""; a count beyond the length returns the
        // whole text.
        if ("".equals(text) || number <= 0) {
            return new_text;
        } else if (number > text.length()) {
            new_text = text;
        } else {
            new_text = text.substring(0, number);
        }
        return new_text;
    }

    /**
     * 字符串右取n个字符
     * @param text
     * @param number
     * @return
     */
    public static String rightSubstring(String text, int number) {
        String new_text = "";
        if ("".equals(text) || number <= 0) {
            return new_text;
        } else if (number > text.length()) {
            new_text = text;
        } else {
            // Takes the last number characters, so ("abcdef", 2) gives "ef".
            new_text = text.substring(text.length() - number, text.length());
        }
        return new_text;
    }

    /**
     * 截取字符串中间得到所需的字符串
     * @param text
     * @param start
     * @param end
     * @return
     */
    public static String substringBetween(String text, String start, String end) {
        int i_start = 0, i_end;
        // A null, empty or unfound start means the text begins at index 0.
        if (start != null && !start.isEmpty()) {
            int index = text.indexOf(start);
            if (index > -1)
                i_start = index + start.length();
        }
        // The end marker is searched for only after the start, so ("a[b]c", "[", "]") gives "b". A
        // null, empty or unfound end runs to the end of the text.
        i_end = end == null ? -1 : text.indexOf(end, i_start);
        if (i_end < 0 || end == null || end.isEmpty())
            i_end = text.length();
        return text.substring(i_start, i_end);
    }
    public static String formatDuration(long milliSeconds) {
        // Splits the time into days, hours, minutes and seconds, with each step subtracting the
        // larger units.
        long days = milliSeconds / (1000 * 60 * 60 * 24);
        long hours = (milliSeconds - (days * 1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (milliSeconds - (days * 1000 * 60 * 60 * 24)
                - (hours * 1000 * 60 * 60)) / (1000 * 60);
        long seconds = (milliSeconds - (days * 1000 * 60 * 60 * 24)
                - (hours * 1000 * 60 * 60) - (minutes * 1000 * 60)) / 1000;
        int intervalCount = 0;
        StringBuilder s = new StringBuilder();
        if (days > 0) {
            s.append(days).append("天");
            intervalCount++;
        }
        if (hours > 0) {
            s.append(hours).append("小时");
            intervalCount++;
        }
        // At most two non-zero units are shown, the largest first. 90061000 ms is 1 day, 1 hour, 1
        // minute and 1 second, and prints "1天1小时". Anything under one second gives "".
        if (minutes > 0 && intervalCount < 2) {
            s.append(minutes).append("分");
            intervalCount++;
        }
        if (seconds > 0 && intervalCount < 2) {
            s.append(seconds).append("秒");
        }
        return s.toString();
    }

    public static String replaceLiteral(String sourceString, String findString, String newString) {
        if ("".equals(findString) || "".equals(sourceString)) {
            return "";
        } else {
            // \Q…\E makes the search text literal, so ("a.b.c", ".", "-") gives "a-b-c". The
            // replacement is still read with $ and \ meaning a group reference and an escape. An
            // empty source or an empty search text gives "".
            return sourceString.replaceAll("\\Q" + findString + "\\E", newString);
        }
    }
}
