/*
 * Stand-in: WebLogic's SOAP client (weblogic.soap.http.SoapInitialContextFactory), which
 * WebServiceLocator names as its JNDI initial context factory; not part of the project's code.
 * lookup(url) on its context returns a proxy of the interface named by the environment's
 * weblogic.soap.wsdl.interface. Each call on the proxy is sent to that URL as a SOAP 1.1 RPC
 * request (HTTP POST; element <method> in namespace urn:<interface>, arguments <arg0>..<argN> as
 * text, xsi:nil="true" for null) and answers the text of the reply's <return>; a SOAP fault, an
 * HTTP error or an I/O failure is thrown as RemoteException. Unlike WebLogic's, lookup reads no
 * WSDL: the URL is the service's endpoint. The encoding helpers here are shared with
 * standin.SoapServer, the serving side.
 */
package weblogic.soap.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapInitialContextFactory implements InitialContextFactory {

	public static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
		Object name = environment.get("weblogic.soap.wsdl.interface");
		final Class<?> type;
		try {
			type = Class.forName(String.valueOf(name), false, Thread.currentThread().getContextClassLoader());
		} catch (ClassNotFoundException e) {
			ConfigurationException ce = new ConfigurationException("weblogic.soap.wsdl.interface: " + name);
			ce.setRootCause(e);
			throw ce;
		}
		return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Context.class },
				(proxy, method, args) -> {
					if (method.getName().equals("close")) {
						return null;
					}
					if (!method.getName().equals("lookup")) {
						throw new OperationNotSupportedException(method.getName());
					}
					final URL url;
					try {
						url = new URL(String.valueOf(args[0]));
					} catch (MalformedURLException e) {
						throw new InvalidNameException(args[0] + ": " + e.getMessage());
					}
					return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
							(service, call, values) -> call(url, call, values));
				});
	}

	private static String call(URL url, Method method, Object[] args) throws RemoteException {
		StringBuilder request = new StringBuilder("<m:").append(method.getName()).append(" xmlns:m=\"urn:")
				.append(method.getDeclaringClass().getName()).append("\">");
		for (int i = 0; args != null && i < args.length; i++) {
			element(request, "arg" + i, args[i]);
		}
		request.append("</m:").append(method.getName()).append('>');
		HttpURLConnection http = null;
		try {
			http = (HttpURLConnection) url.openConnection();
			http.setConnectTimeout(10000);
			http.setReadTimeout(30000);
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			http.setRequestProperty("SOAPAction", "\"\"");
			try (OutputStream out = http.getOutputStream()) {
				out.write(envelope(request).getBytes(StandardCharsets.UTF_8));
			}
			int status = http.getResponseCode();
			if (status != 200 && status != 500) {
				throw new RemoteException("SOAP call to " + url + ": HTTP " + status);
			}
			Element answer = body(status == 200 ? http.getInputStream() : http.getErrorStream());
			if (answer.getLocalName().equals("Fault")) {
				throw new RemoteException("SOAP fault from " + url + ": "
						+ answer.getElementsByTagName("faultstring").item(0).getTextContent());
			}
			return value((Element) answer.getElementsByTagName("return").item(0));
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new RemoteException("SOAP call to " + url + " failed", e);
		} finally {
			if (http != null) {
				http.disconnect();
			}
		}
	}

	/** Appends <name>text</name>, or <name xsi:nil="true"/> for null. */
	public static void element(StringBuilder xml, String name, Object value) {
		if (value == null) {
			xml.append('<').append(name).append(" xsi:nil=\"true\"/>");
			return;
		}
		xml.append('<').append(name).append('>');
		for (char c : value.toString().toCharArray()) {
			xml.append(c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '&' ? "&amp;" : String.valueOf(c));
		}
		xml.append("</").append(name).append('>');
	}

	public static String envelope(CharSequence body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + ENVELOPE_NS
				+ "\" xmlns:xsi=\"" + XSI_NS + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	/** The first element in the Body of the SOAP envelope read from in. */
	public static Element body(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Node body = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENVELOPE_NS, "Body").item(0);
		for (Node node = body == null ? null : body.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		throw new IOException("no SOAP body");
	}

	/** The element's text; null for xsi:nil="true". */
	public static String value(Element element) {
		return "true".equals(element.getAttributeNS(XSI_NS, "nil")) ? null : element.getTextContent();
	}
}
