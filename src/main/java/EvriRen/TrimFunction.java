/*
 * Function whose evaluate takes exactly one argument and returns it as formatted by a shared
 * TrimFormatter with no extra options; getDescription returns its info markup.
 */
package EvriRen;

public class TrimFunction extends FunctionBase implements Evaluable
{
    private static final TrimFormatter formatter = new TrimFormatter();

    public String getDescription()
    {
        return "<rsb:info title='TRIM(character_expression)' desc='Returns the character expression with leading and trailing blanks removed.'>"
            + "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />"
            + "<input name='character_expression' desc='The character expression.' req='true'/>"
            + "<output desc='The character expression with leading and trailing blanks removed.'/>"
            + "</rsb:info>";
    }

    @Override
    public String evaluate(String[] parameters) throws ExchangeException
    {
        // Any count other than one, including none, throws before the formatter is used.
        if(parameters.length != 1)
        {
            throw ErrorFactory.create(StringUtils.nameOf(this), "You must set one parameter.");
        }
        
        return formatter.format(parameters[0], new String[0]);
        
    }
}
