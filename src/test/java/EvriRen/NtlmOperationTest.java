/*
 * Runs a FindItem operation against a local EWS stub that accepts NTLM for one account. The right
 * password must give a summary row. A wrong one must end in a WrappedException that mentions 401.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.*;

import ewsstub.EwsServer;
import org.junit.jupiter.api.Test;

class NtlmOperationTest
{
    static RequestParams findItem(EwsServer server, String password)
    {
        RequestParams p = new RequestParams();
        p.set("server", server.url());
        p.set("user", "WORKGROUP\\alice");
        p.set("password", password);
        p.set("authscheme", "NTLM");
        p.set("foldername", "inbox");
        p.set("select", "");
        p.set("platform", "Exchange_Online");
        p.set("timeout", "60");
        return p;
    }

    @Test
    void findItemAuthenticatesByNtlm() throws Exception
    {
        EwsServer server = EwsServer.start(0, "WORKGROUP\\alice", "secret");
        try
        {
            RequestParams ok = findItem(server, "secret");
            new FindItemOperation().execute(ok);
            // The first result row carries the summary value TotalItemsInView, here "0".
            assertEquals("0", ok.getResults().get(0).get("TotalItemsInView"));

            WrappedException e = assertThrows(WrappedException.class, () -> new FindItemOperation().execute(findItem(server, "wrong")));
            assertTrue(e.getMessage().contains("401"), e.getMessage());
        }
        finally
        {
            // Stopping in finally shuts the stub down even when an assertion fails.
            server.stop();
        }
    }
}
