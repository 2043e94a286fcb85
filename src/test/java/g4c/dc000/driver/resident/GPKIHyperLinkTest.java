package g4c.dc000.driver.resident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;
import g4c.dc000.lib.security.PKIUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import standin.Demo;

/** Tokens through each implementation that PKIUtil.program can name. */
@RunWith(Parameterized.class)
public class GPKIHyperLinkTest {

	@Parameters(name = "{0}")
	public static Collection<Object[]> programs() {
		return Arrays.asList(new Object[][] { { "PKIUtilDream" }, { "PKIUtilPenta" } });
	}

	private final String program;
	private final ConfigHandler security = ConfigManager.getInstance().getConfigHandler("public", "security");
	private final ConfigHandler defaults = ConfigManager.getInstance().getConfigHandler("default");
	private final Vector<String> fields = new Vector<String>(Arrays.asList("01", "cn=홍길동,ou=people", "홍길동", "8001011234567"));
	private String saved;

	public GPKIHyperLinkTest(String program) {
		this.program = program;
	}

	@BeforeClass
	public static void startStandIns() throws Exception {
		Demo.start();
	}

	@Before
	public void choose() {
		saved = security.getConfig("PKIUtil.program");
		security.setConfig("PKIUtil.program", "g4c.dc000.lib.security." + program);
	}

	@After
	public void restore() {
		security.setConfig("PKIUtil.program", saved);
	}

	@Test
	public void aTokenForTheOwnServerOpensWithTheOwnKey() throws Exception {
		String token = new GPKIHyperLink().makeToken(fields);
		PKIUtil pki = new PKIUtil("public");
		assertEquals("01|cn=홍길동,ou=people|홍길동|8001011234567|", new String(pki.decrypt(pki.BASE64_Decode(token)), "UTF-8"));
	}

	@Test
	public void theG4CServiceAnswerToASignedTokenParses() throws Exception {
		String token = new GPKIHyperLink().makeToken(fields, defaults.getConfig("g4cdn"));
		HttpURLConnection http = (HttpURLConnection) new URL(defaults.getConfig("target")).openConnection();
		http.setDoOutput(true);
		http.setConnectTimeout(5000);
		http.setReadTimeout(10000);
		OutputStream out = http.getOutputStream();
		out.write(("ht_sJumin=" + URLEncoder.encode(token, "UTF-8")).getBytes("US-ASCII"));
		out.close();
		String answer = new String(http.getInputStream().readAllBytes(), "US-ASCII");
		http.disconnect();

		RequestTokenBean bean = PKITokenChecker.parseToken(answer);
		assertEquals("01|SVR" + security.getConfig("G4C_Cert") + "|홍길동|8001011234567",
				bean.getViewType() + "|" + bean.getCn() + "|" + bean.getTempText() + "|" + bean.getTempNum());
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
