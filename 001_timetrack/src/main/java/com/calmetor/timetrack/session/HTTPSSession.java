package com.calmetor.timetrack.session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;

public class HTTPSSession extends BaseSession
{
	private static final Logger log = LoggerFactory
			.getLogger(HTTPSSession.class);

	/**
	 * Posts the body as UTF-8 and returns the response as text. Any status other than 200 is
	 * thrown as an IOException. A URL that opens a non-HTTP connection becomes an
	 * IllegalArgumentException.
	 */
	public String postViaHttpConnection(String url, String xmlData)
			throws IOException
	{
		HttpConnection c = null;
		InputStream is = null;
		OutputStream os = null;
		try
		{
			c = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
			// Set the request method and headers
			c.setRequestMethod(HttpConnection.POST);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			os = c.openOutputStream();
			OutputStreamWriter sw = new OutputStreamWriter(os, "UTF-8");
			if (log.isDebugEnabled())
			{
				log.debug("xml data = " + xmlData);
			}
			sw.write(xmlData);
			sw.flush();
			int rc = c.getResponseCode();
			if (rc != HttpConnection.HTTP_OK)
			{
				throw new IOException("HTTP response code: " + rc);
			}
			is = c.openInputStream();
			// Get the ContentType
			String type = c.getType();
			if (log.isDebugEnabled())
			{
				log.debug("Response contentType = " + type);
			}

			// Get the length and process the data
			int len = (int) c.getLength();
			if (log.isInfoEnabled())
			{
				log.info("Response length = " + len);
			}
			// getLength returns -1 when the server sends no Content-Length. With a known length
			// the body fills a fixed buffer, otherwise it is read byte by byte; either way the
			// bytes that arrived are decoded as UTF-8.
			if (len > 0)
			{
				int actual = 0;
				int bytesread = 0;
				byte[] data = new byte[len];
				while ((bytesread != len) && (actual != -1))
				{
					// read may return fewer bytes than asked for, so the loop continues from the
					// current offset until len bytes have arrived.
					actual = is.read(data, bytesread, len - bytesread);
					if (actual > 0)
						bytesread += actual;
				}
				String myResult = new String(data, 0, bytesread, "UTF-8");
				if (log.isInfoEnabled())
				{
					log.info(myResult);
				}
				return myResult;
			} else
			// If no length was returned the data will be processed
			// until no more data is available
			{
				ByteArrayOutputStream myResult = new ByteArrayOutputStream();
				int ch;
				while ((ch = is.read()) != -1)
				{
					myResult.write(ch);
				}
				return new String(myResult.toByteArray(), "UTF-8");
			}
		} catch (ClassCastException e)
		{
			throw new IllegalArgumentException("Not an HTTP URL");
		} finally
		{
			// Streams and the connection are closed on every path. An exception thrown by close
			// replaces any earlier one.
			if (is != null)
				is.close();
			if (os != null)
				os.close();
			if (c != null)
				c.close();
		}
	}

	/**
	 * Fetches a fixed page and discards the body. I/O errors are only printed, and failures while
	 * closing are ignored.
	 */
	public void testMethod()
	{
		HttpConnection c = null;
		InputStream is = null;
		try
		{
			c = (HttpConnection) Connector
					.open("http://www.nhg.nl/geldverstrekker-intermediair/applicaties/nhg-sneltoets.html");
			int rc = c.getResponseCode();
			if (rc != HttpConnection.HTTP_OK)
			{
				throw new IOException("HTTP response code: " + rc);
			}
			is = c.openInputStream();
			c.getType();

			// Get the length and process the data
			int len = (int) c.getLength();
			if (len > 0)
			{
				int actual = 0;
				int bytesread = 0;
				byte[] data = new byte[len];
				while ((bytesread != len) && (actual != -1))
				{
					actual = is.read(data, bytesread, len - bytesread);
					bytesread += actual;
					if (log.isDebugEnabled())
					{
						log.debug("Data read = " + data);
					}
				}
			} else
			// If no length was returned the data will be processed
			// until no more data is available
			{
				int ch;
				while ((ch = is.read()) != -1)
				{
				}
			}
		} catch (ClassCastException e)
		{
			throw new IllegalArgumentException("Not an HTTP URL");
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}
				if (c != null)
				{
					c.close();
				}
			} catch (IOException e)
			{
			}
		}
	}
}
