package g4c.dc000.driver.resident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import g4c.db160.resident.socket.JuminJoint;
import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;
import g4c.dc000.lib.security.PKIUtil;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import standin.Demo;

/** Tokens, and the resident check as a call, through each implementation that PKIUtil.program can name. */
public class GPKIHyperLinkTest extends Demo.EachProgram {

	private final ConfigHandler defaults = ConfigManager.getInstance().getConfigHandler("default");
	private final Vector<String> fields = new Vector<String>(Arrays.asList("01", "cn=홍길동,ou=people", "홍길동", "8001011234567"));

	public GPKIHyperLinkTest(String program) {
		super(program);
	}

	@Test
	public void aTokenForTheOwnServerOpensWithTheOwnKey() throws Exception {
		String token = new GPKIHyperLink().makeToken(fields);
		PKIUtil pki = new PKIUtil("public");
		assertEquals("01|cn=홍길동,ou=people|홍길동|8001011234567|", new String(pki.decrypt(pki.BASE64_Decode(token)), "UTF-8"));
	}

	/** The resident check as a call: JuminJoint.juminJoint -> ResidentCheckApp.residentCheck -> the G4C check service stand-in. */
	@Test
	public void theResidentCheckAnswersWithTheG4CServiceCertificate() throws Exception {
		assertEquals("홍길동|8001011234567|01|SVR" + security.getConfig("G4C_Cert"),
				new String(JuminJoint.juminJoint(String.join("|", fields).getBytes("UTF-8"), "|"), "UTF-8"));
	}

	@Test
	public void aTokenThatDoesNotOpenIsBad() throws Exception {
		// enveloped for the G4C server, not for this agency
		String token = new GPKIHyperLink().makeToken(fields, defaults.getConfig("g4cdn"));
		try {
			PKITokenChecker.parseToken(token);
			fail("a token for another server was parsed");
		} catch (BadTokenException expected) {
		}
	}
}
