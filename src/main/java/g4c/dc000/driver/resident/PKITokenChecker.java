/*
 * Reverses GPKIHyperLink's two-argument makeToken. It Base64-decodes the token, decrypts it and
 * verifies the signature to recover the message. It then splits that message on '|' into four
 * fields stored in a new RequestTokenBean, in the order viewType, cn, tempText, tempNum. Every
 * failure is turned into a BadTokenException.
 */
package g4c.dc000.driver.resident;

import g4c.dc000.lib.security.PKIException;
import g4c.dc000.lib.security.PKIUtil;

import java.io.StreamTokenizer;
import java.io.StringReader;

public class PKITokenChecker {

    public static RequestTokenBean parseToken (String in_sToken)
        throws BadTokenException
    {
    	RequestTokenBean 	lm_oRequestTokenBean =  null;
    	PKIUtil      		lm_oGpki		=  null;

		byte[]       		resultXml		= null;

		try
		{
			lm_oRequestTokenBean = new RequestTokenBean();

			lm_oGpki = new PKIUtil("public");

			resultXml = lm_oGpki.BASE64_Decode(in_sToken);
			resultXml = lm_oGpki.decrypt(resultXml);
			resultXml = lm_oGpki.verifySignNgetMessage(resultXml);

			String resultStr = new String(resultXml);

			StreamTokenizer tokenizer = new StreamTokenizer(new StringReader(resultStr));

			// Turning off number parsing for digits and making digits, space and colon word
			// characters keeps a value like '12 34:56' as a single word; '|' is the only separator
			// added.
			tokenizer.ordinaryChars('0', '9');
			tokenizer.wordChars('0', '9');

			tokenizer.ordinaryChars(' ',' ');
			tokenizer.wordChars(' ',' ');

			tokenizer.ordinaryChars(':',':');
			tokenizer.wordChars(':',':');

			tokenizer.whitespaceChars('|','|');

			//token viewType
			if(tokenizer.nextToken() != StreamTokenizer.TT_WORD)
		    {
				throw new Exception("setViewType : bad token");
 	        }
		    else
		    {
		    	lm_oRequestTokenBean.setViewType(tokenizer.sval);
		    }

			//token userCn
			if(tokenizer.nextToken() != StreamTokenizer.TT_WORD)
		    {
				throw new Exception("setViewType : bad token");
		    }
		    else
		    {
		    	lm_oRequestTokenBean.setCn(tokenizer.sval);
		    }

			//token tempText
			if(tokenizer.nextToken() != StreamTokenizer.TT_WORD)
		    {
		    	throw new Exception("setTempText : bad token");
		    }
		    else
		    {
		    	lm_oRequestTokenBean.setTempText(tokenizer.sval);
		    }

		    //token tempNum
			if(tokenizer.nextToken() != StreamTokenizer.TT_WORD)
		    {
		    	throw new Exception("setTempNum : bad token");
		    }
		    else
		    {
		    	lm_oRequestTokenBean.setTempNum(tokenizer.sval);
		    }

		}
		catch(PKIException pke)
		{
			// The stack trace is printed before wrapping, and only the message is carried into the
			// BadTokenException.
			pke.printStackTrace();
			throw new BadTokenException(pke.getMessage());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new BadTokenException(ex.getMessage());
		}
		finally
		{
			if( lm_oGpki != null ){
				lm_oGpki.clear();
				lm_oGpki = null;
			}
		}

        // Only the first four fields are read; anything after them is ignored.
        return lm_oRequestTokenBean;
    }
}
