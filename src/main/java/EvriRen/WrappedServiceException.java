/*
 * Runtime exception carrying an ApiException's message and code, with the first cause in the chain
 * that is not an ApiException as its cause.
 */
package EvriRen;

public class WrappedServiceException extends RuntimeException
{

    private static Throwable unwrap(Throwable t)
    {
        // Follows getCause past every ApiException; if the chain holds nothing else, the cause is
        // null.
        Throwable u = t;

        while((u != null) && (u instanceof ApiException))
        {
            u = u.getCause();
        }

        return u;
    }

   
    private int code;

    public WrappedServiceException(ApiException t)
    {
        super(t.getMessage(), unwrap(t));
        this.code = t.getCode();
    }

    public int getCode()
    {
        return code;
    }
}
