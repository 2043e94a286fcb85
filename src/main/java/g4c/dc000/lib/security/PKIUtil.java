package g4c.dc000.lib.security;

import com.dream.sdk.tsa.gtsaJni;

import java.util.Date;
import java.util.GregorianCalendar;

import netscape.ldap.LDAPException;

/**
 * utility access G4C PKI service.
 */
public class PKIUtil {
	/**
	 * After a successful construction this is never null, because getApp either returns a new
	 * instance or throws.
	 */
	PKIInterface app = null;

public PKIUtil(String serviceAlias) throws PKIException, Exception 
{
	super();
	
	// Each PKIUtil gets its own implementation instance, chosen by the alias's security config.
	app = PKIFactory.getInstance().getApp(serviceAlias);
}

/**
  * 생성된 모든 인스턴스변수및 객체을 초기화 한다.
  */
public void clear()
{
	app.clear();
}

/**
 * 시점확인 토큰생성 요청
 */
public byte[] createTSAToken(byte[] message) throws PKIException 
{
	return app.createTSAToken(message);
}

/**
 * Decrypts the given cipher.<br>
 * G4C 전자서명 유틸리티를 사용하지 않고 별도의 PKCS#7 Decrypt 를 하고자 할 때 기존 전자서명 인증서를 사용하여 복호화처리를 한다.<br>
 */
public byte[] decrypt(byte[] message) throws PKIException
{
	return app.decrypt(message);
}

/**
 * Decrypts the given cipher.<br>
 * G4C 전자서명 유틸리티를 사용하지 않고 별도의 PKCS#7 Decrypt 를 하고자 할 때 기존 전자서명 인증서를 사용하여 복호화처리를 한다.<br>
 */
public byte[] decrypt(String message) throws PKIException
{
	return app.decrypt(message);
}

/**
 *	Encrypts the given message into PKCS#7 CMS structure.<br>
 *	G4C 전자서명 유틸리티를 사용하지 않고 별도의 PKCS#7 Encrypt 를 하고자 
 *	할 때 G4C LDAP 서버에 등록된 인증서를 사용하여 암호화처리를 한다.<br>
 */
public byte[] encrypt(byte[] message, byte[] cert) throws PKIException
{
	return app.encrypt(message, cert);
}

public byte[] getCertFromLDAP()  throws PKIException,LDAPException, Exception 
{
	return app.getCertFromLDAP();
}

/**
 * The argument is forwarded as the org code.
 */
public byte[] getCertFromLDAP(String orgCode)  throws PKIException,LDAPException, Exception 
{
	return app.getCertFromLDAP(orgCode);
}

public byte[] getCertFromLDAP(String orgCode, String pm_sBaseDn, String pm_sArrribute)  throws PKIException,LDAPException, Exception 
{
	return app.getCertFromLDAP(orgCode, pm_sBaseDn, pm_sArrribute);
}

/**
 * 인증서의 유효성을 체크한다.
 */
public boolean heckCertificationValidity(byte[] cert) throws PKIException 
{
	// Forwards to the same method as checkCertificationValidity.
	return app.checkCertificationValidity(cert);
}

/**
 * 시점확인 토큰을 파일로 저장한다.
 */
public boolean saveTokenToFile(String filename, byte[] token) 
{
	return app.saveTokenToFile(filename, token);
}

/**
 * PKCS#7 형태로 데이터를 전자서명한다.
 */
public byte[] sign(byte[] message) throws PKIException 
{
	return app.sign(message);
}

/**
 * PKCS#7 형태로 전자서명된 데이터의 검증 및 메시지를 추출한다.
 */
public byte[] verifySignNgetMessage(byte[] message) throws PKIException
{
	return app.verifySignNgetMessage(message);
}

/**
 * 시점확인 토큰에서 시간을 추출한다.
 */
public static Date getDataFromTSAToken(byte[] token)
{
	Date time = null;
	
	gtsaJni obj = new gtsaJni() ;
	try 
	{
		// Only the exact string "true" continues. Any other result returns null.
		if(obj.getTokenInfo(token).equals("true"))
		{
			String tokenTime = obj.getGenTime();
			
			// The generation time must start with 14 digits, year through second. Trailing
			// characters are ignored. The month is taken as 1-12 and lowered by one for
			// GregorianCalendar's 0-based month. Shorter or non-numeric text throws, uncaught. The
			// default time zone applies.
			GregorianCalendar cal = new GregorianCalendar(
									Integer.parseInt(tokenTime.substring(0,4)),
									Integer.parseInt(tokenTime.substring(4,6))-1,
									Integer.parseInt(tokenTime.substring(6,8)),
									Integer.parseInt(tokenTime.substring(8,10)),
									Integer.parseInt(tokenTime.substring(10,12)), 
									Integer.parseInt(tokenTime.substring(12,14)));

			System.out.println(new StringBuffer("시점확인 시간 : ").append(cal.getTime()).toString());

			time = cal.getTime();
		}
	}
	finally
	{
		// This only drops the reference. Exceptions from parsing still propagate.
		obj = null;
	}

	obj = null;

	return time;
}

/**
 * Base64 디코딩처리
 */
public byte[] BASE64_Decode(String sEncData) throws PKIException
{	
	return app.BASE64_Decode(sEncData);
}

/**
 * Base64 인코딩처리
 */
public String BASE64_Encode(byte[] baData) throws PKIException
{
	return app.BASE64_Encode(baData);
}

/**
 * 인증서의 유효성을 체크한다.
 */
public int checkCertificationAtOnceValidity(byte[] cert) 
{
	return app.checkCertificationAtOnceValidity(cert);
}

/**
 * 인증서의 유효성을 체크한다.
 */
public boolean checkCertificationValidity(byte[] cert) throws PKIException 
{
	return app.checkCertificationValidity(cert);
}

} // PKIUtil class 끝
