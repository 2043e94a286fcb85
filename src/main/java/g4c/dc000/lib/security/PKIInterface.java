package g4c.dc000.lib.security;

import netscape.ldap.LDAPException;

/**
 * PKIFactory builds the class named by the PKIUtil.program setting and casts it to this interface.
 * An implementation must provide a public constructor taking the service alias as its only String
 * argument. PKIUtil forwards each of these methods unchanged, so any method added here also needs
 * a matching forwarder there.
 */
public interface PKIInterface {

/**
 * PKCS#7 형태로 데이터를 전자서명한다.
 */
public byte[] sign(byte[] message) throws PKIException;

/**
 * PKCS#7 형태로 전자서명된 데이터의 검증 및 메시지를 추출한다.
 */
public byte[] verifySignNgetMessage(byte[] message) throws PKIException;

public byte[] getCertFromLDAP(String orgCode) throws PKIException, LDAPException, Exception;

public byte[] getCertFromLDAP()  throws PKIException,LDAPException, Exception;

public byte[] getCertFromLDAP(String orgCode, String pm_sBaseDn, String pm_sArrribute)  throws PKIException,LDAPException, Exception;

/**
 * Decrypts the given cipher.<br>
 * G4C 전자서명 유틸리티를 사용하지 않고 별도의 PKCS#7 Decrypt 를 하고자 할 때 기존 전자서명 인증서를 사용하여 복호화처리를 한다.<br>
 */
public byte[] decrypt(String message) throws PKIException;

/**
 * Decrypts the given cipher.<br>
 * G4C 전자서명 유틸리티를 사용하지 않고 별도의 PKCS#7 Decrypt 를 하고자 할 때 기존 전자서명 인증서를 사용하여 복호화처리를 한다.<br>
 */
public byte[] decrypt(byte[] message) throws PKIException;

/**
 *	Encrypts the given message into PKCS#7 CMS structure.<br>
 *	G4C 전자서명 유틸리티를 사용하지 않고 별도의 PKCS#7 Encrypt 를 하고자 
 *	할 때 G4C LDAP 서버에 등록된 인증서를 사용하여 암호화처리를 한다.<br>
 */
public byte[] encrypt(byte[] message, byte[] cert) throws PKIException;

/**
 * 인증서의 유효성을 체크한다.
 */
public int checkCertificationAtOnceValidity(byte[] cert);

/**
 * 시점확인 토큰생성 요청
 */
public byte[] createTSAToken(byte[] message) throws PKIException;

/**
 * 시점확인 토큰을 파일로 저장한다.
 */
public boolean saveTokenToFile(String filename, byte[] token);

/**
 * 인증서의 유효성을 체크한다.
 */
public boolean checkCertificationValidity(byte[] cert) throws PKIException;

/**
 * Base64 인코딩처리
 */
public String BASE64_Encode(byte[] baData) throws PKIException;

/**
 * Base64 디코딩처리
 */
public byte[] BASE64_Decode(String sEncData) throws PKIException;

/**
  * 생성된 모든 인스턴스변수및 객체을 초기화 한다.
  */
public void clear();

}
