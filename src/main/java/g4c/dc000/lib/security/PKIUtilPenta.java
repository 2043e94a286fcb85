/*
 * Loads one service's signing key pair, envelope key pair and root CA certificate from files named
 * in that alias's "security" configuration, then uses them to sign, verify signed data and extract
 * its message, open and seal envelopes, check certificates against the root CA, obtain and store
 * timestamp tokens, and convert Base64. The constructor must run first, because every operation
 * reads the key and certificate fields it fills. clear() frees those objects and sets the fields
 * to null, so it belongs after the last operation. Both verifySignNgetMessage and encrypt judge
 * certificates through checkCertificationAtOnceValidity(GpkiCERTIFICATE), where 0 means valid.
 * LDAP lookups are handed to LDAP objects built with the same service alias.
 */
package g4c.dc000.lib.security;

import com.dream.sdk.tsa.gtsaJni;
import com.gpki.sdk.bs.GpkiBASE64;
import com.gpki.sdk.bs.GpkiCERTIFICATE;
import com.gpki.sdk.bs.GpkiPRIVATEKEY;
import com.gpki.sdk.bs.GpkiSDKException;
import com.gpki.sdk.pe.GpkiPE;
import com.gpki.sdk.sg.GpkiSG;
import com.gpki.sdk.usr.GpkiCERTVERIFIER;
import com.gpki.sdk.usr.GpkiUSR;

import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;
import g4c.dc000.lib.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.GregorianCalendar;

import netscape.ldap.LDAPException;

public class PKIUtilPenta implements PKIInterface {

    /**
     * Selects the configuration section in the constructor and is passed to every LDAP lookup.
     */
    private String serviceAlias = null;

    /**
     * Signing pair; besides signing, it is handed to SimpleVerifyCertificate as this side's own
     * credentials in every certificate check.
     */
    private GpkiCERTIFICATE certForSign = null;
    private GpkiPRIVATEKEY keyForSign = null;

    /**
     * Envelope pair; keyForEnv is the key that decrypt uses to open incoming envelopes.
     */
    private GpkiCERTIFICATE certForEnv = null;
    private GpkiPRIVATEKEY keyForEnv = null;

    /**
     * Trust anchor passed to every SimpleVerifyCertificate call.
     */
    private GpkiCERTIFICATE certOfRootCA = null;

    /** Giops 설정파일의 경로를 새팅한다. */
    private String confFileName = null;

    /** 인증서 저장매체의 비밀번호를 저장한다. */
    private String pinForSign = null;
    private String pinForEnv = null;

    /** 인증서 파일의 경로를 새팅한다. */
    private String certForSignFile = null;
    /**
     * Kept as paths because the timestamp calls reread the signing certificate and key from these
     * files rather than using the loaded objects.
     */
    private String keyForSignFile = null;

    /** TSA 설정값. */
    private String TSA_SERVER = null;
    /**
     * Filled by Integer.parseInt in the constructor, so a missing or non-numeric "TSA_SERVER_PORT"
     * value makes construction fail with NumberFormatException.
     */
    private int TSA_SERVER_PORT = 0;
    /**
     * Base directory under which saveTokenToFile creates its per-name subdirectories.
     */
    private String TOKEN_REPOSITORY_DIR = null;

    private static final String defaultServiceAlias = "public";

    private String lm_iAtOnceCache = null;

    /**
     * All configuration values are read before any SDK object exists. The five objects are then
     * created empty and filled by Read_File in the order signing certificate, signing key (with
     * its PIN), envelope certificate, envelope key, root CA. The first GpkiSDKException is logged
     * and rethrown as PKIException, which stops the remaining reads.
     */
    public PKIUtilPenta(String serviceAlias) throws PKIException, Exception {

        this.serviceAlias = serviceAlias;

        ConfigHandler sm_oConf = ConfigManager.getInstance().getConfigHandler(serviceAlias, "security");

        confFileName = sm_oConf.getConfig("confFileName");
        String rootCAFile = sm_oConf.getConfig("rootCAFile");
        certForSignFile = sm_oConf.getConfig("certForSignFile");
        keyForSignFile = sm_oConf.getConfig("keyForSignFile");
        String certForEnvFile = sm_oConf.getConfig("certForEnvFile");
        String keyForEnvFile = sm_oConf.getConfig("keyForEnvFile");
        pinForSign = sm_oConf.getConfig("pinForSign");
        pinForEnv = sm_oConf.getConfig("pinForEnv");
        TSA_SERVER = sm_oConf.getConfig("TSA_SERVER");
        TSA_SERVER_PORT = Integer.parseInt(sm_oConf.getConfig("TSA_SERVER_PORT"));
        TOKEN_REPOSITORY_DIR = sm_oConf.getConfig("TOKEN_REPOSITORY_DIR");
        lm_iAtOnceCache = sm_oConf.getConfig("AtOnceCache");

        certForSign = new GpkiCERTIFICATE();
        keyForSign = new GpkiPRIVATEKEY();

        certForEnv = new GpkiCERTIFICATE();
        keyForEnv = new GpkiPRIVATEKEY();

        certOfRootCA = new GpkiCERTIFICATE();

        try {
            certForSign.Read_File(certForSignFile);
            keyForSign.Read_File(keyForSignFile, pinForSign);

            certForEnv.Read_File(certForEnvFile);
            keyForEnv.Read_File(keyForEnvFile, pinForEnv);

            certOfRootCA.Read_File(rootCAFile);
        } catch (GpkiSDKException ex) {
            Logger.err.println(ex);
            ex.printStackTrace();
            throw new PKIException("PKIUtil GpkiSDKException:" + ex.toString());
        }
    }

    /**
     * message의 전자서명 정보를 생성한다.
     * 
     * @param message 원문
     * @return 전자서명 정보
     * @throws PKIException
     */
    @Override
    public byte[] sign(byte[] message) throws PKIException {

        // The signing time passed to MakeSignature is the moment this method starts.
        GpkiSG sg = null; // 생성
        GpkiSG sgf = null; // 검증 및 원문 추출
        Date now = new Date();

        byte[] lm_bSign = null;

        try {
            sg = new GpkiSG();
            sgf = new GpkiSG();

            // A key that does not match its certificate (CheckPair non-zero) makes sign return
            // null rather than throw, so callers must test for null.
            if (keyForSign.CheckPair(certForSign) != 0) {
                lm_bSign = null;
            } else {
                // message에 대한 전자서명 정보 생성
                sg.MakeSignature(message, keyForSign, certForSign, now);
                // 전자서명 정보 추출
                lm_bSign = sg.getSignature();
            }
            return lm_bSign;
        } catch (GpkiSDKException e) {
            Logger.err.println(e);
            e.printStackTrace();
            throw new PKIException("PKIUtil.sign GpkiSDKException:" + e.toString());
        }
    }

    /**
     * 전자서명 정보에 대한 검증을 수행하고 전자서명의 원문을 추출한다.
     * 
     * @param cetificatedDatas 전자서명 정보
     * @return
     * @throws PKIException
     */
    @Override
    public byte[] verifySignNgetMessage(byte[] cetificatedDatas) throws PKIException {

        // Three outcomes are possible: null when VerifySignature returns 1, a PKIException with
        // code "-4010" when the signer's certificate fails the path check, and otherwise the
        // embedded original message.
        GpkiUSR util = null;
        GpkiCERTIFICATE userCert = null;
        GpkiSG signature = null;

        boolean isValid = false;

        try {
            // 전자서명 정보 셋팅
            signature = new GpkiSG();
            signature.setSignature(cetificatedDatas);

            // 전자서명 정보에 대한 검증
            int verifyResult = signature.VerifySignature();
            // Only a return value of 1 ends the method early; any other value goes on to the
            // signer-certificate check.
            if (verifyResult == 1) {
                return null;
            }

            // 서명자 인증서객체 생성
            userCert = new GpkiCERTIFICATE();
            // 서명자 인증서 추출
            signature.GetSignerCertificate(userCert);
            // 상호 검증하기 위한 인증서 유틸 객체 생성
            util = new GpkiUSR();

            // 검증 시간 세팅
            long now = System.currentTimeMillis();

            // 인증서 검증
            int result = checkCertificationAtOnceValidity(userCert);
            if (result == 0)
                isValid = true;

            if (isValid) {
                // 원문 추출
                byte[] originalMessage = signature.GetOriginalMessage();
                return originalMessage;
            } else
                throw new PKIException("-4010", "검증 에러");
        } finally {
            // The signer certificate's SDK resources are released on every path, including the
            // "-4010" throw.
            if (userCert != null) {
                userCert.Delete();
            }

            util = null;
            userCert = null;
            signature = null;
        }
    }

    /**
     * 기관코드를 통해 LDAP로 부터 인증서 정보를 얻어 온다.
     * 
     * @param kikwanCode 기관코드(식별번호)
     * @return 전자서명 인증서 정보(HEX)
     * @throws PKIException
     * @throws LDAPException
     * @throws Exception
     */
    @Override
    public byte[] getCertFromLDAP(String kikwanCode) throws PKIException, LDAPException, Exception {

        LDAP ldap = new LDAP(kikwanCode, serviceAlias);

        return ldap.findLDAPCert();
    }

    /**
     * 서비스 별명을 통해 LDAP로 부터 인증서 정보를 얻어 온다.
     * 
     * @return 전자서명 인증서 정보(HEX)
     * @throws PKIException
     * @throws LDAPException
     * @throws Exception
     */
    @Override
    public byte[] getCertFromLDAP() throws PKIException, LDAPException, Exception {

        LDAP ldap = new LDAP(serviceAlias);

        return ldap.findLDAPCert();
    }

    /**
     * Same lookup as the other overloads, with the caller supplying the base DN and attribute that
     * are passed to LDAP.
     */
    @Override
    public byte[] getCertFromLDAP(String orgCode, String pm_sBaseDn, String pm_sArrribute) throws LDAPException, Exception {

        LDAP ldap = new LDAP(orgCode, serviceAlias, pm_sBaseDn, pm_sArrribute);

        return ldap.findLDAPCert();
    }

    /**
     * 문자열을 byte배열로 변환한 후 복호화를 한다.
     * 
     * @param originalData 암호화된 데이터 문자열
     * @return 복호화된 데이터
     * @throws PKIException
     */
    public byte[] decrypt(String originalData) throws PKIException {
        // The string's bytes in the platform default charset are passed unchanged to
        // decrypt(byte[]), so no Base64 decoding takes place here.
        return decrypt(originalData.getBytes());
    }

    /**
     * encrypeMessage를 복호화 한다.
     * 
     * @param originalData 암호화된 데이터
     * @return 복호화된 데이터
     * @throws PKIException
     */
    @Override
    public byte[] decrypt(byte[] originalData) throws PKIException {

        // Opens the envelope with keyForEnv. An SDK failure prints the SDK's returned value and
        // yields null instead of a PKIException.
        GpkiPE pe = null;
        byte[] message_org = null;
        try {
            pe = new GpkiPE();
            message_org = null;

            message_org = pe.Decrypt(originalData, keyForEnv);

            return message_org;
        } catch (GpkiSDKException ex) {
            System.out.println("GpkiSDKException : " + ex.returnedValue());
            ex.printStackTrace();
            return null;
        }

        finally {
            pe = null;

        }

    }

    /**
     * message를 암호화 한다.
     * 
     * @param message 원문
     * @return 암호화된 데이터
     * @throws PKIException
     */
    public byte[] encrypt(byte[] message, GpkiCERTIFICATE cert) throws PKIException {

        // The recipient certificate must pass checkCertificationAtOnceValidity before anything is
        // encrypted. The method returns null when the check fails, when any exception occurs, or
        // when Encrypt yields nothing.
        boolean isValid = false;

        // Passed to Encrypt as its algorithm argument.
        int GpkiAPI_SEED = 2;

        byte[] cipher = null;
        GpkiPE pe = null;

        try {
            if (checkCertificationAtOnceValidity(cert) == 0) {
                isValid = true;
            }
            if (isValid) {
                // 암호화
                pe = new GpkiPE();
                cipher = pe.Encrypt(message, cert, GpkiAPI_SEED);
                // 암호화된 데이터 반환
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.err.println(e);
            if (e instanceof GpkiSDKException) {
                GpkiSDKException ex = (GpkiSDKException) e;
                System.out.println(ex.returnedValue());
            }
            e.printStackTrace();
            return null;
        } finally {
            try {
                pe = null;

                // The caller's certificate is deleted on every path, so the object cannot be used
                // again after this call.
                if (cert != null) {
                    cert.Delete();
                }
            } catch (Exception e) {
            }
        }
        if (isValid && cipher != null) {
            return cipher;
        } else {
            return null;
        }

    }

    /**
     * 인증서 유효성 검증을 수행한다.
     * 
     * @param userCert
     * @return 유효성에 따른 true(성공)/false(실패)
     */

    public boolean checkCertificationValidity(GpkiCERTIFICATE userCert) {
        // Runs the same SimpleVerifyCertificate call as the AtOnce variant, but folds the result
        // into a boolean and deletes userCert afterwards. An exception gives false.
        GpkiUSR util = null;
        int result = -999;

        try {
            util = new GpkiUSR();

            result = util.SimpleVerifyCertificate(userCert, certOfRootCA, certForSign, keyForSign, confFileName);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (userCert != null) {
                userCert.Delete();
            }

            util = null;
        }
        if (result == 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 인증서 유효성 검증을 수행한다. (atOnce Cache 연동)
     * 
     * @param userCert
     * @return 검증 결과 (0: 정상)
     */
    public int checkCertificationAtOnceValidity(byte[] userCert) {
        // Parses the bytes into a temporary certificate, delegates to the object overload, and
        // deletes the temporary copy. A parse failure leaves the result at -999.
        GpkiCERTVERIFIER atOnce = null;
        GpkiCERTIFICATE cert = null;
        int result = -999;

        try {
            cert = new GpkiCERTIFICATE();
            cert.Read_Memory(userCert);
            result = checkCertificationAtOnceValidity(cert);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.err.println(e);
        } finally {
            if (cert != null) {
                cert.Delete();
                cert = null;
            }
            if (atOnce != null) {
                atOnce.Close();
                atOnce = null;

            }
        }
        return result;
    }

    /**
     * 인증서 유효성 검증을 수행한다. (atOnce Cache 연동)
     * 
     * @param cert
     * @return 검증 결과 (0: 정상)
     */
    public int checkCertificationAtOnceValidity(GpkiCERTIFICATE cert) {
        // Unlike checkCertificationValidity, this does not delete cert, so the caller keeps
        // ownership. It returns the SDK result, or -999 when an exception was caught.
        GpkiCERTVERIFIER atOnce = null;
        int result = -999;

        try {
            GpkiUSR util = new GpkiUSR();
            result = util.SimpleVerifyCertificate(cert, certOfRootCA, certForSign, keyForSign, confFileName);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.err.println(e);
        } finally {
            if (atOnce != null) {
                atOnce.Close();
                atOnce = null;

            }
        }
        return result;
    }

    /**
     * message에 대한 TSA 토큰을 발급받는다.
     * 
     * @param message
     * @return TSA 토큰, 실패 시 null
     * @throws PKIException
     */
    public byte[] createTSAToken(byte[] message) throws PKIException {
        // Works in three steps: build a request signed with the key files and PIN, send it to
        // TSA_SERVER on TSA_SERVER_PORT, then verify the response against the same credentials.
        // The SDK reports success as the string "true". Any other reply, or any exception, makes
        // the method return null.
        gtsaJni obj = null;

        try {
            obj = new gtsaJni();

            byte[] btExts = null;
            byte[] unsignedTSAMsg = null;
            byte[] signedTSAMsg = null;
            byte[] responseMsg = null;
            byte[] tsaToken = null;

            String ret;

            // 요청문 만들기
            signedTSAMsg = null;
            btExts = null;
            ret =
                obj.makeTsaMsgReadFile(message, certForSignFile, keyForSignFile, pinForSign, btExts, "", 0);

            // 요청문 만들기 성공
            if (ret.equals("true")) {

                signedTSAMsg = obj.getRequestMessage();
                responseMsg = null;

                // When no request message is produced, the query is skipped and verification runs
                // with a null response.
                if (signedTSAMsg != null) {
                    ret = obj.queryTsaMsg(TSA_SERVER, TSA_SERVER_PORT, signedTSAMsg);

                    if (!ret.equals("true")) {
                        responseMsg = null;
                        return responseMsg;
                    } else {
                        responseMsg = obj.getResponseMessage();
                    }

                }

                // 토큰 정보에 대한 서명값을 검증한다.
                ret =
                    obj.verifyTsaMsgReadFile(certForSignFile, keyForSignFile, pinForSign, confFileName, responseMsg, signedTSAMsg);

                if (ret.equals("true")) {
                    byte[] token = null;
                    byte[] Cert = null;

                    token = obj.getToken();

                    // token 추출 성공
                    System.out.println("token : " + token);

                    tsaToken = token;
                    return tsaToken;

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.err.println(e);
        } finally {
            obj = null;
        }

        return null;
    }

    /**
     * TSA 토큰으로부터 생성 시간을 추출한다.
     * 
     * @param token
     * @return 생성 시간, 실패 시 null
     */
    public static Date getDataFromTSAToken(byte[] token) {
        // The generation time is read as yyyyMMddHHmmss. The month field is reduced by one because
        // GregorianCalendar months start at 0; for example, month digits "03" become 2. The date
        // is interpreted in the JVM's default time zone. A "true" reply whose time string is
        // shorter than 14 characters throws StringIndexOutOfBoundsException, which is not caught
        // here.
        gtsaJni obj = new gtsaJni();

        try {
            // 토큰 정보를 읽는다.
            if (obj.getTokenInfo(token).equals("true")) {
                String time = obj.getGenTime();

                // 생성 시간(yyyyMMddHHmmss)을 날짜로 변환한다.
                GregorianCalendar cal =
                    new GregorianCalendar(Integer.parseInt(time.substring(0, 4)), Integer.parseInt(time.substring(4, 6) )- 1,
                        Integer.parseInt(time.substring(6, 8)), Integer.parseInt(time.substring(8, 10)),
                        Integer.parseInt(time.substring(10, 12)), Integer.parseInt(time.substring(12, 14)));

                System.out.println("시점확인 시간 : " + cal.getTime());

                Date date = cal.getTime();

                return date;
            }
        } finally {
            obj = null;
        }

        return null;
    }

    /**
     * The first eight characters of fileName name a subdirectory; for example, "abcdefgh_1.tsr" is
     * written to TOKEN_REPOSITORY_DIR/abcdefgh/abcdefgh_1.tsr. A name shorter than eight
     * characters throws StringIndexOutOfBoundsException, which the catch for IOException does not
     * cover.
     */
    public boolean saveTokenToFile(String fileName, byte[] token) {
        File file;
        File dir;
        FileOutputStream out = null;

        try {

            dir =
                new File(TOKEN_REPOSITORY_DIR + "/" + fileName.substring(0, 8));

            // The result of mkdirs is not checked; if the directory still cannot be used, the
            // FileOutputStream constructor throws IOException and the method returns false.
            if (!dir.exists())
                dir.mkdirs();

            file =
                new File(TOKEN_REPOSITORY_DIR + "/" + fileName.substring(0, 8),
                    fileName);
            out = new FileOutputStream(file);
            out.write(token);
            out.close();
        } catch (IOException ie) {
            ie.printStackTrace();
            Logger.err.println(ie);
            return false;
        } finally {
            // Closes the stream when the write failed. After a successful close this is a repeated
            // close, which FileOutputStream ignores.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }

        return true;

    }

    /**
     * 인증 모듈에 의해 할당된 메모리 자원을 해제한다.
     */
    @Override
    public void clear() {

        // Each object's SDK resources are freed before its field is nulled. If any Delete throws,
        // the later deletions and all of the nulling are skipped, and the exception is only
        // logged.
        try {

            if (certForSign != null) {
                certForSign.Delete();
            }
            if (keyForSign != null) {
                keyForSign.Delete();
            }

            if (certForEnv != null) {
                certForEnv.Delete();
            }
            if (keyForEnv != null) {
                keyForEnv.Delete();
            }
            if (certOfRootCA != null) {
                certOfRootCA.Delete();
            }

            certForSign = null;
            keyForSign = null;

            certForEnv = null;
            keyForEnv = null;

            certOfRootCA = null;

        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.err.println(ex);

        }

    }

    public byte[] encrypt(byte[] message, byte[] bcert) throws PKIException {

        // The parsed certificate goes to encrypt(byte[], GpkiCERTIFICATE), which deletes it.
        GpkiCERTIFICATE cert = new GpkiCERTIFICATE();
        cert.Read_Memory(bcert);

        return encrypt(message, cert);
    }

    public boolean checkCertificationValidity(byte[] bcert) {

        // The parsed certificate is deleted by checkCertificationValidity(GpkiCERTIFICATE).
        GpkiCERTIFICATE cert = new GpkiCERTIFICATE();
        cert.Read_Memory(bcert);

        return checkCertificationValidity(cert);
    }

    /**
     * BASE64ENCODE
     * @param baData
     * @return
     * @throws PKIException
     */
	public String BASE64_Encode(byte[] baData) throws PKIException {
		GpkiBASE64 base64 = new GpkiBASE64();
		return base64.Encode(baData);
	}

    /**
     * BASE64DECODE
     * @param sEncData
     * @return
     * @throws PKIException
     */
	public byte[] BASE64_Decode(String sEncData) throws PKIException {
		GpkiBASE64 base64 = new GpkiBASE64();
		// Leading and trailing whitespace, such as a trailing newline, is trimmed before decoding.
		return base64.Decode(sEncData.trim());
	}
}
