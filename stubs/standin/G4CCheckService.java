/*
 * Stand-in: the G4C resident-number check service that ResidentCheckApp posts to. Not part of the
 * project's code, and it checks nothing against a resident register: it answers what the request
 * carries. An HTTP server at the default settings' `target` URL. For a POST of
 * ht_sJumin=<token> it Base64-decodes the token, opens the envelope with the G4C server's key
 * (demo-pki/SVR<g4cdn>.key), verifies the signature and the signer's chain to the trusted root,
 * and answers a token made the same way back: "viewType|cn|name|regNum" (viewType = the view code
 * received, cn = the CN of the request's signer), signed with the G4C server's key and enveloped
 * for the requesting agency's key-exchange certificate, found in the directory under cn=<signer CN>.
 * A token that does not open or verify gets HTTP 400 with the reason.
 * Usage: java standin.G4CCheckService [alias]   (after standin.DemoPKI and standin.DirectoryServer)
 */
package standin;

import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

import com.gpki.GpkiSupport;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

public class G4CCheckService {

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : "public");
		System.out.println("G4C check service listening; stop it with Ctrl-C");
	}

	/**
	 * Starts the service at the `target` URL with the alias's security and directory settings.
	 */
	public static HttpServer start(String alias) throws Exception {
		ConfigHandler defaults = ConfigManager.getInstance().getConfigHandler("default");
		final ConfigHandler security = ConfigManager.getInstance().getConfigHandler(alias, "security");
		final ConfigHandler ldap = ConfigManager.getInstance().getConfigHandler(alias, "LDAP");
		String g4cdn = defaults.getConfig("g4cdn");
		File dir = new File(security.getConfig("confFileName")).getAbsoluteFile().getParentFile();
		final X509Certificate cert = GpkiSupport.toCertificate(GpkiSupport.readFile(new File(dir, "SVR" + g4cdn + ".cer").getPath()));
		final PrivateKey key = GpkiSupport.toPrivateKey(GpkiSupport.decryptPrivateKey(
				GpkiSupport.readFile(new File(dir, "SVR" + g4cdn + ".key").getPath()), security.getConfig("pinForSign")));
		URL target = new URL(defaults.getConfig("target"));

		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", target.getPort()), 0);
		server.createContext(target.getPath(), exchange -> {
			try {
				byte[] answer = answer(readToken(exchange), security, ldap, cert, key);
				send(exchange, 200, answer);
			} catch (Exception e) {
				System.err.println("G4C check service: bad token: " + e);
				send(exchange, 400, ("bad token: " + e.getMessage()).getBytes("UTF-8"));
			}
		});
		server.start();
		return server;
	}

	private static String readToken(HttpExchange exchange) throws Exception {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		for (String pair : body.toString("US-ASCII").split("&")) {
			if (pair.startsWith("ht_sJumin=")) {
				return URLDecoder.decode(pair.substring("ht_sJumin=".length()), "US-ASCII");
			}
		}
		throw new Exception("no ht_sJumin");
	}

	private static byte[] answer(String token, ConfigHandler security, ConfigHandler ldap, X509Certificate cert,
			PrivateKey key) throws Exception {
		byte[] signed = GpkiSupport.openEnvelope(GpkiSupport.base64Decode(token), key, cert);
		GpkiSupport.verifySigned(signed);
		X509Certificate signer = GpkiSupport.signerCertificate(signed);
		GpkiSupport.checkCertificate(security.getConfig("confFileName"), signer, java.util.Collections.<X509Certificate>emptyList());
		// viewCode|dn|name|regNum|
		String[] fields = new String(GpkiSupport.signedContent(signed), "UTF-8").split("\\|");
		if (fields.length != 4) {
			throw new Exception("expected 4 fields, got " + fields.length);
		}
		String cn = IETFUtils.valueToString(new X500Name(signer.getSubjectX500Principal().getName(X500Principal.RFC2253))
				.getRDNs(BCStyle.CN)[0].getFirst().getValue());
		String result = fields[0] + "|" + cn + "|" + fields[2] + "|" + fields[3];
		byte[] answer = GpkiSupport.sign(result.getBytes("UTF-8"), key, cert, new Date());
		return GpkiSupport.base64Encode(GpkiSupport.envelope(answer, agencyCertificate(ldap, cn), false)).getBytes("US-ASCII");
	}

	private static X509Certificate agencyCertificate(ConfigHandler ldap, String cn) throws Exception {
		LDAPConnection connection = new LDAPConnection(ldap.getConfig("ftp.ldap.server.ip"),
				Integer.parseInt(ldap.getConfig("ftp.ldap.server.port")));
		try {
			String attribute = ldap.getConfig("ftp.ldap.server.attribute");
			SearchResultEntry entry = connection.searchForEntry(ldap.getConfig("ftp.ldap.server.basedn"), SearchScope.SUB,
					Filter.createEqualityFilter("cn", cn), attribute);
			if (entry == null) {
				throw new Exception("no certificate for cn=" + cn + " in the directory");
			}
			return GpkiSupport.toCertificate(entry.getAttributeValueBytes(attribute));
		} finally {
			connection.close();
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws java.io.IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
