/*
 * Formats a user name and access token as an XOAuth2 string, adding the "Bearer " prefix when it
 * is missing; the id argument is ignored.
 */
package EvriRen;

class AuthStringBuilder extends AbstractAuthBuilder
{
  public String buildAuthString(String userName, String UNUSEDID, String accessToken)
  {
    String BEARER = "Bearer ";
    
    if (!accessToken.startsWith(BEARER))
      accessToken = BEARER + accessToken;
        
    // Build XOAuth2 Auth string.
    String authString = "user=" + userName + ((char)1) + "auth=" + accessToken + ((char)1) + ((char)1);       
    
    // -1 leaves the text plain; any other value encodes it.
    if (encoding != -1)
      authString = CodecUtil.toText(CodecUtil.encode(CodecUtil.toBytes(authString), false));

    return authString;
  }
}
