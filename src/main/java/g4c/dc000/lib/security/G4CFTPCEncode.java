package g4c.dc000.lib.security;

import com.penta.sdk.bs.IssacCERTIFICATE;
import com.penta.sdk.bs.IssacCERTIFICATES;
import com.penta.sdk.bs.IssacPRIVATEKEY;
import com.penta.sdk.bs.IssacSDKException;
import com.penta.sdk.pe.IssacPE;
import com.penta.sdk.sg.IssacSG;

import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

public class G4CFTPCEncode 
{
    String cer_Dir      = "";  // string to hold the root dir for certs
    String temp_cer_Dir = "";  // string tmp to hold the legacy temp cert
    String src_Dir      = "";  // string to hold the source dir
    String sign_Dir    = "";  // string to hold the sign(only) dir
    String enc_Dir    = "";  // string to hold the encoded dir
    String sign_token = "";     // string to hold the signature marker
    String enc_token  = "";     // string to hold the encode marker
    String srcName  = "";     // string to hold the source file name
    String signName  = "";     // string to hold the signed file name
    String encName  = "";     // string to hold the encoded file name

    int issac_err;

    IssacPRIVATEKEY	 key_g4c;				// g4c's private key
    IssacCERTIFICATE	 certificate_g4c;	// g4c's certificate
    IssacCERTIFICATE	 certificate_legacy;	// legacy's certificate
    IssacSG	sg, sgfile;					// Signature handle
    Date now;
    int ISSACAPI_SEED = 2;

    int  NEAT = 989;
    IssacCERTIFICATES trusted_certificates;

    IssacPE pe;                             // Envelope

    String rootCer = "";

    // to speedup the checking proc., reuse verifyCert class
    SimpleVerifyCert svc=null;

    //Constructor
    public G4CFTPCEncode()
    {
      key_g4c   = new IssacPRIVATEKEY( );
      certificate_g4c = new IssacCERTIFICATE( );
      certificate_legacy = new IssacCERTIFICATE( );
      sg = new IssacSG( );
      sgfile = new IssacSG( );
      now = new Date( );
   	  trusted_certificates = new IssacCERTIFICATES();

      pe = new IssacPE();

		ConfigHandler chandle = ConfigManager.getInstance().getConfigHandler("socket");

	  cer_Dir   =  chandle.getConfig("ftp.g4c.cert.dir");
	  temp_cer_Dir   =  chandle.getConfig("ftp.g4c.tempcert.dir");
	  rootCer =  chandle.getConfig("ftp.rootcert.name");

  	sign_token = chandle.getConfig("ftp.sig.ext");
  	enc_token = chandle.getConfig("ftp.enc.ext");
     }

    /* initialize certificate info ( for encrypt file ) */
    public int initCertificate()
    {
        int result = 0;
        try
        {
            /*  get NTAX private key and certificate */
            certificate_g4c.Read_File(cer_Dir + "NTAX_sig.cer");
            key_g4c.Read_File(cer_Dir + "NTAX_sig.key", "KEY_PASSWORD");

              /*  select legacy certificate for environment */
            certificate_legacy.Read_File(temp_cer_Dir + "G4C_env.cer");
        }
        catch (IssacSDKException   e)                    // exception handle
        {
            System.out.println(e.toString());
		result = -1;
        }
        return result;
     }

    public int initCertificate(String signCert, String envCert, String keyFile, String passwd, String srcDir, String sigDir, String encDir)
    {
        int result = 0;
        try
        {
		// select g4c certificate and private key(for sign)
            certificate_g4c.Read_File(cer_Dir + signCert);
            key_g4c.Read_File(cer_Dir + keyFile, passwd);
            // choose legacy 's environmental certificate
            certificate_legacy.Read_File(temp_cer_Dir + envCert);
            src_Dir = srcDir;
            sign_Dir = sigDir;
            enc_Dir = encDir;
        }
        catch (IssacSDKException   e)                    // exception handle
        {
            System.out.println(e.toString());
		result = -1;
        }
	return result;
     }
	public int initCertificateLDAP(String signCert, String envCertCode, String keyFile, String passwd, String srcDir, String sigDir, String encDir)
     	{
	         int result = 0;
        	try
	         {
                    // select g4c certificate and private key(for sign)
        	    certificate_g4c.Read_File(cer_Dir + signCert);
	            key_g4c.Read_File(cer_Dir + keyFile, passwd);

		    // look up the encoding certificate via LDAP and keep it in the temp cert dir
		    LDAP ldap = new LDAP(envCertCode, "public");
                    Files.write(new File(temp_cer_Dir + envCertCode+"_env.cer").toPath(), ldap.findLDAPCert());
                    certificate_legacy.Read_File(temp_cer_Dir + envCertCode+"_env.cer");	    
                    src_Dir = srcDir;
	            sign_Dir = sigDir;
        	    enc_Dir = encDir;
	         }
        	 catch (Exception   e)                    // exception handle
	         {
        	    System.out.println(e.toString());
		    result = -1;
	         }
        	return result;
     	}

		 /* making signature file using private key and certificate   */
    public int makeSignFile(String srcName, String signCert, String keyFile, String passwd)
    {
	int result = 0;
    	try
	{
		this.srcName = srcName;	  	// file name only, not a path
		signName = srcName;
		
		verityCert_File(signCert, keyFile, passwd);

		// select signature target
		sgfile.MakeSignature_File(sign_Dir + signName, src_Dir + srcName, key_g4c, certificate_g4c, now);
    	}
    	catch (IssacSDKException   e)                    // exception handle
    	{
			System.out.println(e.toString());
       		System.out.println(e.returnedValue());
			result = -1;
    	}
	return result;
    }

    
	/* making signature message using private key and certificate   */
	public byte[] makeSignMessage(byte[] message)
	{
		try
		{
		    sg.MakeSignature( message, key_g4c, certificate_g4c, now);
		}
		catch (IssacSDKException   e)                    // exception handle
		{
			System.out.println(e.toString());
       	System.out.println(e.returnedValue());
			return null;
		}
		return sg.getSignature();
	}



     // Verify Cert
     public void verifyCert()
     {
     }

     /* verity certificate by file  */
     public int verityCert_File( String sigCer, String sigKey, String sigKeyPin)
     {
        int result=0;
        try
        {
			new IssacSG();
          // signer cert., CA cert., signing cert. and key
			result=(svc != null ? svc : new SimpleVerifyCert()).simpleVerifyCertificate(cer_Dir+sigCer, cer_Dir + rootCer,
                                            cer_Dir+sigCer,
                                              cer_Dir+sigKey, sigKeyPin );
        }
        catch (IssacSDKException   e)                    // exception handle
        {
           System.out.println(e.toString());
           System.out.println(e.returnedValue());
        }
     return result;
     }

	
	 /* encode signed file using the legacy certificate  */
    public void encodeFile()
    {
       try
       {
		 this.encName = signName; //signature file is encoding target
		 pe.Encrypt_File(enc_Dir + encName, sign_Dir + signName, certificate_legacy, NEAT);
       }
       catch (IssacSDKException   e)                    // exception handle
       {
          System.out.println(e.toString());
          System.out.println(e.returnedValue());
       }
    }

    /* encode byte message to byte message using public key  */
    public byte[] encodeMessage(byte[] message)
    {
	    byte[] cipher = null;

            try
            {
                cipher = pe.Encrypt( message, certificate_legacy, NEAT);
            }
            catch (IssacSDKException   e)                    // exception handle
            {
     	           System.out.println(e.toString());
  	           System.out.println(e.returnedValue());
            }
	    return cipher;

    }

    public void freeMemory()
    {
     	try
	{
    	    certificate_legacy.Delete();
    	    certificate_g4c.Delete();
            key_g4c.Delete();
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
	catch (Exception e){}
   	 return files;
    }

    /* sign and encode all files in the source dir  */
    public void encodeFiles(String signCert, String keyFile, String passwd)
    {
        String[] fileList = readDirectory( src_Dir );

        for(int i=0; i<fileList.length; i++)
        {
            if (makeSignFile( fileList[ i ], signCert, keyFile, passwd) == 0)
                encodeFile();
        }
        freeMemory();
    }

    /* sign and encode the given files  */
    public void encodeFiles(String[] fileList, String signCert, String keyFile, String passwd)
    {
	svc  = new SimpleVerifyCert();
        for(int i=0; i<fileList.length; i++)
        {
            if (makeSignFile( fileList[ i ], signCert, keyFile, passwd) == 0)
                encodeFile();
        }
	svc = null;
	freeMemory();
    }

    public static void main(java.lang.String[] args) 
    {
      G4CFTPCEncode encode = new G4CFTPCEncode();

		encode.initCertificate("NTAX_sig.cer", "G4C_env.cer", "NTAX_sig.key", "KEY_PASSWORD",
	                     	"/home/g4cdev/g4cdc01/down/src/", "/home/g4cdev/g4cdc01/down/enc/", "/home/g4cdev/g4cdc01/down/enc/");
		/* get file list */
		encode.encodeFiles("NTAX_sig.cer", "NTAX_sig.key", "KEY_PASSWORD");
    } 
}
