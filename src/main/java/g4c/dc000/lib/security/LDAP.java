/*
 * Looks up a server certificate in an LDAP directory. A constructor fills the connection settings
 * and the search filter, either from the service alias's "LDAP" and "security" configuration or
 * from its arguments. findLDAPCert then binds, searches the subtree under the base DN with that
 * filter, and returns the first byte value of the configured attribute from the first entry found.
 * Each lookup opens and releases its own connection, so an instance holds only settings between
 * calls.
 */
package g4c.dc000.lib.security;

import com.lg.g4c.jnt.lib.util.GccLdapBase;

import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;
import g4c.dc000.lib.log.Logger;

import java.util.Enumeration;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;

/*
 *  LDAP 조회처리
 */

public class LDAP extends GccLdapBase
{
	/** LDAP SERVER IP */
	String server_ip = null;
	/** LDAP PORT */
	String server_port = null;
	/** LDAP BASE DN */
	String basedn = null;
	/** CERT DIR */
	String cert_dir = null;
	/** CERT NAME */
	String certName = null;
	/** LDAP SEARCH ENTRY */
	String readEntry = null;
	/** ORGCODE */
	String orgCode = null;
	/** ATTRIBUTE */
	String attribute = null;
	/** LDAP PASSWORD */
	String lm_sPwd = null;

	/**
	 * LDAP.java 생성자
	 */
	public LDAP(String serviceAlias) 
	{
		// LDAP 속성 정보 설정작업
		ConfigHandler chandle = ConfigManager.getInstance().getConfigHandler(serviceAlias, "LDAP");

		// SERVER IP
		this.server_ip = chandle.getConfig("ftp.ldap.server.ip");

		// SERVER PORT
		this.server_port = chandle.getConfig("ftp.ldap.server.port");

		// BASEDN
		this.basedn = chandle.getConfig("ftp.ldap.server.basedn");

		// CERT DIR
		this.cert_dir = chandle.getConfig("ftp.g4c.cert.dir");

		this.certName = "";

		// 보안속성정보 설정작업
		ConfigHandler dhandle = ConfigManager.getInstance().getConfigHandler(serviceAlias, "security");

		// ORGCODE
		String orgCode = dhandle.getConfig("G4C_Cert");
		// The filter names the entry by orgCode: a G4C_Cert value of 1234 gives "cn=SVR1234".
		this.readEntry = new StringBuffer("cn=SVR").append(orgCode).toString();
		this.orgCode = orgCode;

		// ATTRIBUTE
		this.attribute = chandle.getConfig("ftp.ldap.server.attribute");
	}

	/**
	 * LDAP.java 생성자
	 */
	public LDAP(String orgCode, String serviceAlias) 
	{
		// LDAP 속성 정보 설정작업
		ConfigHandler chandle = ConfigManager.getInstance().getConfigHandler(serviceAlias, "LDAP");

		// SERVER IP
		this.server_ip = chandle.getConfig("ftp.ldap.server.ip");

		// SERVER PORT
		this.server_port = chandle.getConfig("ftp.ldap.server.port");

		// BASEDN
		this.basedn = chandle.getConfig("ftp.ldap.server.basedn");

		// CERT DIR
		this.cert_dir = chandle.getConfig("ftp.g4c.cert.dir");

		this.certName = "";

		// ORGCODE
		this.readEntry = new StringBuffer("cn=SVR").append(orgCode).toString();
		this.orgCode = orgCode;

		// ATTRIBUTE
		this.attribute = chandle.getConfig("ftp.ldap.server.attribute");
	}


	/**
	 * LDAP.java 생성자
	 */
	public LDAP(String orgCode, String serviceAlias, String pm_sBaseDn, String pm_sArrribute)  
	{
		// LDAP 속성 정보 설정작업
		ConfigHandler chandle = ConfigManager.getInstance().getConfigHandler(serviceAlias, "LDAP");

		// SERVER IP
		this.server_ip = chandle.getConfig("ftp.ldap.server.ip");

		// SERVER PORT
		this.server_port = chandle.getConfig("ftp.ldap.server.port");

		// BASEDN
		this.basedn = pm_sBaseDn;

		// CERT DIR
		this.cert_dir = chandle.getConfig("ftp.g4c.cert.dir");

		this.certName = "";

		// ORGCODE
		this.readEntry = new StringBuffer("cn=").append(orgCode).toString();
		// Unlike the other constructors, the filter above has no SVR prefix, so orgCode 1234 gives
		// "cn=1234". The base DN and attribute come from the caller rather than from
		// configuration.
		this.orgCode = orgCode;

		// ATTRIBUTE
		this.attribute = pm_sArrribute;
	}

	/**
	 *  LDAP에서 인증서를 조회하여 리턴
	 */
	public byte[] findLDAPCert()throws LDAPException, Exception 
	{
		//byte[]
		byte[] cert = null;

		// Start time for the elapsed milliseconds written to the log on success and on each
		// failure path.
		long lm_lTime = 0L;
		lm_lTime = System.currentTimeMillis();

		// Enumeration
		LDAPEntry lm_oLDAPEntry = null;
		Enumeration lm_oEnumeration = null;

		// LDAP
		LDAPSearchConstraints cons = null;
		LDAPSearchResults res = null;
		LDAPConnection ld = null;

		try 
		{
			// The port setting is parsed here, so a non-numeric value throws
			// NumberFormatException, which the generic handler rethrows.
			ld = bind(this.server_ip, Integer.parseInt(this.server_port), this.basedn, this.lm_sPwd);
			
			cons = ld.getSearchConstraints();
			// A batch size of 1 has results returned one at a time, and only the first entry is
			// read.
			cons.setBatchSize(1);
			
			res = ld.search(this.basedn, LDAPConnection.SCOPE_SUB, this.readEntry, null, false, cons);
			// Only the first matching entry is used; any further matches are ignored.
			lm_oLDAPEntry = (LDAPEntry)res.nextElement();
	
			// getAttribute yields null when the entry lacks the attribute, so this dereference
			// throws NullPointerException, which is reported through the generic catch.
			lm_oEnumeration = lm_oLDAPEntry.getAttribute(this.attribute).getByteValues();
			// A multi-valued attribute contributes just its first value as the certificate bytes.
			cert = (byte[])lm_oEnumeration.nextElement();
			
			Logger.info.println(new StringBuffer("LDAP.findLDAPCert[").append(this.readEntry).append("] EXECUTE TIME:").append((System.currentTimeMillis() - lm_lTime)).toString());
		}
		catch(LDAPException e) 
		{
			Logger.err.println(new StringBuffer("LDAP.findLDAPCert LDAPException EXECUTE TIME:").append((System.currentTimeMillis() - lm_lTime)).toString());
			Logger.err.println(new StringBuffer("LDAP.findLDAPCert LDAPException EXECUTE :").append(e.toString()).toString());
			// The rethrown exception carries the original exception's text in its message.
			throw new LDAPException(new StringBuffer("LDAP.findLDAPCert LDAPException:").append(e.toString()).toString());
		}
		catch(Exception e) 
		{
			Logger.err.println(new StringBuffer("LDAP.findLDAPCert Exception EXECUTE TIME:").append((System.currentTimeMillis() - lm_lTime)).toString());
			Logger.err.println(new StringBuffer("LDAP.findLDAPCert Exception EXECUTE:").append(e.toString()).toString());
			throw new Exception(new StringBuffer("LDAP.findLDAPCert Exception:").append(e.toString()).toString());
		}
		finally
		{
			try 
			{
				// This runs on success and on failure, so each bound connection is released. An
				// unbind failure throws from finally and replaces any exception already
				// propagating.
				if(ld !=null)	unbind(ld);
			} 
			catch(Exception e)
			{
				throw new Exception(new StringBuffer("LDAP.findLDAPCert close Exception:").append(e.toString()).toString());
			}
		}

		return cert;
	}
}
