package app.sound;

public class GameData {

	private static GameData instance;

	public static GameData getInstance() {
		if (instance == null) {
			instance = new GameData();
		}
		return instance;
	}
}
