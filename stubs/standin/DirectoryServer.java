/*
 * Stand-in: the GPKI certificate directory (an LDAP server) that LDAP.findLDAPCert reads. Not part
 * of the project's code. An UnboundID in-memory directory on localhost at the (alias, "LDAP")
 * ftp.ldap.server.port, below ftp.ldap.server.basedn, holding in ftp.ldap.server.attribute:
 *   cn=SVR<g4cdn>     the G4C server's certificate (demo-pki/SVR<g4cdn>.cer)
 *   cn=SVR<G4C_Cert>  this agency's key-exchange certificate (certForEnvFile)
 * findLDAPCert binds with the base DN and no password; like a directory that allows
 * unauthenticated binds, this one takes such a bind as an anonymous one.
 * Usage: java standin.DirectoryServer [alias]   (after standin.DemoPKI; alias defaults to "public")
 */
package standin;

import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SimpleBindRequest;

public class DirectoryServer {

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : "public");
		System.out.println("Directory listening; stop it with Ctrl-C");
	}

	/**
	 * Starts the directory for the alias's settings and the demo material they name.
	 */
	public static InMemoryDirectoryServer start(String alias) throws Exception {
		ConfigHandler ldap = ConfigManager.getInstance().getConfigHandler(alias, "LDAP");
		ConfigHandler security = ConfigManager.getInstance().getConfigHandler(alias, "security");
		String g4cdn = ConfigManager.getInstance().getConfigHandler("default").getConfig("g4cdn");
		File dir = new File(security.getConfig("confFileName")).getAbsoluteFile().getParentFile();
		String baseDn = ldap.getConfig("ftp.ldap.server.basedn");
		String attribute = ldap.getConfig("ftp.ldap.server.attribute");

		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDn);
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
				InetAddress.getLoopbackAddress(), Integer.parseInt(ldap.getConfig("ftp.ldap.server.port")), null));
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
				if (request.getRequest().getPassword().getValueLength() == 0) {
					request.setRequest(new SimpleBindRequest());
				}
			}
		});
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		DN base = new DN(baseDn);
		server.add(new Entry(base, new Attribute("objectClass", "top", "organizationalUnit"),
				new Attribute("ou", base.getRDN().getAttributeValues()[0])));
		addCert(server, baseDn, "SVR" + g4cdn, attribute, new File(dir, "SVR" + g4cdn + ".cer"));
		addCert(server, baseDn, "SVR" + security.getConfig("G4C_Cert"), attribute,
				new File(security.getConfig("certForEnvFile")));
		server.startListening();
		return server;
	}

	private static void addCert(InMemoryDirectoryServer server, String baseDn, String cn, String attribute, File cert)
			throws Exception {
		server.add(new Entry("cn=" + cn + "," + baseDn, new Attribute("objectClass", "top", "person"),
				new Attribute("cn", cn), new Attribute("sn", cn),
				new Attribute(attribute, Files.readAllBytes(cert.toPath()))));
	}
}
