/*
 * Wraps the app's SharedPreferences files with typed put, get, contains, remove and clear helpers,
 * all opened through the Application context. It also decrypts values stored as hex AES text.
 * Every write goes through getEditor and commit, so the value is on disk when the helper returns.
 * Reads fall back to false, -1 or null when the key is absent. Each decrypting helper builds a new
 * Preferences, whose constructor asks the native GenerateUnique for the IV and key bytes, then
 * passes the hex text to decryptBytes and turns the result into a String, returning null on any
 * failure.
 */
package com.melsazo.lyricalvideostatusmakerapp.Utils;

import android.app.Activity;
import android.content.SharedPreferences;

import com.melsazo.lyricalvideostatusmakerapp.Application;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Preferences {
    static char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * 0 is Context.MODE_PRIVATE, so every file is opened private to this app.
     */
    public static int PREF_MODE = 0;
    public static String KEY_HINT_PREF = "HINT_PREF";
    public static String KEY_IS_HINT = "IS_HINT";
    public static String KEY_FROM_MENU = "FROM_MENU";
    public static String KEY_TUTO_PREF = "TUTO_PREF";
    public static String KEY_TUTO_PREF1 = "TUTO_PREF1";
    public static String KEY_TUTO_PREF3 = "TUTO_PREF3";
    public static String KEY_TUTO_PREF4 = "TUTO_PREF4";
    public static String KEY_TUTO_PREF5 = "TUTO_PREF5";
    public static String KEY_TUTO_PREF6 = "TUTO_PREF6";
    public static String KEY_TUTO_PREF7 = "TUTO_PREF7";
    public static String KEY_MY_TEMPLATE = "MY_TEMPLATE";
    public static String KEY_FAVORITE = "FAVORITEE";
    public static String KEY_TEMP_SHARE = "TEMP_SHARE";
    public static String KEY_SHARE_WIN = "SHAREnWIN";
    public static String KEY_SHARE_G1 = "SHARE_G1";
    public static String KEY_SHARE_G2 = "SHARE_G2";
    public static String KEY_SHARE_G3 = "SHARE_G3";
    public static String KEY_IS_FCM = "IS_FCM";
    public static String KEY_RATE_US = "RATE_US";
    public static String KEY_IS_RATING = "israting";
    public static String KEY_COUNTING = "counting";
    public static String KEY_NOTIFICATION = "NOTIFICATION";
    public static String KEY_COUNT = "count";
    public static String KEY_CATEGORY = "CATEGORY";
    public static String KEY_LENGTH_CAT = "lengthCat";
    public static String KEY_CAT_ID = "catId";
    public static String KEY_CAT_NAME = "catName";
    public static String KEY_CAT_IMG = "catImg";
    public static String KEY_CAT_TOKEN = "catToken";
    public static String KEY_CAT_AUTH_TOKEN = "catAuthToken";
    public static String KEY_VERSION = "version";
    public static String KEY_TITLE = "title";
    public static String KEY_DESCR = "descr";
    public static String KEY_FCM_OK = "fcmyok";
    public static String KEY_IS_UNITY = "isUnity";
    public static String KEY_SHARE_VIDEO = "shareVideo";
    public static String KEY_V_MASK = "v_mask";
    public static String KEY_V_FRAME = "v_frame";
    public static String KEY_V_ALPHA = "v_alpha";
    public static String KEY_V_EEFFECT = "v_eeffect";
    public static String KEY_V_URL2 = "v_url2";
    public static String KEY_V_MULTIPLE = "v_multiple";
    public static String KEY_V_ID = "v_id";
    public static String KEY_V_NAME = "v_name";
    public static String KEY_V_THUMB = "v_Thumb";
    public static String KEY_V_URL = "v_url";
    // Names the writers use, with the value of the constant their readers use
    public static String APP_PREFS = KEY_CATEGORY;
    /**
     * APP_PREFS, PREF_USER and prefs all equal "CATEGORY", so they name one and the same store.
     */
    public static String PREF_USER = KEY_CATEGORY;
    public static String prefs = KEY_CATEGORY;
    public static String KEY_CATEGORY_COUNT = KEY_LENGTH_CAT;
    public static String KEY_CATEGORY_ID = KEY_CAT_ID;
    public static String CATEGORY_KEY_PREFIX = KEY_CAT_ID;
    public static String KEY_CATEGORY_NAME = KEY_CAT_NAME;
    public static String CATEGORY_NAME_PREFIX = KEY_CAT_NAME;
    public static String KEY_CATEGORY_IMAGE = KEY_CAT_IMG;
    /**
     * Aliases share one string, so a value written under KEY_TOKEN is read back under
     * USER_TOKEN_KEY or KEY_USER_TOKEN; changing KEY_CAT_TOKEN moves all three.
     */
    public static String KEY_TOKEN = KEY_CAT_TOKEN;
    public static String USER_TOKEN_KEY = KEY_CAT_TOKEN;
    public static String KEY_USER_TOKEN = KEY_CAT_TOKEN;
    public static String KEY_AUTH = KEY_CAT_AUTH_TOKEN;
    public static String AUTH_TOKEN_KEY = KEY_CAT_AUTH_TOKEN;
    public static String KEY_AUTH_TOKEN = KEY_CAT_AUTH_TOKEN;
    public static String KEY_VERSION_CODE = KEY_VERSION;
    public static String PLAY_STORE_VERSION_KEY = KEY_VERSION;
    public static String KEY_VERSION_TITLE = KEY_TITLE;
    public static String UPDATE_TITLE_KEY = KEY_TITLE;
    public static String KEY_VERSION_DESCRIPTION = KEY_DESCR;
    public static String UPDATE_MESSAGE_KEY = KEY_DESCR;
    public static String KEY_SHOW_UNITY = KEY_IS_UNITY;
    public static String KEY_FCM_TOKEN = KEY_FCM_OK;
    public static String KEY_TINY_URL = "tinyUrl";
    public static String KEY_STORED_VALUE = "storedValue";
    public static String RATE_US_PREFS = KEY_RATE_US;
    public static String RATE_US_COUNT_KEY = KEY_COUNTING;
    public static String RATE_US_DONE_KEY = KEY_IS_RATING;
    public static String HOW_TO_USE_PREFS = KEY_HINT_PREF;
    public static String HOW_TO_USE_SHOWN_KEY = KEY_IS_HINT;
    public static String PREF_SHARE_WIN = KEY_SHARE_WIN;
    public static String KEY_SHARED_G1 = KEY_SHARE_G1;
    public static String KEY_SHARED_G2 = KEY_SHARE_G2;
    public static String KEY_SHARED_G3 = KEY_SHARE_G3;
    public static String SAMPLE_PATHS = KEY_TEMP_SHARE;
    public static String FAVORITE_PREFS = KEY_FAVORITE;
    public static String VIDEO_PREFS = KEY_MY_TEMPLATE;
    public static String KEY_ID = KEY_V_ID;
    public static String KEY_THUMB_URL = KEY_V_THUMB;
    public static String KEY_VIDEO_URL = KEY_V_URL2;
    public static String KEY_SAMPLE_URL = KEY_V_URL;
    public static String KEY_VIEW_COUNT = "viewCount";
    public static String HINT_PREFS = KEY_TUTO_PREF;
    public static String KEY_RENDER_HINT = KEY_TUTO_PREF1;
    public static String KEY_DOWNLOAD_HINT = KEY_TUTO_PREF3;
    public static String KEY_ACTION_HINTS = KEY_TUTO_PREF4;
    public static String KEY_PICK_HINT = KEY_TUTO_PREF5;
    public static String KEY_FAVORITE_HINT = KEY_TUTO_PREF6;
    public static String KEY_SETTING_HINT = KEY_TUTO_PREF7;
    /**
     * Set up once by the constructor and re-initialised by decryptBytes on each call, so one
     * instance can decrypt more than once.
     */
    private Cipher cipher;
    private IvParameterSpec cipherIv;
    private SecretKeySpec cipherKey;

    // Supplies the bytes used as both the AES IV and key
    public native String GenerateUnique();

    /**
     * GenerateUnique is called twice: the first result becomes the IV and the second the key, each
     * as the string's bytes in the platform default encoding. AES takes only 16, 24 or 32 key
     * bytes, and CBC needs a 16-byte IV; other lengths make cipher.init throw inside decryptBytes.
     * If no cipher is found, the exception is printed and cipher stays null.
     */
    public Preferences() {
        byte[] bytes = GenerateUnique().getBytes();
        byte[] bytes2 = GenerateUnique().getBytes();
        this.cipherIv = new IvParameterSpec(bytes);
        this.cipherKey = new SecretKeySpec(bytes2, "AES");
        try {
            this.cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Every helper goes through here, so the file named pref is opened from the Application
     * context whatever Activity the caller passes.
     */
    public static SharedPreferences getPrefs(String pref) {
        return Application.getInstance().getSharedPreferences(pref, PREF_MODE);
    }

    /**
     * Removes every key in the file and writes the change before returning.
     */
    public static void clearPrefs(Activity context, String pref) {
        SharedPreferences.Editor editor = getEditor(pref);
        editor.clear();
        editor.commit();
    }

    public static void putIntFromActivity(Activity context, String pref, String key, int value) {
        SharedPreferences.Editor editor = getEditor(pref);
        editor.putInt(key, value).commit();
    }

    public static void putStringFromActivity(Activity context, String pref, String key, String value) {
        SharedPreferences.Editor editor = getEditor(pref);
        editor.putString(key, value).commit();
    }

    public static void putBooleanFromActivity(Activity context, String pref, String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(pref);
        editor.putBoolean(key, value).commit();
    }

    public static void putInt(String pref, String key, int value) {
        SharedPreferences.Editor editor = getEditor(pref);
        editor.putInt(key, value).commit();
    }

    public static void putString(String pref, String key, String value) {
        SharedPreferences.Editor editor = getEditor(pref);
        editor.putString(key, value).commit();
    }

    public static void putBoolean(String pref, String key, boolean value) {
        SharedPreferences.Editor editor = getEditor(pref);
        editor.putBoolean(key, value).commit();
    }

    public static boolean containsFromActivity(Activity context, String pref, String key) {
        return getPrefs(pref).contains(key);
    }

    public static boolean contains(String pref, String key) {
        return getPrefs(pref).contains(key);
    }

    public static SharedPreferences.Editor getEditor(String pref) {
        return getPrefs(pref).edit();
    }

    public static boolean getBooleanFromActivity(Activity context, String pref, String key) {
        return getPrefs(pref).getBoolean(key, false);
    }

    /**
     * A missing key reads as false, so a flag never set and a flag stored as false look the same.
     */
    public static boolean getBoolean(String pref, String key) {
        return getPrefs(pref).getBoolean(key, false);
    }

    public static int getIntFromActivity(Activity context, String pref, String key) {
        return getPrefs(pref).getInt(key, -1);
    }

    /**
     * Gives -1 for a missing key, so a stored -1 cannot be told apart from no value; use contains
     * when that matters.
     */
    public static int getInt(String pref, String key) {
        return getPrefs(pref).getInt(key, -1);
    }

    /**
     * Reads two hex digits per byte from the start of the string. Null or a single character gives
     * null, and an odd last digit is ignored. For example, "0aff1" gives two bytes, 0x0a and 0xff,
     * the second stored as -1 in Java's signed byte. A non-hex pair throws NumberFormatException.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() < 2) {
            return null;
        }
        byte[] b = new byte[hex.length() / 2];
        int x = 0;
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (Integer.parseInt(hex.substring(x, x + 2), 16) & 255);
            x += 2;
        }
        return b;
    }

    public static String getStringFromActivity(Activity context, String pref, String key) {
        return getPrefs(pref).getString(key, null);
    }

    /**
     * Returns null when the key is absent; the stored text comes back as is, with no decryption.
     */
    public static String getString(String pref, String key) {
        return getPrefs(pref).getString(key, null);
    }

    public static String getDecryptedStringFromActivity(Activity context, String pref, String key) {
        String encodedString = getPrefs(pref).getString(key, null);
        String decrypted = null;
        try {
            Preferences preferences = new Preferences();
            decrypted = new String(preferences.decryptBytes(encodedString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypted;
    }

    /**
     * Decrypts hex text that does not come from a preference. Any failure, including null or empty
     * input, is printed and yields null, so callers must check for null.
     */
    public static String decryptString(String encodedString) {
        String decrypted = null;
        try {
            Preferences preferences = new Preferences();
            decrypted = new String(preferences.decryptBytes(encodedString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypted;
    }

    /**
     * Like decryptString, but first reads the hex text from key in file pref; a missing key ends
     * in null.
     */
    public static String getDecryptedString(String pref, String key) {
        String encodedString = getPrefs(pref).getString(key, null);
        String decrypted = null;
        try {
            Preferences preferences = new Preferences();
            decrypted = new String(preferences.decryptBytes(encodedString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypted;
    }

    /**
     * Decrypts with AES in CBC mode without padding, so the decoded byte count must be a multiple
     * of 16 (the hex length a multiple of 32), or doFinal throws. Every failure, including a null
     * cipher or a null array from hexToBytes, is rethrown with a message starting "[decrypt]".
     */
    public byte[] decryptBytes(String encodedHex) throws Exception {
        if (encodedHex == null || encodedHex.length() == 0) {
            throw new Exception("Empty string");
        }
        try {
            this.cipher.init(Cipher.DECRYPT_MODE, this.cipherKey, this.cipherIv);
            byte[] decodedBytes = this.cipher.doFinal(hexToBytes(encodedHex));
            // Drop the zero bytes left over from unpadded decryption
            if (decodedBytes.length > 0) {
                // The loop counts the zero bytes, and that many bytes are cut from the end; e.g. a
                // 16-byte block holding 11 text bytes and 5 trailing zeros returns 11 bytes.
                int zeroCount = 0;
                for (int i = decodedBytes.length - 1; i >= 0; i--) {
                    if (decodedBytes[i] == 0) {
                        zeroCount++;
                    }
                }
                if (zeroCount > 0) {
                    byte[] trimmed = new byte[decodedBytes.length - zeroCount];
                    System.arraycopy(decodedBytes, 0, trimmed, 0, decodedBytes.length - zeroCount);
                    decodedBytes = trimmed;
                }
            }
            return decodedBytes;
        } catch (Exception e) {
            throw new Exception("[decrypt] " + e.getMessage());
        }
    }

    /**
     * Deletes one key and writes the change before returning; a key that is absent leaves the file
     * unchanged.
     */
    public static void removeFromActivity(Activity context, String pref, String key) {
        SharedPreferences.Editor prefEditor = getEditor(pref);
        prefEditor.remove(key);
        prefEditor.commit();
    }
}
