/*
 * Sends HTTP GET or POST requests and returns the raw response body, through the platform
 * HttpConnection or, when AppContext.settings names a proxy host, over a raw socket with a
 * hand-built request. fetchWithRetry wraps httpRequest, cycling through a host list for up to five
 * attempts and judging each reply by its leading text. Failures return null and leave a short
 * message in lastError, which fetchWithRetry reads as the reply text and others read through
 * getLastError. The host field set by fetchWithRetry is what httpRequest uses when no full URL is
 * given.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

public final class HttpFetcher
{
    private String host;
    /**
     * Holds the reason for the latest null result; after a successful plain-HTTP read it still
     * says "error reading bytes", so it means something only when a request returned null.
     */
    private String lastError = "";
    private int requestCount = 0;
    /**
     * When true, adds Accept, Accept-Encoding and Accept-Charset headers on both paths, and the
     * User-Agent line on the socket path.
     */
    public boolean sendBrowserHeaders = false;

    /**
     * These are opened and closed within one socketRequest call.
     */
    private SocketConnection socket;
    private OutputStream socketOut;
    private InputStream socketIn;

    private static String decodeBody(
        final byte[] body, boolean acceptAnyBody)
        throws Exception
    {
        // Every non-null body then becomes "ok ", so fetchWithRetry accepts it without reading the
        // content.
        if (acceptAnyBody)
        {
            return "ok ";
        }

        return new String(body, "UTF-8");
    }

    public final byte[] fetchWithRetry(
        String postBody, String path, boolean acceptAnyBody, final String[] hosts)
        throws Exception
    {
        int hostIndex = 0;
        byte[] body = null;
        String text = null;

        host = hosts[hostIndex];

        final int retryCount = 5;
        int index = 0;
        boolean hasResponse = false;

        // host lags one step behind hostIndex because it is reassigned before the index advances:
        // with two hosts the five attempts go to hosts 0, 0, 1, 0, 1. An accepted reply ends the
        // loop early.
        while (index < retryCount && !hasResponse)
        {
            System.out.println("n_o_tries=" + index + " url=" + path);

            body = httpRequest(postBody, path, null);

            // A null body means the request failed, and lastError is then checked with the same
            // prefixes as a real reply.
            if (body == null)
            {
                text = lastError;
            }
            else
            {
                text = decodeBody(body, acceptAnyBody);
                System.out.println("sr=" + text + "end of sr");
            }

            // These prefixes count as a definite answer; "error reading bytes" also starts with
            // "error ", so a failed read stops the retries and is thrown below.
            if (text.startsWith("ok ") ||
                text.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>") ||
                text.startsWith("error ") ||
                text.startsWith("redirect "))
            {
                hasResponse = true;
            }
            else if (text.startsWith("connection-problem"))
            {
                // Connection problems and unrecognised replies are both retried; they differ only
                // in logging.
                host = hosts[hostIndex];
            }
            else
            {
                System.out.println("nav");
                host = hosts[hostIndex];
                System.out.println(text);
            }

            index++;
            hostIndex = (hostIndex + 1) % hosts.length;
        }

        if (!hasResponse)
        {
            throw new Exception(UiStrings.cannotReachServerHelp[AppContext.languageIndex]);
        }

        // Reached when the accepted text came from lastError rather than from a body.
        if (body == null)
        {
            throw new Exception(lastError);
        }

        String decoded = decodeBody(body, acceptAnyBody);

        // Server "error " and "redirect " replies become exceptions carrying the whole decoded
        // text; with acceptAnyBody they cannot occur.
        if (decoded.startsWith("error ") ||
            decoded.startsWith("redirect "))
        {
            throw new Exception(decoded);
        }

        return body;
    }

    public final String getLastError()
    {
        synchronized (AppContext.lock)
        {
            return lastError;
        }
    }
    
    public final byte[] httpRequest(
        String postBody, String path, String fullUrl)
    {
        // A relative path is joined onto the current host over plain http; fullUrl ignores host.
        String url = fullUrl != null ? fullUrl :
            "http://" + host + path;

        System.out.println("url=" + url);

        // Every request, proxy path included, runs under AppContext.lock, so getLastError never
        // sees a value mid-request.
        synchronized (AppContext.lock)
        {
            byte[] body = null;
            // Preset so that a failure while opening or configuring the connection returns null
            // with this message.
            lastError = "connection-problem write";

            if (!AppContext.settings.proxyHost.equals(""))
            {
                return socketRequest(AppContext.settings.proxyHost, AppContext.settings.port,
                    url.substring("http://".length()), postBody);
            }

            try
            {
                boolean requestError = false;
                HttpConnection http = null;

                DataInputStream in = null;
                OutputStream out = null;

                try
                {
                    http = (HttpConnection)Connector.open(url);

                    http.setRequestProperty("Connection", "Keep-Alive");
                    http.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Windows; U; Windows NT 5.1; nl; rv:1.8.1.11) " +
                        "Gecko/20071127 Firefox/2.0.0.11");

                    if (sendBrowserHeaders)
                    {
                        http.setRequestProperty("Accept",
                            "text/xml,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
                        http.setRequestProperty("Accept-Encoding", "gzip,deflate");
                        http.setRequestProperty("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
                    }

                    http.setRequestProperty("Accept-Language", "en-us;q=0.7,en;q=0.3");

                    if (postBody == null)
                    {
                        http.setRequestProperty("Content-type", "text/html; charset=UTF-8");
                        http.setRequestMethod(HttpConnection.GET);
                    }
                    else
                    {
                        http.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
                        // The declared length is the default-encoding byte count of postBody, the
                        // same bytes written below, so the two agree even for non-ASCII text.
                        http.setRequestProperty("Content-Length", Integer.toString(postBody.getBytes().length));
                        http.setRequestMethod(HttpConnection.POST);
                    }
                }
                catch (Exception e)
                {
                    if (http != null)
                    {
                        http.close();
                    }

                    http = null;
                    requestError = true;
                }

                // A setup failure skips all of this and returns null with the preset write
                // message.
                if (!requestError)
                {
                    int contentLength = 0;

                    if (postBody != null)
                    {
                        try
                        {
                            out = http.openOutputStream();
                            System.out.println("post_args=" + postBody);
                            out.write(postBody.getBytes());
                            out.close();
                            out = null;
                        }
                        catch (Exception e)
                        {
                            if (out != null)
                            {
                                out.close();
                            }

                            if (http != null)
                            {
                                http.close();
                            }

                            http = null;
                            lastError = "connection-problem postwrite";
                            // A failed POST write returns at once with its own message instead of
                            // trying to read.
                            return null;
                        }
                    }

                    try
                    {
                        // Waits 100 ms before asking for the status; getResponseCode sends the
                        // request and waits for the reply headers, and its value is not checked,
                        // so error pages come back as bodies.
                        Thread.sleep(100);
                        requestCount++;

                        http.getResponseCode();
                        contentLength = (int)http.getLength();
                        in = http.openDataInputStream();

                        ByteArrayOutputStream bb = new ByteArrayOutputStream();
                        System.out.println("bblen=" + contentLength);
                        // From here any exception, including a short read, is swallowed, leaving
                        // body null with this message.
                        lastError = "error reading bytes";

                        // getLength gives -1 when the server sends no length, so that case, like
                        // 0, reads byte by byte until end of stream.
                        if (contentLength <= 0)
                        {
                            int b;

                            while ((b = in.read()) != -1)
                            {
                                bb.write((byte)b);
                            }

                            bb.flush();
                            body = bb.toByteArray();
                            bb.close();
                        }
                        else
                        {
                            // Reads exactly contentLength bytes through a buffer of at most 8 KB:
                            // for 20000 bytes the reads ask for 8192, 8192 and 3616, or more
                            // rounds if the stream delivers less.
                            final byte[] buf = new byte[Math.min(contentLength, 8 * 1024)];
                            int remaining = contentLength;

                            while (remaining > 0)
                            {
                                int n = in.read(buf, 0, Math.min(remaining, buf.length));

                                if (n == -1)
                                {
                                    // A stream that ends before contentLength bytes discards the
                                    // partial body.
                                    throw new EOFException();
                                }

                                bb.write(buf, 0, n);
                                remaining -= n;
                            }

                            body = bb.toByteArray();
                            bb.close();
                        }

                    }
                    catch (Exception e)
                    {
                    }

                    if (in != null)
                    {
                        in.close();
                    }

                    if (http != null)
                    {
                        http.close();
                    }
                }
            }
            catch (IOException e)
            {
                // An IOException while closing drops any body already read.
                body = null;
            }

            return body;
        }
    }

    private byte[] socketRequest(
        final String proxyHost,
        final int proxyPort,
        final String restOfUrl,
        final String postBody)
    {
        ByteArrayOutputStream bb = new ByteArrayOutputStream();

        try
        {
            // Every proxy request first pauses ten seconds.
            Thread.sleep(10000);
            final String url = "socket://" + proxyHost + ":" + proxyPort;
            System.out.println("open sockwet: " + url);
            socket = (SocketConnection)Connector.open(url);

            // Socket options: no delay, no linger, buffer sizes
            socket.setSocketOption(SocketConnection.DELAY, 1);
            socket.setSocketOption(SocketConnection.LINGER, 0);
            socket.setSocketOption(SocketConnection.RCVBUF, 8 * 1024);
            socket.setSocketOption(SocketConnection.SNDBUF, 512);

            // Obtain the output stream
            socketOut = socket.openOutputStream();

            // Obtain the input stream
            socketIn = socket.openInputStream();

            System.out.println("Connected, sending request header...");

            // The whole request, headers and any POST body, goes out in one write.
            final byte[] data = buildRequest(restOfUrl, postBody).getBytes();
            socketOut.write(data);
            socketOut.flush();

            System.out.println("Connected, sending request header...");
            final byte[] chunk = new byte[8 * 1024 + 1];
            int status = 0;
            int contentLength = -1;

            boolean readingHeader = true;
            ByteArrayOutputStream headerBuffer = new ByteArrayOutputStream();
            byte headerCr = 0;
            byte headerLf = 0;

            // Starts at 1 so the first read happens; it gets a real count only once the header
            // ends.
            int remaining = 1;

            do
            {
                int n;

                // Stops when the declared body length is reached or the server closes the stream.
                if (remaining <= 0 || (n = socketIn.read(chunk)) == -1)
                {
                    break;
                }

                if (!readingHeader)
                {
                    System.out.println("read content next chunk");
                    bb.write(chunk, 0, n);
                    remaining -= n;
                    continue;
                }

                // Header bytes are scanned one at a time, counting consecutive CR and LF bytes;
                // any other byte resets both, so only the blank line CR LF CR LF reaches two of
                // each and ends the header.
                for (int i = 0; i < n; i++)
                {
                    if (chunk[i] == '\n')
                    {
                        headerLf++;

                        if (headerLf == 2 && headerCr == 2)
                        {
                            String header = new String(headerBuffer.toByteArray());
                            // Characters 9 to 11 of the status line hold the code, as "HTTP/1.1
                            // 200 OK" gives 200; it is only logged.
                            status = Integer.parseInt(header.substring(9, 12));
                            // The search is case-insensitive, but the value is cut from the
                            // original header at the same offsets.
                            int cLengthIdx = header.toLowerCase().indexOf("content-length: ");

                            if (cLengthIdx == -1)
                            {
                                // No Content-Length: read until the connection closes
                                remaining = Integer.MAX_VALUE;
                            }
                            else
                            {
                                // 16 is the length of "content-length: ", so the value runs from
                                // there to the next CR LF.
                                final int afterHeader = 16;

                                final int j = header.indexOf(
                                    "\r\n", cLengthIdx + (afterHeader + 1));

                                header = header.substring(cLengthIdx + afterHeader, j);
                                contentLength = Integer.parseInt(header);
                                // Body bytes already in this chunk count toward the length: with n
                                // = 300, the blank line ending at i = 199 and a length of 250, 100
                                // bytes are copied below and 150 remain.
                                remaining = contentLength - (n - i - 1);
                            }

                            readingHeader = false;
                            System.out.println("Got header, receiving body...");
                            headerBuffer = null;

                            if (n - i - 1 > 0)
                            {
                                System.out.println("read content right after header");
                                bb.write(chunk, i + 1, n - i - 1);
                            }

                            // The final LF of the blank line is never added to headerBuffer, which
                            // is dropped anyway.
                            break;
                        }
                    }
                    else if (chunk[i] == '\r')
                    {
                        headerCr++;
                    }
                    else
                    {
                        headerLf = 0;
                        headerCr = 0;
                    }

                    headerBuffer.write(chunk[i]);
                }
            } while (true);

            System.out.println("HTTP status=" + status + ", content-length: " +
                (contentLength == -1 ? "unspecified" : String.valueOf(contentLength)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("I/O error: " + e.getMessage());
            // fetchWithRetry sees the "connection-problem" prefix and retries; body bytes read
            // before the failure are still returned.
            lastError = "connection-problem proxy " + e.getMessage();
        }
        finally
        {
            try
            {
                System.out.println("close !!!!");

                if (socketIn != null)
                {
                    socketIn.close();
                }

                if (socketOut != null)
                {
                    socketOut.close();
                }

                if (socket != null)
                {
                    socket.close();
                }

                System.out.println("close2 !!!!");
            }
            catch (IOException e)
            {
            }
        }

        // An empty body, from a failure before any body arrived or a reply without one, returns
        // null.
        return bb.size() != 0 ? bb.toByteArray() : null;
    }

    private String buildRequest(
        final String url, final String postBody)
    {
        final StringBuffer sb = new StringBuffer(512);
        // The request line carries the absolute URL, the form a proxy takes; lines end with a bare
        // LF rather than CR LF.
        sb.append((postBody == null ? "GET " : "POST ") + "http://" + url + " HTTP/1.1\n");

        final int colonIdx = url.indexOf(':');
        final int slashIdx = url.indexOf('/');

        String host = url;
        String port = "80";

        // A colon counts as a port separator only before the first slash: "host:8080/a" gives host
        // "host" and port 8080, "host/a" gives port 80, and "host/a:b" leaves the colon in the
        // path.
        if (colonIdx != -1 && (slashIdx == -1 || colonIdx < slashIdx))
        {
            host = url.substring(0, colonIdx);

            if (slashIdx == -1)
            {
                port = url.substring(colonIdx + 1);
            }
            else
            {
                port = url.substring(colonIdx + 1, slashIdx);
            }
        }
        else if (slashIdx != -1)
        {
            host = url.substring(0, slashIdx);
        }

        sb.append("Host: ");
        sb.append(host);
        sb.append(':');
        sb.append(port);
        sb.append('\n');

        sb.append("Cache-control: no-transform\n");

        // A server that closes after replying lets socketRequest read a body without
        // Content-Length until end of stream.
        sb.append("Connection: close\n");

        if (sendBrowserHeaders)
        {
            sb.append("User-Agent: Mozilla/5.0 (Windows; U; " +
                "Windows NT 5.1; nl; rv:1.8.1.11) Gecko/20071127 " +
                "Firefox/2.0.0.11\n");

            sb.append("Accept: text/xml,application/xml,application/xhtml+xml," +
                "text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5\n");
            sb.append("Accept-Encoding: gzip,deflate\n");
            sb.append("Accept-Charset: ISO-8859-1,utf-8;q=0.7,*;q=0.7\n");
        }

        sb.append("Accept-Language: en-us;q=0.7,en;q=0.3\n");
        // Content-Length counts default-encoding bytes, matching the getBytes call that sends the
        // request.
        sb.append(postBody == null ? "Content-type: text/html; charset=UTF-8\n" :
            "Content-type: application/x-www-form-urlencoded\nContent-Length: " + postBody.getBytes().length + "\n");
        sb.append('\n');

        if (postBody != null)
        {
            sb.append(postBody);
        }

        return sb.toString();
    }
}
