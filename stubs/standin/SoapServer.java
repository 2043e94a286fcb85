/*
 * Stand-in: a web service host (WebLogic's SOAP servlet) serving the methods of a Java object, in
 * the SOAP 1.1 RPC encoding of the WebLogic SOAP client stand-in
 * (weblogic.soap.http.SoapInitialContextFactory); not part of the project's code. The request's
 * <method> element names the interface method taken with as many string arguments as it has
 * children; the answer is <methodResponse><return>; a call that cannot be read or throws gets
 * HTTP 500 with a SOAP fault carrying the exception.
 * In-process: HttpServer server = SoapServer.start(port, path, interface, object) ... stop(0);
 * port 0 takes a free port (server.getAddress().getPort()).
 */
package standin;

import static weblogic.soap.http.SoapInitialContextFactory.body;
import static weblogic.soap.http.SoapInitialContextFactory.element;
import static weblogic.soap.http.SoapInitialContextFactory.envelope;
import static weblogic.soap.http.SoapInitialContextFactory.value;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpServer;

public class SoapServer {

	public static HttpServer start(int port, String path, final Class<?> type, final Object service) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(path, exchange -> {
			StringBuilder answer = new StringBuilder();
			int status = 200;
			try {
				Element call = body(exchange.getRequestBody());
				List<Object> args = new ArrayList<>();
				for (Node node = call.getFirstChild(); node != null; node = node.getNextSibling()) {
					if (node instanceof Element) {
						args.add(value((Element) node));
					}
				}
				Object result = method(type, call.getLocalName(), args.size()).invoke(service, args.toArray());
				answer.append("<m:").append(call.getLocalName()).append("Response xmlns:m=\"urn:").append(type.getName())
						.append("\">");
				element(answer, "return", result);
				answer.append("</m:").append(call.getLocalName()).append("Response>");
			} catch (Exception e) {
				Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
				status = 500;
				answer.setLength(0);
				answer.append("<soap:Fault><faultcode>soap:Server</faultcode>");
				element(answer, "faultstring", cause);
				answer.append("</soap:Fault>");
			}
			byte[] bytes = envelope(answer).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	private static Method method(Class<?> type, String name, int arguments) throws NoSuchMethodException {
		for (Method method : type.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == arguments) {
				return method;
			}
		}
		throw new NoSuchMethodException(type.getName() + "." + name + " with " + arguments + " arguments");
	}
}
