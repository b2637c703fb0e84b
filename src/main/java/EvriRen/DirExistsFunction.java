/*
 * Template function that returns its first argument (default "true") when the input is a non-empty
 * absolute path to an existing directory, and its second (default "false") otherwise.
 */
package EvriRen;

public class DirExistsFunction extends AbstractFunction implements Evaluable{	
	public String getDescription() {
        return  "<rsb:info title='[rss:attr | direxists([ifexist][, ifnotexist])]' desc='Returns true (or ifexist) if the directory exists, false (or ifnotexist) otherwise.'>"
            + "<ns prefix='Path'           name='http://www.vendor.example/formatters/path' />"
            + "<input name='ifexist' desc='The optional value returned if the directory exists.' default= 'true' />"
            + "<input name='ifnotexist' desc='The optional value returned if the directory does not exist.' default= 'false' />"
            + "<output desc='The string true/false or ifexist/ifnotexist as described.'/>"
            + "</rsb:info>";
    }
	
	@Override
	public String evaluate(String data, String[] args) throws ServiceException{
		// With only one argument given, only the exists value is replaced and the not-exists value
		// stays "false".
		String ifExistsStr = (args != null && args.length > 0) ? args[0] : "true";		
		String ifNotExistsStr = (args != null && args.length > 1) ? args[1] : "false";		
		
		if(StringUtils.isNullOrEmpty(data))
			return ifNotExistsStr;
		
		// A relative path yields the not-exists value without any directory check.
		if(!StringUtils.isAbsolute(data))
			return ifNotExistsStr;
		
		if (!StringUtils.isDirectory(data))
			return ifNotExistsStr;
		
		return ifExistsStr;			
	}	
}
