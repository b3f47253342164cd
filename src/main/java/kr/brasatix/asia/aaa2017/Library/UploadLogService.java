package kr.brasatix.asia.aaa2017.Library;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import kr.brasatix.asia.aaa2017.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService handles each intent on its own worker thread, one at a time, so the blocking HTTP
 * call below never runs on the UI thread.
 */
public class UploadLogService extends IntentService {


    public UploadLogService() {
        super("UploadLogService");
    }


    public static final String INTEXT_EXTRA_URL         = "url";
    public static final String INTEXT_EXTRA_INPUT_JSON  = "inputJson";
    public static final String INTEXT_EXTRA_RESULT      = "result";
    public static final String INTEXT_EXTRA_OUTPUT      = "output";

    @Override
    protected void onHandleIntent(Intent intent) {

        // 여기서는 인텐트의 문자열 부분만을 추출 => 웹 연결등 시간이 걸리는 작업들
        if (intent != null) {
            final String url = intent.getStringExtra(INTEXT_EXTRA_URL);
            final String inputJson = intent.getStringExtra(INTEXT_EXTRA_INPUT_JSON);
            // A missing result extra becomes 0 and is sent as the string "0" in "status".
            final int result = intent.getIntExtra(INTEXT_EXTRA_RESULT, 0);
            final String output = intent.getStringExtra(INTEXT_EXTRA_OUTPUT);
            HttpURLConnection conn = null;

            try {
                SharedPreferences pref = getBaseContext().getSharedPreferences(getBaseContext().getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);
                String accessToken = pref.getString(getBaseContext().getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");
                String userCode = pref.getString(getBaseContext().getString(R.string.SHARED_PREFERENCES_SETTING_USER_CODE), "");

                String language = Language.getLanguage(getBaseContext()).toUpperCase();
                if (language.equals("KO") || language.equals("KO_KR")) {
                    // 한글 => ..pass..
                } else if (language.toUpperCase().contains("ZH")) {
                    // 중국어 계열
                } else {
                    // 기타 Eng
                }

                // A missing or malformed inputJson throws here; the catch below swallows it and
                // nothing is posted.
                JSONObject jsonInput = new JSONObject(inputJson);
                // These overwrite any "url" or "UserCode" keys already present in inputJson.
                jsonInput.put("url", url);
                jsonInput.put("UserCode", userCode);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("message", jsonInput);
                jsonObject.put("status", Integer.toString(result));
                // A null output removes the "str1" mapping instead of storing null, so the key is
                // then absent from the body.
                jsonObject.put("str1", output);

                // URL 설정
                URL logUrl = new URL(getBaseContext().getString(R.string.Function_log));

                // 서버 연결속성설정
                // conn is declared outside the try so the finally block can disconnect even if
                // writing fails.
                conn = (HttpURLConnection) logUrl.openConnection();
                // 웹으로 보낼 데이터 (json)
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // 5000 * 3 = 15 000 ms for both connect and read.
                conn.setConnectTimeout(5000 * 3);
                conn.setReadTimeout(5000 * 3);

                OutputStream outStr = conn.getOutputStream();
                OutputStreamWriter writer = new OutputStreamWriter(outStr, "UTF-8");
                // Body looks like "message={...}&status=0&str1=...", with the nested message
                // object written as its JSON text, each value URL-encoded.
                writer.write(JSONObjectToGetVariable(jsonObject));
                writer.flush();
                writer.close();
                outStr.close();
                // Asking for the reply is what sends the POST.
                conn.getResponseCode();
                Log.d("nh", "uploadLog end");

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception e) {
                    }
                }
            }

        }
    }

    /**
     * Joins top-level keys as name=value pairs separated by '&', in names() order, each value
     * URL-encoded as UTF-8; {"a":1,"b":"x y"} gives "a=1&b=x+y". An empty object gives "". On an
     * exception the pairs built so far are returned.
     */
    private static String JSONObjectToGetVariable(JSONObject object) {
        String rtnString = "";
        try {
            for (int i = 0 ; i < object.length() ; i++) {
                rtnString += object.names().get(i).toString() + "=" + URLEncoder.encode(object.getString(object.names().get(i).toString()), "UTF-8");
                if (i < object.length() - 1) rtnString += "&";
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return rtnString;
    }
}
