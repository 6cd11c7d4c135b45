package com.elvavan.scrossapp.common;

/**
 * The backend's address and its endpoints.
 */
public class ApiConstants {

    /** A setting: the start and the tests point it at the backend on this machine. Ends with "/". */
    public static String BASE_URL = "http://localhost:8080/";

    public static final String SOCIAL_LOGIN = "social_login.php";
    public static final String MENU = "GetMenu.php";
    public static final String SLIDO = "slido.php";
    public static final String SHRM_CONNECT = "shrm_connect.php";
    public static final String RESEND_OTP = "resend_otp.php";
    public static final String RESET_ENDPOINT = "reset_account.php";
    public static final String UPDATE_PROFILE_PATH = "update_profile.php";
    public static final String UPLOAD_IMAGE_PATH = "upload_image.php";
}
