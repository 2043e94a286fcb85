/*
 * Wraps a native PKI library and a time-stamping library to sign, verify, envelope-encrypt and
 * decrypt byte messages, check certificates, obtain and store time-stamp tokens, and convert
 * Base64. The constructor reads every file path, PIN and server setting from the "security" config
 * section for one service alias, and each operation reads its certificate or key from those files
 * when it runs. Methods using gpkiapi_jni share one instance: each calls API_Init first, calls
 * API_Finish in a finally block, and reads results from fields such as baReturnArray right after
 * the native call that filled them.
 */
package g4c.dc000.lib.security;

import com.dream.sdk.tsa.gtsaJni;
import com.gpki.gpkiapi_jni;

import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;
import g4c.dc000.lib.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.GregorianCalendar;

import netscape.ldap.LDAPException;

public class PKIUtilDream implements PKIInterface {

	/**
	 * Passed to every LDAP lookup so it uses the same alias whose config this instance read.
	 */
	private String serviceAlias;


	/**
	 * The constructor replaces each of these defaults with the value read from config.
	 */
	private String confFileName = "";
	private String certForSignFile = "";
	private String keyForSignFile = "";
	private String certForEnvFile = "";
	private String keyForEnvFile = "";
	private String pinForSign = "";
	private String pinForEnv = "";
	private String tsaServer = "";
	private int tsaServerPort;
	private String tokenDir = "";

	/**
	 * Shared native handle; clear() drops this reference.
	 */
	private gpkiapi_jni gpkiAPI = null;

	public PKIUtilDream(String alias) {
		this.serviceAlias = alias;
		
		ConfigHandler config = ConfigManager.getInstance().getConfigHandler(alias, "security");
		confFileName = config.getConfig("confFileName");
		certForSignFile = config.getConfig("certForSignFile");
		keyForSignFile = config.getConfig("keyForSignFile");
		certForEnvFile = config.getConfig("certForEnvFile");
		keyForEnvFile = config.getConfig("keyForEnvFile");
		pinForSign = config.getConfig("pinForSign");
		pinForEnv = config.getConfig("pinForEnv");
		tsaServer = config.getConfig("TSA_SERVER");
		// TSA_SERVER_PORT must be a decimal integer, or parseInt throws NumberFormatException and
		// construction fails.
		tsaServerPort = Integer.parseInt(config.getConfig("TSA_SERVER_PORT"));
		tokenDir = config.getConfig("TOKEN_REPOSITORY_DIR");

		gpkiAPI = new gpkiapi_jni();
	}

	/**
	 * Builds CMS signed data from the message with the signing certificate and key files; any
	 * failure, including the PKIException thrown inside, is logged and rethrown as a new
	 * PKIException carrying only the message text.
	 */
	public byte[] sign(byte[] message) throws PKIException {
		byte[] signedData		= null;
		byte[] certificate	= null;
		byte[] key 			= null;

		try {
			// API_Init comes before any native call, and the finally block pairs it with
			// API_Finish even when a step fails.
			gpkiAPI.API_Init(".");

			int returnCode = 0;

			returnCode = gpkiAPI.STORAGE_ReadCert(gpkiapi_jni.MEDIA_TYPE_FILE_PATH, certForSignFile, gpkiapi_jni.DATA_TYPE_OTHER);
			if (returnCode != 0) {
				throw new PKIException(String.valueOf(returnCode), gpkiAPI.sDetailErrorString);
			}
			// baReturnArray holds the latest call's result, so it is captured before the next
			// native call.
			certificate = gpkiAPI.baReturnArray;

			returnCode = gpkiAPI.STORAGE_ReadPriKey(gpkiapi_jni.MEDIA_TYPE_FILE_PATH, keyForSignFile, pinForSign, gpkiapi_jni.DATA_TYPE_OTHER);
			if (returnCode != 0) {
				throw new PKIException(String.valueOf(returnCode), gpkiAPI.sDetailErrorString);
			}
			key = gpkiAPI.baReturnArray;

			returnCode = gpkiAPI.CMS_MakeSignedData(certificate, key, message, "");
			if (returnCode != 0) {   
				throw new PKIException(String.valueOf(returnCode), gpkiAPI.sDetailErrorString);
	        }
	
			signedData = gpkiAPI.baReturnArray;
		} catch (Exception ex) {
			Logger.err.println(ex);
			throw new PKIException(ex.getMessage());
		} finally {
			if (gpkiAPI != null) {
				gpkiAPI.API_Finish();
			}
		}

		return signedData;
	}

	/**
	 * Parses the signed data, then checks the embedded signer certificate with CERT_VerifyByIVS
	 * against confFileName and this server's own signing certificate; the content is returned only
	 * when every native call returns 0.
	 */
	public byte[] verifySignNgetMessage(byte[] signedData) throws PKIException {

		byte[] 	 plainData 		= null;
		byte[] 	 certificate 	= null;
		byte[]	 g4cCertificate	= null;

		int returnCode = 0;

		try 
		{
			gpkiAPI.API_Init(".");

			returnCode = gpkiAPI.CMS_ProcessSignedData(signedData);

			if (returnCode != 0) {
				Logger.err.println((new StringBuffer(String.valueOf(returnCode))).append("(").append(gpkiAPI.sReturnString).append(") : ").append(gpkiAPI.sDetailErrorString).toString());
				throw new PKIException(String.valueOf(returnCode), gpkiAPI.sDetailErrorString);
			}
			// Captured right after the call that filled them, before STORAGE_ReadCert runs.
			certificate = gpkiAPI.baSignerCert;
			plainData   = gpkiAPI.baData;

			returnCode = gpkiAPI.STORAGE_ReadCert(gpkiapi_jni.MEDIA_TYPE_FILE_PATH, certForSignFile, gpkiapi_jni.DATA_TYPE_OTHER);  
			if (returnCode != 0) {
				Logger.err.println((new StringBuffer(String.valueOf(returnCode))).append("(").append(gpkiAPI.sReturnString).append(") : ").append(gpkiAPI.sDetailErrorString).toString());
				throw new PKIException(String.valueOf(returnCode), gpkiAPI.sDetailErrorString);
			}
			g4cCertificate = gpkiAPI.baReturnArray;

			returnCode = gpkiAPI.CERT_VerifyByIVS(confFileName, certificate, g4cCertificate);
			if (returnCode != 0) {
				Logger.err.println((new StringBuffer(String.valueOf(returnCode))).append("(").append(gpkiAPI.sReturnString).append(") : ").append(gpkiAPI.sDetailErrorString).toString());
				throw new PKIException(
						(new StringBuffer(String.valueOf(returnCode))).append("(").append(gpkiAPI.sReturnString).append(")").toString(), gpkiAPI.sDetailErrorString);
			}
		} catch (PKIException e) {
			// Rethrown unchanged; unchecked exceptions also pass through, and API_Finish still
			// runs in both cases.
			throw e;
		} finally {
			if (gpkiAPI != null) {
				gpkiAPI.API_Finish();
			}
		}

		return (plainData);
	}

	public byte[] getCertFromLDAP(String orgCode) throws PKIException, LDAPException, Exception {
		LDAP ldap = new LDAP(orgCode, serviceAlias);
		return ldap.findLDAPCert();
	}

	public byte[] getCertFromLDAP() throws PKIException, LDAPException, Exception {
		LDAP ldap = new LDAP(serviceAlias);
		return ldap.findLDAPCert();
	}

	public byte[] getCertFromLDAP(String orgCode, String userDN, String attribute) throws LDAPException, Exception {
        
        LDAP ldap = new LDAP(orgCode, serviceAlias, userDN, attribute); 
        
        return ldap.findLDAPCert();
    }
	
	/**
	 * String.getBytes() uses the platform default charset before delegating.
	 */
	public byte[] decrypt(String originalData) throws PKIException {
		return decrypt(originalData.getBytes());
	}

	/**
	 * Opens enveloped data with the environment key pair (keyForEnvFile unlocked by pinForEnv,
	 * plus certForEnvFile), which is separate from the signing pair.
	 */
	public byte[] decrypt(byte[] originalData) throws PKIException {
		byte[] plainData = null;

		try {
			gpkiAPI.API_Init(".");

			int returnCode 		= 0;
			byte[] baPriKey 	= null;
			byte[] certificate 	= null;

			returnCode = gpkiAPI.STORAGE_ReadPriKey(gpkiapi_jni.MEDIA_TYPE_FILE_PATH, keyForEnvFile, pinForEnv, gpkiapi_jni.DATA_TYPE_OTHER);
			if (returnCode != 0) {
				throw new PKIException(String.valueOf(returnCode), gpkiAPI.sDetailErrorString);
			}
			baPriKey = gpkiAPI.baReturnArray;

			returnCode = gpkiAPI.STORAGE_ReadCert(gpkiapi_jni.MEDIA_TYPE_FILE_PATH, certForEnvFile, gpkiapi_jni.DATA_TYPE_OTHER);
			if (returnCode != 0) {
				throw new PKIException(String.valueOf(returnCode), gpkiAPI.sDetailErrorString);
			}
			certificate = gpkiAPI.baReturnArray;

			returnCode = gpkiAPI.CMS_ProcessEnvelopedData(certificate, baPriKey, originalData);
			if (returnCode != 0) {
				throw new PKIException(String.valueOf(returnCode), gpkiAPI.sDetailErrorString);
	        }

			plainData = gpkiAPI.baReturnArray;
		} catch (PKIException e) {
			throw e;
		} finally {
			if (gpkiAPI != null) {
				gpkiAPI.API_Finish();
	       	}
		}

		return plainData;
	}

	/**
	 * Envelopes the message for the recipient certificate passed in, using SEED in CBC mode.
	 */
	public byte[] encrypt(byte[] message, byte[] cert) throws PKIException {

		byte[] encryptedData	= null;
		int	returnCode 			= 0;

		try {
			gpkiAPI.API_Init(".");

			// The option is set before CMS_MakeEnvelopedData, inside the same API_Init session.
			returnCode = gpkiAPI.API_SetOption(gpkiapi_jni.API_OPT_RSA_ENC_V20);
			if (returnCode != 0) {
				throw new PKIException(  String.valueOf(returnCode), gpkiAPI.sDetailErrorString);
			}

			returnCode = gpkiAPI.CMS_MakeEnvelopedData(cert, message, gpkiapi_jni.SYM_ALG_SEED_CBC);
			if (returnCode != 0) {
				throw new PKIException( String.valueOf(returnCode), gpkiAPI.sDetailErrorString);
			}
			encryptedData = gpkiAPI.baReturnArray;

		} catch (PKIException e) {
			throw e;
		} finally {
			if (gpkiAPI != null) {
				gpkiAPI.API_Finish();
			}
		}
		return encryptedData;
	}

	/**
	 * Returns true only when CERT_VerifyByIVS gives 0; any other code yields false, while failing
	 * to read the local signing certificate throws instead.
	 */
	public boolean checkCertificationValidity(byte[]  userCert) throws PKIException {

		byte[] g4cCertificate	= null;

		int	returnCode 			= 0;

		try {
			gpkiAPI.API_Init(".");
	      
			returnCode = gpkiAPI.STORAGE_ReadCert(gpkiapi_jni.MEDIA_TYPE_FILE_PATH, certForSignFile, gpkiapi_jni.DATA_TYPE_OTHER);  
			if (returnCode != 0) {
				throw new PKIException( String.valueOf(returnCode), gpkiAPI.sDetailErrorString);
			}
			g4cCertificate = gpkiAPI.baReturnArray;
	
			returnCode = gpkiAPI.CERT_VerifyByIVS(confFileName, userCert, g4cCertificate);
			if (returnCode == 0)
			{
				return true;
			}

		} catch (PKIException e) {
			throw e;
		} finally {
			if (gpkiAPI != null) {
				gpkiAPI.API_Finish();
	       	}
		}
		return false;
	}


	/**
	 * Builds a signed request from the message and signing files, sends it to the configured TSA
	 * server, verifies the response and returns the token; each step must report the string
	 * "true", otherwise null is returned, and any exception is printed and also gives null.
	 */
	public byte[] createTSAToken(byte[] message) throws PKIException {

		byte[] btExts 	= null;
		byte[] signedTSAMsg = null;
		byte[] responseMsg	= null;

		gtsaJni gtsaAPI = null;

		try {
			gtsaAPI = new gtsaJni();

			signedTSAMsg = null;
			btExts 	= null;

			String ret = gtsaAPI.makeTsaMsgReadFile(message, certForSignFile, keyForSignFile, pinForSign, btExts, "", 0);
			if (ret.equals("true")) {
				signedTSAMsg = gtsaAPI.getRequestMessage();
				System.out.println("signedTSAMsg : " + signedTSAMsg);
				responseMsg = null;
				// When no request message comes back, the query is skipped and verification still
				// runs with a null response.
				if (signedTSAMsg != null) {

					ret = gtsaAPI.queryTsaMsg(tsaServer, tsaServerPort, signedTSAMsg);
					if (ret.equals("true")) {
						responseMsg = gtsaAPI.getResponseMessage();
					}
					else {
						return null;
					}
				}
				ret = gtsaAPI.verifyTsaMsgReadFile(certForSignFile, keyForSignFile, pinForSign, confFileName, responseMsg, signedTSAMsg);
				if (ret.equals("true")) {
					byte [] token = null;
					token = gtsaAPI.getToken();

					return token;
				}
				else {
					return null;
				}
			}
			else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			gtsaAPI = null;
		}

		return null;
	}

	/**
	 * Expects the token's generation time as a string whose first 14 characters are year(4)
	 * month(2) day(2) hour(2) minute(2) second(2); month 01 becomes 0 because GregorianCalendar
	 * months start at 0, and the calendar uses the default time zone. Returns null when
	 * getTokenInfo is not "true"; a shorter string or non-digits throw.
	 */
	public static Date getDataFromTSAToken(byte[] token) {
    	gtsaJni gtsaAPI = null;

    	try {
    		gtsaAPI = new gtsaJni();
    		if (gtsaAPI.getTokenInfo(token).equals("true") )
    		{
    			String time = gtsaAPI.getGenTime();
    			GregorianCalendar cal = new GregorianCalendar(	Integer.parseInt(time.substring(0, 4)), 
    					Integer.parseInt(time.substring(4, 6)) - 1,  
    					Integer.parseInt(time.substring(6, 8)),  
    					Integer.parseInt(time.substring(8, 10)),  
    					Integer.parseInt(time.substring(10, 12)),  
    					Integer.parseInt(time.substring(12, 14)) );
    			java.util.Date genDate = cal.getTime();
    			return genDate;
    		}
    	} finally {
    		gtsaAPI = null;
    	}
    	return null;
    }

	/**
	 * Stores the token at tokenDir/<first 8 characters of fid>/fid, e.g. fid "ABCDEFGH123" goes to
	 * tokenDir/ABCDEFGH/ABCDEFGH123; a fid shorter than 8 characters throws
	 * StringIndexOutOfBoundsException, which is not caught, while IO errors return false.
	 */
	public boolean saveTokenToFile(String fid, byte[] token) {

		try {
			File path = new File(tokenDir + "/" + fid.substring(0, 8)); 
			if(!path.exists()) {
				// The mkdirs result is not checked; a folder that can't be created surfaces as the
				// FileOutputStream IOException and so as false.
				path.mkdirs();
			}
			File f = new File(tokenDir + "/"  + fid.substring(0, 8) , fid); 
			FileOutputStream out = new FileOutputStream(f);
			try {
				out.write(token);
			} finally {
				// Closing in finally releases the file even when write fails.
				out.close();
			}
			return true;
		} catch (IOException ie) {
			return false;
		}
	}

	/**
	 * Maps the check to 0 for valid and 1 for invalid; -999 stays when it throws, for example when
	 * the local signing certificate can't be read.
	 */
	public int checkCertificationAtOnceValidity(byte [] cert) {
		int retVal = -999;

		try 
		{
			// Any exception is printed and swallowed, so callers see only the code.
			retVal = checkCertificationValidity(cert) ? 0 : 1;
		} catch (Exception e) 
		{
			e.printStackTrace();
		}

		return retVal;
	}

	public void clear() {
		gpkiAPI = null;
	}

	/**
	 * The encoded text comes back in sReturnString, which the error message also uses on failure.
	 */
	public String BASE64_Encode(byte[] baData) throws PKIException {

		try {
			gpkiAPI.API_Init(".");
			int result = gpkiAPI.BASE64_Encode(baData);

			if (result != 0) {
				throw new PKIException((new StringBuffer(String.valueOf(gpkiAPI.sReturnString))).append("(").append(result).append(") : ").append(gpkiAPI.sDetailErrorString).toString());
			}
			return gpkiAPI.sReturnString;
		} finally {
			if (gpkiAPI != null) {
				gpkiAPI.API_Finish();
			}
		}
	}

	public byte[] BASE64_Decode(String sEncData) throws PKIException {
		try {
			gpkiAPI.API_Init(".");
			// Leading and trailing whitespace is trimmed first; a null argument throws before the
			// native call.
			int result = gpkiAPI.BASE64_Decode(sEncData.trim());

			if (result != 0) {
				throw new PKIException((new StringBuffer(String.valueOf(gpkiAPI.sReturnString))).append("(").append(result).append(") : ").append(gpkiAPI.sDetailErrorString).toString());
			}
			return gpkiAPI.baReturnArray;
		} finally {
			if (gpkiAPI != null) {
				gpkiAPI.API_Finish();
			}
		}
	}

}
