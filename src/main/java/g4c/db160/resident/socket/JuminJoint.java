/*
 * Splits a delimited request payload into four text fields and runs a resident check on them. It
 * replies with a pipe-joined string made from the third and fourth fields plus the check's view
 * type and cn value. A fifth token throws; fewer than four leaves null fields.
 */
package g4c.db160.resident.socket;

import g4c.db160.resident.app.ResidentCheckApp;
import g4c.dc000.driver.resident.RequestTokenBean;

import java.util.StringTokenizer;

public class JuminJoint {
	
	public static byte[] juminJoint(byte[] pm_bParameter, String pm_sDelimiter) throws Exception {
		String lm_sResult = null;
		
		RequestTokenBean lm_oRequestTokenBean = null;
		
		try {
			String[] lm_sToken = stringToken(pm_bParameter, pm_sDelimiter);
			
			lm_oRequestTokenBean = new RequestTokenBean();
			
			lm_oRequestTokenBean = new ResidentCheckApp().residentCheck(lm_sToken[0], lm_sToken[1], lm_sToken[2], lm_sToken[3]);

			// For tokens a, b, c and d, the reply is "c|d|" followed by the view type, "|" and the
			// cn value.
			lm_sResult = new StringBuffer(String.valueOf(lm_sToken[2]))
							.append("|").append(lm_sToken[3])
							.append("|").append(lm_oRequestTokenBean.getViewType())
							.append("|").append(lm_oRequestTokenBean.getCn()).toString();
			
		} catch (Exception e) {
			throw e;
		}
		
		return lm_sResult.getBytes();
	
	}
	
	private  static String[] stringToken(byte[] pm_bParameter, String pm_sDelimiter) throws Exception {
		
		String[] lm_sResult = new String[4];
		
		int lm_iCount = 0;

		StringTokenizer st = new StringTokenizer(new String(pm_bParameter), pm_sDelimiter);

		while (st.hasMoreTokens()) {
			// Fires only when a fifth token is found.
			if (lm_iCount >= lm_sResult.length) {
				throw new Exception("전문 항목 수가 올바르지 않습니다.");
			}
			lm_sResult[lm_iCount++]= st.nextToken();
		}
		
		return lm_sResult;
		
	}

}
