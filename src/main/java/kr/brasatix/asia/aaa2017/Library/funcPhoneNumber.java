/*
 * Works out a region and a phone number. It reads a two-letter region code from the SIM or the
 * network, finds that region's entry in the country-code string array so it can be selected in a
 * Spinner, and parses typed numbers with libphonenumber. setPhoneNumber must be called before the
 * _SetAfter getters, which only return the fields it fills. Before that call, or after a number
 * that fails to parse or is not possible, they give null and false.
 */
package kr.brasatix.asia.aaa2017.Library;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import kr.brasatix.asia.aaa2017.R;

public class funcPhoneNumber {

    public funcPhoneNumber(Context context) {
        this.context = context;
    }

    private Context context = null;
    private String cCountryNumber = null;
    private String cCountryCode = null;
    private boolean cIsPossible = false;
    private String cPhoneNumber = null;
    /**
     * Region used when neither the SIM nor the network gives one, when a code has no spinner
     * entry, and when parsing numbers written without a leading +.
     */
    private String DEFAULT_COUNTRY_CODE = "TW";

    /**
     * Tries the SIM's ISO country first, then the network's, and uppercases the result, so "kr"
     * becomes "KR". A null or empty value moves on to the next source, and any exception returns
     * the default.
     */
    public String getCountryCodeByTelephonyManager() {
        String returnCode = DEFAULT_COUNTRY_CODE;
        try {
            // Android 기기 USIM 국가 정보 획득 //
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager.getSimCountryIso() != null && telephonyManager.getSimCountryIso().equals("") == false) {
                returnCode = telephonyManager.getSimCountryIso().toUpperCase();
                Log.d("nh", "USIM Country Code : " + returnCode);
            }
            else {
                // USIM이 인식되지 않음 => 비행기모드 ...

                // Network를 통한 Country 정보 획득 //
                if (telephonyManager.getNetworkCountryIso() != null && telephonyManager.getNetworkCountryIso().equals("") == false) {
                    returnCode = telephonyManager.getNetworkCountryIso().toUpperCase();
                    Log.d("nh", "Network Country Code : " + returnCode);
                }
                else {
                    // 위치 정보 값이 없다면 기본 값 그대로 return //
                    Log.d("nh", "Default Country Code : " + returnCode);
                }
            }
        } catch (Exception e) { returnCode = DEFAULT_COUNTRY_CODE; }
        return returnCode;
    }
    // Spinner의 값에서 국가 번호만 구하기
    public int getCountryNumberOnSpinner(Spinner spinner) {
        String splitStr = (String)spinner.getSelectedItem();
        // Keeps only the digits of the selected item's text, so an item "Korea (+82)" gives 82. An
        // item with no digits makes parseInt throw NumberFormatException.
        String resultNumber = splitStr.replaceAll("[^0-9]+", "");
        return Integer.parseInt(resultNumber);
    }
    // 국가 코드 값을 Spinner에서 검색 및 적용(countryCode Parameter 입력필요)
    public int selectOnSpinner(Spinner spinner, String countryCode) {
        int codeIndex = getCountryCodeIndex(countryCode);
        // Both -1 (no array entry) and -2 (no such string resource) fall through to a retry with
        // the default region.
        if (codeIndex >= 0) {
            spinner.setSelection(codeIndex);
            return codeIndex;
        }
        else {
            Log.d("nh", "없는 국가코드 입니다." + countryCode);
            return selectOnSpinner(spinner, DEFAULT_COUNTRY_CODE);
        }
    }
    // 국가 코드 값을 Array 배열 검색(countryCode Parameter 입력 필요)
    public int getCountryCodeIndex(String countryCode) {
        String[] arrayString = context.getResources().getStringArray(R.array.arrays_country_code);

        String strCode = null;
        try {
            // getIdentifier returns 0 when no country_code_<code> resource exists; getString then
            // throws and the method returns -2.
            strCode = context.getString(
                    context.getResources().getIdentifier("@string/" + "country_code_" + countryCode, "string", context.getPackageName())
            );
        } catch (Exception e) { return -2; }

        for (int i = 0; i < arrayString.length; i++) {
            // This is a substring match, so the first array entry that contains the resource text
            // wins.
            if (arrayString[i].indexOf(strCode) >= 0) {
                return i;
            }
        }
        return -1;
    }
    // 문자열 전화번호 데이터 설정... 설정후 getAssess 메소드들을 이용해 값을 받아 올 수 있습니다.
    public void setPhoneNumber(String phoneNumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        // All results are cleared first, so a failed parse never leaves values from an earlier
        // number.
        cIsPossible = false;
        Phonenumber.PhoneNumber number = null;
        cCountryNumber = null;
        cCountryCode = null;
        cPhoneNumber = null;

        try {
            // Numbers without a leading + are read as national numbers of the default region.
            // isPossibleNumber only checks that the length is plausible for the parsed calling
            // code.
            number = phoneUtil.parse(phoneNumber, DEFAULT_COUNTRY_CODE);
            cIsPossible = phoneUtil.isPossibleNumber(number);
        } catch (NumberParseException e) { e.printStackTrace(); }

        if (cIsPossible == true) {
            // 정상적인 전화번호 이며 일반 문자열에서 세자리(edittext->Int형) + 이후의 번호만 추출
            cPhoneNumber = String.valueOf(number.getNationalNumber());
            cCountryNumber = String.valueOf(number.getCountryCode());
            try {
                // Takes the first region listed for the calling code. If the list is empty, get(0)
                // throws and the code becomes "Unknown".
                cCountryCode = phoneUtil.getRegionCodesForCountryCode(Integer.parseInt(cCountryNumber)).get(0);
            } catch (Exception e) {
                cCountryCode = "Unknown";
            }
        }
    }
    public boolean isPossible_SetAfter() { return cIsPossible; }
    public String getPhoneNumber_SetAfter() {
        return cPhoneNumber;
    }
    public String getPhoneNumber_with_CountryNumber_SetAfter() {
        // Digits only, with no plus sign: calling code 82 and national number 1012345678 give
        // "821012345678". Before a successful parse both parts are null and the result is
        // "nullnull".
        return cCountryNumber + cPhoneNumber;
    }
    public String getCountryNumber_SetAfter() {
        return cCountryNumber;
    }
    public String getCountryCode_SetAfter() {
        return cCountryCode;
    }
}
