/*
 * Builds a Base64 token from a list of string parameters joined with '|' separators, using PKIUtil
 * for certificates and cryptography. The two-argument makeToken signs the message and then
 * encrypts it with a certificate looked up by kikwanCode. PKITokenChecker.parseToken undoes these
 * steps in reverse, decrypting and then verifying. The one-argument form only encrypts, using the
 * certificate that getCertFromLDAP returns when called with no argument. Both forms release the
 * PKIUtil in finally and rethrow any exception.
 */
package g4c.dc000.driver.resident;

import g4c.dc000.lib.security.PKIException;
import g4c.dc000.lib.security.PKIUtil;

import java.util.Vector;

public class GPKIHyperLink {

	public GPKIHyperLink() {
		super();
	}

	public String makeToken( Vector in_vc_Params, String kikwanCode)
		throws Exception {

		String  	resultToken 			= null;
		byte[] 		byteEncryptedData 		= null ;
		byte[] 		lm_bCert 				= null ;

		// A null argument returns null after a stderr message instead of throwing, so a null token
		// signals bad input rather than a PKI failure.
		if( in_vc_Params == null || kikwanCode == null )
		{
			System.err.println( "Invalid Parameters" );
			return resultToken ;
		}

		PKIUtil				lm_oGpki	= null;

		try
		{
			lm_oGpki = new PKIUtil( "public" );

			StringBuffer paramMsg = new StringBuffer();

			for(int inx = 0; inx < in_vc_Params.size(); inx++)
			{
				// Each element is cast to String, so a non-String element throws
				// ClassCastException, which the catch below rethrows.
				paramMsg.append( ( String ) in_vc_Params.elementAt ( inx ) );

				//파라메터들 사이에 '|' 구분자 첨가(inx == 파라메터개수를 넘어섰을경우 제외)
				if(inx != in_vc_Params.size())
					paramMsg.append( "|" );
			}

			//dn을 사용하여 인증서 가져오기 LDAP서버인증서를 가져오기 위해 dn 명명
			lm_bCert 				=	lm_oGpki.getCertFromLDAP(kikwanCode);

			//원본메시지와 서명을 첨가함.
			byteEncryptedData 	= 	lm_oGpki.sign( paramMsg.toString().getBytes() );

			//인증서를 사용하여 암호화 하기 (인증서 사용한 암호화)
			byteEncryptedData 	= 	lm_oGpki.encrypt( byteEncryptedData ,  lm_bCert );

			//base64 인코딩
			resultToken			= 	lm_oGpki.BASE64_Encode( byteEncryptedData );

			if( resultToken == null )
				return resultToken;

			return resultToken;
		}
		catch( PKIException pke )
		{
			throw pke;
		}
		catch ( Exception ex )
		{
			throw ex;
		}
		finally
		{
			// Clearing here runs both on success and on every exception path.
			if( lm_oGpki != null ){
				lm_oGpki.clear();
				lm_oGpki = null;
			}
		}
	}

	public String makeToken( Vector in_vc_Params )
		throws Exception {

		String  	resultToken 			= null;
		byte[] 		byteEncryptedData 		= null ;
		byte[] 		lm_bCert 				= null ;

		if (in_vc_Params == null )
		{
			System.err.println( "Invalid Parameters" );
			return  resultToken ;
		}

		PKIUtil 	lm_oGpki 				= null;

		try
		{
			lm_oGpki = new PKIUtil( "public" );

			StringBuffer paramMsg = new StringBuffer();

			for(int inx = 0; inx < in_vc_Params.size(); inx++)
			{
				paramMsg.append( ( String ) in_vc_Params.elementAt ( inx ) );

				//파라메터들 사이에 '|' 구분자 첨가(inx == 파라메터개수를 넘어섰을경우 제외)
				if(inx != in_vc_Params.size())
					paramMsg.append( "|" );
			}

			//인증서를 자신의 LDAP서버로 부터 가져오기
			lm_bCert 				=	lm_oGpki.getCertFromLDAP();

			//원본메시지를 암호화 한다.
			byteEncryptedData 		= 	lm_oGpki.encrypt( paramMsg.toString().getBytes() ,  lm_bCert );

			//base64 인코딩
			resultToken				= 	lm_oGpki.BASE64_Encode( byteEncryptedData );

			if(resultToken == null)
				return resultToken;

			return resultToken;
		}
		catch( PKIException pke )
		{
			throw pke;
		}
		catch ( Exception ex )
		{
			throw ex;
		}
		finally
		{
			if( lm_oGpki != null )
			{
				lm_oGpki.clear();
				lm_oGpki = null;
			}
		}
	}
}
