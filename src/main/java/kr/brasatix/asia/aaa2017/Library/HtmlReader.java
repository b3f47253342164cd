/*
 * Sends HTTPS requests through HttpsURLConnection and returns the response body as a string, with
 * one static method per verb and payload style. Each method opens the connection, turns the
 * timeout from seconds into milliseconds and sets its headers. Where there is a body, it writes
 * the form body next. It then reads the status code, and openResponseStream picks the success or
 * error stream for the line-by-line read. The JSON-named methods pass the joined body through
 * StringToJSON, which wraps it with the status code. uploadLog is called by the two JSON GET
 * methods and both POST methods. Parameters, where a method takes them, come from a JSONObject
 * flattened by JSONObjectToGetVariable into key=value pairs.
 */
package kr.brasatix.asia.aaa2017.Library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import kr.brasatix.asia.aaa2017.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HtmlReader {
    /**
     * Timeout in seconds; the request methods multiply by 1000, so 15 becomes 15000 ms for both
     * connect and read.
     */
    public static final int HTML_READER_DEFAULT_TIME_OUT = 15;
    /**
     * Zero stays zero after the multiplication, and HttpURLConnection treats a zero timeout as
     * waiting without limit.
     */
    public static final int HTML_READER_NO_TIME_OUT = 0;

    /**
     * Bare GET with no extra headers: the body comes back exactly as read, without JSON wrapping
     * or log upload.
     */
    public static String HttpByGetNetwork(Context cContext, URL oURL, int iTimeOut) throws Exception
    {
        HttpsURLConnection http = null;
        String result = null;
        http = (HttpsURLConnection) oURL.openConnection();

        iTimeOut = iTimeOut * 1000;

        http.setConnectTimeout(iTimeOut);
        http.setReadTimeout(iTimeOut);
        http.setRequestMethod("GET");

        // getResponseCode sends the request and waits for the status line; a connection failure or
        // timeout throws here and leaves the method.
        int responseCode = http.getResponseCode();

        BufferedReader reader = new BufferedReader(new InputStreamReader(openResponseStream(http, responseCode)));


        StringBuffer strBuffer = new StringBuffer();
        String tempStr = null;

        // readLine strips line terminators, so the lines of a multi-line body are joined with
        // nothing between them.
        while ((tempStr = reader.readLine()) != null) {
            strBuffer.append(tempStr);
        }

        reader.close();
        http.disconnect();

        result = strBuffer.toString();

        return result;
    }

    /**
     * GET whose parameters go into the URL as a query string; a stored access token is sent
     * unchanged as the Authorization header.
     */
    public static String HttpByGetNetworkJSON(Context cContext, String strURL, int iTimeOut, JSONObject oInputJson) throws Exception
    {
        HttpsURLConnection http = null;
        String result = null;

        // The token is read from the app's private settings preferences; a missing token reads as
        // the empty default, and the check below then skips the Authorization header.
        SharedPreferences shared = cContext.getSharedPreferences(cContext.getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE);
        String STR_AccessToken = shared.getString(cContext.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");

        Log.d("HtmlReader" , "InputJson : " + oInputJson.toString());

        // For {"id":"7"} this builds strURL + "?id=7"; an empty object leaves a trailing "?".
        URL oURL = new URL(strURL+"?"+JSONObjectToGetVariable(oInputJson));

        http = (HttpsURLConnection) oURL.openConnection();

        iTimeOut = iTimeOut * 1000;

        http.setConnectTimeout(iTimeOut);
        http.setReadTimeout(iTimeOut);

        http.setRequestMethod("GET");
        http.setRequestProperty("package" ,cContext.getPackageName() );
        if (!"".equals(STR_AccessToken)) {
            http.setRequestProperty("Authorization", STR_AccessToken);
        }
        // Default locale string lowercased, so ko_KR becomes ko_kr; the underscore form is kept as
        // Locale.toString gives it.
        http.setRequestProperty("Accept-Language",Locale.getDefault().toString().toLowerCase());

        int responseCode = http.getResponseCode();

        BufferedReader reader = new BufferedReader(new InputStreamReader(openResponseStream(http, responseCode)));


        StringBuffer strBuffer = new StringBuffer();
        String tempStr = null;

        while ((tempStr = reader.readLine()) != null) {
            strBuffer.append(tempStr);
        }

        reader.close();
        http.disconnect();

        // StringToJSON needs the status code both for the wrapper and to turn a 204 into an empty
        // Data array.
        result = StringToJSON(strBuffer.toString() , responseCode);

        // Logs the raw body, not the wrapped one, and only after the connection has been closed.
        uploadLog(cContext,strURL,oInputJson,responseCode,strBuffer.toString());

        return result;

    }

    /**
     * Same as HttpByGetNetworkJSON, but the token comes from the caller and is sent with a "Bearer
     * " prefix instead of being read from preferences.
     */
    public static String HttpByGetNetworkTokenToJSON(Context cContext, String strURL, int iTimeOut, JSONObject oInputJson, String strAccessToken) throws Exception
    {
        HttpsURLConnection http = null;
        String result = null;


        URL oURL = new URL(strURL+"?"+JSONObjectToGetVariable(oInputJson));

        http = (HttpsURLConnection) oURL.openConnection();

        iTimeOut = iTimeOut * 1000;

        http.setConnectTimeout(iTimeOut);
        http.setReadTimeout(iTimeOut);

        http.setRequestMethod("GET");
        http.setRequestProperty("package" ,cContext.getPackageName() );
        http.setRequestProperty("Authorization", "Bearer "+strAccessToken);
        Log.d("HtmlReader" , "InputJson : " + oInputJson.toString());
        http.setRequestProperty("Accept-Language",Locale.getDefault().toString().toLowerCase());

        int responseCode = http.getResponseCode();

        BufferedReader reader = new BufferedReader(new InputStreamReader(openResponseStream(http, responseCode)));


        StringBuffer strBuffer = new StringBuffer();
        String tempStr = null;

        while ((tempStr = reader.readLine()) != null) {
            strBuffer.append(tempStr);
        }

        reader.close();
        http.disconnect();

        result = StringToJSON(strBuffer.toString() , responseCode);

        uploadLog(cContext,strURL,oInputJson,responseCode,strBuffer.toString());

        return result;

    }

    /**
     * Form-style POST with no package, token or language headers; the body is the same key=value
     * string a GET would put in the URL, and the response is returned raw.
     */
    public static String HttpByPostNetwork(Context cContext, URL oURL, int iTimeOut, JSONObject oInputJson) throws Exception
    {

        HttpsURLConnection http = null;
        String result = null;
        http = (HttpsURLConnection) oURL.openConnection();

        iTimeOut = iTimeOut * 1000;

        http.setConnectTimeout(iTimeOut);
        http.setReadTimeout(iTimeOut);

        Log.d("HtmlReader" , "InputJson : " + oInputJson.toString());
        http.setRequestMethod("POST");
        // setDoOutput must come before getOutputStream, or the connection will not hand out a body
        // stream.
        http.setDoOutput(true);

        // The body must be fully written and closed before getResponseCode, which commits the
        // request.
        OutputStream os = http.getOutputStream();
        OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");

        osw.write(JSONObjectToGetVariable(oInputJson));
        osw.flush();
        osw.close();

        os.close();

        int responseCode = http.getResponseCode();

        BufferedReader reader = new BufferedReader(new InputStreamReader(openResponseStream(http, responseCode)));


        StringBuffer strBuffer = new StringBuffer();
        String tempStr = null;

        while ((tempStr = reader.readLine()) != null) {
            strBuffer.append(tempStr);
        }

        reader.close();

        http.disconnect();

        result = strBuffer.toString();

        uploadLog(cContext,oURL.toString(),oInputJson,responseCode,strBuffer.toString());

        return result;
    }


    /**
     * POST with the same headers as HttpByGetNetworkJSON, sending the parameters as a form body
     * and returning the StringToJSON wrapper.
     */
    public static String HttpByPostNetworkJSON(Context cContext, URL oURL, int iTimeOut, JSONObject oInputJson) throws Exception
    {

        HttpsURLConnection http = null;
        String result = null;
        String STR_AccessToken = cContext.getSharedPreferences(cContext.getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE).getString(cContext.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");

        Log.d("HtmlReader" , "InputJson : " + oInputJson.toString());

        http = (HttpsURLConnection) oURL.openConnection();

        iTimeOut = iTimeOut * 1000;

        http.setConnectTimeout(iTimeOut);
        http.setReadTimeout(iTimeOut);

        http.setRequestMethod("POST");
        http.setDoInput(true);
        http.setDoOutput(true);
        http.setRequestProperty("package" ,cContext.getPackageName() );

        if (!"".equals(STR_AccessToken)) {
            http.setRequestProperty("Authorization", STR_AccessToken);
        }
        http.setRequestProperty("Accept-Language",Locale.getDefault().toString().toLowerCase());

        OutputStream os = http.getOutputStream();
        OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");

        osw.write(JSONObjectToGetVariable(oInputJson));
        osw.flush();
        osw.close();

        os.close();

        int responseCode = http.getResponseCode();

        BufferedReader reader = new BufferedReader(new InputStreamReader(openResponseStream(http, responseCode)));


        StringBuffer strBuffer = new StringBuffer();
        String tempStr = null;

        while ((tempStr = reader.readLine()) != null) {
            strBuffer.append(tempStr);
        }

        reader.close();

        http.disconnect();

        result = StringToJSON(strBuffer.toString() , responseCode);

        uploadLog(cContext,oURL.toString(),oInputJson,responseCode,strBuffer.toString());

        return result;

    }


    /**
     * PUT that mirrors HttpByPostNetworkJSON in headers and body, but returns without calling
     * uploadLog.
     */
    public static String HttpByPutNetworkJSON(Context cContext, URL oURL, int iTimeOut, JSONObject oInputJson) throws Exception
    {

        HttpsURLConnection http = null;
        String result = null;
        String STR_AccessToken = cContext.getSharedPreferences(cContext.getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE).getString(cContext.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");

        Log.d("HtmlReader" , "InputJson : " + oInputJson.toString());

        http = (HttpsURLConnection) oURL.openConnection();

        iTimeOut = iTimeOut * 1000;

        http.setConnectTimeout(iTimeOut);
        http.setReadTimeout(iTimeOut);

        http.setRequestMethod("PUT");
        http.setDoInput(true);
        http.setDoOutput(true);

        http.setRequestProperty("package" ,cContext.getPackageName() );

        if (!"".equals(STR_AccessToken)) {
            http.setRequestProperty("Authorization", STR_AccessToken);
        }
        http.setRequestProperty("Accept-Language",Locale.getDefault().toString().toLowerCase());

        OutputStream os = http.getOutputStream();
        OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");

        osw.write(JSONObjectToGetVariable(oInputJson));
        osw.flush();
        osw.close();

        os.close();

        int responseCode = http.getResponseCode();

        BufferedReader reader = new BufferedReader(new InputStreamReader(openResponseStream(http, responseCode)));


        StringBuffer strBuffer = new StringBuffer();
        String tempStr = null;

        while ((tempStr = reader.readLine()) != null) {
            strBuffer.append(tempStr);
        }

        reader.close();

        http.disconnect();

        result = StringToJSON(strBuffer.toString() , responseCode);

        return result;

    }


    /**
     * DELETE with no request body; the input JSON appears only in the debug log, and the result is
     * wrapped but not uploaded.
     */
    public static String HttpByDeleteNetworkJSON(Context cContext, URL oURL, int iTimeOut, JSONObject oInputJson) throws Exception
    {

        HttpsURLConnection http = null;
        String result = null;
        String STR_AccessToken = cContext.getSharedPreferences(cContext.getString(R.string.SHARED_PREFERENCES_SETTING), Context.MODE_PRIVATE).getString(cContext.getString(R.string.SHARED_PREFERENCES_SETTING_ACCESS_TOKEN), "");

        Log.d("HtmlReader" , "InputJson : " + oInputJson.toString());

        http = (HttpsURLConnection) oURL.openConnection();

        iTimeOut = iTimeOut * 1000;

        http.setConnectTimeout(iTimeOut);
        http.setReadTimeout(iTimeOut);

        http.setRequestMethod("DELETE");
        http.setDoInput(true);
        // A zero Content-Length matches the absent body.
        http.setRequestProperty("Content-Length", "0");
        http.setRequestProperty("package", cContext.getPackageName() );

        if (!"".equals(STR_AccessToken)) {
            http.setRequestProperty("Authorization", STR_AccessToken);
        }
        http.setRequestProperty("Accept-Language",Locale.getDefault().toString().toLowerCase());

        int responseCode = http.getResponseCode();

        BufferedReader reader = new BufferedReader(new InputStreamReader(openResponseStream(http, responseCode)));


        StringBuffer strBuffer = new StringBuffer();
        String tempStr = null;

        while ((tempStr = reader.readLine()) != null) {
            strBuffer.append(tempStr);
        }

        reader.close();

        http.disconnect();

        result = StringToJSON(strBuffer.toString() , responseCode);

        return result;

    }

    /**
     * Every 2xx is read from the input stream, because getInputStream throws for error statuses.
     * Any other code's body is read from the error stream, or is empty when it has none.
     * Decompression happens only when the header is exactly "gzip", compared case-sensitively.
     * Readers built on it have no charset given, so they use the platform default.
     */
    private static InputStream openResponseStream(HttpsURLConnection http, int responseCode) throws Exception
    {
        if( responseCode >= HttpsURLConnection.HTTP_OK && responseCode < HttpsURLConnection.HTTP_MULT_CHOICE )
        {
            if ("gzip".equals(http.getContentEncoding())) {
                return new GZIPInputStream(http.getInputStream());
            }
            return http.getInputStream();
        }
        InputStream errorStream = http.getErrorStream();
        if (errorStream == null) {
            // An empty stream lets the caller's readLine loop end at once, giving an empty body
            // string.
            return new ByteArrayInputStream(new byte[0]);
        }
        if ("gzip".equals(http.getContentEncoding())) {
            return new GZIPInputStream(errorStream);
        }
        return errorStream;
    }

    /**
     * Wraps a body as {"ResponseCode":code,"Data":parsed}, trying a JSON array first and a JSON
     * object second. Example: 200 with [1,2] gives {"ResponseCode":200,"Data":[1,2]}; 200 with
     * {"a":1} fails as an array and gives {"ResponseCode":200,"Data":{"a":1}}.
     */
    private static String StringToJSON(String strJsons, int responseCode) throws Exception
    {
        // A 204 is wrapped whatever its body; otherwise an empty body or the text null is returned
        // as it is, without the wrapper.
        if (responseCode == HttpsURLConnection.HTTP_NO_CONTENT || (!strJsons.equals("null") && strJsons != null && strJsons.length() > 0) )
        {
            try
            {
                JSONObject json = new JSONObject();
                json.put("ResponseCode", responseCode);
                if (responseCode == HttpsURLConnection.HTTP_NO_CONTENT)   {
                    // A 204 carries no body, so Data becomes an empty array.
                    strJsons = "[]";
                }
                json.put("Data", new JSONArray(strJsons));
                strJsons = json.toString();

            } catch (Exception e)
            {
                JSONObject json = new JSONObject();
                json.put("ResponseCode", responseCode);
                if (responseCode == HttpsURLConnection.HTTP_NO_CONTENT)   {
                    strJsons = "{}";
                }
                // If the body is neither an array nor an object, this constructor throws, and the
                // JSONException leaves the method to the caller.
                json.put("Data", new JSONObject(strJsons));
                strJsons = json.toString();

            }
        }

        return strJsons;
    }

    /**
     * Flattens a JSONObject into key=value pairs joined by &, in the order names() returns; keys
     * and values are appended without percent-encoding. Example: {"a":"1","b":"x"} gives a=1&b=x.
     */
    private static String JSONObjectToGetVariable(JSONObject jsonData)
    {
        StringBuilder result = new StringBuilder();
        for(int i=0;i<jsonData.length();i++)
        {
            try {
                // names() would be null for an empty object, but the loop body does not run then,
                // since length() is 0.
                result.append(jsonData.names().get(i).toString()).append("=").append(jsonData.getString(jsonData.names().get(i).toString()));
                if(i < jsonData.length()-1)
                {
                    result.append("&");
                }

            } catch (JSONException e) {
                // On a JSONException the pairs built so far are returned, which can end with a
                // dangling &.
                e.printStackTrace();
                return result.toString();
            }
        }

        return result.toString();
    }

    /**
     * Starts UploadLogService with the URL, the input JSON as text, the status code and the raw
     * body as intent extras; startService returns without waiting for the service's work.
     */
    public static void uploadLog(Context context , String url , JSONObject oInputJson ,int responseCode ,String  result)
    {
        context.startService(new Intent(context, UploadLogService.class).putExtra(UploadLogService.INTEXT_EXTRA_URL, url).putExtra(UploadLogService.INTEXT_EXTRA_INPUT_JSON, oInputJson.toString())
                .putExtra(UploadLogService.INTEXT_EXTRA_RESULT, responseCode).putExtra(UploadLogService.INTEXT_EXTRA_OUTPUT, result));
    }
}
