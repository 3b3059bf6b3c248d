package co.ixnorio.util;

import android.util.Patterns;

public class ValidatorUtil {
    public static boolean isEmailValid(String email) {
        // Throws on null; callers check for an empty field first.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isPasswordValid(String password) {
        // 6 characters or more: "secret1" passes, "short" does not.
        return password.length() >= 6;
    }

    /** Digits only, 7 to 15 of them, with an optional leading plus. */
    public static boolean isPhoneNumberValid(String phoneNumber) {
        // matches needs the whole text to match: "+15550199" passes, "12" and "555-0199" do not.
        return phoneNumber.matches("\\+?[0-9]{7,15}");
    }
}
