/*
 * Checked exception that carries an int code; the encoders in this package throw code 5.
 */
package lanvevel;

final class XException extends Exception
{
    private int errorCode;

    public XException(int errCode)
    {
            errorCode = errCode;
    }
    
    public int getErrorCode()
    {
            return errorCode;
    }  
    
}
