/*
 * Computes a Base64-encoded SHA-1 digest of the app's signing certificate, reading the package's
 * signatures from PackageManager and logging each hash at error level.
 */
package kr.brasatix.asia.aaa2017.Library;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CreateKeyInfo {

    /**
     * Hashes every signature in turn but keeps only the last, so with several signers the earlier
     * hashes appear only in the log. Returns null if the package lookup, the digest or anything
     * else fails, with each failure logged.
     */
    public static String printKeyHash(Activity context) {
        String key = null;
        try {
            String packageName = context.getApplicationContext().getPackageName();

            //Pakcage 명으로 Signature를 가져오는 과정
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            Log.e("Package Name=", context.getApplicationContext().getPackageName());

            for (Signature signature : packageInfo.signatures) {

                //가져온 Signature로 해쉬값을 만들어 내는 부분.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Flag 0 is Base64.DEFAULT.
                key = new String(Base64.encode(md.digest(), 0));

                //Log로 출력해 주는부분
                Log.e("Key Hash=", key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }

        return key;
    }
}
