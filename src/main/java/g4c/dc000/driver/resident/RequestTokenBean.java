/*
 * Plain holder for the four string fields that PKITokenChecker.parseToken fills, in order, from a
 * decrypted token: view type, cn, temp text and temp num. Each field starts as null and is set and
 * read only through its setter and getter, with no validation or conversion.
 */
package g4c.dc000.driver.resident;

public class RequestTokenBean
{

	//변수선언
	private String im_sTempText = null;
	/**
	 * Values arrive as the raw words from the tokenizer, so they may contain digits, spaces and
	 * colons.
	 */
	private String im_sTempNum = null;
	private String im_sViewType = null;
	private String im_sCn = null;


	/**
	*******************************************
	* 생성자
	*******************************************
	*/
	public RequestTokenBean()
	{}


		/**
		**************************************************
		* im_sViewType setter
		* @param String
		**************************************************
		*/
		public void setViewType(String pm_sViewType)
		{
		 	im_sViewType = pm_sViewType;
		}

		/**
		**************************************************
		* im_sCn setter
		* @param String
		**************************************************
		*/
		public void setCn(String pm_sCn)
		{
			im_sCn = pm_sCn;

		}

		/**
		**************************************************
		* im_sTempText setter
		* @param String
		**************************************************
		*/
		public void setTempText(String pm_sTempText)
		{
			im_sTempText = pm_sTempText;
		}

		/**
		**************************************************
		* im_sTempNum setter
		* @param String
		**************************************************
		*/
		public void setTempNum(String pm_sTempNum)
		{
			im_sTempNum = pm_sTempNum;
		}


		/**
		**************************************************
		* im_sViewType getter
		* @return String
		**************************************************
		*/
		public String getViewType()
		{
			return im_sViewType;
		}


		/**
		**************************************************
		* im_sCn getter
		* @return String
		**************************************************
		*/
		public String getCn()
		{
			return im_sCn;
		}


		/**
		**************************************************
		* im_sTempText getter
		* @return String
		**************************************************
		*/
		public String getTempText()
		{
			return im_sTempText;
		}


		/**
		**************************************************
		* im_sTempNum getter
		* @return String
		**************************************************
		*/
		public String getTempNum()
		{
			return im_sTempNum;
		}


		/**
		**************************************************
		* 전체 변수들를 출력
		* @param 없음
		**************************************************
		*/
		public String toString()
   		{
       		// Prints one line per field, labeling tempText as 'userName' and tempNum as
       		// 'userJumin'; unset fields appear as the word null.
       		String result = "";

       		result += "viewType : " + im_sViewType + "\n";
			result += "Cn \t\t: " + im_sCn  + "\n";
       		result += "userName : " + im_sTempText + "\n";
       		result += "userJumin : " + im_sTempNum + "\n";

       		return result;
       	}



} //end class
