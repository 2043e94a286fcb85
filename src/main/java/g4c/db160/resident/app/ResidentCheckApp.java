/*
 * Checks a resident registration record through a remote service. residentCheck packs the view
 * code, DN, name and registration number into a token with GPKIHyperLink and posts it as one form
 * field to the configured target URL. PKITokenChecker then parses the reply into a
 * RequestTokenBean. Configuration comes from a handler loaded once per class, and every failure
 * propagates to the caller.
 */
package g4c.db160.resident.app;

import g4c.dc000.driver.resident.GPKIHyperLink;
import g4c.dc000.driver.resident.PKITokenChecker;
import g4c.dc000.driver.resident.RequestTokenBean;
import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;
import g4c.dc000.lib.log.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Vector;

/** 
 * 주민등록번호 검증을 수행하는 Application Program입니다.<br>
 */
public class ResidentCheckApp {

	private String li_sDn = null;
	private static ConfigHandler conf = null;

	static{
		// Runs once at class load, so every instance shares this handler and reads target and
		// g4cdn from it on each call.
		conf = ConfigManager.getInstance().getConfigHandler("default");
	}

	public ResidentCheckApp() throws Exception
	{
	}

	public RequestTokenBean residentCheck(
			String pm_sViewCode, String pm_sDn, String pm_sName, String pm_sRegNum)
			throws Exception {

		RequestTokenBean lm_oRequestTokenBean = new RequestTokenBean();
		
		Vector lm_oVector = new Vector(); 
		
		String lm_sParameter = null;
		String lm_sTarget = null;

		try
		{
			long lm_lStartTime = System.currentTimeMillis();
						
			lm_sTarget = conf.getConfig("target");
			
			Logger.debug.println("G4C Target URL:" + lm_sTarget);
				
			// makeToken receives the values in this order.
			lm_oVector.add(pm_sViewCode);
			lm_oVector.add(pm_sDn);
			lm_oVector.add(pm_sName);
			lm_oVector.add(pm_sRegNum);

			//URLEncoder.encode로 ParameterName과 Value을 Encode
			lm_sParameter = URLEncoder.encode("ht_sJumin") + "="
					+ URLEncoder.encode(encode(lm_oVector));			
						
			// The one-argument URLEncoder.encode uses the platform default charset and yields
			// ASCII only; the whole reply text is parsed back into the bean.
			lm_oRequestTokenBean = decode(callURL(lm_sTarget, lm_sParameter));

			Logger.info.println("EXECUTE TIME:"
					+ (System.currentTimeMillis() - lm_lStartTime));
		}
		catch (Exception e)
		{
			throw e;
		}

		return lm_oRequestTokenBean;
	}
	
	private String encode(Vector pm_oVector) throws Exception
	{
		GPKIHyperLink lm_oGPKIHyperLink = null;
		String lm_sEncode = null;
		
		try
		{
			lm_oGPKIHyperLink = new GPKIHyperLink();						
			// Reread on every call, so a changed g4cdn setting applies to the next token.
			li_sDn = conf.getConfig("g4cdn");			
			lm_sEncode = lm_oGPKIHyperLink.makeToken(pm_oVector, li_sDn);
		}
		catch (Exception e)
		{
			throw e;
		}
		
		return lm_sEncode;
	}
	
	private RequestTokenBean decode(String pm_sEncode) throws Exception
	{
		RequestTokenBean lm_oRequestTokenBean = null;

		try
		{
			lm_oRequestTokenBean = PKITokenChecker.parseToken(pm_sEncode);
		}
		catch (Exception e)
		{
			throw e;
		}
		
		return	lm_oRequestTokenBean;

	}
	
	private String urlRead(URLConnection pm_oURLConnection) throws Exception
	{
		InputStream			is = null;
		InputStreamReader	isr = null;
		BufferedReader		br = null;

		StringBuffer		sb = new StringBuffer();

		try
		{
			is = pm_oURLConnection.getInputStream();			
			isr = new InputStreamReader(is); 
			br = new BufferedReader(isr);

			String line = null;
			// Lines are joined without separators, so a reply of a, newline, b comes back as ab,
			// decoded with the platform default charset.
			while((line = br.readLine()) != null)
			{
				sb.append(line);
			}		
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			try
			{
				if(br != null) br.close();
				if(isr != null) isr.close();
				if(is != null) is.close();
			}
			catch (Exception e)
			{
				throw e;
			}
			finally
			{
				br = null;
				isr = null;
				is = null;
			}
		}
		
		return sb.toString();
	}

	/**
		@param pm_sTarget -G4C URL
	*/
	private String callURL(String pm_sTarget, String pm_sParameter) throws Exception
	{
		URL url = null;
		URLConnection urlconnection = null;
		ByteArrayOutputStream bytearrayoutputstream = null;

		try
		{
			url = new URL(pm_sTarget);

			urlconnection = url.openConnection();

			urlconnection.setUseCaches(false);
			// Output enabled on an HTTP connection makes this request a POST carrying the buffered
			// body.
			urlconnection.setDoOutput(true);
			bytearrayoutputstream = new ByteArrayOutputStream(1024);

			PrintWriter printwriter = new PrintWriter(bytearrayoutputstream, true);

			printwriter.print(pm_sParameter);
			printwriter.flush();

			// The character count equals the byte count because the URL-encoded parameter is
			// ASCII.
			String size = String.valueOf(pm_sParameter.length());

			urlconnection.setRequestProperty("Content-Length", size);
			urlconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// getOutputStream connects, so the headers above must already be set; they cannot be
			// changed afterwards.
			bytearrayoutputstream.writeTo(urlconnection.getOutputStream());

			return urlRead(urlconnection);
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if(bytearrayoutputstream != null) bytearrayoutputstream.close();
		}

	}
}
