/*
 * The build's debug signing key, part of the host's stand-in: made once with keytool as
 * target/debug.keystore. The stub server signs the APK it offers with it, and the start gives the
 * app installed on the TV its certificate, as a device reads it from an app signed with that key.
 */
package com.belvodex.stub;

import android.content.pm.Signature;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

public class DebugKey {
	static final String PASSWORD = "android";
	static final String ALIAS = "debug";

	/** The keystore, made on first use. */
	static synchronized Path keystore() throws Exception {
		Path store = Paths.get("target", "debug.keystore").toAbsolutePath();
		if (!Files.exists(store)) {
			Path made = Files.createTempFile(store.getParent(), "debug", ".keystore");
			Files.delete(made);
			UpgradeRoutes.run("keytool", "-genkeypair", "-keystore", made.toString(), "-storepass", PASSWORD, "-keypass",
					PASSWORD, "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "10000", "-dname",
					"CN=Android Debug,O=Android,C=US");
			Files.move(made, store);
		}
		return store;
	}

	/** The certificate an app signed with the debug key carries. */
	public static Signature signature() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keystore())) {
			store.load(in, PASSWORD.toCharArray());
		}
		return new Signature(store.getCertificate(ALIAS).getEncoded());
	}
}
