/*
 * Callback interface with ten notification methods, for ends, notices, errors, warnings, values,
 * closes, flags, info, data and entries. An implementer receives each event's codes and payload as
 * plain parameters.
 */
package EvriRen;

public interface ValueSink {

	public abstract void onEnd(int i);

	public abstract void onNotice(String s, String s1);

	public abstract void onError(int i, String s);

	public abstract void onWarning(int i, String s);

	public abstract void onValue(String s, int i, String s1);

	public abstract void onClose(int i);

	public abstract void onFlags(String s, boolean aflag[]);

	public abstract void onInfo(int i, String s);

	public abstract void onData(int i, long l, int j, byte abyte0[]);

	public abstract void onEntry(String s, String s1, String s2, String s3, String s4, boolean flag);
}
