/*
 * Returns the language code of the locale in the app resources' current configuration, for example
 * ko.
 */
package kr.brasatix.asia.aaa2017.Library;

import android.content.Context;

public class Language{
    public static String getLanguage(Context mContext) {
        return mContext.getResources().getConfiguration().locale.getLanguage();
    }
}
