/*
 * Tests patent-number input by serving a saved page from a local HTTP server on a port the system
 * picks, with the quanovo.patentSite property pointing at it. Only the path for patent 7654321
 * answers 200 with the page. Every other path gets 404 with no body, and the second test expects
 * that to end the analysis with a RuntimeException.
 */
package quanovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The patent-number check against the stand-in's page, served here on a free local port. */
public class PatentNumberTest
{
    private HttpServer server;

    @Before
    public void serve() throws Exception
    {
        final byte[] page = Files.readAllBytes(Paths.get("stubs/pages/7654321.html"));
        // Port 0 lets the system choose a free port, which is read back below to build the
        // property.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/7654321.html");
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            // A length of -1 tells HttpServer that the 404 response has no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? page.length : -1);
            try (OutputStream out = exchange.getResponseBody())
            {
                if (found) out.write(page);
            }
        });
        server.start();
        System.setProperty("quanovo.patentSite", "http://localhost:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stop()
    {
        // Clearing the property stops later tests in the same JVM from using this server's
        // address.
        System.clearProperty("quanovo.patentSite");
        server.stop(0);
    }

    @Test
    public void patentNumberIsFetchedAndCheckedAgainstThePdf() throws Exception
    {
        List<PatentError> errors = Quanovo.analyzeDocuments("7654321", "stubs/pages/7654321.pdf", null, new QuanovoOptions());
        assertEquals("[104, 108, 110, 112]", QuanovoTest.ids(errors, ErrorType.ERROR_TYPE_DRAWING_REFERENCE_MISSING).toString());
        assertEquals("[]", QuanovoTest.ids(errors, ErrorType.ERROR_TYPE_FIGURE_REFERENCE_MISSING).toString());
    }

    @Test
    public void unknownPatentNumberFails() throws Exception
    {
        try
        {
            // The drawings path is empty here; the test only requires that some RuntimeException
            // ends the call.
            Quanovo.analyzeDocuments("1234567", "", null, new QuanovoOptions());
            fail("an unknown number must fail");
        }
        catch (RuntimeException expected)
        {
        }
    }
}
