package EvriRen;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** The options given on the command line: <code>-name [value]</code> pairs, names in any case. */
public class CommandLineOptions {

  private final Map<String, String> options = new LinkedHashMap<String, String>();

  CommandLineOptions(String[] args) {
    for (int i = 0; i < args.length; i++) {
      String name = args[i];
      String value = "";
      if (i + 1 < args.length && !args[i + 1].startsWith("-")) value = args[++i];
      options.put(name.toLowerCase(Locale.ROOT), value);
    }
  }

  public boolean hasOption(String name) {
    return options.containsKey(name.toLowerCase(Locale.ROOT));
  }

  /** The value of an option, "" for one given without a value, or null when it is not given. */
  String getOption(String name) {
    return options.get(name.toLowerCase(Locale.ROOT));
  }

  /** The options as one argument string, each value quoted where it holds a space or a quote (doubled). */
  String toArgs() {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> e : options.entrySet()) {
      if (sb.length() > 0) sb.append(' ');
      sb.append(e.getKey());
      String v = e.getValue();
      if (v.length() > 0) sb.append(' ').append(v.matches("(?s).*[\\s\"].*") ? "\"" + v.replace("\"", "\"\"") + "\"" : v);
    }
    return sb.toString();
  }
}
