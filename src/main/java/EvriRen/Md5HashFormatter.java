/*
 * getInfo supplies the formatter's self-description, and evaluate does the hashing on each call.
 */
package EvriRen;

import java.security.MessageDigest;

/**
 * Computes the MD5 hash and returns the base64 representation as a
 * string.
 */
public class Md5HashFormatter extends FormatterBase implements Formatter 
{
	public String getInfo()
	{	
		return "<rsb:info title='[rss:attr | md5hash()]' desc='Computes the MD5 hash of the attribute value.'><ns prefix=Miscellaneous    name=http://www.vendor.example/formatters/misc /><output desc='The base 64 encoded MD5 hash.'/></rsb:info>";
	}
	
	@Override
	public String evaluate( String attr, String[] format_args )
		throws ServiceException 
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Encoding as UTF-8 makes the hash independent of the platform default charset.
			byte[] digest = md.digest(attr.getBytes("utf-8"));
			return StringUtils.toBase64(digest);
		}
		catch(Exception ex)
		{
			// Any failure, including a null attr, is reported as a ServiceException labelled with
			// this formatter's name.
			throw new ServiceException(StringUtils.nameOf(this), ex.getMessage());
		}
	}
}
