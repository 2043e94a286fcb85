/*
 * Stand-in for the TSA (time-stamp authority) service that com.dream.sdk.tsa.gtsaJni queries:
 * a small RFC 3161 responder over HTTP (POST application/timestamp-query to http://host:port/,
 * answer application/timestamp-reply), bound to localhost, signing with BouncyCastle
 * (SHA-256 with RSA, TSA certificate included, increasing serial numbers, genTime = now).
 * A request that cannot be read or is not acceptable gets a rejection response.
 *
 * main args: port, TSA certificate file (DER), TSA key file (PIN-encrypted PKCS#8), PIN.
 * In-process: TsaServer.start(port, certFile, keyFile, pin); port 0 takes a free port, see getPort().
 */
package standin;

import com.gpki.GpkiSupport;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TsaServer {

	/** TSA policy of the tokens (an OID under the 2.999 example arc). */
	public static final String POLICY = "2.999.3161.1";

	private static final BouncyCastleProvider BC = new BouncyCastleProvider();

	private final HttpServer server;
	private final TimeStampResponseGenerator responder;
	private BigInteger serial = BigInteger.valueOf(System.currentTimeMillis());

	private TsaServer(int port, String certFile, String keyFile, String pin) throws Exception {
		X509Certificate cert = GpkiSupport.toCertificate(GpkiSupport.readFile(certFile));
		PrivateKey key = GpkiSupport.toPrivateKey(GpkiSupport.decryptPrivateKey(GpkiSupport.readFile(keyFile), pin));

		TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().setProvider(BC).build("SHA256withRSA", key, cert),
				new JcaDigestCalculatorProviderBuilder().setProvider(BC).build().get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)),
				new ASN1ObjectIdentifier(POLICY));
		tokens.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
		responder = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);

		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	/**
	 * Starts a responder on localhost:port (0 = a free port) with the TSA certificate and its
	 * PIN-encrypted key. The certificate must have extended key usage timeStamping (critical).
	 */
	public static TsaServer start(int port, String certFile, String keyFile, String pin) throws Exception {
		TsaServer tsa = new TsaServer(port, certFile, keyFile, pin);
		tsa.server.start();
		return tsa;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] reply;
			try {
				reply = answer(ex.getRequestBody().readAllBytes());
			} catch (Exception e) {
				reply = null;
			}
			if (reply == null) {
				ex.sendResponseHeaders(500, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
			ex.sendResponseHeaders(200, reply.length);
			OutputStream out = ex.getResponseBody();
			out.write(reply);
			out.close();
		} finally {
			ex.close();
		}
	}

	/** The DER TimeStampResp for a DER TimeStampReq: granted, or a rejection. */
	private synchronized byte[] answer(byte[] request) throws Exception {
		TimeStampRequest req;
		try {
			req = new TimeStampRequest(request);
		} catch (Exception e) {
			return responder.generateFailResponse(PKIStatus.REJECTION, PKIFailureInfo.badDataFormat,
					"bad time-stamp request: " + e.getMessage()).getEncoded();
		}
		TimeStampResponse resp = responder.generate(req, serial, new Date());
		if (resp.getTimeStampToken() != null) {
			serial = serial.add(BigInteger.ONE);
		}
		return resp.getEncoded();
	}

	/** args: port, TSA certificate file, TSA key file, PIN. Runs until the process ends. */
	public static void main(String[] args) throws Exception {
		if (args.length != 4) {
			System.err.println("usage: java standin.TsaServer port tsaCertFile tsaKeyFile pin");
			System.exit(1);
		}
		TsaServer tsa = start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
		System.out.println("TSA listening on http://localhost:" + tsa.getPort() + "/");
	}
}
