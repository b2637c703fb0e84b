package EvriRen;

/**
 * Texts of common errors.
 */
class ErrorMessages {
    static String writeFailed = "Unable to write the data.";
}
