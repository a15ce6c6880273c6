/*
 * Each call asks SLF4J's LoggerFactory for the logger named "GameServer".
 */
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Log {
    public static Logger getLogger() {
        return LoggerFactory.getLogger("GameServer");
    }
}
