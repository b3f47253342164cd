package kr.brasatix.asia.aaa2017.Setting;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import kr.brasatix.asia.aaa2017.R;
import stub.server.StubServer;

import static kr.brasatix.asia.aaa2017.TestSupport.prefs;

/** Users on the stand-in and a login kept the way ActivityLogin keeps it. */
final class AccountTestSupport {

    private AccountTestSupport() {
    }

    /** A new e-mail user ("normal") on the stand-in whose token is "token-" + mail. */
    static JsonObject user(String mail, String isPhoneAuth) throws Exception {
        // UserCode is "U" plus the hash's remainder by 10000; the remainder lies in -9999..9999,
        // so Math.abs cannot overflow and the code has one to four digits, and two mails can share
        // one. Phone fields are filled only when isPhoneAuth is "Y"; any other value leaves them
        // empty.
        JsonObject user = StubServer.object("Mail", mail, "Password", "123456", "UserCode", "U" + Math.abs(mail.hashCode() % 10000),
                "Point", 300, "CountryType", "ko", "PhoneNumber", "Y".equals(isPhoneAuth) ? "1055501234" : "",
                "PhoneNumberCountry", "Y".equals(isPhoneAuth) ? "82" : "", "IsPhoneAuth", isPhoneAuth,
                "ExternalType", "normal", "ExternalID", "", "Role", "user");
        JsonArray tokens = new JsonArray();
        tokens.add("token-" + mail);
        user.add("Tokens", tokens);
        // The JsonObject itself goes into the server's users, so changes the server makes to it
        // show in the returned user.
        StubServer.start().array("users").add(user);
        return user;
    }

    /** Stores the token and the user's data under the keys ActivityLogin writes after an e-mail login. */
    static void login(JsonObject user) {
        Context context = RuntimeEnvironment.getApplication();
        // commit stores everything before returning; Point, a number, is stored as the string
        // "300", and the login kind is the first entry of array_login_info.
        prefs().edit()
                .putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), user.getAsJsonArray("Tokens").get(0).getAsString())
                .putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_USER_POINT), user.get("Point").getAsString())
                .putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), user.get("UserCode").getAsString())
                .putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER), user.get("PhoneNumber").getAsString())
                .putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_IS_PHONE_NUMBER_AUTH), user.get("IsPhoneAuth").getAsString())
                .putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_LOGIN_INFO), context.getResources().getStringArray(R.array.array_login_info)[0])
                .putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_USER_EMAIL_ADDRESS), user.get("Mail").getAsString())
                .putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_EXTERNAL_TYPE), user.get("ExternalType").getAsString())
                .putString(context.getString(R.string.SHARED_PREFERENCES_SETTING_PHONE_NUMBER_COUNTRY), user.get("PhoneNumberCountry").getAsString())
                .commit();
    }
}
