/*
 * Checked exception that PKITokenChecker.parseToken throws, carrying the message of whichever
 * decoding or parsing step failed.
 */
package g4c.dc000.driver.resident;

public class BadTokenException extends java.lang.Exception
{

		public BadTokenException()
		{}

		/*****************************************************************
		 * constructor with string.
		 * @param String
		 *****************************************************************/
		public BadTokenException(String str)
		{
			super(str);
		}

}
