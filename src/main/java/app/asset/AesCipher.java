/*
 * Wraps one AES/CBC/PKCS5 cipher pair built from a key string, for turning text into Base64
 * ciphertext and back, and for decrypting a stream straight into parsed JSON. setKey must run
 * first: it builds the encryptor and decryptor that encrypt, decrypt and decryptStream all share,
 * and until then those fields are null. A shared instance comes from getInstance. Failures in
 * encrypt and decrypt surface as the original exception through sneakyThrow, while decryptStream
 * returns null instead.
 */
package app.asset;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.Base64Coder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    /**
     * 암호 키
     */
    private SecretKeySpec key = null;

    /**
     * Built together by createCiphers from the same key and IV, and replaced on each setKey.
     */
    private Cipher encryptor = null;
    private Cipher decryptor = null;
    private final String transformation = "AES/CBC/PKCS5PADDING";
    private final String algorithm = "AES";
    private static AesCipher instance = null;

    public AesCipher() {
    }

    /**
     * Creates the shared instance lazily on the first call; the public constructor still allows
     * separate instances, each needing its own setKey.
     */
    public static AesCipher getInstance() {
        if (instance == null)
            instance = new AesCipher();

        return instance;
    }


    /**
     * The keyword's bytes (platform default charset) serve as both the AES key and the IV, so only
     * a keyword that encodes to 16 bytes fits both the key size and the 16-byte CBC IV; other
     * lengths make init throw.
     */
    private SecretKeySpec createCiphers(String keyword)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        IvParameterSpec param = new IvParameterSpec(keyword.getBytes());
        SecretKeySpec skeySpec = new SecretKeySpec(keyword.getBytes(), algorithm);

        encryptor = Cipher.getInstance(transformation);
        encryptor.init(Cipher.ENCRYPT_MODE, skeySpec, param);

        decryptor = Cipher.getInstance(transformation);
        decryptor.init(Cipher.DECRYPT_MODE, skeySpec, param);

        return skeySpec;
    }

    /**
     * 암호화 처리
     */
    public String encrypt(String str) {
        byte[] encryptedBytes;
        // Null or empty input returns "" without touching the cipher; other text is encoded with
        // the platform default charset, which decrypt must match.
        if (str != null && str.length() > 0) {
            try {
                encryptedBytes = encryptor.doFinal(str.getBytes());
                return new String(Base64Coder.encode(encryptedBytes));
            } catch (Throwable t) {
                // Rethrows the original throwable unwrapped, including the NullPointerException
                // raised when setKey was never called.
                throw sneakyThrow(t);
            }
        }

        return "";
    }

    /**
     * 복호화 처리
     */
    public String decrypt(String str) {
        byte[] decryptedBytes;
        if (str != null && str.length() > 0) {
            try {
                // Base64 is decoded before decryption; malformed Base64 or a bad padding block is
                // rethrown the same way as in encrypt.
                decryptedBytes = decryptor.doFinal(Base64Coder.decode(str.toCharArray()));
                return new String(decryptedBytes);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }

        return "";
    }

    /**
     * 설정키를 변경 처리
     */
    public void setKey(String key) {
        // On failure the stack trace is printed and no exception reaches the caller, and this.key
        // keeps its previous value.
        try {
            this.key = createCiphers(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public JsonValue decryptStream(InputStream stream) {
        StringBuffer lines = new StringBuffer();
        BufferedReader buff = null;
        JsonValue node = null;

        CipherInputStream in = null;

        // Decrypts while reading: each plaintext line is rejoined with "\r", which the JSON parser
        // treats as whitespace.
        try {
            in = new CipherInputStream(stream, decryptor);
            buff = new BufferedReader(new InputStreamReader(in));

            while (true) {
                String line = buff.readLine();
                if (line == null) break;

                lines.append(line).append("\r");
            }

            JsonReader parser = new JsonReader();
            node = parser.parse(lines.toString());
        } catch (Exception ex) {
            // 복호화나 파싱에 실패하면 null을 반환한다
        } finally {
            // All three streams are closed, each in its own try, so one failed close does not skip
            // the others.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                }
            }

            if (buff != null) {
                try {
                    buff.close();
                } catch (IOException ex) {
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }

        return node;
    }

    /**
     * 검사 예외를 감싸지 않고 그대로 던진다
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the checked throwable escapes as is; the
        // RuntimeException return type lets callers write throw sneakyThrow(t) so the compiler
        // sees that branch end.
        throw (T) thrown;
    }
}
