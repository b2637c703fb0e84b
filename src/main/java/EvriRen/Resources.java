package EvriRen;

/** Message tables: the text of a message key in a language. */
public interface Resources {

  String translate(String language, String key);
}
