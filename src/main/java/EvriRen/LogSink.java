/*
 * Interface for receiving log messages at an integer level, with or without a named source.
 */
package EvriRen;

public abstract interface LogSink
{
  public  abstract void log(String source, int level, String message);

  public abstract void logInfo(int level, String message);

  public abstract void logEvent(int level, String message);
}
