/*
 * Supplies shared LDAP helpers for subclasses: it opens and closes connections with the Netscape
 * LDAP SDK, trims DNs to their parent or to their last three RDNs, and looks up single entries by
 * DN or by topOucode. Connection settings and one error code with its detail text are kept as
 * instance state. Failing lookups record the LDAP result code through setError and return null or
 * false instead of throwing, so callers check the return value and then read getError. The usual
 * order is bind, lookups on the returned connection, then unbind.
 */
package com.lg.g4c.jnt.lib.util;

import g4c.dc000.lib.log.Logger;

import java.util.Calendar;
import java.util.GregorianCalendar;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPDN;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;

public class GccLdapBase {

	public GccLdapBase(){
	}

	public String getHost() {return (_host);}
	public void setHost(String host) {_host = host;} 

	public int getPort() {return (_port);}
	public void setPort(int port) {_port = port;}

	public int getScope() {return (_scope);}
	public void setScope(int scope) {_scope = scope;}

	public String getBaseDN() {return (_baseDN);}
	public void setBaseDN(String theBase) {_baseDN = theBase;}

	public String getContext() {return (new String("o=Government of Korea, c=kr"));}

	public String getBindDN() {return (_bindDN);}
	public void setBindDN(String bindDN) {_bindDN = bindDN;}

	public String getPasswd() {return (_passwd);}
	public void setPasswd(String passwd) {_passwd = passwd;}

	public int getRecCount() {return (_recCount);}
	public void setRecCount(int recCount) {_recCount = recCount;}

	public int getErrorCode() { return (_errCode);}
	/**
	 * Builds the SDK description of the stored code, then the numeric code in parentheses, then
	 * the detail text, e.g. "<description>(32), x is not exist!".
	 */
	public String getError() { 
		String errString = LDAPException.errorCodeToString(getErrorCode());
		return (new StringBuffer(String.valueOf(errString)).append("(").append(getErrorCode()).append(")").append(", ").append(_errString).toString());
	}
	/**
	 * Overwrites both parts; no method here resets them after a success, so they describe a
	 * failure only when a call has just reported one.
	 */
	public void setError(int code, String errString) {_errCode = code; _errString = errString; }

	public boolean getDebug() {return (_debug);}
	public void setDebug(boolean on) {_debug = on;}

	protected void printDebug(String s) {
		// Gated by _debug, which starts out true; printTime logs regardless of it.
		if (_debug) Logger.debug.println(s);
	}
	
	/**
	 * Logs the label and the wall-clock time without zero padding, so 9:05:03.007 prints as
	 * 9:5:3:7.
	 */
	protected void printTime(String stat) {
		Calendar calendar = new GregorianCalendar();

		Logger.debug.print(stat+":   ");
		Logger.debug.print(calendar.get(Calendar.HOUR_OF_DAY)+":");
		Logger.debug.print(calendar.get(Calendar.MINUTE)+":");
		Logger.debug.print(calendar.get(Calendar.SECOND)+":");
		Logger.debug.println(calendar.get(Calendar.MILLISECOND));
	}


	/**
	 * Sets the search constraints and connect timeout before connect so they are in effect on the
	 * returned, already bound connection, which the caller then owns and closes with unbind.
	 */
	protected LDAPConnection bind(String host, int port, String bindDN, String passwd) 
		throws Exception, LDAPException {

		LDAPConnection ld					= null;
		LDAPSearchConstraints constraints	= null;

		try {
			// Bind to the directory
			ld = new LDAPConnection();

			constraints = new LDAPSearchConstraints();
			constraints.setTimeLimit (20000);
			ld.setConnectTimeout(5);
			ld.setConstraints(constraints);
			ld.connect( host, port, bindDN, passwd);
		} catch(LDAPException e) {
			// Only this LDAP branch records an error code; the new exception adds host and port to
			// the message, and other exceptions are wrapped without touching the stored error.
			setError(e.getLDAPResultCode(), "Error in connectiong to Directory Server");
			throw new LDAPException("GccLdapBase.bind["+host+":"+port+"] LDAPException:"+e.toString());
		} catch (Exception ex) {
			throw new Exception("GccLdapBase.bind["+host+":"+port+"] Exception:"+ex.toString());
		}

		return ld;
	}

	protected boolean unbind(LDAPConnection ld) {

		// Gives true only when an open connection was disconnected; a null or closed connection
		// gives false without recording an error.
		if (ld == null) return(false);

		if (ld.isConnected()) {
			try {
				ld.disconnect();
				return(true);
			} catch(LDAPException e) {
				setError(e.getLDAPResultCode(), "Error in closeing to Directory Server");
				Logger.debug.println("Error: " + e.toString());
			}
		}

		return(false);

	}

	/**
	 * Keeps the last three RDNs, e.g. cn=u1,ou=dept,o=org,c=kr becomes ou=dept,o=org,c=kr; three
	 * or fewer RDNs come back unchanged, and a null from explodeDN gives null.
	 */
	protected String getTopOrgDN(String entryDN)
	{
		String[] rdn = LDAPDN.explodeDN(entryDN, false);
		if(rdn != null)
		{
			int length = rdn.length;

			if(rdn.length < 4)	return entryDN;

			return new StringBuffer(String.valueOf(rdn[length-3])).
				append(",").append(rdn[length-2]).
				append(",").append(rdn[length-1]).
				toString();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Drops the first RDN and rejoins the rest with commas, e.g. cn=u1,o=org,c=kr gives
	 * o=org,c=kr. Fewer than three RDNs records INVALID_DN_SYNTAX and returns null, and a null
	 * from explodeDN returns null with no error.
	 */
	protected String getParentDN(String entryDN)
	{
		String[] rdn = LDAPDN.explodeDN(entryDN, false);
		String parentDN = null;

		if(rdn != null)
		{
			int length = rdn.length;
			if(rdn.length < 3)
			{
				setError(LDAPException.INVALID_DN_SYNTAX, "상위 DN을 파싱할 수 없습니다.");
				return null;
			}
			else
			{
				parentDN = rdn[1];
				for(int i = 2; i < length; i++) 
				{
					parentDN = new StringBuffer(String.valueOf(parentDN)).append(",").append(rdn[i]).toString();
				}
				return parentDN;
			}
		}
		else
		{
			return parentDN;
		}
	}

	/**
	 * Returns the DN of the entry directly below getContext whose topOucode matches. Zero or
	 * several matches both record OTHER and return null, so only the detail text tells them apart.
	 */
	protected String getTopOrgDN(LDAPConnection ld, String topOucode) {

		String filter	= new String(new StringBuffer("topOucode=").append(topOucode).toString());
		// The attribute name 1.1 asks the server for no attributes, since only the DN is used.
		String MY_ATTRS[] = {"1.1"};

		try {
			LDAPSearchResults res = ld.search(getContext(), LDAPConnection.SCOPE_ONE, filter, MY_ATTRS, false);

			if(res.getCount() >1){
				setError(LDAPException.OTHER, "topOucode not unique");
				return null;
			}

			if(res.getCount() == 0){
				setError(LDAPException.OTHER, "topOucode not exist");
				return null;
			}
	
			LDAPEntry findEntry = null;
	
			try {
				findEntry = res.next();
				if(findEntry == null){
					return null;
				} else {
					return findEntry.getDN();
				}
			} catch (LDAPException e) {
				Logger.debug.println("Error: " + e.toString());
				setError(e.getLDAPResultCode(), e.toString());
				return null;
			}
	
		} catch (LDAPException e) {
			setError(e.getLDAPResultCode(), e.toString());
			return null;		
		}

	}


	/**
	 * Fetches one entry with all user attributes. A DN whose first RDN starts with cn is searched
	 * over the subtree of its last three RDNs, with that RDN as the filter, so
	 * cn=u1,ou=a,ou=b,o=org,c=kr looks for cn=u1 anywhere under ou=b,o=org,c=kr. Any other DN is
	 * read with a base-scope search.
	 */
	protected LDAPEntry getEntry(LDAPConnection ld, String entryDN) {

		String MY_ATTRS[] = {"*"};
		LDAPSearchResults res = null;
		String[] rdn = LDAPDN.explodeDN(entryDN, false);
		String filter = null;

		if(rdn != null)
		{
			if(rdn[0].substring(0, 2).equalsIgnoreCase("cn")){
				int length = rdn.length;
				// Records INVALID_DN_SYNTAX and leaves res null, so the null check below ends the
				// call.
				if(rdn.length < 4){
					setError(LDAPException.INVALID_DN_SYNTAX, "userDN은 4 level 이상이어야 합니다.");
				} else {
					entryDN = new StringBuffer(String.valueOf(rdn[length-3]))
						.append(",").append(rdn[length-2])
						.append(",").append(rdn[length-1]).toString();
					filter = rdn[0];
	
					try {
						res = ld.search(entryDN, LDAPConnection.SCOPE_SUB, filter, MY_ATTRS, false);
					} catch(LDAPException e) {
						Logger.debug.println("Error: " + e.toString());
						setError(e.getLDAPResultCode(), e.toString());
					}
				}
	
			} else {
	      		try {
					res = ld.search(entryDN, LDAPConnection.SCOPE_BASE, "objectClass=*", MY_ATTRS, false);
      			} catch(LDAPException e) {
        			Logger.debug.println("Error: " + e.toString());
					setError(e.getLDAPResultCode(), e.toString());
				}
			}

			// no search was run or it failed
			if(res == null) return null;
		
			LDAPEntry findEntry	= null;
		
   			// Zero hits record NO_SUCH_OBJECT naming entryDN, which for a cn DN is by now the
   			// search base, and null is returned; with several hits the first entry is returned.
   			if(res.getCount() == 0){
       			setError(LDAPException.NO_SUCH_OBJECT, new StringBuffer(String.valueOf(entryDN)).append(" is not exist!").toString());
   			} else {
       			try {
					if (!res.hasMoreElements()) {
						return null;
					}
					findEntry = res.next();
      			} catch (LDAPException e) {
	 				Logger.debug.println("Error: " + e.toString());
					setError(e.getLDAPResultCode(), e.toString());
				}
   			}

   			return findEntry;
		}
		else
		{
			return null;
		}
   	
    }

    //for server
   	protected LDAPEntry getServerEntry(LDAPConnection ld, String entryDN) {

       	String MY_ATTRS[] = {"*"};
       	LDAPSearchResults res = null;
       	String[] rdn = LDAPDN.explodeDN(entryDN, false);
       	String filter = null;

	   	// A DN that cannot be parsed, or fewer than four RDNs, return null without setting an error.
	   	if(rdn != null && rdn.length > 3)
	   	{
	       	// A server DN must have, as its second RDN, one whose text from the fourth character
	       	// starts with Group of Server, ignoring case, e.g. cn=web01,ou=Group of
	       	// Server,o=org,c=kr. A DN that does not match leaves res null and returns null with no
	       	// error.
	       	if(rdn[1].regionMatches(true, 3, "Group of Server", 0, 15)) {
	       		int length = rdn.length;
	       		// The enclosing check already requires four or more RDNs, so this rejects only
	       		// longer DNs; with exactly four the search base is the parent.
	       		if(rdn.length != 4) {
	           		setError(LDAPException.INVALID_DN_SYNTAX, "ServerDN은 4 level 이어야 합니다.");
	       		} else {
				   	entryDN = new StringBuffer(String.valueOf(rdn[length-3]))
						.append(",").append(rdn[length-2])
						.append(",").append(rdn[length-1]).toString();
	           		filter = rdn[0];
	
	           		try {
	               		res = ld.search(entryDN, LDAPConnection.SCOPE_SUB, filter, MY_ATTRS, false);
	           		} catch(LDAPException e) {
		       			System.out.println("Error: " + e.toString());
						setError(e.getLDAPResultCode(), e.toString());
					}
	       		}
	       		
	   		}

	   		// no search was run or it failed
	   		if(res == null) return null;
	
	   		// More than one match is an error here and yields null, so only a unique hit is
	   		// returned.
	   		if(res.getCount() == 0){
				setError(LDAPException.NO_SUCH_OBJECT, new StringBuffer(String.valueOf(entryDN)).append(" is not exist!").toString());
			} else if(res.getCount() > 1){
				setError(LDAPException.OTHER, new StringBuffer(String.valueOf(entryDN)).append(" is not unique").toString());
			} else {
		  		try {
					if (!res.hasMoreElements()) {
						return null;
					}
				   	LDAPEntry findEntry = res.next();
					return findEntry;
		  		} catch (LDAPException e) {
		   			System.out.println("Error: " + e.toString());
					setError(e.getLDAPResultCode(), e.toString());
					return null;
		  		}
	   		}
	
	   		return null;	//not found entry
	   	}
	   	else
	   	{
	   		return null;	//not found entry
	   	}
		
    }

	private boolean _debug		= true;
	private int _errCode		= 0;
	private String _errString	= new String("");

    /**
     * Defaults until the setters are called: localhost and the SDK's default LDAP port.
     */
    private String _host		= new String("localhost");	/* default value */
    private int _port			= LDAPConnection.DEFAULT_PORT;						/* default value */
	private int _scope 			= LDAPConnection.SCOPE_ONE;
	private String _baseDN		= new String("o=Government of Korea, c=KR");
	private String _bindDN 		= null;
	private String _passwd 		= null;

	private int _recCount		= 0;

}
