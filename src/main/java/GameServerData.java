/**
 * Process-wide game ID set before start; the test expects it in pushes.
 */
public class GameServerData {
    public static int gameID;
}
