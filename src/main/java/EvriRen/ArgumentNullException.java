package EvriRen;

/**
 * Raised when a required argument is null; the message is the argument's name.
 */
public class ArgumentNullException extends IllegalArgumentException
{
    public ArgumentNullException(String paramName)
    {
        super(paramName);
    }
}
