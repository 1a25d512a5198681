/*
 * Normalizes and checks user-entered file names. A name is first trimmed with its runs of spaces
 * collapsed, then matched against a pattern for an .mp3 file name.
 */
package com.talnevo.videoextractor.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public StringUtils() {
    }

    /** Check if the string constrained MP3
     * */
    public static boolean checkFileAudioName(String name){
        // The first character may not be a dot or any of \ / : * ? " < > |, later ones may not be
        // those except the dot, and the name must end in .mp3 in any letter case; "  my  song.MP3
        // " becomes "my song.MP3" and matches.
        String FILE_AUDIO_NAME = "(((^[^.\\\\/:*?\"<>|])([^\\\\/:*?\"<>|]*))(\\.(?i)(mp3))$)";
        Pattern p = Pattern.compile(FILE_AUDIO_NAME);
        Matcher m = p.matcher(optimalString(name));
        return  m.matches();
    }

    /** Trim the string and collapse repeated spaces into one
     * */
    public static String optimalString(String mText) {
        mText = mText.trim();
        // Splitting on single spaces leaves empty strings between repeated spaces, which the check
        // below drops; "a  b" splits to "a", "", "b" and comes out as "a b". Tabs stay inside
        // tokens.
        String[] text = mText.split(" ");
        StringBuilder s = new StringBuilder("");
        for (String a : text) {
            if (!a.trim().isEmpty()) {
                s.append(a);
                s.append(" ");
            }
        }
        mText = s.toString();
        // Removes the space appended after the last token; blank input returns "".
        mText = mText.trim();
        return mText;
    }

}
