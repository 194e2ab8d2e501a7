/*
 * Tests AesCipher both ways. encrypt gives Base64 text that decrypt turns back into the same
 * string, and decryptStream reads the decoded bytes straight into a parsed JsonValue. With a
 * different key the two entry points fail differently: decrypt throws, while decryptStream returns
 * null.
 */
package app.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.JsonValue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class AesCipherTest {
    /**
     * Builds a fresh cipher for each key, so no two uses share key state.
     */
    private static AesCipher withKey(String key) {
        AesCipher cipher = new AesCipher();
        cipher.setKey(key);
        return cipher;
    }

    @Test
    public void readsBackWhatItsOwnKeyWrote() {
        AesCipher cipher = withKey("0123456789abcdef");
        String table = "{\"hero\":[{\"id\":\"h1\",\"atk\":12}]}";
        String text = cipher.encrypt(table);
        assertEquals(table, cipher.decrypt(text));

        JsonValue node = cipher.decryptStream(new ByteArrayInputStream(Base64Coder.decode(text)));
        assertEquals(12, node.get("hero").get(0).getInt("atk"));
    }

    @Test
    public void rejectsWhatAnotherKeyWrote() {
        String text = withKey("0123456789abcdef").encrypt("{\"hero\":[]}");
        AesCipher other = withKey("fedcba9876543210");
        assertThrows(Exception.class, () -> other.decrypt(text));
        assertNull(other.decryptStream(new ByteArrayInputStream(Base64Coder.decode(text))));
    }
}
