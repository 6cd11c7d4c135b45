/*
 * Holds the backend's base address and the names of its endpoints; a screen builds each request
 * URL by appending a name to BASE_URL. BASE_URL is a plain static field, so a change to it affects
 * every request built afterwards, while the names are constants.
 */
package com.elvavan.scrossapp.common;

/**
 * The backend's address and its endpoints.
 */
public class ApiConstants {

    /** A setting: the start and the tests point it at the backend on this machine. Ends with "/". */
    public static String BASE_URL = "http://localhost:8080/";

    public static final String SOCIAL_LOGIN = "social_login.php";
    /**
     * Also the DatabaseHelper key under which Menu_Activity stores the last menu reply.
     */
    public static final String MENU = "GetMenu.php";
    public static final String SLIDO = "slido.php";
    public static final String SHRM_CONNECT = "shrm_connect.php";

    public static final String SPONSORS_ENDPOINT = "GetSponsors.php";
    /** Partner categories; also the key of their offline copy. */
    public static final String PARTNERS = "GetPartners.php";
    public static final String WINNERS_PATH = "GetPartnerWinners.php";
    public static final String AWARD_CATEGORIES = "GetAwardCategories.php";
    public static final String awardWinnersPath = "GetAwardWinners.php";
    public static final String WINNER_COMMENTS = "GetWinnerComments.php";
    public static final String POST_WINNER_COMMENT = "PostWinnerComment.php";
    public static final String aboutService = "about.php";
    public static final String EKIT_PATH = "ekit.php";
    // news feed, chat and attendees
    public static final String FEEDS = "get_feeds.php";
    public static final String FEED_LIKE_UPDATE = "feed_like_update.php";
    public static final String FEED_COMMENTS = "get_comments.php";
    public static final String FEED_LIKES = "get_likes.php";
    public static final String POST_COMMENT = "post_comment.php";
    public static final String POST_FEED = "post_feed.php";
    public static final String GET_CHAT_PATH = "get_chat.php";
    public static final String SET_CHAT_PATH = "set_chat.php";
    public static final String ATTENDEES_ENDPOINT = "attendees.php";
    public static final String RESEND_OTP = "resend_otp.php";
    public static final String RESET_ENDPOINT = "reset_account.php";
    public static final String UPDATE_PROFILE_PATH = "update_profile.php";
    public static final String UPLOAD_IMAGE_PATH = "upload_image.php";
}
