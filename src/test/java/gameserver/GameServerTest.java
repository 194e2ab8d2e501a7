package gameserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.asset.AesCipher;

import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The game server stand-in, sent the requests AndroidLauncher sends (its postRequest; baseParams
 * first, every value Base64Coder-encoded, userNm URL-encoded as well) and read as the game reads
 * the replies. AndroidLauncher does not compile yet (pom.xml's exclude list), so its own
 * createOrChangeUser, submitUserInfo and getStageList cannot run on a Robolectric activity here;
 * once they can, this test should call them with amg.server set to server.url().
 */
public class GameServerTest {
    private static final String BASE_PARAMS = "secure=" + b("1.0");
    private GameServer server;
    private String userInfoUrl;

    @Before
    public void start() throws IOException {
        server = new GameServer();
        server.start(0);
        userInfoUrl = server.url() + "/amg/amguserInfo.php";
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String b(String value) {
        return Base64Coder.encodeString(value);
    }

    /** AndroidLauncher.postRequest: a POST whose reply lines are joined. */
    private static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
        wr.writeBytes(body);
        wr.flush();
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
            for (String line; (line = br.readLine()) != null; ) {
                sb.append(line);
            }
        }
        return sb.toString();
    }

    /** createOrChangeUser("N", name) with the player's best wave. */
    private String createUser(String name, int stage) throws IOException {
        return post(userInfoUrl, BASE_PARAMS + "&type=" + b("createUser") + "&t=" + b("0")
                + "&userNm=" + URLEncoder.encode(b(name), "UTF-8") + "&gId=" + b("player1") + "&gameType=" + b("F")
                + "&country=" + b("KR") + "&playLevel=" + b("1") + "&stage=" + b(Integer.toString(stage))
                + "&dpsTot=" + b("10.0") + "&dpsTotSymbol=" + b("10"));
    }

    /** type with t and userId, as getUserInfo, getUserStage, lockUser send them. */
    private String withUser(String type, String userId) throws IOException {
        return post(userInfoUrl, BASE_PARAMS + "&type=" + b(type) + "&t=" + b("0") + "&userId=" + b(userId));
    }

    @Test
    public void registersANicknameAndRanksAScore() throws IOException {
        assertEquals("true", post(userInfoUrl, BASE_PARAMS + "&type=" + b("serverCheck")));
        String[] created = createUser("용사 Kim", 3).split(",");
        assertEquals("true", created[0]);
        assertEquals("용사 Kim", created[2]);
        assertEquals("false", createUser("용사 Kim", 1));
        String rival = createUser("Rival", 20).split(",")[1];

        // submitUserInfo(true) after the player reached wave 45 (unrisen values go as 0)
        post(userInfoUrl, BASE_PARAMS + "&type=" + b("submitUserInfoCheck") + "&t=" + b("0") + "&userId=" + b(created[1])
                + "&playLevel=" + b("0") + "&stage=" + b("45") + "&atkLevel=" + b("0") + "&dpsTot=" + b("0.0")
                + "&dpsTotSymbol=" + b("0") + "&proRound=" + b("1") + "&otherItem=" + b("g=0")
                + "&userMoney=" + b("0") + "&userOrderNo=" + b(""));

        // getStageList, read as RankingPopup reads it: position = rank
        JsonValue list = new JsonReader().parse(post(userInfoUrl, BASE_PARAMS + "&type=" + b("listStage") + "&t=" + b("0")));
        assertEquals(2, list.size);
        assertEquals("용사 Kim", list.get(0).getString("userNm"));
        assertEquals("45", list.get(0).getString("stage"));
        assertEquals(rival, list.get(1).getString("userId"));
        assertEquals("1", withUser("getStage", created[1]));
        assertEquals("2", withUser("getStage", rival));

        JsonValue info = new JsonReader().parse(withUser("getUserInfo", created[1]));
        assertEquals("", info.getString("disable"));
        assertEquals(1, info.getInt("rank"));
    }

    @Test
    public void checksStayInForce() throws IOException {
        String id = createUser("Cheater", 1).split(",")[1];
        withUser("lockUser", id);
        assertEquals("lockUser", new JsonReader().parse(withUser("getUserInfo", id)).getString("disable"));
        assertEquals("notUser", withUser("getUserInfo", "200001010000000000"));

        server.setMinimumVersion("1.1");
        assertEquals("version", post(userInfoUrl, BASE_PARAMS + "&type=" + b("serverCheck")));
        server.setMaintenance(true);
        assertEquals("check", post(userInfoUrl, BASE_PARAMS + "&type=" + b("serverCheck")));
    }

    @Test
    public void noticePageIsEncryptedWithTheGameKeyAndTheTimeIsInTheDateHeader() throws IOException {
        server.addCoupon("cpwelcome", 0, 0, 0, "gem", 100);
        String page = post(server.url() + "/site/examplesite/home/amg", "");
        String[] blocks = page.substring(page.indexOf(">amg(") + 5, page.indexOf(")amg<")).split(",");
        AesCipher cipher = new AesCipher();
        cipher.setKey(GameServer.readCipherKey(Path.of("src/main/res/values/strings.xml")));
        assertEquals("p:" + cipher.encrypt("{}"), blocks[0]);
        assertEquals("c:" + cipher.encrypt("{\"cpwelcome\":{\"begin\":0,\"end\":0,\"level\":0,\"rewardId\":\"gem\",\"rewardData\":100}}"), blocks[1]);

        assertNotNull(new URL(server.url()).openConnection().getHeaderField("Date"));
    }
}
