/*
 * Standalone main that checks whether a sample path fully matches the /fast/api or /fast/doc
 * pattern; for /fast/doc/sav it prints true.
 */
package com.torsarex.base.fastService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Test {
    public static void main(String[] arr) throws NoSuchFieldException {
        String regex = "/fast/(api|doc)/.*";
        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher("/fast/doc/sav");
        System.out.println(matcher.matches());
    }
}
