/*
 * Runs one HTTP request off the UI thread and hands its response back through a listener.
 * onPreExecute shows a CustomProgress spinner. doInBackground then picks the HtmlReader call by
 * MethodType and stores either the response body or an error JSON. Finally onPostExecute stores
 * the result, hides the spinner and calls the listener with no arguments. The listener learns only
 * of completion, so it must read the body from getThreadData on this same instance. The request
 * URL is the base address joined directly to the function name, with no separator added.
 */
package kr.brasatix.asia.aaa2017.Library;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URL;
import java.util.ArrayList;

import kr.brasatix.asia.aaa2017.Interface.onAsyncExecuteListener;
import kr.brasatix.asia.aaa2017.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncThread extends AsyncTask<Void, Integer, String> {

    private JSONObject jsonInputValue = null;
    private JSONObject jsonInputFileValue = null;
    private String STR_OutputValue = null;
    private String STR_InputValue = null;
    private Context context = null;
    private CustomProgress progress = null;
    ArrayList<String> fileName = null;
    private String STR_Address = null;
    private String STR_Function = null;
    /**
     * Default for constructors that take no method, so those send POST.
     */
    private String MethodType = "POST";
    private String STR_Authorization = null;
    private onAsyncExecuteListener listener = null;

    /**
     * Uses the Service_Address string resource as the base address and POST as the method.
     */
    public AsyncThread(Context context, String functionName, String inputValue, onAsyncExecuteListener listener) {
        this.context = context;
        this.STR_InputValue = inputValue;
        this.listener = listener;
        progress = new CustomProgress(this.context);
        STR_Address = context.getString(R.string.Service_Address);
        STR_Function = functionName;
    }

    /**
     * The only constructor with a caller-chosen base address; the final URL is Address +
     * functionName.
     */
    public AsyncThread(Context context, String Address, String functionName, JSONObject jsonInputValue, onAsyncExecuteListener listener, String MethodType) {
        this.context = context;
        this.jsonInputValue = jsonInputValue;
        this.listener = listener;
        this.MethodType = MethodType;
        progress = new CustomProgress(this.context);
        STR_Address = Address;
        STR_Function = functionName;
    }

    public AsyncThread(Context context, String functionName, JSONObject jsonInputValue, onAsyncExecuteListener listener) {
        this.context = context;
        this.jsonInputValue = jsonInputValue;
        this.listener = listener;
        progress = new CustomProgress(this.context);
        STR_Address = context.getString(R.string.Service_Address);
        STR_Function = functionName;
    }

    public AsyncThread(Context context, String functionName, JSONObject jsonInputValue, onAsyncExecuteListener listener, String MethodType) {
        this.context = context;
        this.jsonInputValue = jsonInputValue;
        this.listener = listener;
        this.MethodType = MethodType;
        progress = new CustomProgress(this.context);
        STR_Address = context.getString(R.string.Service_Address);
        STR_Function = functionName;
    }

    public AsyncThread(Context context, String functionName, JSONObject jsonInputValue, onAsyncExecuteListener listener, String MethodType, int ii) {
        this.context = context;
        this.jsonInputValue = jsonInputValue;
        this.listener = listener;
        this.MethodType = MethodType;
        progress = new CustomProgress(this.context);
        STR_Address = context.getString(R.string.Service_Address);
        STR_Function = functionName;
    }

    /**
     * Sets the base address to an empty string, so functionName must be the whole URL. The token
     * is only sent when MethodType falls to the GET branch, through the token variant of the GET
     * call.
     */
    public AsyncThread(Context context, String functionName, JSONObject jsonInputValue, onAsyncExecuteListener listener, String MethodType, String Authorization) {
        this.context = context;
        this.jsonInputValue = jsonInputValue;
        this.listener = listener;
        this.MethodType = MethodType;
        this.STR_Authorization = Authorization;
        progress = new CustomProgress(this.context);
        STR_Address = "";
        STR_Function = functionName;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the spinner is up while the request is
        // in flight.
        progress.setStartProgress();
    }

    @Override
    protected String doInBackground(Void... params) {

        try {
            String result = "";
            // The match is case-sensitive. "post" or "GET" both fall through to the GET branch.
            // Every method uses the default timeout, 15 s.
            if (MethodType.equals("POST"))
                result = HtmlReader.HttpByPostNetworkJSON(context, new URL(STR_Address + STR_Function), HtmlReader.HTML_READER_DEFAULT_TIME_OUT, jsonInputValue);
            else if (MethodType.equals("PUT"))
                result = HtmlReader.HttpByPutNetworkJSON(context, new URL(STR_Address + STR_Function), HtmlReader.HTML_READER_DEFAULT_TIME_OUT, jsonInputValue);
            else if (MethodType.equals("DELETE"))
                result = HtmlReader.HttpByDeleteNetworkJSON(context, new URL(STR_Address + STR_Function), HtmlReader.HTML_READER_DEFAULT_TIME_OUT, jsonInputValue);
            else {
                if(STR_Authorization != null)
                    result = HtmlReader.HttpByGetNetworkTokenToJSON(context, STR_Address + STR_Function, HtmlReader.HTML_READER_DEFAULT_TIME_OUT, jsonInputValue, STR_Authorization);
                else
                    result = HtmlReader.HttpByGetNetworkJSON(context, STR_Address + STR_Function, HtmlReader.HTML_READER_DEFAULT_TIME_OUT, jsonInputValue);
            }

            // An empty body gives the error JSON here. A null body throws on result.length()
            // before the null check is reached, lands in the catch below and gives the same error
            // JSON, so the caller sees {"ResponseCode":-1} in both cases.
            if (result.length() >= 1 && result != null) {
                // 통신성공
                STR_OutputValue = result;
            } else {
                // 에러발생
                JSONObject errorValue = new JSONObject();
                errorValue.put("ResponseCode", -1);

                STR_OutputValue = errorValue.toString();
            }
        } catch (Exception e) {
            // Any failure, including a malformed URL or an exception thrown by HtmlReader, becomes
            // the same error object, so callers must check ResponseCode rather than expect an
            // exception.
            try {
                // 에러발생
                JSONObject errorValue = new JSONObject();
                errorValue.put("ResponseCode", -1);
                STR_OutputValue = errorValue.toString();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return STR_OutputValue;
    }

    @Override
    protected void onPostExecute(String result) {
        // Stores the result before hiding the spinner and notifying, so getThreadData already
        // returns it inside the listener callback; listener must not be null.
        setThreadData(result);
        progress.setEndProgress();
        listener.setOnAsyncExecuteListener();
    }

    public void setThreadData(String output) {
        STR_OutputValue = output;
    }

    /**
     * Returns null before the task finishes, then the response body or the error JSON.
     */
    public String getThreadData() {
        return STR_OutputValue;
    }
}
