/*
 * Verifies a target certificate against the top CA certificate derived from the caller's own
 * certificate path, using an SDK configuration file path taken from the "socket" configuration.
 * Each overload obtains the target certificate, its own certificate and its own private key, fills
 * the trust certificate with GetTopCert, and then calls SimpleVerifyCertificate. Each returns the
 * SDK result, or -1 when an IssacSDKException is caught. main repeats the file-based check in a
 * loop.
 */
package g4c.dc000.lib.security;

import com.penta.sdk.bs.IssacCERTIFICATE;
import com.penta.sdk.bs.IssacPRIVATEKEY;
import com.penta.sdk.bs.IssacSDKException;
import com.penta.sdk.usr.IssacUSR;

import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;

public class SimpleVerifyCert{
	/**
	 * Filled by the constructor and passed as the configuration path to every GetTopCert and
	 * SimpleVerifyCertificate call.
	 */
	String config_file = "";
	
	public SimpleVerifyCert() {
		
		ConfigHandler chandle = ConfigManager.getInstance().getConfigHandler("socket");
	 
		config_file = chandle.getConfig("ftp.g4c.config.path");
		
	}
	/**
	 * IssacUSR 의 SimpleVerifyCertificate 사용 예
	 *
	 */

	public static void main(String[] args) {

		try {
			// Builds a new instance on each of 100 passes, so the configuration is reread every
			// time.
			for (int i = 0; i < 100; i++) {
				SimpleVerifyCert svc = new SimpleVerifyCert();
				long run_time = System.currentTimeMillis();
				svc.simpleVerifyCertificate(
						"/home/gpki/certificate/class1/ORG_env.cer",
						"/home/gpki/certificate/class1/gpkiRootCA.cer",
						"/home/gpki/certificate/class1/ORG_sig.cer",
						"/home/gpki/certificate/class1/ORG_sig.key",
						"YOUR_PIN");
				svc = null;
			}
		} catch (IssacSDKException e) {
			System.out.println(e.toString());
			System.out.println(e.returnedValue());
		}
	}

	/**
	 * Reads the target certificate, own certificate and own key (unlocked with pin) from the given
	 * paths. The four SDK objects are deleted only when no exception occurs before the Delete
	 * calls.
	 */
	public int simpleVerifyCertificate(String targetCertDir,
			String trustCertDir, String ownCertDir, String ownPriKeyDir,
			String pin) {
		IssacUSR usr = new IssacUSR();
		int result = 0;

		try {
			IssacCERTIFICATE targetCert = new IssacCERTIFICATE();
			IssacCERTIFICATE trustCert = new IssacCERTIFICATE();
			IssacCERTIFICATE ownCert = new IssacCERTIFICATE();
			IssacPRIVATEKEY ownPriKey = new IssacPRIVATEKEY();

			targetCert.Read_File(targetCertDir);
			ownCert.Read_File(ownCertDir);
			ownPriKey.Read_File(ownPriKeyDir, pin);

			// 자신이 가지고 있는 certPath에서 최상위 CA 인증서를 추출한다.
			usr.GetTopCert(trustCert, ownCert, config_file);

			result = usr.SimpleVerifyCertificate(targetCert, trustCert, ownCert, ownPriKey, config_file);

			targetCert.Delete();
			trustCert.Delete();
			ownCert.Delete();
			ownPriKey.Delete();

		} catch (IssacSDKException e) {
			System.out.println(e.toString());
			System.out.println(e.returnedValue());

			result = -1;
		}

		return result;
	}

	/**
	 * Deletes the caller's targetCert after verifying, while its own certificate and key are
	 * loaded from files and also deleted here.
	 */
	public int simpleVerifyCertificate(IssacCERTIFICATE targetCert,
			String trustCertDir, String ownCertDir, String ownPriKeyDir,
			String pin) {
		IssacUSR usr = new IssacUSR();
		int result = 0;

		try {
			IssacCERTIFICATE trustCert = new IssacCERTIFICATE();
			IssacCERTIFICATE ownCert = new IssacCERTIFICATE();
			IssacPRIVATEKEY ownPriKey = new IssacPRIVATEKEY();

			ownCert.Read_File(ownCertDir);
			ownPriKey.Read_File(ownPriKeyDir, pin);

			usr.GetTopCert(trustCert, ownCert, config_file);
			long run_time = System.currentTimeMillis();
			result = usr.SimpleVerifyCertificate( targetCert, trustCert, ownCert, ownPriKey, config_file);
			long temptime = System.currentTimeMillis() - run_time;
			
			targetCert.Delete();
			trustCert.Delete();
			ownCert.Delete();
			ownPriKey.Delete();
		} catch (IssacSDKException e) {
			System.out.println(e.toString());
			System.out.println(e.returnedValue());
			result = -1;
		
		}
		

		return result;
	}

	/**
	 * Deletes the targetCert passed in, so it cannot be reused after the call; ownCert and
	 * ownPriKey stay the caller's.
	 */
	public int simpleVerifyCertificate(IssacCERTIFICATE targetCert,
			String trustCertDir, IssacCERTIFICATE ownCert,
			IssacPRIVATEKEY ownPriKey) {
		IssacUSR usr = new IssacUSR();
		int result = 0;

		try {
			IssacCERTIFICATE trustCert = new IssacCERTIFICATE();
			// trustCert stays empty until GetTopCert fills it from ownCert's path, so this call
			// must come before the verification.
			usr.GetTopCert(trustCert, ownCert, config_file);
			result = usr.SimpleVerifyCertificate(targetCert, trustCert, ownCert, ownPriKey, config_file);
			  
			targetCert.Delete();
			trustCert.Delete();
		} catch (IssacSDKException e) {
			System.out.println(e.toString());
			System.out.println(e.returnedValue());
			result = -1;
		
		}
		
		return result;
	}
}
