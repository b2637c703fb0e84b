package EvriRen;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * Internationalization and localization utilities
 * 
 * <p>
 * This class implements localization functionality of messages and server
 * exceptions.
 * 
 */
public class Messages
{

	/**
	 * Language code for English
	 */
	public static String ENGLISH_CODE = "en";

	/**
	 * Language code for Japanese
	 */
	public static String JAPANESE_CODE = "jp";

	/**
	 * Stores the current language used with message localization
	 */
	private static String currentLanguage = ENGLISH_CODE;

	/**
	 * Stores the current locale for message formatting
	 */
	private static Locale currentLocale = Locale.ENGLISH;

	/**
	 * Sets the message language
	 * 
	 * @param language the language code to use for localized messages
	 */
	public static void setLanguage(String language)
	{
		synchronized (Messages.class)
		{
			currentLanguage = language;

			// "jp" gives the Japanese locale; any other code gives the English one.
			if (currentLanguage.equals(JAPANESE_CODE))
			{
				currentLocale = Locale.JAPANESE;
			}
			else
			{
				currentLocale = Locale.ENGLISH;
			}
		}
	}

	/**
	 * Returns the message formatted to the current locale
	 * 
	 * <p>
	 * Single quotes in the message are doubled before formatting so that they
	 * are kept as literal quotes.
	 * 
	 * @param message the unformatted message
	 * @param args the arguments used to format the message
	 * @return the formatted message
	 */
	private static String formatMessage(String message, Object[] args)
	{
		String doubledMessage = "";

		// A null or empty message returns "" without formatting.
		if (!StringUtils.isNullOrEmpty(message))
		{
			// MessageFormat treats a single quote as an escape, so each one is doubled to stay
			// literal. "don't {0}" then formats as "don't" plus the argument, instead of quoting
			// "t {0}".
			doubledMessage = message.replaceAll("'", "''");
			doubledMessage = new MessageFormat(doubledMessage, currentLocale).format(args);
		}

		return doubledMessage;
	}

	/**
	 * Returns the message for the message key formatted to the current locale
	 * 
	 * <p>
	 * Returns the message for the message key in the resources, translated
	 * to the current language and formatted with the current locale.
	 * 
	 * @param resources the message resources
	 * @param messageKey the key to the message resource
	 * @param args the arguments used to format the message
	 * @return the formatted message
	 * @see Messages#formatMessage
	 */
	public static String localize(Resources resources, String messageKey, Object[] args)
	{
		String message = messageKey;

		if (resources != null)
		{
			// Translation happens only with resources and a non-English language; otherwise the
			// key itself is the message.
			if (!currentLanguage.equals(ENGLISH_CODE))
			{
				message = resources.translate(currentLanguage, message);
			}
		}

		// if there are no args, don't attempt to format it.
		if (args.length > 0)
		{
			message = formatMessage(message, args);
		}

		return message;
	}

	/**
	 * Returns the message for the message key formatted to the current locale
	 * 
	 * <p>
	 * Creates an exception with the message for the message key, translated
	 * to the current language and formatted with the current locale.
	 * 
	 * @param resources the message resources
	 * @param errorCode the error code
	 * @param messageKey the key to the message resource
	 * @param args the arguments used to format the message
	 * @return the exception with the specified error code and formatted message
	 * @see Messages#formatMessage
	 */
	public static ServiceException createException(Resources resources, String errorCode, String messageKey,
			Object[] args)
	{
		return createException(resources, errorCode, messageKey, null, args);
	}

	/**
	 * Returns the message for the message key formatted to the current locale
	 * 
	 * <p>
	 * Creates an exception with the message for the message key, translated
	 * to the current language and formatted with the current locale.
	 * 
	 * @param resources the message resources
	 * @param errorCode the error code
	 * @param messageKey the key to the message resource
	 * @param cause the original exception that caused this one
	 * @param args the arguments used to format the message
	 * @return the exception with the specified error code and formatted message
	 * @see Messages#formatMessage
	 */
	public static ServiceException createException(Resources resources, String errorCode, String messageKey,
			Throwable cause, Object[] args)
	{
		ServiceException exception = new ServiceException(errorCode, localize(resources, messageKey, args), cause);

		if (cause != null)
		{
			// The stack trace detail is attached only when a cause is given.
			exception.setDetail(StringUtils.getStackTrace(cause));
		}

		return exception;
	}
}
