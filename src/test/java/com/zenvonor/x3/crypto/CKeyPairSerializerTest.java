/*
 * Saves a 1024-bit RSA key pair with CKeyPairSerializer in a temporary folder, loads it back and
 * compares both keys. Then it checks that LoadPubKey reads a PEM public key written by hand in
 * mode "file", and gives null for the same file in mode "cert".
 */
package com.zenvonor.x3.crypto;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CKeyPairSerializerTest {

	@Rule
	public TemporaryFolder pDir = new TemporaryFolder();

	@Test
	public void testSaveAndLoad() throws Exception {
		KeyPairGenerator wGen = KeyPairGenerator.getInstance("RSA");
		wGen.initialize(1024);
		KeyPair wPair = wGen.generateKeyPair();
		String wPath = pDir.getRoot().getPath();
		CKeyPairSerializer.saveKey(wPath, "pub.der", "priv.der", wPair);
		KeyPair wRead = CKeyPairSerializer.LoadKey(wPath, "pub.der", "priv.der", "RSA");
		assertEquals(wPair.getPublic(), wRead.getPublic());
		assertEquals(wPair.getPrivate(), wRead.getPrivate());

		// The PEM body is the key's X.509 encoding in MIME Base64, which breaks the text into
		// lines of 76 characters.
		String wPem = "-----BEGIN PUBLIC KEY-----\n" + Base64.getMimeEncoder().encodeToString(wPair.getPublic().getEncoded())
				+ "\n-----END PUBLIC KEY-----\n";
		Files.write(new File(wPath, "pub.pem").toPath(), wPem.getBytes("US-ASCII"));
		assertEquals(wPair.getPublic(), CKeyPairSerializer.LoadPubKey(wPath, "pub.pem", "RSA", "file"));
		assertNull(CKeyPairSerializer.LoadPubKey(wPath, "pub.pem", "RSA", "cert"));
	}
}
