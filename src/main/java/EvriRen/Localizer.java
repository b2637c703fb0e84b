package EvriRen;

/** Localises a message of the SQL service in the driver's current language. */
class Localizer {

  static String translate(String message) {
    return Messages.localize(null, message, new Object[0]);
  }
}
