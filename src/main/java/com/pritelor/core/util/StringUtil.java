/*
 * Gathers static string helpers for the app: shared string constants, null-tolerant comparisons,
 * URL checks, hex and MD5 digests, parsing of strings into arrays, booleans and ints, and template
 * injection. The largest path is inject, which scans a string for {: ... :} tags and replaces each
 * one with a value read from the passed objects, an authority, the shared attendee profile, the KV
 * store or config. When none of these gives a value, it uses a default written after '|' inside
 * the tag. The one-object inject overloads wrap their argument in an array and call the
 * six-argument version, and KV-backed tags and defaults recurse into that version with the same
 * arguments. isKvKey, authorityForDotParts and urlEncode serve that method.
 */
package com.pritelor.core.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pritelor.core.auth.AttendeeAuthProfile;
import com.pritelor.core.auth.Auth;
import com.pritelor.core.auth.Authority;
import com.pritelor.core.model.DataObject;
import com.pritelor.core.model.KV;
import com.pritelor.core.model.Model;
import com.pritelor.core.model.Schedule;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ArrayUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;

public final class StringUtil {
    private static final String TAG = "eb.StringUtil";
    
    public static final String EMPTY           = "";
    public static final String STAR            = "*";
    public static final String BAR             = "|";
    public static final String COMMA           = ",";
    public static final String COMMA_          = ", ";
    public static final String COLON           = ":";
    public static final String COLON_          = ": ";
    public static final String TRIPLE_COLON    = ":::";
    public static final String UTF_8           = "UTF-8";
    public static final String TRUE            = "true";
    public static final String FALSE           = "false";
    public static final String YES             = "yes";
    public static final String NO              = "no";
    public static final String TAB             = "\t";
    public static final String EOL             = "\n";
    public static final String PLUS            = "+";
    public static final String SPACE           = " ";
    public static final String DASH            = "-";
    public static final String QUESTION_MARK   = "?";
    public static final String EQUALS          = "=";
    public static final String AMP             = "&";
    public static final String DOT             = ".";
    public static final String SLASH           = "/";
    public static final String __              = "_";
    public static final String[] EMPTY_ARRAY   = new String[0];
    
    public static final String INJECT_TAG_START = "{:";
    public static final String INJECT_TAG_STOP  = ":}";
    /**
     * Also serves as the length of the stop tag ':}', since both tags are two characters; inject
     * relies on that when stepping past a closing tag.
     */
    public static final int INJECT_TOKEN_LENGTH = INJECT_TAG_START.length();
    
    /**
     * Prefixes that hasSecureInjections treats as reading user or auth data.
     */
    public static final String INJECT_USER_TAG_START = "{:user.";
    public static final String INJECT_AUTH_TAG_START = "{:auth.";
    
    /**
     * inject resolves a key starting with any of these through KV.getKV, both as a tag name and as
     * a '|' default.
     */
    private static final String[] KV_PREFIXES = {"SEMANTICS_", "INFO_", "API_", "AUTH_"};
    
    /**
     * Lowercase digits, indexed by nibble value in hex.
     */
    private static final String HEX = "0123456789abcdef";
    
    public static final int NOT_FOUND = -1;

    public static boolean nullOrEmptyEquals(@Nullable String s1, @Nullable String s2)
    {
        // Null and empty count as the same value, so (null, "") is true, while a non-empty s1
        // needs an exact, case-sensitive match.
        return ((s1 == null || s1.length() == 0) ? (s2 == null || s2.length() == 0) : (s2 != null && s1.equals(s2)));
    }
    
    public static boolean nullOrEmptyEquals(@Nullable String[] s1, @Nullable String[] s2)
    {
        // Null and zero-length arrays equal each other; otherwise Arrays.equals compares elements
        // pairwise, so order matters.
        return ((s1 == null || s1.length == 0) ? (s2 == null || s2.length == 0) : (s2 != null && s2.length > 0 && s1.length == s2.length && Arrays.equals(s1, s2)));
    }
    
    public static boolean isHttp(@Nullable String str)
    {
        return (str != null && (str.startsWith("http://") || str.startsWith("https://")));
    }
    
    public static boolean isValidUrl(@Nullable String str)
    {
        return (str != null && str.length() > "https://".length());
    }
    
    public static @Nullable String validHttpUrl(@Nullable String str)
    {
        return (str == null || str.length() <= "https://".length() || !isHttp(str) ? null : str);
    }
    
    public static @Nullable String validHttpUrlOrKey(@Nullable String str)
    {
        final boolean isHttp = isHttp(str);
        // A string with an http scheme must be longer than 8 characters to pass; any other
        // non-empty string passes through as a key.
        return (str == null || str.length() <= (isHttp ? "https://".length() : 0) ? null : str);
    }
    
    public static @Nullable String utf8(@Nullable byte[] body)
    {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch only satisfies the
            // checked exception.
            return (body == null ? null : new String(body, UTF_8));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, Log.currentMethodName(), e);
            return null;
        }
    }
    
    public static @Nullable String urlEncode(@Nullable String text)
    {
        try {
            // Form encoding: spaces become '+' and reserved characters become %XX escapes of their
            // UTF-8 bytes.
            return (text == null ? null : URLEncoder.encode(text, UTF_8));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, Log.currentMethodName(), e);
            return null;
        }
    }
    
    public static @Nullable String hex(@Nullable byte[] data)
    {
        // A null or empty input gives a zero-length buffer and a null result rather than "".
        final int size = (data == null ? 0 : data.length);
        int nth = 0;
        final byte[] buffer = new byte[size * 2];
        char c;
        for (int i = 0; i < size; i++) {
            final int x = data[i];
            // The mask after the shift keeps negative bytes in range: byte 0xAB is -85 as an int,
            // -85 >> 4 is -6, and -6 & 0xf is 10, giving 'a'; then -85 & 0xf is 11, giving 'b'.
            c = HEX.charAt((x >> 4) & 0xf);
            buffer[nth++]= (byte)c;
            
            c = HEX.charAt(x & 0xf);
            buffer[nth++]= (byte)c;
        }
        // Every character is an ASCII hex digit, so building the String from the bytes yields two
        // characters per input byte.
        return (buffer.length == 0 ? null : new String(buffer));
    }
    
    public static @Nullable String md5(@Nullable String str)
    {
        // Null and empty input are returned unchanged instead of being hashed.
        if (str != null && str.length() != 0) {
            byte[] messageDigest;
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                // getBytes() uses the platform default charset, so for non-ASCII text the digest
                // depends on that charset.
                digest.update(str.getBytes());
                messageDigest = digest.digest();
                // The 16-byte digest becomes a 32-character lowercase hex string.
                str = hex(messageDigest);
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, Log.currentMethodName(), e);
                str = null;
            }
        }
        return str;
    }
    
    public static String randomReadableString(int length)
    {
        final Random rand = new Random();
        final StringBuilder result = new StringBuilder();
        // 'z' - 'A' + 1 is 58, so characters run from 'A' to 'z' inclusive, which also takes in
        // the six symbols between 'Z' and 'a'.
        final int range = 'z' - 'A' + 1;
        for (int i = 0; i < length; i++) {
            result.append((char)('A' + rand.nextInt(range)));
        }
        return result.toString();
    }

    public static @Nullable String formatName(@Nullable String first, @Nullable String last)
    {
        String fullName;
        // A null or empty part is dropped without a separator; if both parts are null or empty,
        // last is returned as given, which may be null or "".
        if (first == null || first.length() == 0) {
            fullName = last;
        } else if (last == null || last.length() == 0) {
            fullName = first;
        } else {
            fullName = first + " " + last;
        }
        return fullName;
    }
    
    public static @NonNull String[] arrayValue(@Nullable String str)
    {
        String[] ret;
        // Null or empty input gives an empty array, never null.
        if (str == null || str.length() == 0) {
            ret = new String[0];
        } else {
            try {
                // JSON array text is tried first: '["a","b"]' gives {"a","b"}.
                final JSONArray jsa = new JSONArray(str);
                final int count = jsa.length();
                String[] array = new String[count];
                for (int i = 0; i < count; i++) {
                    array[i] = jsa.getString(i);
                }
                ret = array;
            } catch (Exception e) {
                // Any parse failure falls back to a plain comma split, so "a,b" gives {"a","b"};
                // spaces after commas are kept, and String.split drops trailing empty entries.
                ret = str.split(COMMA);
            }
        }
        return ret;
    }
    
    public static @NonNull String[] arrayValue(@Nullable JSONArray jsa)
    {
        String[] ret;
        try {
            if (jsa == null) {
                ret = new String[0];
            } else {
                final int count = jsa.length();
                ret = new String[count];
                for (int i = 0; i < count; i++) {
                    // Reads each element through JsonUtil.nullString; any exception discards the
                    // partial result and returns an empty array.
                    ret[i] = JsonUtil.nullString(jsa, i);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, Log.currentMethodName(), e);
            ret = new String[0];
        }
        return ret;
    }
    
    public static @NonNull String[] arrayValue(@Nullable Object obj)
    {
        String[] result;
        if (obj instanceof JSONArray) {
            result = arrayValue((JSONArray)obj);
        } else if (obj instanceof String) {
            result = arrayValue((String)obj);
        } else if (obj == null) {
            result = new String[0];
        } else {
            // Any other type becomes a one-element array holding its toString().
            result = new String[] {obj.toString()};
        }
        return result;
    }
    
    public static boolean booleanValue(@Nullable String val, boolean defval)
    {
        boolean def = defval;
        if (val != null) {
            try {
                // Numbers decide first: "2" gives true, while "0" or "-1" gives false.
                def = (Integer.parseInt(val) >= 1);
            } catch (NumberFormatException e) {
                // Non-numeric text is matched against yes/true or no/false ignoring case; anything
                // else, such as "maybe", keeps defval.
                if (YES.equalsIgnoreCase(val) || TRUE.equalsIgnoreCase(val)) {
                    def = true;
                } else if (NO.equalsIgnoreCase(val) || FALSE.equalsIgnoreCase(val)) {
                    def = false;
                }
            }
        }
        return def;
    }
    
    public static int intValue(@Nullable String val, int defval)
    {
        int ret = defval;
        if (val != null) {
            try {
                // Surrounding spaces or a decimal point make parseInt fail and leave defval, so "
                // 5" returns defval.
                ret = Integer.parseInt(val);
            } catch (NumberFormatException e) {
                // Ignore
            }
        }
        return ret;
    }
    
    public static @Nullable String first(@Nullable String[] arr)
    {
        return (arr == null || arr.length == 0 ? null : arr[0]);
    }
    
    public static boolean hasSecureInjections(@Nullable String src)
    {
        // Only a tag at the very start of the string counts, so "x{:auth.a.b:}" returns false.
        return (src != null && (src.startsWith(INJECT_AUTH_TAG_START) || src.startsWith(INJECT_USER_TAG_START)));
    }
    
    public static @Nullable Authority authorityForDotParts(@Nullable String[] dotParts) {
        Authority auth = null;
        // Needs at least three parts, type.name.property, and picks the authority by the second
        // part. One recognised name maps to the default authority and "custom" to its
        // custom-strategy authority; any other name gives null.
        if (dotParts != null && dotParts.length > 2) {
            final String prop = dotParts[1];
            if ("eventbase".equals(prop)) {
                auth = Auth.sharedInstance().getDefaultAuthority();
            } else if ("custom".equals(prop)) {
                auth = Auth.sharedInstance().getDefaultAuthority().getCustomStrategyAuthority();
            }
        }
        return auth;
    }
    
    public static boolean isTemplate(@Nullable String str)
    {
        // True when an opening tag appears anywhere, even with no closing tag.
        return (str != null && str.contains(INJECT_TAG_START));
    }
    
    public static boolean isKvKey(@Nullable String key) {
        boolean ret = false;
        if (key != null) {
            // Stops at the first matching prefix; matching is case-sensitive.
            final int count = KV_PREFIXES.length;
            for (int i = 0; i < count; i++) {
                if (key.startsWith(KV_PREFIXES[i])) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }
    
    // Generic property lookup is not implemented; always null
    @Nullable
    public static Object objectPropertyForKey(Object obj, String prop) {
        return null;
    }
    
    // Generic property lookup is not implemented; always null
    @Nullable
    public static String stringPropertyForKey(Object obj, String prop) {
        return null;
    }

    /**
     * Walks the string tag by tag, copying the text between tags into a buffer and appending each
     * tag's resolved value, URL-encoded when urlEncode is set. A tag reads name or type.name and
     * may end in '|default'. vals supplies candidate objects. multiType lets a passed Authority
     * and dotted auth tags resolve, and a non-empty allowedAuthorities limits auth tags to the
     * listed authorities. normalFieldsToCheck is only handed on to recursive calls.
     */
    public static @Nullable String inject(@Nullable String str, @Nullable Object[] vals, boolean urlEncode, boolean multiType, @Nullable Authority[] allowedAuthorities, @Nullable String[] normalFieldsToCheck)
    {
        String result = str;
        // Null, empty or tag-free strings come back unchanged, as the same reference.
        if (str != null && str.length() != 0) {
            if (str.indexOf(INJECT_TAG_START) != NOT_FOUND) {
                int startPos = str.indexOf(INJECT_TAG_START);
                int stopPos = 0;
                int idStart;
                final StringBuilder buffer = new StringBuilder(str.length());
                String val;
                idStart = startPos;
                Class<?>checkClass;
                while (idStart != NOT_FOUND) {
                    boolean shouldEncode = urlEncode;
                    buffer.append(str.substring(stopPos, idStart));
                    // The search starts after the opening tag, so the first ':}' that follows it
                    // closes the tag.
                    stopPos = str.indexOf(INJECT_TAG_STOP, (idStart + INJECT_TOKEN_LENGTH));
                    if (stopPos == NOT_FOUND) {
                        Log.e(TAG, "Missing end tag, ignoring all tags: " + str);
                        // Returns the original text, discarding any tags already replaced in
                        // buffer.
                        return str;
                    }
                    String inType = null;
                    String inProp = str.substring(idStart + INJECT_TOKEN_LENGTH, stopPos);
                    checkClass = null;

                    Log.xpire(TAG, "2015-12-31", "Should not use user_full_name anymore");
                    // Legacy names are rewritten to their dotted form before parsing; for example,
                    // client_auth_token becomes auth.custom.access_token.
                    if ("user_full_name".equals(inProp)) {
                        inProp = "user.name";
                    }
                    Log.xpire(TAG, "2015-12-31", "Should not use client_auth_token or client_auth_user_id anymore");
                    if ("client_auth_token".equals(inProp)) {
                        inProp = "auth.custom.access_token";
                    }
                    if ("client_auth_user_id".equals(inProp)) {
                        inProp = "auth.custom.sso_id";
                    }
                    if ("auth.custom.rsvp_token".equals(inProp)) {
                        inProp = "user.rsvp_token";
                    }
                    String prop;
                    String def = null;
                    // A default is taken only when exactly one '|' splits the tag; "a|b|c" stays
                    // whole as the property name.
                    String[] propParts = inProp.split("\\|");
                    if (propParts.length == 2) {
                        prop = propParts[0];
                        def = propParts[1];
                        if (isKvKey(def)) {
                            // A default that is a KV key is replaced by its KV value, which is
                            // itself run through inject with the same arguments.
                            def = StringUtil.inject(KV.getKV(def), vals, urlEncode, multiType, allowedAuthorities, normalFieldsToCheck);
                        }
                    } else {
                        prop = inProp;
                    }
                    // With a dot, the first part picks the class to match and the second the
                    // property; further parts stay in dotParts for authority tags such as
                    // auth.custom.sso_id.
                    String[] dotParts = prop.split("\\.");
                    if (dotParts.length >= 2) {
                        inType = dotParts[0];
                        if ("nav".equals(inType)) {
                            checkClass = Nav.class;
                        } else if ("auth".equals(inType)) {
                            checkClass = Authority.class;
                        } else if ("user".equals(inType)) {
                            checkClass = AttendeeAuthProfile.class;
                        } else {
                            // Other type names resolve through DataObject.helperForType, and
                            // "event" still maps to Schedule when no helper exists.
                            DataObject obj = DataObject.helperForType(inType);
                            checkClass = (obj == null ? null : obj.getClass());
                            if (checkClass == null) {
                                Log.xpire(TAG, "2015-12-31", "Should only use type names for template properties now");
                                if ("event".equals(inType)) {
                                    checkClass = Schedule.class;
                                }
                            }
                        }
                        prop = dotParts[1];
                    }
                    val = null;
                    if (checkClass != null) {
                        int valsCount = (vals == null ? 0 : vals.length);
                        // Scans vals in order. A non-auth class stops at the first exact class
                        // match, but DataObject relations and Nav wrappers are tried without
                        // breaking, so a later object can overwrite an earlier value or reset it
                        // to null.
                        for (int i = 0; i < valsCount; i++) {
                            final Object valObj = vals[i];
                            if (checkClass != Authority.class) {
                                if (checkClass == valObj.getClass()) {
                                    //Direct instance of the checked class
                                    val = stringPropertyForKey(valObj, prop);
                                    break;
                                } else if (checkClass == DataObject.class) {
                                    //Check if the relation exists with matching type value
                                    final DataObject related = ((DataObject)valObj).getRelatedType(inType);
                                    if (related != null) {
                                        val = related.stringPropertyForKey(prop);
                                    }
                                } else if (checkClass != Nav.class && valObj instanceof Nav) {
                                    //Got a nav wrapping an object of the checked class
                                    final DataObject obj = ((Nav)valObj).getObj();
                                    if (checkClass.isInstance(obj)) {
                                       val = obj.stringPropertyForKey(prop);
                                    }
                                }
                            } else {
                                //Authority search
                                if (multiType && checkClass.isInstance(valObj) && authorityForDotParts(dotParts) == null) {
                                    val = ((Authority)valObj).stringPropertyForKey(prop);
                                }
                                // Authority tags examine only vals[0], because the loop ends here
                                // whatever it holds. A passed Authority is read only when
                                // multiType is set and the tag names no known authority.
                                break;
                            }
                        }
                        //Check for a matching authority if none found yet
                        if ((val == null || val.length() == 0) && checkClass == Authority.class) {
                           // A non-empty allowlist marks a secure request, and the named authority
                           // must then be in it; with neither multiType nor an allowlist, no
                           // authority is read.
                           final boolean isSecureHttp = !(allowedAuthorities == null || allowedAuthorities.length <= 0);
                           if (multiType || isSecureHttp) {
                               final Authority authForInj = authorityForDotParts(dotParts);
                               // Given an allowlist, only its authorities are injected.
                               if (authForInj != null && (!isSecureHttp || ArrayUtil.contains(allowedAuthorities, authForInj))) {
                                   // The third dotted part is the property, so auth.custom.sso_id
                                   // reads sso_id; prop holds only the second part.
                                   val = authForInj.stringPropertyForKey(dotParts[2]);
                               }
                           }
                           //No match for authorization and we show the unencoded/unresolved tag
                           if (val == null || val.length() == 0) {
                               shouldEncode = false;
                               // The unresolved tag is put back unencoded and without its
                               // '|default', so "{:auth.custom.sso_id|x:}" becomes
                               // "{:auth.custom.sso_id:}" and the default never applies to auth
                               // tags.
                               val = INJECT_TAG_START + TextUtils.join(DOT, dotParts) + INJECT_TAG_STOP;
                           }
                        }
                        if ((val == null || val.length() == 0) && checkClass == AttendeeAuthProfile.class) {
                            // User tags fall back to the shared attendee profile; as with auth
                            // tags, an unresolved one is restored as tag text, so its default
                            // never applies.
                            val = AttendeeAuthProfile.sharedInstance().stringPropertyForKey(prop);
                            if (val == null || val.length() == 0) {
                                //Unencoded dev tag entry
                                shouldEncode = false;
                                val = INJECT_TAG_START + TextUtils.join(DOT, dotParts) + INJECT_TAG_STOP;
                            }
                        }
                    } //End if(checkClass != null) block
                    if ((val == null || val.length() == 0) && inType == null && isKvKey(prop)) {
                        // A plain KV-prefixed name is replaced by its KV value, run through inject
                        // recursively; dotted names skip this step.
                        val = StringUtil.inject(KV.getKV(prop), vals, urlEncode, multiType, allowedAuthorities, normalFieldsToCheck);
                    }
                    if ((val == null || val.length() == 0) && !isKvKey(prop)) {
                        // Generic lookup uses only vals[0], unwrapped from a Nav, and reads
                        // type.name as a property of a related object or a plain name directly.
                        Object typeObj = (vals == null || vals.length == 0 ? null : vals[0]);
                        //Unpack Nav if possible
                        if (typeObj instanceof Nav) {
                            typeObj = ((Nav)typeObj).getObj();
                        }
                        if (typeObj != null) {
                            if (inType != null && inType.length() > 0) {
                                final Object relatedType = objectPropertyForKey(typeObj, inType);
                                if (relatedType != null) {
                                    val = stringPropertyForKey(relatedType, prop);
                                }
                            } else {
                                val = stringPropertyForKey(typeObj, prop);
                            }
                        }
                    }
                    if ((val == null || val.length() == 0) && inType == null && "app_download_url".equals(prop)) {
                        // The built-in app_download_url name joins the configured download base,
                        // "app/" and getSelectedPid().
                        val = KV.CONFIG_download_app_url() + "app/" + Model.sharedInstance().getSelectedPid();
                    }
                    //Default value on resolve if it was set and the value is null or empty
                    if (val == null || val.length() == 0) {
                        // The default applies only after every lookup leaves the value null or
                        // empty; with no default, the tag disappears from the output.
                        val = def;
                    }
                    if (val != null && val.length() > 0) {
                        buffer.append(shouldEncode ? urlEncode(val) : val);
                    }
                    // Skips the two-character stop tag. The next search runs over str rather than
                    // buffer, so tags inside appended values are never rescanned.
                    stopPos += INJECT_TOKEN_LENGTH;
                    idStart = str.indexOf(INJECT_TAG_START, stopPos);
                } //End of tag search while block
                if (stopPos < str.length()) {
                    // Copies any text after the last tag.
                    buffer.append(str.substring(stopPos));
                }
                result = buffer.toString();
            } //End if (str.indexOf() != NOT_FOUND) condition
        }
        return result;
    }
    
    public static @Nullable String inject(@Nullable String str, @Nullable Object obj)
    {
        return inject(str, obj == null ? null : new Object[]{ obj }, isHttp(str), false, null, null);
    }
    
    public static @Nullable String inject(@Nullable String str, @Nullable Object obj, @Nullable String[] normalFieldsToCheck)
    {
        return inject(str, obj == null ? null : new Object[]{ obj }, isHttp(str), false, null, normalFieldsToCheck);
    }
    
    public static @Nullable String inject(@Nullable String str, @Nullable Object obj, boolean urlEncode, boolean multiType, @Nullable Authority[] allowedAuthorities)
    {
        return inject(str, obj == null ? null : new Object[]{ obj }, urlEncode, multiType, allowedAuthorities, null);
    }
    
    public static @Nullable String inject(@Nullable String str, @Nullable Object obj, boolean urlEncode, boolean multiType, @Nullable Authority[] allowedAuthorities, @Nullable String[] normalFields)
    {
        return inject(str, obj == null ? null : new Object[]{ obj }, urlEncode, multiType, allowedAuthorities, normalFields);
    }

}
