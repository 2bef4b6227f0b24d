/*
 * Small working replacement for the PhoneValidator of the solveren common library:
 * isMobileNumber is true for an 11-digit mainland mobile number (1, then 3-9, then 9 digits).
 */
package com.solveren.common.utils;

public class PhoneValidator {

    public static boolean isMobileNumber(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
