package EvriRen;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

/**
  Small helpers for arrays, monitors, maps and readers.
 */
class ObjectUtils
{
  /**
 	Copy an array of bytes from one byte array to the other.
 	@param source byte array to copy bytes from
 	@param sourcePos index in the source byte array to begin copying
 	@param target byte array to add bytes to
 	@param targetPos index in the target byte array to begin copying
 	@param length number of bytes to copy
 	*/
	public static void copyBytes(byte[] source, int sourcePos, byte[] target, int targetPos, int length)
  {
    System.arraycopy(source,sourcePos,target,targetPos,length);
  }

  /**
   * The caller must hold obj's monitor, or IllegalMonitorStateException is thrown.
   */
  public static void notifyObject(Object obj)
  {
    obj.notifyAll();
  }

  /**
   * Requires waitOn's monitor. A timeout of 0 waits until notified. An interrupt is swallowed and
   * the interrupt status is cleared.
   */
  public static void waitFor(Object waitOn, int timeoutMs)
  {
    try
    {
      waitOn.wait(timeoutMs);
    }
    catch (InterruptedException ex)
    {
    }
  }

  public static Object mapGet(Map map, Object key)
  {
    return map.get(key);
  }

  public static void mapPut(Map map, Object key, Object value)
  {
    map.put(key, value);
  }

  public static ObjectIterator mapKeyIterator(Map map)
  {
    // A Hashtable is cloned so its keys are iterated from a snapshot. Other maps iterate their
    // live key set.
    if (map instanceof Hashtable)
    {
      map = (Map)((Hashtable)map).clone();
    }

    return collectionIterator(map.keySet());
  }

  public static ObjectIterator collectionIterator(Collection inputCollection)
  {
    return new IteratorAdapter(inputCollection.iterator());
  }

  public static int mapSize(Map collection)
  {
    return collection.size();
  }

	/**
	 * An unsupported encoding name falls back to the platform default charset.
	 */
	public static BufferedReader openReader(InputStream stream, String encoding) 
	{
		InputStreamReader r = null;
		try
		{
			r = new InputStreamReader(stream, encoding);
		}
		catch (UnsupportedEncodingException ex)
		{
			r = new InputStreamReader(stream);
		}
		return new BufferedReader(r);
	}
}
