package g4c.dc000.lib.security;

import com.penta.sdk.bs.IssacCERTIFICATE;
import com.penta.sdk.bs.IssacCERTIFICATES;
import com.penta.sdk.bs.IssacPATHS;
import com.penta.sdk.bs.IssacPRIVATEKEY;
import com.penta.sdk.bs.IssacSDKException;
import com.penta.sdk.pe.IssacPE;
import com.penta.sdk.sg.IssacSG;

import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;

import java.io.File;
import java.util.Date;

public class G4CFTPCDecode 
{
    String cer_Dir      = "";  // string to hold the root dir for certs
    String src_Dir      = "";  // string to hold the source dir
    String sign_Dir    = "";  // string to hold the sign(only) dir
    String enc_Dir    = "";  // string to hold the encoded dir
    String sign_token = "";     // string to hold the signature marker
    String enc_token  = "";     // string to hold the encode marker
    String srcName  = "";     // string to hold the source file name
    String signName  = "";     // string to hold the signed file name
    String encName  = "";     // string to hold the encoded file name

    int status;
    int issac_err;

    IssacCERTIFICATE	 certificate_g4c;	// g4c cert.
    IssacCERTIFICATE	 certificate_legacy;	// legacy mainframe's cert.
    IssacPRIVATEKEY	 key_legacy;				// legacy mainframe's private key
    IssacSG	sg;		// Signature handle
    Date now;
    IssacCERTIFICATES trusted_certs;
    IssacPATHS paths;

    IssacPE pe;                    // Envelope



    int ISSACAPI_SEED = 2;
    int  NEAT = 989;
  String rootCer = "";
  // to speedup the checking proc., reuse verifyCert class
  SimpleVerifyCert svc=null;

    public G4CFTPCDecode()
    {
           key_legacy  = new  IssacPRIVATEKEY( );    // legacys private key
       certificate_g4c  = new  IssacCERTIFICATE( );	// g4c certificate
           certificate_legacy  = new  IssacCERTIFICATE( );	// legacy certificate
           sg = new  IssacSG( );			// signature handle
           now = new  Date( );			// date String util
           trusted_certs = new IssacCERTIFICATES();
           paths = new  IssacPATHS( );
           pe = new IssacPE();

		ConfigHandler chandle = ConfigManager.getInstance().getConfigHandler("socket");
	    cer_Dir   =  chandle.getConfig("ftp.g4c.cert.dir");
		rootCer =  chandle.getConfig("ftp.rootcert.name");
		
  		sign_token = chandle.getConfig("ftp.sig.ext");
  		enc_token = chandle.getConfig("ftp.enc.ext");
       }

	/* initialize certificate info ( for decrypting files ) */
     public int initCertificate( )
     {
        int result = 0;

        try
        {

               /*  read legacy certificate and private key */

            certificate_legacy.Read_File( cer_Dir + "NTAX_env.cer");
            key_legacy.Read_File(cer_Dir + "NTAX_env.key", "KEY_PASSWORD");
        }
        catch (IssacSDKException   e)                    // exception handle
        {
            System.out.println(e.toString());
            System.out.println(e.returnedValue());
		result = -1;
        }
        return result;
     }
	/* initialize certificate info ( for decrypting files ) */
    public int initCertificate(String envCert, String keyFile, String passwd, String srcDir, String sigDir, String encDir)
    {
        int result = 0;
        try
        {
            /*  read legacy certificate and private key */
            certificate_legacy.Read_File( cer_Dir + envCert);
            key_legacy.Read_File(cer_Dir + keyFile, passwd);

               /* set source filenames, signature filenames & encode filenames */
            src_Dir = srcDir;
            sign_Dir = sigDir;
            enc_Dir = encDir;

        }
        catch (IssacSDKException   e)                    // exception handle
        {
            System.out.println(e.toString());
            e.printStackTrace();
		result = -1;
        }
        return result;
     }

	/* verity certificate by Message  */
     public int verityCert (byte[] message)
     {
        int result=0;

        try
        {
                    //	Get certificate from signature and verity it
		SimpleVerifyCert svc = new SimpleVerifyCert();

                sg.setSignature(message);
                sg.GetSignerCertificate(certificate_g4c);

		result=svc.simpleVerifyCertificate(certificate_g4c , cer_Dir + rootCer, certificate_legacy, key_legacy);
            }
        catch (IssacSDKException   e)                    // exception handle
        {
            System.out.println(e.toString());
            System.out.println(e.returnedValue());
            result = -1;
        }
	  return result;
     }

	/* verity certificate by signed file  */
     public int verityCert_File(String filename)
     {
	  int result=0;

        try
        {

		SimpleVerifyCert svc = new SimpleVerifyCert();

		IssacSG sgfile = new IssacSG();
                IssacCERTIFICATE      temp_cer = new IssacCERTIFICATE( );	// signer certificate
		sg.GetSignerCertificate_File(temp_cer,sign_Dir + filename);

		result=svc.simpleVerifyCertificate(temp_cer , cer_Dir + rootCer, "/home/gpki/certificate/class1/NTAX_sig.cer", "/home/gpki/certificate/class1/NTAX_sig.key", "KEY_PASSWORD");
		temp_cer.Delete();
        }
        catch (IssacSDKException   e)                    // exception handle
        {
            System.out.println(e.toString());
            System.out.println(e.returnedValue());
            result = -1;
        }
	  return result;
     }
     

	public int verityCert_File(String filename, String sigCer, String sigKey, String sigKeyPin)
	{
  		int result=0;
  	
          try
          {
  	
  		IssacSG sgfile = new IssacSG();
          IssacCERTIFICATE temp_cer = new IssacCERTIFICATE( );    // signer certificate
  	  sg.GetSignerCertificate_File(temp_cer,sign_Dir + filename);
  	
  	  result=(svc != null ? svc : new SimpleVerifyCert()).simpleVerifyCertificate(temp_cer , cer_Dir + rootCer, cer_Dir + sigCer, cer_Dir + sigKey, sigKeyPin);
  	  temp_cer.Delete();
          }
          catch (IssacSDKException   e)                    // exception handle
          {
              System.out.println(e.toString());
              System.out.println(e.returnedValue());
              result = -1;
          }
  	  return result;

  }
	public void getOriginalFile(String sigCer, String sigKey, String sigKeyPin)
	{
		srcName = signName;

		if (verityCert_File(signName,sigCer, sigKey, sigKeyPin) == 0)
			sg.GetOriginalMessage_File(src_Dir + srcName, sign_Dir + signName);
	}

	/* get Orginal  text from signature byte array */
	public byte[] getOriginalMessage(byte[] message)
	 {
    		byte[] message_ori = null;

    		sg.setSignature( message);
    		message_ori = sg.GetOriginalMessage();
    	 return message_ori;
	 }
	
	/* decode file into the sign dir  */
    public int decodeFile(String encName)
    {
       int result = 0;
       try
       {
           signName = encName;
           pe.Decrypt_File( sign_Dir + signName, enc_Dir + encName, certificate_legacy, key_legacy);
       }
       catch (IssacSDKException   e)                    // exception handle
       {
           System.out.println(e.toString());
           System.out.println(e.returnedValue());
           result = -1;
       }
       return result;
    }

     /* decode byte message to byte message  */
    public byte[] decodeMessage(byte[] message)
    {
        byte[] message_org = null;
        try
        {
                /*to original message from cipher */
            message_org = pe.Decrypt( message, key_legacy);
        }
        catch (IssacSDKException   e)                    // exception handle
        {
           System.out.println(e.toString());
           System.out.println(e.returnedValue());
        }
        return message_org;
    }

    public void freeMemory()
    {
        try
        {
            certificate_g4c.Delete();
            certificate_legacy.Delete();
            key_legacy.Delete();
        }
        catch (IssacSDKException   e)                    // exception handle
        {
           System.out.println(e.toString());
           System.out.println(e.returnedValue());
        }
    }

     public String[] readDirectory(String dir_path)
     {
        String[] files = null;
        File dir = null;
        try
        {
            dir = new File(dir_path);
		files = dir.list();
     	  }
	  catch (Exception e)
	  {
  	  }
   	return files;
	}

	/* decode all files in the encoded dir  */
	public void decodeFiles()
	{
		String[] fileList = this.readDirectory(enc_Dir);

		for(int i=0; i<fileList.length; i++)
		{
		  decodeFile(fileList[i]);
		}
		freeMemory();
	}
	public void decodeFiles( String[] fileList, String Cer, String cerKey, String Pin)
	{
		svc = new SimpleVerifyCert();
		for(int i=0; i<fileList.length; i++)
		{
		  if (decodeFile(fileList[i]) == 0)
		    getOriginalFile(Cer, cerKey, Pin);
		}
		svc = null;
		freeMemory();
	}
	public void decodeFiles(String[] fileList)
	{
		for(int i=0; i<fileList.length; i++)
		{
		  decodeFile(fileList[i]);
		}
		freeMemory();
	}

    public static void main(java.lang.String[] args) 
    {
        G4CFTPCDecode decode = new G4CFTPCDecode();

        decode.initCertificate("NTAX_env.cer", "NTAX_env.key", "KEY_PASSWORD",
                "/home/g4cdev/g4cdc01/down/src/", "/home/g4cdev/g4cdc01/down/enc/", "/home/g4cdev/g4cdc01/down/enc/");

        decode.decodeFiles();
    } 
}
