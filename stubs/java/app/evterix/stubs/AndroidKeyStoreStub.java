// Stand-in for Android's AndroidKeyStore JCA provider, which Robolectric lacks; for tests and local runs
// only. KeyStore "AndroidKeyStore" holds secret keys by alias in memory (optionally kept in a file so a
// restarted process finds them); KeyGenerator "AES" takes an android.security.keystore.KeyGenParameterSpec
// (read by reflection) and returns a plain AES key the JDK's ciphers accept.
package app.evterix.stubs;

import java.io.*;
import java.nio.file.*;
import java.security.*;
import java.security.cert.Certificate;
import java.security.spec.*;
import java.util.*;
import java.util.concurrent.*;
import javax.crypto.*;
import javax.crypto.spec.*;

@SuppressWarnings("serial")
public final class AndroidKeyStoreStub extends Provider {
    private static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();
    private static volatile Path file;

    public AndroidKeyStoreStub() {
        super("AndroidKeyStore", "1.0", "Stand-in AndroidKeyStore");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Gen.class.getName());
    }

    /** Registers the provider (once per JVM), keys kept in memory only. */
    public static void install() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new AndroidKeyStoreStub());
    }

    /** Registers the provider and keeps its keys in [keys], loading any saved there before. */
    public static void install(Path keys) throws IOException {
        file = keys;
        if (Files.exists(keys)) {
            Properties p = new Properties();
            try (Reader in = Files.newBufferedReader(keys)) { p.load(in); }
            p.forEach((k, v) -> KEYS.put((String) k, new SecretKeySpec(Base64.getDecoder().decode((String) v), "AES")));
        }
        install();
    }

    private static void save() {
        Path f = file;
        if (f == null) return;
        Properties p = new Properties();
        KEYS.forEach((k, v) -> p.setProperty(k, Base64.getEncoder().encodeToString(v.getEncoded())));
        try (Writer out = Files.newBufferedWriter(f)) {
            p.store(out, "AndroidKeyStore stand-in keys");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter p) {
            SecretKey k = KEYS.get(alias);
            return k == null ? null : new KeyStore.SecretKeyEntry(k);
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        /**
         * Gives the current time at each call, unlike Android's AndroidKeyStore, which gives the
         * time the entry was created.
         */
        @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            KEYS.put(alias, new SecretKeySpec(key.getEncoded(), key.getAlgorithm()));
            save();
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("encoded keys are not supported");
        }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("certificates are not supported");
        }
        @Override public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
            save();
        }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * Does nothing here; Android's AndroidKeyStore throws, as it cannot be written to a
         * stream.
         */
        @Override public void engineStore(OutputStream stream, char[] password) {}
        @Override public void engineLoad(InputStream stream, char[] password) {}
    }

    public static final class Gen extends KeyGeneratorSpi {
        private String alias;
        /**
         * An unset key size gives 256 bits here, while Android's AES key generator defaults to
         * 128.
         */
        private int bits = 256;
        private SecureRandom random = new SecureRandom();

        @Override protected void engineInit(SecureRandom r) {
            throw new IllegalStateException("AndroidKeyStore needs a KeyGenParameterSpec");
        }
        @Override protected void engineInit(int keysize, SecureRandom r) { engineInit(r); }
        @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom r) {
            try {
                alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
                int size = (Integer) spec.getClass().getMethod("getKeySize").invoke(spec);
                if (size > 0) bits = size;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("not a KeyGenParameterSpec: " + spec, e);
            }
            if (r != null) random = r;
        }
        @Override protected SecretKey engineGenerateKey() {
            byte[] raw = new byte[bits / 8];
            random.nextBytes(raw);
            // A plain key whose bytes getEncoded returns, unlike Android, where keystore keys
            // never expose their key material.
            SecretKey k = new SecretKeySpec(raw, "AES");
            KEYS.put(alias, k);
            save();
            return k;
        }
    }
}
