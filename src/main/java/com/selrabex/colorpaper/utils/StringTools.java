/*
 * Static helpers for checking and formatting strings. They cover input checks (phone number,
 * email, blank, ID-card length, number parsing, web prefix), a width measure that counts Chinese
 * characters as full and others as half, thousands grouping and money formatting, random digit
 * codes and IDs, and HTML tag stripping. isIdCard, isIntStr and isFloatStr all use isNull as their
 * first filter.
 */
package com.selrabex.colorpaper.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringTools {

    private final static String REGEX_HTML_TAG = "<(\\S*?)[^>]*>.*?|<.*? />";

    public static boolean isMobile(String mobiles) {

        // Exactly 11 digits: a 1, then one of 3, 4, 5, 7, 8 or 9, then nine more. "13812345678"
        // matches and "12812345678" does not; null input throws.
        Pattern p = Pattern.compile("^1[345789]\\d{9}$");

        Matcher m = p.matcher(mobiles);

        return m.matches();
    }

    public static boolean isEmail(String str) {
        // Checks only for an '@' anywhere in the string; null throws.
        return str.contains("@");
    }

    public static boolean isNull(String str) {
        // Whitespace-only text and the exact lowercase text "null" both count as null; "NULL" does
        // not, unlike in isEmpty.
        return str == null || str.trim().length() == 0 || str.equals("null");
    }

    /**
     * 获得字符长度，一个汉子=1个长度，1个其他字符=0.5个长度
     */
    public static double getLength(String str){
        double valueLength = 0;
        String chinese = "[\u4e00-\u9fa5]";
        for (int i = 0; i < str.length(); i++) {
            String temp = str.substring(i, i + 1);
            if (temp.matches(chinese)) {
                valueLength += 1;
            } else {
                valueLength += 0.5;
            }
        }
        // Example: "ab中" gives 0.5 + 0.5 + 1 = 2, and "abc" gives 1.5, rounded up to 2.
        return Math.ceil(valueLength);
    }

    public static String toDivision(String number){
        DecimalFormat decimalFormat=new DecimalFormat(",###,###");
        // Groups by thousands with no fraction digits, so "1234567" becomes "1,234,567";
        // non-numeric text throws NumberFormatException.
        return decimalFormat.format(new BigDecimal(number));
    }

    public static boolean isEmpty(String str) {
        if (null == str || "".equals(str) || "null".equalsIgnoreCase(str)) {
            return true;
        } else {
            int length = str.length();
            int chindex = 0;
            while (chindex < length) {
                char ch = str.charAt(chindex);
                // Only space, tab, CR and LF count as blank here, a narrower set than the trim
                // used by isNull.
                if (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n') {
                    ++chindex;
                } else {
                    return false;
                }
            }
            return true;
        }
    }

    public static boolean isIdCard(String idCard) {
        if(isNull(idCard)) {
            return false;
        }
        // Checks only the length, 15 or 18 characters; the characters themselves are not
        // validated.
        return idCard.length() == 18 || idCard.length() == 15;
    }

    public static boolean isIntStr(String str) {
        if (isNull(str)) {
            return false;
        }
        if (str.equals("null")) {
            return false;
        }
        try {
            // Values beyond int range, such as "2147483648", fail here and return false after the
            // stack trace is printed.
            Integer.parseInt(str);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isFloatStr(String str) {
        if (isNull(str)) {
            return false;
        }
        if (str.equalsIgnoreCase("null")) {
            return false;
        }
        try {
            Float.parseFloat(str);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isWebsite(String str) {
        // A case-sensitive prefix test; null throws.
        return str.startsWith("http://") || str.startsWith("https://");
    }

    public static String randomVerify(int verifyCount) {
        String verifyCode = "";
        for (int i = 0; i < verifyCount; i++) {
            // nextInt(9) yields 0 to 8, so each position holds one of those nine digits.
            verifyCode += String.valueOf(new Random().nextInt(9));
        }
        return verifyCode;
    }

    public static String getUUID(String pre){
        String uuid = String.valueOf(System.currentTimeMillis()) + randomVerify(6);
        // With a 13-digit millisecond time the joined string is 19 chars; dropping the first 5
        // leaves the last 8 time digits plus the 6 random ones.
        uuid = uuid.substring(5);
        return pre + uuid;
    }
    public static String moneyFormat(double money, int digits) {
        // Uses the default locale, so separators vary; with digits 2 in a US locale, 1234.5
        // becomes "1,234.50".
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMinimumFractionDigits(digits);
        format.setMaximumFractionDigits(digits);
        return format.format(money);
    }

    public static String formatCash(String sm, int digits) {
        if (sm == null || sm.length() < 1) {
            return "";
        }
        // Non-numeric text throws NumberFormatException.
        double m = Double.parseDouble(sm);
        NumberFormat format;
        // '#' fraction digits are optional, so with digits 2, 1234.5 prints as "1,234.5" and 1234
        // as "1,234"; moneyFormat pads the fraction instead.
        if (digits == 0) {
            format = new DecimalFormat("###,###");
        } else {
            StringBuffer buff = new StringBuffer();
            buff.append("###,###.");
            for (int i = 0; i < digits; i++) {
                buff.append("#");
            }
            format = new DecimalFormat(buff.toString());
        }
        return format.format(m);
    }

    /**
     * Follows the same pattern rules as the String overload, for a value that is already parsed.
     */
    public static String formatCash(double m, int digits) {
        NumberFormat format;
        if (digits == 0) {
            format = new DecimalFormat("###,###");
        } else {
            StringBuffer buff = new StringBuffer();
            buff.append("###,###.");
            for (int i = 0; i < digits; i++) {
                buff.append("#");
            }
            format = new DecimalFormat(buff.toString());
        }
        return format.format(m);
    }
    /**
     * 移除HTML标签（包括其内容）
     *
     * @param htmlStr
     *            待处理的字符串
     * @return 返回处理后的字符串
     */
    public static String removeHtmlTagWithContent(String htmlStr) {
        // The lazy .*? after a tag matches nothing, so only the tags are removed and the text
        // between them stays: "<b>hi</b> there" becomes "hithere" once whitespace is also
        // stripped.
        String content = htmlStr.replaceAll(REGEX_HTML_TAG, "");
        // 移除所有空白字符（空格、制表符、换行符等）
        content = content.replaceAll("\\s", "");
        return content;
    }
}
